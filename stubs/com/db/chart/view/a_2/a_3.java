// Stand-in for the chart library's axis option, which is not served at these names.
package com.db.chart.view.a_2;

public enum a_3 {
    NONE
}
