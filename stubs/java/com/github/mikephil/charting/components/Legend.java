// Stand-in for com.github.mikephil.charting.components.Legend (MPAndroidChart, not served): the chart legend (not drawn by the stand-in chart).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
