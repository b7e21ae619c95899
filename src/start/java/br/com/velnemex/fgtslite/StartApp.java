package br.com.velnemex.fgtslite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import br.com.velnemex.fgtslite.util.ApiConstants;
import br.com.velnemex.fgtslite.views.ExtratoFGTSActivity;
import br.com.velnemex.fgtslite.views.MainActivity;
import caixa.CaixaStandIn;

/**
 * The app's start: the Caixa stand-in on 127.0.0.1, then the manifest's launcher in Robolectric,
 * its host. Run by ./start PIS SENHA [complemento]: it types the PIS and password, picks the
 * statement, taps Consultar, lets the app run, and prints what the screens show.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        CaixaStandIn standIn = startStandIn();
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
            String pis = System.getProperty("start.pis", "");
            String senha = System.getProperty("start.senha", "");
            boolean complemento = !System.getProperty("start.tipo", "").isEmpty();
            System.out.println("Consulta do " + (complemento ? "extrato complementar" : "extrato resumido"));
            login(main, pis, senha, complemento);

            Toast toast = ShadowToast.getLatestToast();
            if (toast != null) {
                System.out.println("Aviso: " + ShadowToast.getTextOfLatestToast());
                return;
            }
            View saldos = main.findViewById(R.id.layoutSaldos);
            if (saldos.getVisibility() != View.VISIBLE) {
                System.out.println("A tela de login continua, sem aviso.");
                return;
            }
            System.out.println(main.getString(R.string.saldo_total) + ": " + text(main, R.id.textSaldoGeral));
            ListView list = main.findViewById(R.id.listView);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                System.out.println("  " + text(row, R.id.textTitle) + " | " + text(row, R.id.textSaldo) + " | " + text(row, R.id.textAdmissao));
            }
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                ExtratoFGTSActivity extrato = openRow(main, i);
                System.out.println();
                System.out.println("== " + text(extrato, R.id.textEmpresa) + ": " + text(extrato, R.id.textSaldo));
                System.out.println("   " + extrato.getString(R.string.creditos) + " " + text(extrato, R.id.textTotalCredito)
                        + "  " + extrato.getString(R.string.debitos) + " " + text(extrato, R.id.textTotalDebito));
                ListAdapter entries = ((ListView) extrato.findViewById(R.id.listView)).getAdapter();
                for (int j = 0; j < entries.getCount(); j++) {
                    View row = entries.getView(j, null, null);
                    System.out.println("   " + text(row, R.id.textData) + "  " + text(row, R.id.textDescricao) + "  " + text(row, R.id.textValor));
                }
            }
        } finally {
            standIn.stop();
        }
    }

    /** Starts the Caixa stand-in on a free port and points the app's URL settings at it. */
    public static CaixaStandIn startStandIn() throws java.io.IOException {
        CaixaStandIn standIn = CaixaStandIn.start(0);
        ApiConstants.urlMobilidade = standIn.url() + "/appFgtsTrabalhador";
        ApiConstants.urlSibns = standIn.url() + "/SIBNS";
        return standIn;
    }

    /** Fills the login form as a user does, taps Consultar and waits for the app's answer. */
    public static void login(MainActivity main, String pis, String senha, boolean complemento) {
        ((EditText) main.findViewById(R.id.editPis)).setText(pis);
        ((EditText) main.findViewById(R.id.editPassword)).setText(senha);
        RadioGroup group = main.findViewById(R.id.radioGroup);
        group.check(complemento ? group.getChildAt(1).getId() : R.id.radioResumido);
        main.findViewById(R.id.buttonLogin).performClick();
        // The app shows its progress dialog while it logs in and closes it once it has answered.
        final Dialog progress = ShadowDialog.getLatestDialog();
        idleUntil(() -> ShadowToast.getLatestToast() != null || progress != null && !progress.isShowing(), 45000);
    }

    /** Taps row i of the balances and starts the statement screen it asks for. */
    public static ExtratoFGTSActivity openRow(MainActivity main, int i) {
        ListView list = main.findViewById(R.id.listView);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ExtratoFGTSActivity.class, intent).setup().get();
    }

    /** Runs the main looper, where Retrofit delivers its callbacks, until done or time is up. */
    public static boolean idleUntil(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
