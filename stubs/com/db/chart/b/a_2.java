// Stand-in for the chart library's bar, which is not served at these names: a label, a value and
// a colour.
package com.db.chart.b;

import android.graphics.Color;

public class a_2 {

    final String label;
    final float value;
    int color = Color.GRAY;

    public a_2(String label, float value) {
        this.label = label;
        this.value = value;
    }

    public void a(int color) {
        this.color = color;
    }

    public String getLabel() {
        return label;
    }

    public float getValue() {
        return value;
    }

    public int getColor() {
        return color;
    }
}
