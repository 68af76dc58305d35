package com.calsavan.sugarwod.ui.shared

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.graphics.withClip
import androidx.databinding.BindingAdapter
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.calsavan.sugarwod.R
import com.calsavan.sugarwod.extensions.getActivity
import com.calsavan.sugarwod.extensions.validContextForGlide
import com.calsavan.sugarwod.ui.SugarActivity
import kotlin.jvm.JvmStatic

/**
 * ImageView with rounded, padding-inset clipping. It uses placeholder drawables for loading,
 * failure and null URLs, and tapping it retries a failed load.
 */
class SugarImageView
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val _clipPath = Path()

    private val _notSupportedMessage: String

    private val _loadFailedMessage: String

    private val _fallbackDrawable: MediaPlaceholderDrawable

    private val _placeholderDrawable: MediaPlaceholderDrawable

    private val _loadingDrawable: CircularProgressDrawable

    // True only after a failed load. A tap then reloads instead of opening the photo.
    private var _canRetry = false

    private var _imageUrl: String? = null

    private val _cornerRadius: Int

    var placeholderMessage: String?
        get() = _placeholderDrawable.text
        set(v) {
            // Null, including an absent XML attribute, falls back to the tap-to-retry message.
            _placeholderDrawable.text = v ?: _loadFailedMessage
        }

    init {
        _notSupportedMessage = context.resources.getString(R.string.content_not_supported)
        _loadFailedMessage = context.resources.getString(R.string.content_load_failed_tap_to_retry)
        // Shown by Glide when the URL is null (fallback); the one below is shown when loading
        // fails (error).
        _fallbackDrawable = MediaPlaceholderDrawable(context, _notSupportedMessage)
        _placeholderDrawable = MediaPlaceholderDrawable(context, _loadFailedMessage)

        // Loading drawable
        _loadingDrawable = CircularProgressDrawable(context).apply {

            // Set stroke and radius based on display metrics
            strokeWidth = 4 * context.resources.displayMetrics.density
            // 4 dp stroke and 24 dp radius, e.g. 12 px and 72 px at density 3.
            centerRadius = 24 * context.resources.displayMetrics.density
        }

        // Apply the styleable attribute values
        val array = context.obtainStyledAttributes(attrs, R.styleable.SugarImageView)
        _cornerRadius = array.getDimensionPixelSize(
            R.styleable.SugarImageView_cornerRadius, /* index */
            0 /* defValue */
        )
        placeholderMessage = array.getString(R.styleable.SugarImageView_placeholderMessage)
        // Same 44 px default as MediaPlaceholderDrawable.
        _placeholderDrawable.textSize = array.getDimension(
            R.styleable.SugarImageView_placeholderTextSize, /* index */
            44f /* defValue */
        )
        array.recycle()

        // Set on click listener to retry load if it failed
        setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                // Reloads the last requested URL, which may be null.
                if (_canRetry) {
                    loadImage(_imageUrl)
                } else {
                    // The photo is opened only when the view sits in a SugarActivity.
                    context.getActivity()?.let { activity ->
                        (activity as? SugarActivity)?.showPhotoURL(_imageUrl, null, null)
                    }
                }
            }
        })
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateClipPath(w.toFloat(), h.toFloat())
    }

    override fun draw(canvas: Canvas) {
        canvas.withClip(_clipPath) {
            super.draw(this)
        }
    }

    /**
     * Load an image from the provided URL
     *
     * @param imageUrl The URL to load the image from
     * @param callback Callback for when the image load is complete
     */
    @JvmOverloads
    fun loadImage(imageUrl: String?, callback: ((Boolean) -> Unit)? = null) {

        // Set the image URL and start the loading animation
        _imageUrl = imageUrl
        // Both listener paths stop this animation once the load ends.
        _loadingDrawable.start()

        // Build glide request and load image into this view
        (context.validContextForGlide)?.let { validContext ->
            Glide.with(validContext).load(imageUrl)
                .placeholder(_loadingDrawable)
                .fallback(_fallbackDrawable)
                .error(_placeholderDrawable)
                .listener(object : RequestListener<Drawable> {
                    // Runs before Glide shows the error drawable, so a tap can retry right away.
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {

                        // Call the provided callback with the result of the image load
                        callback?.invoke(false)

                        // Allow retrying image load
                        _canRetry = true

                        // Stop loading animation
                        _loadingDrawable.stop()

                        return false // Let Glide handle setting final drawable state
                    }

                    // Returning false below lets Glide place the image into this view.
                    override fun onResourceReady(resource: Drawable, model: Any?, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {

                        // Call the provided callback with the result of the image load
                        callback?.invoke(true)

                        // Don't allow retrying image load
                        _canRetry = false

                        // Stop loading animation
                        _loadingDrawable.stop()

                        return false // Let Glide handle setting final drawable state
                    }
                }).into(this)
        }
    }

    /**
     * Update the clipping path with a new width / height
     *
     * @param w New width of the view
     * @param h New height of the view
     */
    private fun updateClipPath(w: Float, h: Float) {
        _clipPath.reset()
        // The clip is inset by padding. For example, 200 x 200 with 8 px padding clips to 8..192
        // with corners of _cornerRadius.
        _clipPath.addRoundRect(
            RectF( // bounds
                paddingLeft.toFloat(), // left
                paddingTop.toFloat(), // top
                w - paddingRight, // right
                h - paddingBottom // bottom
            ),
            _cornerRadius.toFloat(), // rx
            _cornerRadius.toFloat(), // ry
            Path.Direction.CW // dir
        )
        _clipPath.close()
    }

    companion object {

        /**
         * Loads with no callback; the result is only reflected in the drawables and the tap
         * behaviour.
         */
        @BindingAdapter("imageUrl")
        @JvmStatic
        fun setImageUrl(view: SugarImageView, imageUrl: String?) {
            view.loadImage(imageUrl)
        }
    }
}
