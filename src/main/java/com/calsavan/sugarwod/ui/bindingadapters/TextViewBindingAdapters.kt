/*
 * Binding adapters for TextView. They pick text color from the shared color manager, draw Iconics
 * icons beside the text in its current color, and switch the coach-notes label, color and icon
 * tint on one boolean.
 */
package com.calsavan.sugarwod.ui.bindingadapters

import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.databinding.BindingAdapter

import com.calsavan.sugarwod.R
import com.calsavan.sugarwod.ui.util.SugarColorManager
import com.mikepenz.iconics.IconicsDrawable

object TextViewBindingAdapters {

    @BindingAdapter("android:textColor")
    @JvmStatic
    fun setTextColor(tv: TextView, which: String) {
        // Any value other than "accent", including an empty string, falls back to the primary
        // color.
        val color = if ("accent" == which) {
            SugarColorManager.getInstance()!!.accentColor
        } else {
            SugarColorManager.getInstance()!!.primaryColor
        }
        tv.setTextColor(color)
    }

    @BindingAdapter("android:drawableStart")
    @JvmStatic
    fun setDrawableStart(view: TextView, iconName: String) {
        // The icon color is read from the text color at bind time, so a later text color change
        // does not recolor the icon.
        val drawable = IconicsDrawable(view.context).icon(iconName).sizeDp(12)
            .color(view.textColors.defaultColor)
        view.setCompoundDrawables(drawable, null, null, null)
    }

    @BindingAdapter("android:drawableTop")
    @JvmStatic
    fun setDrawableTop(view: TextView, iconName: String) {
        // Works the same as the start icon, but at 24dp and placed above the text.
        val drawable = IconicsDrawable(view.context).icon(iconName).sizeDp(24)
            .color(view.textColors.defaultColor)
        view.setCompoundDrawables(null, drawable, null, null)
    }

    @BindingAdapter("applyCoachesLabel")
    @JvmStatic
    fun applyCoachesLabel(view: TextView, coachingAvailable: Boolean) {
        view.setText(
            if (coachingAvailable)
                R.string.whiteboard_button_coach_notes_available
            else
                R.string.whiteboard_button_coach_notes_not_available)

        val color = ContextCompat.getColor(
            view.context,
            if (coachingAvailable)
                R.color.black_secondary
            else
                R.color.black_disabled)
        view.setTextColor(color)
        // Index 0 is the left compound drawable. The safe call skips tinting when none is set, and
        // SRC_IN recolors the icon to the label color.
        view.compoundDrawables[0]?.colorFilter =
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                color,
                BlendModeCompat.SRC_IN
            )
    }
}
