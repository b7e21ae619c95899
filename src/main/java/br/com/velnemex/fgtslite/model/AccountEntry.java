/*
 * Holds one account entry: two ids, a date string, a description and a value. Entries sort in one
 * of four orders chosen through the static ORDENAR. That field is shared by every instance, so it
 * has to be set before a sort starts, and its default of 0 equals DATA_DECRESCENTE. Dates are read
 * from the string by fixed position: the day from characters 0–1, the month from 3–4 and the year
 * from 6 onward, so the characters at 2 and 5 may be anything.
 */
package br.com.velnemex.fgtslite.model;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class AccountEntry implements Serializable, Comparable<AccountEntry> {

    public final static int DATA_DECRESCENTE = 0;
    public final static int DATA_CRESCENTE = 1;
    public final static int MAIORVALOR = 2;
    public final static int MENOR_VALOR = 3;

    private int id;
    private int idFGTS;
    private String data;
    private Date dataItem;
    private String descricao;
    private double valor;

    /**
     * Shared sort mode read by compareTo. Any value other than the four constants makes every pair
     * compare as equal.
     */
    public static int ORDENAR;

    public AccountEntry(int id, int idFGTS, String data, String descricao, double valor) {
        this.id = id;
        this.idFGTS = idFGTS;
        this.data = data;
        this.descricao = descricao;
        this.valor = valor;

        // A null, short or non-numeric date string is swallowed here and leaves dataItem null.
        // clear() zeroes the time fields, and the month is reduced by one because Calendar months
        // start at zero.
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

        } catch (Exception e) {
            // no-op
        }
    }

    public AccountEntry() {

    }

    @Override
    public int compareTo(AccountEntry another) {

        // The date orders parse both strings again through getDataItem, so a bad string throws
        // here even though the constructor accepted it. The descending case swaps the operands.
        if (ORDENAR == DATA_CRESCENTE) {
            Date dataLancamento = getDataItem(getData());
            Date dataOutro = another.getDataItem(another.getData());
            return dataLancamento.compareTo(dataOutro);


        } else if (ORDENAR == DATA_DECRESCENTE) {
            Date dataLancamento = another.getDataItem(another.getData());
            Date dataOutro = getDataItem(getData());

            return dataLancamento.compareTo(dataOutro);

        } else if (ORDENAR == MAIORVALOR) {
            // MAIORVALOR puts larger values first by comparing the other entry's value against
            // this one; MENOR_VALOR compares them the other way.
            Double valorAtual = getValor();
            Double valorOutro = another.getValor();

            return Double.compare(valorOutro, valorAtual);

        } else if (ORDENAR == MENOR_VALOR) {
            Double valorAtual = getValor();
            Double valorOutro = another.getValor();

            return Double.compare(valorAtual, valorOutro);

        } else
            return 0;
    }

    public String getData() {
        return data;
    }

    /**
     * Parses the argument, not the data field, then stores the result in dataItem and returns it.
     * Unlike the constructor it lets parse and substring exceptions through, and a null argument
     * throws NullPointerException.
     */
    public Date getDataItem(String data) {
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
    }

    public String getDescricao() {
        return descricao;
    }

    public int getId() {
        return id;
    }

    public int getIdFGTS() {
        return idFGTS;
    }

    public double getValor() {
        return valor;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDataItem(Date dataItem) {
        this.dataItem = dataItem;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIdFGTS(int idFGTS) {
        this.idFGTS = idFGTS;
    }

    public void setValor(double valor) {
        this.valor = valor;
    }
}
