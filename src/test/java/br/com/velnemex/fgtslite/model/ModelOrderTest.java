/*
 * Checks the four sort orders of AccountEntry, chosen through the static AccountEntry.ORDENAR
 * before sorting. It also checks that a date string is read day first, and that FgtsAccount sorts
 * newest first by admission date, with an undated account comparing equal both ways.
 */
package br.com.velnemex.fgtslite.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class ModelOrderTest {

    /**
     * Sets the static ORDENAR, so every later AccountEntry comparison in the JVM follows this
     * order. It sorts the list in place and returns only the values, so each assert compares by
     * value alone.
     */
    private static List<Double> sorted(List<AccountEntry> entries, int order) {
        AccountEntry.ORDENAR = order;
        Collections.sort(entries);
        List<Double> values = new ArrayList<>();
        for (AccountEntry entry : entries) {
            values.add(entry.getValor());
        }
        return values;
    }

    @Test
    public void entriesSortInEachOfTheFourOrders() {
        // Dates and values are all distinct, so no ties let the previous call's order leak into
        // the next one. Newest first is 10/01/2016 (50), 20/12/2015 (300), 05/03/2015 (-20). By
        // largest value it is 300, 50, -20.
        List<AccountEntry> entries = new ArrayList<>(Arrays.asList(
                new AccountEntry(1, 0, "10/01/2016", "a", 50), new AccountEntry(2, 0, "05/03/2015", "b", -20),
                new AccountEntry(3, 0, "20/12/2015", "c", 300)));

        assertEquals(Arrays.asList(50.0, 300.0, -20.0), sorted(entries, AccountEntry.DATA_DECRESCENTE));
        assertEquals(Arrays.asList(-20.0, 300.0, 50.0), sorted(entries, AccountEntry.DATA_CRESCENTE));
        assertEquals(Arrays.asList(300.0, 50.0, -20.0), sorted(entries, AccountEntry.MAIORVALOR));
        assertEquals(Arrays.asList(-20.0, 50.0, 300.0), sorted(entries, AccountEntry.MENOR_VALOR));
    }

    @Test
    public void datesAreReadAsDayMonthYear() {
        Calendar calendar = Calendar.getInstance();
        // Read month first, 05/03/2015 would be 3 May, so asserting day 5 in MARCH pins the
        // day-first format. Calendar.MONTH counts from zero, hence the constant.
        calendar.setTime(new AccountEntry().getDataItem("05/03/2015"));

        assertEquals(5, calendar.get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.MARCH, calendar.get(Calendar.MONTH));
        assertEquals(2015, calendar.get(Calendar.YEAR));
    }

    /**
     * Passes the date both to the constructor and to setDataAdmissao, so admitted(null) gives an
     * account with no admission date.
     */
    private static FgtsAccount admitted(String date) {
        FgtsAccount account = new FgtsAccount(0, date, 0);
        account.setDataAdmissao(date);
        return account;
    }

    @Test
    public void accountsSortNewestFirstAndOneWithoutAdmissionDateComparesEqual() {
        FgtsAccount older = admitted("01/02/2010");
        FgtsAccount newer = admitted("01/02/2015");
        List<FgtsAccount> accounts = new ArrayList<>(Arrays.asList(older, newer));
        Collections.sort(accounts);

        assertEquals(Arrays.asList(newer, older), accounts);
        // Both directions are checked, so an undated account is neither before nor after a dated
        // one.
        assertEquals(0, admitted(null).compareTo(newer));
        assertEquals(0, newer.compareTo(admitted(null)));
    }
}
