/*
 * Tests the login screen end to end against the server behind standIn. The tests cover a login's
 * balance list and total, the complement option, form checks, server messages, remembered
 * credentials and the cache used when the server is down. They also cover timeouts, unreadable
 * answers, the PIS history, the chart, logout, the tutorial and the PIS mask. Failure cases point
 * ApiConstants.urlMobilidade or urlSibns at sockets opened here, so a request meets a chosen
 * failure.
 */
package br.com.velnemex.fgtslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.db.chart.view.BarChartView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import br.com.velnemex.fgtslite.model.FgtsAccount;
import br.com.velnemex.fgtslite.util.ApiConstants;
import br.com.velnemex.fgtslite.util.FgtsFormatUtils;
import br.com.velnemex.fgtslite.views.ExtratoFGTSActivity;
import br.com.velnemex.fgtslite.views.MainActivity;

public class MainActivityTest extends StandInTestBase {

    @Test
    public void loginShowsAccountsNewestFirstWithTheTotal() {
        // Three accounts come back, newest admission first, and the first row shows its date after
        // the data_admissao label; the total 6555.71 covers all three.
        MainActivity main = login(PIS, SENHA, false);

        ListView list = main.findViewById(R.id.listView);
        assertEquals(Arrays.asList("CONSTRUTORA HORIZONTE S/A", "MERCADO CENTRAL LTDA", "PADARIA BOM PAO LTDA"),
                column(list, R.id.textTitle));
        assertEquals(FgtsFormatUtils.formatCurrency(4452.75), column(list, R.id.textSaldo).get(0));
        assertEquals(main.getString(R.string.data_admissao) + " 15/06/2018", column(list, R.id.textAdmissao).get(0));
        assertEquals(FgtsFormatUtils.formatCurrency(6555.71), StartApp.text(main, R.id.textSaldoGeral));
        // Once balances show, the total's container is visible and the login layout is gone.
        assertEquals(View.VISIBLE, ((View) main.findViewById(R.id.textSaldoGeral).getParent()).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layoutLogin).getVisibility());
    }

    @Test
    public void theOtherOptionFetchesTheComplement() {
        // The second radio button asks for the complement, which lists two accounts totalling
        // 195.75.
        MainActivity main = login(PIS, SENHA, true);

        ListView list = main.findViewById(R.id.listView);
        assertEquals(Arrays.asList("CONSTRUTORA HORIZONTE S/A", "PADARIA BOM PAO LTDA"), column(list, R.id.textTitle));
        assertEquals(FgtsFormatUtils.formatCurrency(195.75), StartApp.text(main, R.id.textSaldoGeral));
    }

    @Test
    public void anEmptyFieldAsksForBoth() {
        // An empty password stops the login with the required-fields toast and keeps the form on
        // screen.
        MainActivity main = login(PIS, "", false);

        assertEquals(main.getString(R.string.login_campos_obrigatorios), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutLogin).getVisibility());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        // A rejected password shows the server's message word for word and no balances.
        MainActivity main = login(PIS, "errada", false);

        assertEquals("PIS ou senha inválidos. Verifique os dados e tente novamente.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.layoutSaldos).getVisibility());
    }

    @Test
    public void rememberMeFillsTheFormAtTheNextStartAndUncheckedClearsIt() {
        // Checking checkLembrarSenha before the login saves the masked PIS and the password, which
        // the next start() fills back in.
        MainActivity main = start();
        ((CheckBox) main.findViewById(R.id.checkLembrarSenha)).setChecked(true);
        StartApp.login(main, PIS, SENHA, false);

        MainActivity next = start();
        assertEquals(MASKED_PIS, StartApp.text(next, R.id.editPis));
        assertEquals(SENHA, StartApp.text(next, R.id.editPassword));

        // This login leaves the checkbox untouched, and a fresh start then shows an empty PIS, so
        // the saved form was erased.
        StartApp.login(next, PIS, SENHA, false);
        assertEquals("", StartApp.text(start(), R.id.editPis));
    }

    @Test
    public void whenTheServerFailsTheCachedBalancesOfThatPisAreShown() {
        // A successful login stores this PIS's balances; the wrong-password login right after must
        // still not show them.
        login(PIS, SENHA, false);
        MainActivity wrong = login(PIS, "errada", false);
        assertEquals("PIS ou senha inválidos. Verifique os dados e tente novamente.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, wrong.findViewById(R.id.layoutSaldos).getVisibility());
        // Clearing the recorded toasts lets assertNull below see only what the offline login
        // shows.
        ShadowToast.reset();
        standIn.stop();

        // With the server stopped, the same PIS shows its 3 cached accounts and no toast, while a
        // PIS never seen gets the outage message and no balances.
        MainActivity offline = login(PIS, SENHA, false);
        assertNull(ShadowToast.getLatestToast());
        assertEquals(3, ((ListView) offline.findViewById(R.id.listView)).getCount());

        MainActivity other = login("19876543210", "senha123", false);
        assertEquals("O servidor da caixa está temporariamente fora do ar! Tente novamente mais tarde!",
                ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, other.findViewById(R.id.layoutSaldos).getVisibility());
    }

    @Test
    public void aTimeOutShowsNothingWhileAnotherServerErrorShowsItsMessage() throws Exception {
        // A listening socket whose accept queue is full: the kernel drops further connection
        // requests, so the statement site's connect times out.
        ServerSocket full = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        List<Socket> queued = new ArrayList<>();
        boolean queueFull = false;
        // Connections that succeed are kept open so they keep holding queue places. The first 300
        // ms timeout marks the queue as full, and 64 tries bound the loop.
        while (!queueFull && queued.size() < 64) {
            Socket socket = new Socket();
            try {
                socket.connect(full.getLocalSocketAddress(), 300);
                queued.add(socket);
            } catch (SocketTimeoutException e) {
                queueFull = true;
            }
        }
        assertTrue("the accept queue never filled", queueFull);
        ApiConstants.urlSibns = "http://127.0.0.1:" + full.getLocalPort() + "/SIBNS";
        MainActivity main = login(PIS, SENHA, false);
        // A timed-out login closes its progress dialog with no toast and leaves the login form up.
        assertFalse(latestDialog().isShowing());
        assertNull(ShadowToast.getLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutLogin).getVisibility());
        for (Socket socket : queued) {
            socket.close();
        }
        // With the sockets and the listener closed, nothing listens on that port, so the next
        // connection is refused and the app shows its generic server error.
        full.close();

        ApiConstants.urlSibns = "http://127.0.0.1:" + full.getLocalPort() + "/SIBNS";
        StartApp.login(main, PIS, SENHA, false);
        assertEquals("Erro no servidor da Caixa. Tente novamente mais tarde!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAnswerThatCannotBeReadShowsAnError() throws Exception {
        // A 200 whose HTML body has Content-Length 26, the 6 + 13 + 7 characters of its three
        // parts, is not a readable answer, so the outage toast follows.
        ApiConstants.urlMobilidade = answering("Content-Type: text/html\r\nContent-Length: 26\r\n\r\n<html>Em manutencao</html>");
        MainActivity main = login(PIS, SENHA, false);
        assertEquals("O servidor da caixa está temporariamente fora do ar! Tente novamente mais tarde!",
                ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // The first URL goes back to the standIn server, so only the statement request meets the
        // broken reply.
        ApiConstants.urlMobilidade = standIn.url() + "/appFgtsTrabalhador";
        // a chunked page cut off before its first chunk: the error carries no message
        ApiConstants.urlSibns = answering("Transfer-Encoding: chunked\r\n\r\n");
        StartApp.login(main, PIS, SENHA, false);
        assertEquals("Erro no servidor da Caixa. Tente novamente mais tarde!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutLogin).getVisibility());
    }

    /** A local server that answers each request with a 200 and the given headers and body, then hangs up. */
    private static String answering(String reply) throws IOException {
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            while (true) {
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                    int length = 0;
                    // Reads header lines up to the blank one, keeping the last Content-Length; the
                    // 15 characters skipped are the lowercase header name with its colon.
                    for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                        if (line.toLowerCase().startsWith("content-length:")) {
                            length = Integer.parseInt(line.substring(15).trim());
                        }
                    }
                    // Consumes the request body so the whole request is read before the reply is
                    // written; leaving the try closes the socket, which ends the reply.
                    in.skip(length);
                    socket.getOutputStream().write(("HTTP/1.1 200 OK\r\n" + reply).getBytes("UTF-8"));
                } catch (IOException e) {
                    // Any I/O error, including one from accept, ends the serving thread.
                    return;
                }
            }
        });
        // As a daemon, the thread never keeps the JVM alive once the tests end.
        thread.setDaemon(true);
        thread.start();
        return "http://127.0.0.1:" + server.getLocalPort();
    }

    @Test
    public void historyPickPutsThePisInTheFormAndEmptiesThePassword() {
        // Typing x first shows that picking from the history empties the password.
        MainActivity main = login(PIS, SENHA, false);
        main.findViewById(R.id.textLogout).performClick();
        ((EditText) main.findViewById(R.id.editPassword)).setText("x");

        shadowOf(main).clickMenuItem(R.id.action_historico);
        ListView items = ((AlertDialog) latestDialog()).getListView();
        // The one PIS used so far is the only history entry.
        assertEquals(1, items.getCount());
        items.performItemClick(null, 0, 0);

        assertEquals(MASKED_PIS, StartApp.text(main, R.id.editPis));
        assertEquals("", StartApp.text(main, R.id.editPassword));
    }

    @Test
    public void theChartShowsOnceBalancesAreOnScreenWithOneBarPerAccount() {
        MainActivity main = start();
        // The chart item stays hidden on the empty form and appears once a login puts balances up;
        // its dialog has one bar per account in its first data set.
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        assertFalse(menu.findItem(R.id.action_graphic).isVisible());
        StartApp.login(main, PIS, SENHA, false);
        assertTrue(menu.findItem(R.id.action_graphic).isVisible());

        shadowOf(main).clickMenuItem(R.id.action_graphic);
        BarChartView chart = latestDialog().findViewById(R.id.barchart);
        assertEquals(3, chart.getData().get(0).size());
    }

    @Test
    public void logoutEmptiesTheFormAndSwapsTheMenuBack() {
        MainActivity main = login(PIS, SENHA, false);
        main.findViewById(R.id.textLogout).performClick();

        // Logout empties both fields, swaps the layouts back, hides the chart item and shows the
        // history item again.
        assertEquals("", StartApp.text(main, R.id.editPis));
        assertEquals("", StartApp.text(main, R.id.editPassword));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutLogin).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layoutSaldos).getVisibility());
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        assertFalse(menu.findItem(R.id.action_graphic).isVisible());
        assertTrue(menu.findItem(R.id.action_historico).isVisible());
    }

    @Test
    public void theTutorialShowsTwoStepsThenCloses() {
        MainActivity main = start();
        // The tutorial opens on the first title. textProximo moves to the second and relabels
        // itself with concluido, and a further click closes the dialog.
        main.findViewById(R.id.textCadastrarSenha).performClick();
        Dialog dialog = latestDialog();
        assertEquals(main.getString(R.string.tutorial_title_1), text(dialog.getWindow().getDecorView(), R.id.titulo));

        View next = dialog.findViewById(R.id.textProximo);
        next.performClick();
        assertEquals(main.getString(R.string.tutorial_title_2), text(dialog.getWindow().getDecorView(), R.id.titulo));
        assertEquals(main.getString(R.string.concluido), text(dialog.getWindow().getDecorView(), R.id.textProximo));

        next.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void thePisIsMaskedAsItIsTypedOrSet() {
        EditText pis = start().findViewById(R.id.editPis);
        // Appending digit by digit gives 120.1, with the dot placed once a fourth digit follows;
        // setText goes through the same masking and yields MASKED_PIS.
        for (char digit : "1201".toCharArray()) {
            pis.append(String.valueOf(digit));
        }
        assertEquals("120.1", pis.getText().toString());

        pis.setText("12011122233999");
        assertEquals(MASKED_PIS, pis.getText().toString());
    }

    @Test
    public void tappingARowOpensThatAccountsStatement() {
        MainActivity main = login(PIS, SENHA, false);
        ListView list = main.findViewById(R.id.listView);
        // A click at position 1 without a view still starts ExtratoFGTSActivity, with the second
        // account serialized under conta.
        list.performItemClick(null, 1, 1);

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ExtratoFGTSActivity.class.getName(), intent.getComponent().getClassName());
        FgtsAccount conta = (FgtsAccount) intent.getSerializableExtra("conta");
        assertEquals("MERCADO CENTRAL LTDA", conta.getNomeEmpresa());
        assertEquals("30/04/2018 - I", conta.getDataECodigo());
    }
}
