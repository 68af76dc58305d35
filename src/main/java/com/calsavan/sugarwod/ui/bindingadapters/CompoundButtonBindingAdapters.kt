/*
 * Data-binding adapters for CompoundButton views. One installs a named Iconics icon as the button
 * graphic. The other tints that graphic by checked state and sets the checked state from a bound
 * id.
 */
package com.calsavan.sugarwod.ui.bindingadapters

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.widget.CompoundButton

import androidx.core.content.ContextCompat
import androidx.core.widget.CompoundButtonCompat
import androidx.databinding.BindingAdapter

import com.calsavan.sugarwod.R
import com.calsavan.sugarwod.ui.util.SugarColorManager
import com.mikepenz.iconics.IconicsDrawable

object CompoundButtonBindingAdapters {

    @BindingAdapter("loadIconics")
    @JvmStatic
    fun loadIcon(button: CompoundButton, iconName: String?) {
        // A null name becomes an empty icon key. The 60dp icon uses the same grey as the unchecked
        // tint.
        val drawable = IconicsDrawable(button.context).icon(iconName ?: "").sizeDp(60).color(
            ContextCompat.getColor(button.context, R.color.black_disabled_opaque))
        button.buttonDrawable = drawable
    }

    @BindingAdapter("setup")
    @JvmStatic
    fun setChecked(button: CompoundButton, checkedId: Int) {
        // The negated attribute means "not checked". Row 0 pairs with grey and row 1 with the
        // accent color, and SRC_IN lets the tint replace the drawable's own color.
        val states = arrayOf(intArrayOf(-android.R.attr.state_checked), intArrayOf(android.R.attr.state_checked))
        val colors = intArrayOf(ContextCompat.getColor(button.context, R.color.black_disabled_opaque), SugarColorManager.getInstance().accentColor)
        CompoundButtonCompat.setButtonTintList(button, ColorStateList(states, colors))
        CompoundButtonCompat.setButtonTintMode(button, PorterDuff.Mode.SRC_IN)

        // The button is checked only when the tag equals the id as text, e.g. id 3 with tag "3".
        button.isChecked = checkedId.toString() == button.tag
    }

}
