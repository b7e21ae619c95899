// Stand-in for the chart library's bar chart view, which is not served at these names: it keeps
// its sets and draws one filled bar per value, scaled to the largest, with its label below.
package com.db.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.db.chart.b.a_2;
import com.db.chart.b.b;

import java.util.ArrayList;
import java.util.List;

public class BarChartView extends View {

    private final List<b> sets = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float barSpacing;
    private float roundCorners;
    private com.db.chart.view.a_2.a_3 axis;
    private int labelColor = Color.DKGRAY;

    public BarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void a(b set) {
        sets.add(set);
    }

    public List<b> getData() {
        return sets;
    }

    public void setBarSpacing(float spacing) {
        barSpacing = spacing;
    }

    public void setRoundCorners(float radius) {
        roundCorners = radius;
    }

    public BarChartView a(com.db.chart.view.a_2.a_3 axis) {
        this.axis = axis;
        return this;
    }

    public BarChartView b(int color) {
        labelColor = color;
        return this;
    }

    public void a() {
        setVisibility(VISIBLE);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        List<a_2> bars = new ArrayList<>();
        for (b set : sets) {
            bars.addAll(set.getBars());
        }
        if (bars.isEmpty()) {
            return;
        }
        float max = 0;
        for (a_2 bar : bars) {
            max = Math.max(max, bar.getValue());
        }
        float labelHeight = paint.getTextSize() * 1.5f;
        float chartHeight = getHeight() - labelHeight;
        float width = (getWidth() - barSpacing * (bars.size() + 1)) / bars.size();
        float left = barSpacing;
        for (a_2 bar : bars) {
            float top = max > 0 ? chartHeight * (1 - bar.getValue() / max) : chartHeight;
            paint.setColor(bar.getColor());
            canvas.drawRoundRect(new RectF(left, top, left + width, chartHeight), roundCorners, roundCorners, paint);
            paint.setColor(labelColor);
            canvas.drawText(bar.getLabel(), left, getHeight() - paint.getTextSize() / 3, paint);
            left += width + barSpacing;
        }
        if (axis != com.db.chart.view.a_2.a_3.NONE) {
            canvas.drawLine(0, chartHeight, getWidth(), chartHeight, paint);
        }
    }
}
