// Stand-in for the chart library's bar set, which is not served at these names.
package com.db.chart.b;

import java.util.ArrayList;
import java.util.List;

public class b {

    private final List<a_2> bars = new ArrayList<>();

    public void a(a_2 bar) {
        bars.add(bar);
    }

    public List<a_2> getBars() {
        return bars;
    }
}
