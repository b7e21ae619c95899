// Stand-in for the chart library's tools, which are not served at these names: dp to pixels.
package com.db.chart;

import android.content.res.Resources;

public class a_2 {

    public static float a(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
