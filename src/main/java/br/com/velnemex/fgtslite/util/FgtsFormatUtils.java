/*
 * Formats amounts as Brazilian real strings and reads a Retrofit response body into one string.
 */
package br.com.velnemex.fgtslite.util;

import android.annotation.SuppressLint;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.DecimalFormat;

import retrofit.client.Response;

@SuppressLint({"DefaultLocale", "SimpleDateFormat"})
public class FgtsFormatUtils {

    // The pattern always shows two decimals and groups thousands. Grouping and decimal symbols
    // follow the default locale, so 1234.5 becomes "1.234,50" under a Brazilian locale.
    static DecimalFormat formatter = new DecimalFormat("###,###,###,##0.00");

    public static String formatCurrency(double valor){
        // For example, -30 becomes "R$ -30,00", with the sign after the prefix.
        return "R$ " + formatter.format(valor);
    }

    // Reads the body line by line and joins the lines with no separator, so "a\nb" comes back as
    // "ab".
    public static String readBody(Response response) throws Exception {
        StringBuilder responseBody = new StringBuilder();

        BufferedReader r = new BufferedReader(new InputStreamReader(response.getBody().in()));
        while (true) {
            String line = r.readLine();
            if (line == null) {
                break;
            } else {
                responseBody.append(line);
            }
        }

        return responseBody.toString();
    }
}
