/*
 * Supplies bitmap confetti for a celebration animation. Each confetto is the current image scaled
 * to a random size and, if the celebration asks for colorizing, tinted with a random color from
 * its parsed palette or the default one. The image starts as a random built-in icon and is swapped
 * for the celebration's image once Glide finishes loading it, so confetti made earlier keep the
 * icon.
 */
package com.calsavan.sugarwod.ui.workout.edit

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.calsavan.sugarwod.R
import com.calsavan.sugarwod.extensions.scaleAndTint
import com.calsavan.sugarwod.extensions.toBitmap
import com.calsavan.sugarwod.model.SugarCelebration
import com.github.jinatonic.confetti.ConfettoGenerator
import com.github.jinatonic.confetti.confetto.BitmapConfetto
import com.github.jinatonic.confetti.confetto.Confetto
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable
import kotlin.random.Random

class SugarConfettoGenerator constructor(
    context: Context,
    celebration: SugarCelebration
) : ConfettoGenerator {
    /**
     * Fallback palette of eighteen colors, used when the celebration supplies no parsable color.
     */
    private val _defaultColors = intArrayOf(
        ContextCompat.getColor(context, R.color.material_blue_500),
        ContextCompat.getColor(context, R.color.material_light_blue_500),
        ContextCompat.getColor(context, R.color.material_cyan_500),
        ContextCompat.getColor(context, R.color.material_teal_500),
        ContextCompat.getColor(context, R.color.material_green_500),
        ContextCompat.getColor(context, R.color.material_light_green_500),
        ContextCompat.getColor(context, R.color.material_lime_500),
        ContextCompat.getColor(context, R.color.material_yellow_500),
        ContextCompat.getColor(context, R.color.material_amber_500),
        ContextCompat.getColor(context, R.color.material_orange_500),
        ContextCompat.getColor(context, R.color.material_deep_orange_500),
        ContextCompat.getColor(context, R.color.material_brown_500),
        ContextCompat.getColor(context, R.color.material_red_500),
        ContextCompat.getColor(context, R.color.material_pink_500),
        ContextCompat.getColor(context, R.color.material_purple_500),
        ContextCompat.getColor(context, R.color.material_deep_purple_500),
        ContextCompat.getColor(context, R.color.material_indigo_500),
        ContextCompat.getColor(context, R.color.material_blue_grey_500)
    )

    private val _defaultShapes = arrayOf<Drawable>(
        IconicsDrawable(context).icon(FontAwesome.Icon.faw_trophy),
        IconicsDrawable(context).icon(FontAwesome.Icon.faw_thumbs_up),
        IconicsDrawable(context).icon(FontAwesome.Icon.faw_asterisk),
        IconicsDrawable(context).icon(FontAwesome.Icon.faw_certificate),
        IconicsDrawable(context).icon(FontAwesome.Icon.faw_flag),
        IconicsDrawable(context).icon(FontAwesome.Icon.faw_heart),
        IconicsDrawable(context).icon(FontAwesome.Icon.faw_music)
    )

    /**
     * Converts the dp sizes chosen in generateConfetto to pixels.
     */
    private val _density = context.resources.displayMetrics.density
    /**
     * When false, confetti get a null tint instead of a palette color.
     */
    private val _colorize = celebration.colorize

    // Unparseable colors are skipped; if none remain, the default palette is used
    private val _confettiColors = celebration.confettiImageColors.mapNotNull {
        try {
            // Entries are expected without the hash, so "FF8800" is parsed as "#FF8800".
            Color.parseColor("#$it")
        } catch (e: IllegalArgumentException) {
            null
        }
    }.toIntArray().takeIf { it.isNotEmpty() } ?: _defaultColors

    /**
     * Replaced by the downloaded bitmap in onResourceReady; if loading never succeeds, this icon
     * is used for every confetto.
     */
    private var _confettiImage = _defaultShapes[Random.nextInt(_defaultShapes.size)].toBitmap(40)

    init {
        // Loading runs asynchronously, so generateConfetto reads whichever image is current at
        // each call.
        Glide.with(context)
            .asBitmap()
            .load(celebration.confettiImageUrl)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    _confettiImage = resource
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
    }

    override fun generateConfetto(random: java.util.Random): Confetto {
        // nextInt(40) yields 0 to 39, so sizes span 20 to 59 dp; at density 2.0 a draw of 10 gives
        // 30 dp, or 60 px.
        val sizeDp = (random.nextInt(40) + 20) * _density
        val color = if (_colorize) {
            _confettiColors[random.nextInt(_confettiColors.size)]
        } else {
            null
        }
        // The pixel size is truncated to an Int before scaling.
        return BitmapConfetto(_confettiImage.scaleAndTint(sizeDp.toInt(), color))
    }
}
