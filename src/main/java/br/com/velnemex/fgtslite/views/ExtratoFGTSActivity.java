/*
 * Shows one FGTS account's statement, passed in as the serializable "conta" extra: a header with
 * employer and balance, a list of entries through ExtratoAdapter, and collapsible credit and debit
 * totals. onResume rebuilds the year list and totals from the account's entries. The toolbar
 * filter dialog reads the static filter fields to preselect its options, rebuilds the list from
 * the intent's account by type, year and sort order, and writes the choices back. The static
 * filters persist between dialog openings and are cleared in onStop, while the sort choice in
 * AccountEntry.ORDENAR is kept.
 */
package br.com.velnemex.fgtslite.views;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import br.com.velnemex.fgtslite.R;
import br.com.velnemex.fgtslite.adapter.ExtratoAdapter;
import br.com.velnemex.fgtslite.model.AccountEntry;
import br.com.velnemex.fgtslite.model.FgtsAccount;
import br.com.velnemex.fgtslite.util.FgtsFormatUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class ExtratoFGTSActivity extends BaseRateActivity {

    /**
     * Type filter, used as the child index of the type radio group: 0 all entries, 1 credits
     * (value > 0), 2 debits (value < 0). Being static, it is shared by every instance of this
     * screen.
     */
    public static int filterTipo = 0;
    /**
     * Year filter: 0 means all years, otherwise the calendar year kept, e.g. 2014.
     */
    public static int filterAno = 0;

    private FgtsAccount conta;

    SharedPreferences prefs;
    private ListView listView;
    private TextView textEmpresa;
    private TextView textSaldo;
    private TextView textTotalCredito;
    private TextView textTotalDebito;

    /**
     * Distinct entry years as strings, in order of first appearance in the account's entries;
     * filled by loadYearsAndTotals.
     */
    public List<String> anos;
    double totalCredito;
    double totalDebito;

    private LinearLayout layoutTotal;
    private LinearLayout layoutDetalhes;
    private ImageView iconSeta;

    /**
     * Entries currently shown after the last filter dialog confirmation.
     */
    private List<AccountEntry> lancamentosFiltrados;

    @Override
    public void openMarket(String appPackageName){
        // Tries the store app first; if no activity handles the market URI, falls back to the web
        // page for the same package.
        Uri marketUri = Uri.parse("market://details?id=" + appPackageName);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        try {
            startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Collects years and adds each entry's value into the running totals without resetting them
     * first, so callers must zero totalCredito and totalDebito beforehand, as onResume does.
     * Example: entries +100, -30, +50 give totalCredito 150 and totalDebito -30.
     */
    public void loadYearsAndTotals(){
        anos = new ArrayList<>();

        Calendar cal = Calendar.getInstance();
        String y;
        for(AccountEntry lancamento: this.conta.getLancamentos()){
            cal.setTime(lancamento.getDataItem(lancamento.getData()));
            y = String.valueOf(cal.get(Calendar.YEAR));

            // A list check keeps years unique while preserving first-seen order; with n entries
            // this is a linear scan per entry.
            if(!anos.contains(y))
                anos.add(y);

            if(lancamento.getValor() > 0){
                this.totalCredito = this.totalCredito + lancamento.getValor();
            }
            else {
                // A value of exactly 0 lands here and leaves the debit sum unchanged.
                this.totalDebito = this.totalDebito + lancamento.getValor();
            }
        }
    }

    /**
     * Recomputes both totals from scratch over every entry of conta, not over
     * lancamentosFiltrados, so the totals always describe the whole account whatever filter is
     * active.
     */
    public void updateTotals(){
        this.totalCredito = 0;
        this.totalDebito = 0;
        for(AccountEntry lancamento: this.conta.getLancamentos()){
            if(lancamento.getValor() > 0){
                this.totalCredito = this.totalCredito + lancamento.getValor();
            }
            else {
                this.totalDebito = this.totalDebito + lancamento.getValor();
            }
        }
        textTotalCredito.setText(FgtsFormatUtils.formatCurrency(this.totalCredito));
        textTotalDebito.setText(FgtsFormatUtils.formatCurrency(this.totalDebito));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extrato);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        listView = (ListView) findViewById(R.id.listView);
        textEmpresa = (TextView) findViewById(R.id.textEmpresa);
        textSaldo = (TextView) findViewById(R.id.textSaldo);
        textTotalCredito = (TextView) findViewById(R.id.textTotalCredito);
        textTotalDebito = (TextView) findViewById(R.id.textTotalDebito);
        layoutTotal = (LinearLayout) findViewById(R.id.layoutTotal);
        layoutDetalhes = (LinearLayout) findViewById(R.id.layoutDetalhes);
        iconSeta = (ImageView) findViewById(R.id.iconSeta);

        try {
            // Any failure here, such as a missing extra, is only printed, leaving the header, list
            // and toggle unset.
            conta = (FgtsAccount) getIntent().getExtras().getSerializable("conta");
            textEmpresa.setText(getString(R.string.saldo_em) + " " + conta.getNomeEmpresa());
            textSaldo.setText(FgtsFormatUtils.formatCurrency(conta.getValorSaldo()));

            // The adapter shows the account's entries in their received order until a filter is
            // applied.
            ExtratoAdapter adapter = new ExtratoAdapter(this, conta.getLancamentos());
            listView.setAdapter(adapter);

            // Tapping the totals bar toggles the details panel and swaps the chevron to match.
            layoutTotal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(layoutDetalhes.getVisibility() == View.GONE){
                        layoutDetalhes.setVisibility(View.VISIBLE);
                        iconSeta.setImageResource(R.drawable.chevron_up);
                    }
                    else{
                        layoutDetalhes.setVisibility(View.GONE);
                        iconSeta.setImageResource(R.drawable.chevron_down);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_extrato, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        boolean returnVal = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_filter:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                LayoutInflater inflater = getLayoutInflater();
                View dialogFiltros = inflater.inflate(R.layout.dialog_filter, null);

                final RadioGroup groupTipo = (RadioGroup) dialogFiltros.findViewById(R.id.radioTipo);
                ((RadioButton)groupTipo.getChildAt(ExtratoFGTSActivity.filterTipo)).setChecked(true);

                final RadioGroup groupOrder = (RadioGroup) dialogFiltros.findViewById(R.id.radioOrder);
                ((RadioButton)groupOrder.getChildAt(AccountEntry.ORDENAR)).setChecked(true);

                final RadioGroup groupAnos = (RadioGroup) dialogFiltros.findViewById(R.id.radioAnos);
                TextView textAno = (TextView) dialogFiltros.findViewById(R.id.textAno);

                // Year choices appear only when there are at least two years; with one year or
                // none, the group and its label are hidden.
                if(anos != null && anos.size() > 1) {
                    // each year button uses the year itself as its id
                    for(String ano: anos){
                        RadioButton button = new RadioButton(this);
                        // Using the year as the id lets getCheckedRadioButtonId return the year
                        // itself, which the filter compares with the entry year.
                        button.setId(Integer.parseInt(ano));
                        button.setText(ano);
                        groupAnos.addView(button);
                    }

                    // The layout's own first child comes before the added year buttons, so child 0
                    // means all years and a year at index i in anos is child i + 1. Example: anos
                    // ["2015", "2014"] with filterAno 2014 checks child 2.
                    if(ExtratoFGTSActivity.filterAno == 0)
                        ((RadioButton)groupAnos.getChildAt(0)).setChecked(true);
                    else
                        ((RadioButton)groupAnos.getChildAt((anos.indexOf(String.valueOf(ExtratoFGTSActivity.filterAno)))+1)).setChecked(true);

                    groupAnos.setVisibility(View.VISIBLE);
                    textAno.setVisibility(View.VISIBLE);
                }
                else{
                    groupAnos.setVisibility(View.GONE);
                    textAno.setVisibility(View.GONE);
                }

                builder.setView(dialogFiltros)
                        .setPositiveButton(R.string.filtrar, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                int idTipo = groupTipo.getCheckedRadioButtonId();
                                try{
                                    // Starts from the account in the intent each time instead of
                                    // the current list, so a new filter replaces the previous one
                                    // rather than narrowing it further. If the extras are missing,
                                    // the dialog closes with nothing changed.
                                    conta = (FgtsAccount) getIntent().getExtras().getSerializable("conta");
                                    lancamentosFiltrados = conta.getLancamentos();
                                }
                                catch (NullPointerException e) {
                                    return;
                                }

                                // Defaults to all entries; the branches below override it for
                                // credits or debits.
                                ExtratoFGTSActivity.filterTipo = 0;

                                if(idTipo == R.id.radioCreditos) {
                                    ExtratoFGTSActivity.filterTipo = 1;
                                    List<AccountEntry> temp = new ArrayList<AccountEntry>();
                                    // Copies the entries into temp, then rebuilds
                                    // lancamentosFiltrados keeping only positive values.
                                    temp.addAll(conta.getLancamentos());
                                    lancamentosFiltrados = new ArrayList<AccountEntry>();
                                    for(AccountEntry lancamento: temp){
                                        if(lancamento.getValor() > 0){
                                            lancamentosFiltrados.add(lancamento);
                                        }
                                    }
                                }
                                else if(idTipo == R.id.radioDebitos) {
                                    ExtratoFGTSActivity.filterTipo = 2;
                                    List<AccountEntry> temp = new ArrayList<AccountEntry>();
                                    // Entries with value 0 pass neither the credit nor the debit
                                    // filter and appear only under all entries.
                                    temp.addAll(lancamentosFiltrados);
                                    lancamentosFiltrados = new ArrayList<AccountEntry>();
                                    for(AccountEntry lancamento: temp){
                                        if(lancamento.getValor() < 0){
                                            lancamentosFiltrados.add(lancamento);
                                        }
                                    }
                                }

                                // The year filter applies to the result of the type filter, so
                                // both choices combine.
                                int idAno = groupAnos.getCheckedRadioButtonId();
                                if(idAno != R.id.radioTodosAnos) {
                                    // idAno is the year itself because each year button's id was
                                    // set to its year.
                                    ExtratoFGTSActivity.filterAno = idAno;
                                    List<AccountEntry> temp = new ArrayList<AccountEntry>();
                                    temp.addAll(lancamentosFiltrados);
                                    lancamentosFiltrados = new ArrayList<AccountEntry>();
                                    Calendar cal = Calendar.getInstance();
                                    for(AccountEntry lancamento: temp){
                                        cal.setTime(lancamento.getDataItem(lancamento.getData()));
                                        if(cal.get(Calendar.YEAR) == ExtratoFGTSActivity.filterAno){
                                            lancamentosFiltrados.add(lancamento);
                                        }
                                    }
                                }
                                else{
                                    ExtratoFGTSActivity.filterAno = 0;
                                }

                                // With no order button matched, ORDENAR keeps its previous value.
                                int idOrder = groupOrder.getCheckedRadioButtonId();
                                if(idOrder == R.id.radioCrescente) {
                                    AccountEntry.ORDENAR = AccountEntry.DATA_CRESCENTE;
                                }
                                else if(idOrder == R.id.radioDecrescente) {
                                    AccountEntry.ORDENAR = AccountEntry.DATA_DECRESCENTE;
                                }
                                else if(idOrder == R.id.radioMaiorValor) {
                                    AccountEntry.ORDENAR = AccountEntry.MAIORVALOR;
                                }
                                else if(idOrder == R.id.radioMenorValor) {
                                    AccountEntry.ORDENAR = AccountEntry.MENOR_VALOR;
                                }
                                // Sorts in place after ORDENAR is set. When all entries are
                                // selected, lancamentosFiltrados is the list returned by the
                                // account itself, so that list is the one reordered.
                                Collections.sort(lancamentosFiltrados);
                                ExtratoAdapter adapter = new ExtratoAdapter(ExtratoFGTSActivity.this, lancamentosFiltrados);
                                listView.setAdapter(adapter);

                                // The totals still cover the whole account, because updateTotals
                                // reads conta rather than the filtered list.
                                updateTotals();
                            }
                        })
                        .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                builder.create().show();
                break;
            case R.id.action_detalhes:
                builder = new AlertDialog.Builder(this);
                inflater = getLayoutInflater();
                dialogFiltros = inflater.inflate(R.layout.dialog_detalhes_fgts, null);

                TextView textNome = (TextView) dialogFiltros.findViewById(R.id.textNome);
                // This local textEmpresa hides the field of the same name, so the screen header is
                // not changed here.
                TextView textEmpresa = (TextView) dialogFiltros.findViewById(R.id.textEmpresa);
                TextView textCarteira = (TextView) dialogFiltros.findViewById(R.id.textCarteira);
                TextView textInscricao = (TextView) dialogFiltros.findViewById(R.id.textInscricao);
                TextView textTipoConta = (TextView) dialogFiltros.findViewById(R.id.textTipoConta);
                TextView textDataAdmissao = (TextView) dialogFiltros.findViewById(R.id.textDataAdmissao);
                TextView textContaFGTS = (TextView) dialogFiltros.findViewById(R.id.textContaFGTS);
                TextView textTaxaJuros = (TextView) dialogFiltros.findViewById(R.id.textTaxaJuros);
                TextView textValorRescisorio = (TextView) dialogFiltros.findViewById(R.id.textValorRescisorio);

                // Each line bolds its label with HTML and appends the account value as it is.
                textNome.setText(Html.fromHtml("<b>Nome:</b> " + conta.getNomeTrabalhador()));
                textEmpresa.setText(Html.fromHtml("<b>Empresa:</b> " + conta.getNomeEmpresa()));
                textCarteira.setText(Html.fromHtml("<b>Carteira de Trabalho:</b> " + conta.getCarteiraDeTrabalho()));
                textInscricao.setText(Html.fromHtml("<b>Inscrição:</b> " + conta.getInscricao()));
                textTipoConta.setText(Html.fromHtml("<b>Tipo Conta:</b> " + conta.getTipoConta()));
                textDataAdmissao.setText(Html.fromHtml("<b>Data Admissão:</b> " + conta.getDataAdmissao()));
                textContaFGTS.setText(Html.fromHtml("<b>Conta FGTS:</b> " + conta.getContaFGTS()));
                textTaxaJuros.setText(Html.fromHtml("<b>Taxa Juros:</b> " + conta.getTaxaDeJuros()));
                textValorRescisorio.setText(Html.fromHtml("<b>Val p/ Fins Rescisórios:</b> " + conta.getValorRecisorios()));

                builder.setTitle(R.string.detalhes_fgts);
                builder.setView(dialogFiltros)
                        .setPositiveButton(R.string.entendi, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                builder.create().show();
                break;
            default:
                // Items not handled here go to the base activity.
                returnVal = super.onOptionsItemSelected(item);
        }

        return returnVal;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Totals are zeroed first because loadYearsAndTotals only adds to them; without this each
        // return to the screen would add the same sums again.
        this.totalCredito = 0;
        this.totalDebito = 0;
        loadYearsAndTotals();
        // Shows totals for the whole account, the same figures updateTotals produces.
        textTotalCredito.setText(FgtsFormatUtils.formatCurrency(this.totalCredito));
        textTotalDebito.setText(FgtsFormatUtils.formatCurrency(this.totalDebito));
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Clears the filters so the next dialog opening starts at all entries and all years;
        // AccountEntry.ORDENAR is not reset, so the sort choice carries over.
        ExtratoFGTSActivity.filterTipo = 0;
        ExtratoFGTSActivity.filterAno = 0;
    }

}
