/*
 * Runs only when a layout sets both attributes and forwards them, nulls included, to the view's
 * own setup.
 */
package com.calsavan.sugarwod.ui.bindingadapters

import androidx.databinding.BindingAdapter

import com.calsavan.sugarwod.ui.video.SugarJWPlayerView

object JWPlayerViewBindingAdapters {

    @BindingAdapter("mediaId", "thumbnailUrl")
    @JvmStatic
    fun loadMedia(view: SugarJWPlayerView, mediaId: String?, thumbnailUrl: String?) {
        view.setup(mediaId, thumbnailUrl)
    }
}
