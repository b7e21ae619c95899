/*
 * Tests the statement screen reached by tapping the first balances row after a login, as
 * StartApp.openRow does. The tests cover the header, the coloured entry values and their totals,
 * and the details toggle. They also cover the filter dialog with its type, year and order groups,
 * the worker details dialog and the up button.
 */
package br.com.velnemex.fgtslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

import br.com.velnemex.fgtslite.util.FgtsFormatUtils;
import br.com.velnemex.fgtslite.views.ExtratoFGTSActivity;

public class ExtratoFGTSActivityTest extends StandInTestBase {

    private ExtratoFGTSActivity extrato;
    private ListView list;

    @Before
    public void openFirstAccount() {
        extrato = StartApp.openRow(login(PIS, SENHA, false), 0);
        list = extrato.findViewById(R.id.listView);
    }

    /**
     * Expected amounts go through the app's own FgtsFormatUtils.formatCurrency, so they match its
     * currency text whatever format it uses.
     */
    private static String money(double value) {
        return FgtsFormatUtils.formatCurrency(value);
    }

    @Test
    public void theStatementShowsHeaderColouredEntriesTotalsAndTogglesTheDetails() {
        assertEquals(extrato.getString(R.string.saldo_em) + " CONSTRUTORA HORIZONTE S/A", StartApp.text(extrato, R.id.textEmpresa));
        assertEquals(money(4452.75), StartApp.text(extrato, R.id.textSaldo));
        assertEquals(Arrays.asList(money(3000), money(7.40), money(2100.50), money(-750.25), money(95.10)),
                column(list, R.id.textValor));
        // Row 0 holds the credit 3000 and row 3 the debit -750.25, one of each colour.
        TextView credit = list.getAdapter().getView(0, null, list).findViewById(R.id.textValor);
        TextView debit = list.getAdapter().getView(3, null, list).findViewById(R.id.textValor);
        assertEquals(ContextCompat.getColor(extrato, R.color.verde_500), credit.getCurrentTextColor());
        assertEquals(ContextCompat.getColor(extrato, R.color.vermelho_500), debit.getCurrentTextColor());
        // Credits of 3000 + 7.40 + 2100.50 + 95.10 make 5203.00; less the 750.25 debit, that
        // leaves the 4452.75 balance checked above.
        assertEquals(money(5203.00), StartApp.text(extrato, R.id.textTotalCredito));
        assertEquals(money(-750.25), StartApp.text(extrato, R.id.textTotalDebito));

        View details = extrato.findViewById(R.id.layoutDetalhes);
        ImageView chevron = extrato.findViewById(R.id.iconSeta);
        // Each click on the total row flips the details and the chevron, so two clicks return to
        // the closed state.
        extrato.findViewById(R.id.layoutTotal).performClick();
        assertEquals(View.VISIBLE, details.getVisibility());
        assertEquals(R.drawable.chevron_up, shadowOf(chevron.getDrawable()).getCreatedFromResId());
        extrato.findViewById(R.id.layoutTotal).performClick();
        assertEquals(View.GONE, details.getVisibility());
        assertEquals(R.drawable.chevron_down, shadowOf(chevron.getDrawable()).getCreatedFromResId());
    }

    /**
     * Checks one radio button in each group by id and confirms. The year group's buttons are
     * looked up by the year itself, so 2019 or 2018 must be a button id in the dialog.
     */
    private void filter(int type, int year, int order) {
        shadowOf(extrato).clickMenuItem(R.id.action_filter);
        Dialog dialog = latestDialog();
        for (int id : new int[] {type, year, order}) {
            ((RadioButton) dialog.findViewById(id)).setChecked(true);
        }
        click(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void theFilterKeepsTheTypeAndYearChosenInTheOrderChosen() {
        shadowOf(extrato).clickMenuItem(R.id.action_filter);
        View years = latestDialog().findViewById(R.id.radioAnos);
        assertEquals(View.VISIBLE, years.getVisibility());
        latestDialog().dismiss();

        // Only 2019 credits remain, smallest value first.
        filter(R.id.radioCreditos, 2019, R.id.radioMenorValor);
        assertEquals(Arrays.asList(money(95.10), money(2100.50)), column(list, R.id.textValor));

        filter(R.id.radioDebitos, R.id.radioTodosAnos, R.id.radioMaiorValor);
        assertEquals(Arrays.asList(money(-750.25)), column(list, R.id.textValor));

        // All types and years, newest date first.
        filter(R.id.radioTodos, R.id.radioTodosAnos, R.id.radioDecrescente);
        assertEquals(Arrays.asList("10/08/2019", "14/04/2019", "06/02/2019", "10/08/2018", "05/07/2018"),
                column(list, R.id.textData));
        // 2018 alone, oldest first, leaves two of the five dates.
        filter(R.id.radioTodos, 2018, R.id.radioCrescente);
        assertEquals(Arrays.asList("05/07/2018", "10/08/2018"), column(list, R.id.textData));
    }

    @Test
    public void theYearChoiceIsHiddenWithASingleYear() {
        // This second PIS has entries from a single year, so the dialog hides the year group, and
        // confirming the defaults keeps all 3 entries.
        extrato = StartApp.openRow(login("19876543210", "senha123", false), 0);
        shadowOf(extrato).clickMenuItem(R.id.action_filter);
        assertEquals(View.GONE, latestDialog().findViewById(R.id.radioAnos).getVisibility());

        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, ((ListView) extrato.findViewById(R.id.listView)).getCount());
    }

    @Test
    public void theDetailsShowTheWorkersData() {
        // Each field reads as its label followed by the account's value.
        shadowOf(extrato).clickMenuItem(R.id.action_detalhes);
        View details = latestDialog().getWindow().getDecorView();

        assertEquals("Nome: MARIA APARECIDA DA SILVA", text(details, R.id.textNome));
        assertEquals("Empresa: CONSTRUTORA HORIZONTE S/A", text(details, R.id.textEmpresa));
        assertEquals("Carteira de Trabalho: 0012345 00012-SP", text(details, R.id.textCarteira));
        assertEquals("Inscrição: 98.765.432/0001-10", text(details, R.id.textInscricao));
        assertEquals("Tipo Conta: Conta ativa", text(details, R.id.textTipoConta));
        assertEquals("Data Admissão: 15/06/2018", text(details, R.id.textDataAdmissao));
        assertEquals("Conta FGTS: 00007654321-0", text(details, R.id.textContaFGTS));
        assertEquals("Taxa Juros: 3%", text(details, R.id.textTaxaJuros));
        assertEquals("Val p/ Fins Rescisórios: R$ 5.100,50", text(details, R.id.textValorRescisorio));
    }

    @Test
    public void upClosesTheScreen() {
        // The toolbar's home item finishes the screen.
        shadowOf(extrato).clickMenuItem(android.R.id.home);
        assertTrue(extrato.isFinishing());
    }
}
