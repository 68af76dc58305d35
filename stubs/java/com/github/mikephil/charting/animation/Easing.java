// Stand-in for com.github.mikephil.charting.animation.Easing (MPAndroidChart, not served): the easing names animateX takes.
package com.github.mikephil.charting.animation;

public class Easing {
    public enum EasingOption {
        EaseOutBounce
    }
}
