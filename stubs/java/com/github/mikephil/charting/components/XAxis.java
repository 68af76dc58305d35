// Stand-in for com.github.mikephil.charting.components.XAxis (MPAndroidChart, not served): the x axis and its position.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    private XAxisPosition mPosition = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }

    public enum XAxisPosition {
        TOP, BOTTOM
    }
}
