// Stand-in for com.github.mikephil.charting.components.YAxis (MPAndroidChart, not served): a y axis; its minimum and maximum set the bars' scale.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    /** The set minimum, or the given one when none is set. */
    public float getAxisMinimum(float dataMinimum) {
        return mAxisMinimum != null ? mAxisMinimum : dataMinimum;
    }

    /** The set maximum, or the given one when none is set. */
    public float getAxisMaximum(float dataMaximum) {
        return mAxisMaximum != null ? mAxisMaximum : dataMaximum;
    }
}
