/*
 * Binding adapter that hands a possibly null media id to the player view's setup extension from
 * the app's extensions package.
 */
package com.calsavan.sugarwod.ui.bindingadapters

import androidx.databinding.BindingAdapter

import com.calsavan.sugarwod.extensions.setup
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

object YouTubePlayerViewBindingAdapters {

    @BindingAdapter("mediaId")
    @JvmStatic
    fun loadMedia(view: YouTubePlayerView, mediaId: String?) {
        view.setup(mediaId)
    }
}
