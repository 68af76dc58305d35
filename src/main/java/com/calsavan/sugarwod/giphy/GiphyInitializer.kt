/*
 * Sets up the Giphy SDK and builds its picker dialog. configureWithDefaultSettings reads the API
 * key from the app's manifest meta-data and passes it to Giphy.configure. getGiphyDialogFragment
 * turns a fixed set of settings into a new GiphyDialogFragment on each call.
 */
package com.calsavan.sugarwod.giphy

import android.content.Context
import android.content.pm.PackageManager
import com.giphy.sdk.core.models.enums.RatingType
import com.giphy.sdk.core.models.enums.RenditionType
import com.giphy.sdk.ui.GPHContentType
import com.giphy.sdk.ui.GPHSettings
import com.giphy.sdk.ui.Giphy
import com.giphy.sdk.ui.themes.GPHTheme
import com.giphy.sdk.ui.themes.GridType
import com.giphy.sdk.ui.views.GiphyDialogFragment
import kotlin.jvm.JvmStatic

object GiphyInitializer {

    @JvmStatic
    fun configureWithDefaultSettings(context: Context) {
        // GET_META_DATA is needed here, or the returned ApplicationInfo has no metaData bundle to
        // read the key from.
        val information = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        // If the manifest has no GIPHY_API_KEY entry, the empty-string default is passed on
        // instead.
        val giphyApiKey = information.metaData.getString("GIPHY_API_KEY", "")
        Giphy.configure(context, giphyApiKey)
    }

    @JvmStatic
    fun getGiphyDialogFragment(): GiphyDialogFragment {
        val contentTypes = arrayOf(GPHContentType.gif, GPHContentType.sticker, GPHContentType.text, GPHContentType.recents)
        // The settings use a waterfall grid, the light theme, a PG rating cap and the original
        // rendition in both rendition slots.
        val settings = GPHSettings(GridType.waterfall,
                GPHTheme.Light,
                contentTypes,
                false,
                true,
                RatingType.pg,
                RenditionType.original,
                RenditionType.original)
        return GiphyDialogFragment.newInstance(settings)
    }
}
