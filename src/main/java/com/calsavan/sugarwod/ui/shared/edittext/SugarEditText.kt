/*
 * Provides an EditText that follows the app's accent color and accepts GIF content from the
 * keyboard. The constructor applies the current accent. Attaching to a window registers a color
 * listener, and detaching removes it. onCreateInputConnection advertises GIF support and wraps the
 * connection. Each committed link is checked against a list of host suffixes, then either passed
 * to contentInputListener or rejected with a toast. updateColors tints the background, the text
 * cursor and the selection handle with the given color.
 */
package com.calsavan.sugarwod.ui.shared.edittext

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.TextView

import androidx.annotation.AttrRes
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import androidx.core.view.inputmethod.EditorInfoCompat
import androidx.core.view.inputmethod.InputConnectionCompat
import androidx.databinding.adapters.Converters

import com.calsavan.sugarwod.R
import com.calsavan.sugarwod.ui.shared.toast.SugarToast
import com.calsavan.sugarwod.ui.util.SugarColorManager

class SugarEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, @AttrRes defStyle: Int = R.attr.editTextStyle) : AppCompatEditText(context, attrs, defStyle) {

    /**
     * Only the second argument, the accent color, is used.
     */
    private val _colorListener = SugarColorManager.OnColorsChangedListener { _, accentColor -> updateColors(accentColor) }
    private val _contentMimeTypes = arrayOf<String>("image/gif")
    /**
     * The suffixes start with a dot, so "media.giphy.com" matches but a bare "giphy.com" does not.
     */
    private val _validDomains = arrayOf(".giphy.com", ".tenor.com", ".tenor.co")

    /**
     * Receives accepted URLs; when it is null, accepted content is silently dropped.
     */
    var contentInputListener: ContentInputListener? = null

    init {
        // Update colors
        updateColors(SugarColorManager.getInstance().accentColor)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Paired with the removal in onDetachedFromWindow, so the manager holds the view only
        // while it is attached.
        SugarColorManager.getInstance().addListener(_colorListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        SugarColorManager.getInstance().removeListener(_colorListener)
    }

    override fun onCreateInputConnection(editorInfo: EditorInfo): InputConnection? {
        // If the base class gives no connection, no MIME types are advertised.
        val ic = super.onCreateInputConnection(editorInfo) ?: return null
        EditorInfoCompat.setContentMimeTypes(editorInfo, _contentMimeTypes)

        return InputConnectionCompat.createWrapper(ic, editorInfo, { inputContentInfoCompat, flags, _ ->
            // Prefer the "rurl" query parameter of the link, else the link itself
            val uri = inputContentInfoCompat.linkUri?.getQueryParameter("rurl") ?: (inputContentInfoCompat.linkUri as Uri?).toString()
            val host = Uri.parse(uri).host
            // Host matching ignores case, so "MEDIA.TENOR.COM" passes.
            val validateUrl = host != null && _validDomains.any { domain -> host.endsWith(domain, true) }

            if (validateUrl) {
                contentInputListener?.onCommitContent(uri)
            }
            else {
                SugarToast.showToast(context, context.getString(R.string.content_not_shareable))
            }

            // The permission is released in both branches once the URL string has been read.
            inputContentInfoCompat.releasePermission()

            // Returning true reports the content as handled in both the accepted and the rejected
            // case.
            true
        })
    }

    private fun updateColors(accentColor: Int) {
        ViewCompat.setBackgroundTintList(this, Converters.convertColorToColorStateList(accentColor))
        // On API 29 and later the cursor drawable comes from the public getter.
        val cursorDrawable: Drawable? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getTextCursorDrawable()
        } else {
            try {
                // Before API 29 the resource id is read from a private TextView field by
                // reflection. Any exception yields null, and tinting is then skipped.
                val field = TextView::class.java.getDeclaredField("mCursorDrawableRes")
                field.isAccessible = true
                field.getInt(this).let { drawableResId ->
                    ContextCompat.getDrawable(context, drawableResId)
                }
            } catch (ex: Exception) {
                null
            }
        }

        val selectHandleDrawable: Drawable? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getTextSelectHandle()
        } else {
            try {
                // The selection handle uses the same reflection fallback, with the same null
                // result on failure.
                val field = TextView::class.java.getDeclaredField("mTextSelectHandleRes")
                field.isAccessible = true
                field.getInt(this).let { drawableResId ->
                    ContextCompat.getDrawable(context, drawableResId)
                }
            } catch (ex: Exception) {
                null
            }
        }

        cursorDrawable?.run {
            DrawableCompat.setTint(this, accentColor)
        }

        if (selectHandleDrawable != null) {
            DrawableCompat.setTint(selectHandleDrawable, accentColor)
        }
    }

    interface ContentInputListener {
        fun onCommitContent(contentUrl: String)
    }
}
