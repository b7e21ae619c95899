package br.com.velnemex.fgtslite.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Lays the digits typed or set into a field out on a mask: each '#' takes the next digit and any
 * other character is inserted in its place, so "###.#####.##-#" turns "12345678901" into
 * "123.45678.90-1". Digits beyond the mask are dropped.
 */
public class MaskWatcherFactory {

    public static TextWatcher createMask(final String mask, final EditText editText) {
        return new TextWatcher() {
            private boolean updating;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (updating) {
                    return;
                }
                String digits = s.toString().replaceAll("[^0-9]", "");
                StringBuilder masked = new StringBuilder();
                int next = 0;
                for (int i = 0; i < mask.length() && next < digits.length(); i++) {
                    char m = mask.charAt(i);
                    masked.append(m == '#' ? digits.charAt(next++) : m);
                }
                updating = true;
                editText.setText(masked.toString());
                editText.setSelection(masked.length());
                updating = false;
            }
        };
    }
}
