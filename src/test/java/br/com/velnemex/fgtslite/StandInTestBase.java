package br.com.velnemex.fgtslite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import br.com.velnemex.fgtslite.model.AccountEntry;
import br.com.velnemex.fgtslite.views.MainActivity;
import caixa.CaixaStandIn;

/** Robolectric tests of the app against the Caixa stand-in, started afresh for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestBase {

    protected static final String PIS = "12011122233";
    protected static final String MASKED_PIS = "120.11122.23-3";
    protected static final String SENHA = "fgts2024";

    protected CaixaStandIn standIn;

    @Before
    public void startStandIn() throws Exception {
        standIn = StartApp.startStandIn();
        // app-wide statics that outlive an activity
        AccountEntry.ORDENAR = AccountEntry.DATA_DECRESCENTE;
    }

    @After
    public void stopStandIn() {
        standIn.stop();
    }

    protected static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    protected static MainActivity login(String pis, String senha, boolean complemento) {
        MainActivity main = start();
        StartApp.login(main, pis, senha, complemento);
        return main;
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Presses a dialog button; AlertDialog hands the click on through the main looper. */
    protected static void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of view id in each row of the list, as the adapter draws it. */
    protected static List<String> column(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(StartApp.text(list.getAdapter().getView(i, null, list), id));
        }
        return texts;
    }

    protected static String text(View view, int id) {
        return StartApp.text(view, id);
    }
}
