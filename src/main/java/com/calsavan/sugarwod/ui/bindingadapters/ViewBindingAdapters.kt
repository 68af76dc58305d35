/*
 * Binding adapters for any view. They set visibility from a boolean or a null check, set a
 * background tint from a color int, and write a dimension ratio into the parent ConstraintLayout's
 * constraints.
 */
package com.calsavan.sugarwod.ui.bindingadapters

import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.ViewCompat
import androidx.databinding.BindingAdapter
import androidx.databinding.adapters.Converters

object ViewBindingAdapters {
    @BindingAdapter("hideIfFalse")
    @JvmStatic
    fun hideIfFalse(view: View, visible: Boolean) {
        // The view is set to GONE rather than INVISIBLE, so a hidden view takes no layout space.
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    @BindingAdapter("hideIfTrue")
    @JvmStatic
    fun hideIfTrue(view: View, hidden: Boolean) {
        hideIfFalse(view, !hidden)
    }

    @BindingAdapter("hideIfNull")
    @JvmStatic
    fun hideIfNull(view: View, something: Any?) {
        view.visibility = if (something != null) View.VISIBLE else View.GONE
    }

    @BindingAdapter("backgroundTint")
    @JvmStatic
    fun setBackgroundTint(view: View, tint: Int) {
        ViewCompat.setBackgroundTintList(view, Converters.convertColorToColorStateList(tint))
    }

    @BindingAdapter("layout_constraintDimensionRatio")
    @JvmStatic
    fun setDimensionRatio(view: View, aspect: Float) {
        // Does nothing when the parent is not a ConstraintLayout. Otherwise it copies the parent's
        // constraints, sets this view's ratio (e.g. 1.5f becomes "1.5") and applies them back.
        val parent = view.parent as? ConstraintLayout?
        parent?.let {
            ConstraintSet().run {
                clone(it)
                setDimensionRatio(view.id, aspect.toString())
                applyTo(it)
            }
        }
    }
}
