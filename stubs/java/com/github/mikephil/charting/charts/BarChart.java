// Stand-in for com.github.mikephil.charting.charts.BarChart (MPAndroidChart, not served): a plain view that keeps its data and draws simple stacked bars.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * Draws only the bars and the no-data text; unlike MPAndroidChart, the description, legend, axis
 * lines, labels and grid reached through the getters are never drawn, and only the left axis's
 * minimum and maximum affect the scale.
 */
public class BarChart extends View {
    private final Description mDescription = new Description();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData mData;
    private String mNoDataText = "No chart data available.";
    private Typeface mNoDataTypeface;
    private int mNoDataTextColor = Color.rgb(247, 189, 51);
    private float mExtraLeft, mExtraTop, mExtraRight, mExtraBottom;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return mDescription;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setData(BarData data) {
        mData = data;
        invalidate();
    }

    public BarData getData() {
        return mData;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setNoDataTextTypeface(Typeface typeface) {
        mNoDataTypeface = typeface;
    }

    public void setNoDataTextColor(int color) {
        mNoDataTextColor = color;
    }

    // Touch, zoom, highlight, shadow, border, grid and value-label settings: this stand-in has none of them.
    public void setDrawBarShadow(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDrawBorders(boolean enabled) {
    }

    public void setDrawValueAboveBar(boolean enabled) {
    }

    public void setBorderWidth(float width) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setMaxVisibleValueCount(int count) {
    }

    public void setFitBars(boolean enabled) {
    }

    /** The bars are drawn at once, without the animation. */
    public void animateX(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    public void resetViewPortOffsets() {
        mExtraLeft = mExtraTop = mExtraRight = mExtraBottom = 0f;
    }

    /** Extra space (dp) around the bars; negative values trim the chart's edges. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mExtraLeft = left;
        mExtraTop = top;
        mExtraRight = right;
        mExtraBottom = bottom;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getDataSets().isEmpty()) {
            mPaint.setColor(mNoDataTextColor);
            mPaint.setTypeface(mNoDataTypeface);
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }
        // x from the first bar's left edge to the last bar's right edge, y from 0 (or the axis
        // minimum) to the highest stack (or the axis maximum).
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = 0f;
        for (IBarDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                minX = Math.min(minX, entry.getX());
                maxX = Math.max(maxX, entry.getX());
                float sum = 0f;
                for (float y : entry.getYVals()) {
                    sum += y;
                }
                maxY = Math.max(maxY, sum);
            }
        }
        if (minX > maxX) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float left = mExtraLeft * density, top = mExtraTop * density;
        float width = getWidth() - left - mExtraRight * density;
        float height = getHeight() - top - mExtraBottom * density;
        float half = mData.getBarWidth() / 2f;
        float xFrom = minX - half, xSpan = maxX + half - xFrom;
        float yMin = mAxisLeft.getAxisMinimum(0f), ySpan = mAxisLeft.getAxisMaximum(maxY) - yMin;
        if (ySpan <= 0f) {
            return;
        }
        for (IBarDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                float barLeft = left + (entry.getX() - half - xFrom) / xSpan * width;
                float barRight = left + (entry.getX() + half - xFrom) / xSpan * width;
                float base = 0f;
                float[] stack = entry.getYVals();
                // Each value is stacked on the running total, so a negative value is drawn
                // downward from the top of the one before it, whereas MPAndroidChart stacks
                // negative values below zero, apart from the positive ones.
                for (int s = 0; s < stack.length; s++) {
                    mPaint.setColor(set.getColor(s));
                    float bottom = top + height - (base - yMin) / ySpan * height;
                    base += stack[s];
                    canvas.drawRect(barLeft, top + height - (base - yMin) / ySpan * height, barRight, bottom, mPaint);
                }
            }
        }
    }
}
