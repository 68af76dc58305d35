/*
 * Binds an image URL to an ImageView: Glide loads it center-cropped, and a null URL shows a fixed
 * drawable instead.
 */
package com.calsavan.sugarwod.ui.bindingadapters

import android.widget.ImageView

import androidx.databinding.BindingAdapter

import com.bumptech.glide.Glide
import com.calsavan.sugarwod.R

object ImageViewBindingAdapters {
    @BindingAdapter("imageUrl")
    @JvmStatic
    fun loadImageFromUrl(view: ImageView, imageUrl: String?) {
        if (imageUrl != null) {
            Glide.with(view)
                .load(imageUrl)
                .centerCrop()
                .into(view)
        } else {
            // Clearing first cancels any earlier load, so it cannot later overwrite the fallback
            // drawable.
            Glide.with(view).clear(view)
            view.setImageResource(R.drawable.whiteboard_footer_ribbon_bg)
        }
    }
}
