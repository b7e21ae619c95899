/*
 * Holds one account: identifying strings, the company name, the balance, the admission date string
 * and its list of AccountEntry items. compareTo sorts accounts by admission date with the most
 * recent first, parsing both dates through getDataItem on every comparison. getDataItem reads the
 * date text at the same fixed positions as AccountEntry, but it turns any failure into null
 * instead of throwing.
 */
package br.com.velnemex.fgtslite.model;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FgtsAccount implements Serializable, Comparable<FgtsAccount> {

    private String carteiraDeTrabalho;
    private String contaFGTS;
    private String dataAdmissao;
    private String dataECodigo;
    /**
     * Last date produced by getDataItem and overwritten on each successful call; no constructor or
     * setter sets it.
     */
    private Date dataItem;
    private String inscricao;
    private String nomeTrabalhador;
    private String taxaDeJuros;
    private String tipoConta;
    private String valorRecisorios;
    private int id;
    private String nomeEmpresa;
    private double valorSaldo;
    /**
     * The getter and setter pass this list by reference, so callers share it with the account.
     */
    private List<AccountEntry> lancamentos;

    /**
     * Every other field stays null, so under compareTo such an account compares as equal to any
     * other.
     */
    public FgtsAccount(int id, String nomeEmpresa, double valorSaldo) {
        this.id = id;
        this.nomeEmpresa = nomeEmpresa;
        this.valorSaldo = valorSaldo;
    }

    public FgtsAccount() {
    }

    @Override
    public int compareTo(FgtsAccount another) {

        try {
            // The operands are swapped so the later admission date sorts first. If either date is
            // missing or malformed, getDataItem gives null and the comparison throws; the catch
            // then returns 0.
            Date dataLancamento = another.getDataItem(another.getDataAdmissao());
            Date convertDate = getDataItem(getDataAdmissao());

            return dataLancamento.compareTo(convertDate);

        } catch (Exception e) {
            // no-op
        }

        return 0;
    }

    public String getCarteiraDeTrabalho() {
        return carteiraDeTrabalho;
    }

    public String getContaFGTS() {
        return contaFGTS;
    }

    public String getDataAdmissao() {
        return dataAdmissao;
    }

    public String getDataECodigo() {
        return dataECodigo;
    }

    /**
     * A null, too-short or non-numeric string prints the stack trace and returns null, and
     * dataItem keeps its previous value. The month is reduced by one because Calendar months start
     * at zero.
     */
    public Date getDataItem(String data) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();

            int day = Integer.parseInt(data.substring(0, 2));
            int month = Integer.parseInt(data.substring(3, 5)) - 1;
            int year = Integer.parseInt(data.substring(6));

            calendar.set(Calendar.DAY_OF_MONTH, day);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.YEAR, year);

            dataItem = calendar.getTime();

            return dataItem;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getId() {
        return id;
    }

    public String getInscricao() {
        return inscricao;
    }

    public List<AccountEntry> getLancamentos() {
        return lancamentos;
    }

    public String getNomeEmpresa() {
        return nomeEmpresa;
    }

    public String getNomeTrabalhador() {
        return nomeTrabalhador;
    }

    public String getTaxaDeJuros() {
        return taxaDeJuros;
    }

    public String getTipoConta() {
        return tipoConta;
    }

    public String getValorRecisorios() {
        return valorRecisorios;
    }

    public double getValorSaldo() {
        return valorSaldo;
    }

    public void setCarteiraDeTrabalho(String carteiraDeTrabalho) {
        this.carteiraDeTrabalho = carteiraDeTrabalho;
    }

    public void setContaFGTS(String contaFGTS) {
        this.contaFGTS = contaFGTS;
    }

    public void setDataAdmissao(String dataAdmissao) {
        this.dataAdmissao = dataAdmissao;
    }

    public void setDataECodigo(String dataECodigo) {
        this.dataECodigo = dataECodigo;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInscricao(String inscricao) {
        this.inscricao = inscricao;
    }

    public void setLancamentos(List<AccountEntry> lancamentos) {
        this.lancamentos = lancamentos;
    }

    public void setNomeEmpresa(String nomeEmpresa) {
        this.nomeEmpresa = nomeEmpresa;
    }

    public void setNomeTrabalhador(String nomeTrabalhador) {
        this.nomeTrabalhador = nomeTrabalhador;
    }

    public void setTaxaDeJuros(String taxaDeJuros) {
        this.taxaDeJuros = taxaDeJuros;
    }

    public void setTipoConta(String tipoConta) {
        this.tipoConta = tipoConta;
    }

    public void setValorRecisorios(String valorRecisorios) {
        this.valorRecisorios = valorRecisorios;
    }

    public void setValorSaldo(double valorSaldo) {
        this.valorSaldo = valorSaldo;
    }
}
