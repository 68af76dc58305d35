package com.calsavan.sugarwod.ui.shared

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.withClip
import androidx.databinding.BindingAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.calsavan.sugarwod.R
import com.calsavan.sugarwod.extensions.validContextForGlide
import kotlin.jvm.JvmStatic
import kotlin.math.absoluteValue
import kotlin.math.max

/**
 * A View for rounded (or not) avatars
 *
 * - Uses a placeholder background picked from a set palette based on the avatar's name
 */
class AvatarView
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatTextView(context, attrs, defStyle) {

    // Rebuilt on every size change and whenever isCircular changes; draw() clips everything to it,
    // the background included.
    private val _clipPath = Path()

    // Target of the image load last started for this view, cleared before the next bind.
    private var avatarTarget: CustomTarget<Drawable>? = null

    var isCircular = true
        set(value) {
            field = value
            // cornerRadius depends on isCircular, so the path is rebuilt here. Before layout width
            // and height are 0, and onSizeChanged rebuilds it with the real size.
            updateClipPath(width.toFloat(), height.toFloat())
            invalidate()
        }

    private val cornerRadius: Float
        get() = when {
            // Half the larger side. For a 96 x 96 px view this is 48, which turns the clip into a
            // circle.
            isCircular -> max(width, height) / 2f
            else -> 3f * context.resources.displayMetrics.density
        }

    init {

        // Retrieve xml-defined properties
        context.obtainStyledAttributes(
            attrs, R.styleable.AvatarView
        ).apply {

            // Centers only when the XML sets no gravity, so an explicit value wins.
            if (!hasValue(R.styleable.AvatarView_android_gravity))
                gravity = Gravity.CENTER

            // Default placeholder text color to white if none set
            if (!hasValue(R.styleable.AvatarView_android_textColor))
                setTextColor(ContextCompat.getColor(context, R.color.white_primary))

            // Set isCircular from xml (the xml value is inverted)
            if (hasValue(R.styleable.AvatarView_isCircular))
                // An absent attribute leaves isCircular at true.
                isCircular = !getBoolean(R.styleable.AvatarView_isCircular, true)

            // The TypedArray must not be used after recycling.
            recycle()
        }
    }

    // Text size is the width shared across the characters, in px divided by density. For example,
    // 120 px wide with "AB" at density 2 gives 30. max(1, ...) keeps empty text from dividing by
    // zero.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        // Scale text so its characters span the width of the view
        textSize = ((MeasureSpec.getSize(widthMeasureSpec).toFloat() / max(1, text.length)) / context.resources.displayMetrics.density)

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateClipPath(w.toFloat(), h.toFloat())
    }

    override fun draw(canvas: Canvas) {
        // Clipping super.draw covers the background, so both the colour placeholder and the loaded
        // image are rounded.
        canvas.withClip(_clipPath) {
            super.draw(this)
        }
    }

    fun updateClipPath(w: Float, h: Float) {
        _clipPath.reset()
        _clipPath.addRoundRect(RectF(0f, 0f, w, h), cornerRadius, cornerRadius, Path.Direction.CW)
        _clipPath.close()
    }

    companion object {

        // Palette of background colors for the placeholder background
        private val BACKGROUND_COLORS = intArrayOf(
            R.color.sugar_primary,
            R.color.material_amber_500,
            R.color.material_indigo_500,
            R.color.material_purple_500,
            R.color.material_green_500,
            R.color.material_cyan_500
        )

        /**
         * Creates a placeholder drawable with a background color picked from the name
         *
         * @param view View to declare the size of the placeholder drawable
         * @param name Name from which the background color is picked
         */
        private fun createPlaceholderForName(view: View, name: String?): Drawable {
            // Takes the view's current size, so before layout both sides are 0.
            return ShapeDrawable(RectShape()).apply {

                // Size of the drawable is the size of the view
                intrinsicWidth = view.width
                intrinsicHeight = view.height

                // Background color picked by the name's hash
                val i = ((name?.hashCode() ?: 0) % BACKGROUND_COLORS.size).absoluteValue
                // A null name hashes as 0, so it always gets the first colour. The same name
                // always maps to the same colour.
                paint.color = ContextCompat.getColor(
                    view.context,
                    BACKGROUND_COLORS[i]
                )
            }
        }

        /**
         * Both attributes must be bound for this adapter to apply. The placeholder is set before
         * the context check, so it shows even when no load starts.
         */
        @BindingAdapter("name", "imageUrl")
        @JvmStatic
        fun setupAvatarView(avatarView: AvatarView, name: String?, imageUrl: String?) {

            // Cancel the load started by the previous bind so its image cannot land here; Glide
            // refuses a destroyed activity, whose loads it has cleared already
            if (avatarView.context.validContextForGlide != null) {
                avatarView.avatarTarget?.let { Glide.with(avatarView).clear(it) }
            }
            avatarView.avatarTarget = null

            // Placeholder while image is loading
            avatarView.background = createPlaceholderForName(avatarView, name)

            // Bail if the view's context isn't Glide-compatible
            if (avatarView.context.validContextForGlide == null) {
                // The placeholder colour and the text stay as they are.
                return
            }

            // Transition in the drawable if successfully downloaded from Glide
            avatarView.avatarTarget = Glide
                .with(avatarView)
                .asDrawable()
                .transition(DrawableTransitionOptions.withCrossFade())
                .load(imageUrl)
                .into(object : CustomTarget<Drawable>() {
                    // Text is cleared only on success, so the initials remain if the load fails.
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {

                        // Replace default placeholder with downloaded drawable
                        avatarView.background = resource

                        // Remove the text shown over the image
                        avatarView.text = null
                    }

                    // Glide may pass null here, which removes the background.
                    override fun onLoadCleared(placeholder: Drawable?) {

                        // Use the placeholder handed over by Glide
                        avatarView.background = placeholder
                    }
                })
        }

        /**
         * Unlike the XML attribute read in init, this value is not inverted.
         */
        @BindingAdapter("isCircular")
        @JvmStatic
        fun setIsCircular(view: AvatarView, isCircular: Boolean) {
            view.isCircular = isCircular
        }
    }
}
