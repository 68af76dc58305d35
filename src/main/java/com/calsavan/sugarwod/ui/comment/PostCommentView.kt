/*
 * A comment composer bar that lets the user either type text or attach one image or GIF, then
 * builds a SugarComment from that input and hands it to postCommentListener. Text edits and media
 * selection both feed updatePostButton, which slides the post button in or out by animating two
 * guidelines. The button's enabled flag and _mediaUrl are the shared state that decides what gets
 * posted. Keyboard-visibility and color listeners are registered when the view is attached and
 * removed when it is detached.
 */
package com.calsavan.sugarwod.ui.comment

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.calsavan.sugarwod.R
import com.calsavan.sugarwod.SugarWODApp
import com.calsavan.sugarwod.animate.SugarAnimations
import com.calsavan.sugarwod.dataaccess.DataProvider
import com.calsavan.sugarwod.databinding.ViewPostCommentBinding
import com.calsavan.sugarwod.extensions.fragmentManager
import com.calsavan.sugarwod.giphy.GiphyInitializer
import com.calsavan.sugarwod.model.SugarAthlete
import com.calsavan.sugarwod.model.SugarComment
import com.calsavan.sugarwod.model.SugarGym
import com.calsavan.sugarwod.ui.shared.toast.SugarToast
import com.calsavan.sugarwod.ui.util.SugarColorManager
import com.giphy.sdk.core.models.Media
import com.giphy.sdk.ui.views.GiphyDialogFragment

import java.util.Date

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar

class PostCommentView : ConstraintLayout {
  private val _binding: ViewPostCommentBinding
  /**
   * Width of the post button as a fraction of the parent, read from the inflated guideline
   * positions. For example, with endGuideline at 1.0 and rightGuideline at 0.8, this is 0.2.
   */
  private val _postButtonWidthPercent: Float
  /**
   * Starts as an empty string rather than null. postButtonClicked uses isNullOrBlank, so both
   * values mean no media is attached.
   */
  private var _mediaUrl: String? = ""
  private var _keyboardUnregistrar: Unregistrar? = null
  private val animationDuration: Long

  constructor(context: Context) : this(context, null, 0)

  constructor(context: Context, set: AttributeSet?) : this(context, set, 0)

  constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
    _binding = ViewPostCommentBinding.inflate(LayoutInflater.from(context), this, true)
    animationDuration = resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()
    val endGuideline = _binding.endGuideline
    _postButtonWidthPercent = (endGuideline.layoutParams as ConstraintLayout.LayoutParams).guidePercent -
    (_binding.rightGuideline.layoutParams as ConstraintLayout.LayoutParams).guidePercent
    // animationDuration must already be assigned here because the isHidden setter reads it.
    // isHidden starts as true, so the setter only runs its slide when the view is inflated
    // VISIBLE.
    isHidden = visibility != View.VISIBLE

    _binding.commentEditText.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(editable: Editable) {}

      override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

      override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
        // Whitespace-only input counts as empty, so the button stays disabled for blank comments.
        updatePostButton(sequence != null && !sequence.isBlank())
      }
    })
    // Content committed through the edit text uses the same path as a Giphy pick.
    _binding.commentEditText.contentInputListener = object : com.calsavan.sugarwod.ui.shared.edittext.SugarEditText.ContentInputListener { override fun onCommitContent(contentUrl: String) = mediaSelected(contentUrl) }
    // Passing null takes the clearing branch of mediaSelected.
    _binding.cancelMediaButton.setOnClickListener { mediaSelected(null) }
    _binding.gifButton.setOnClickListener { gifButtonClicked() }
    _binding.postButton.setOnClickListener { postButtonClicked() }
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    val activity = context as? Activity
    if (activity != null) {
      // Drops any earlier registration so that repeated attaches do not stack keyboard listeners.
      _keyboardUnregistrar?.unregister()
      _keyboardUnregistrar = KeyboardVisibilityEvent.registerEventListener(activity, object : KeyboardVisibilityEventListener {
        override fun onVisibilityChanged(visible: Boolean) {
          if (!visible) {
            // Closing the keyboard also removes focus from the composer.
            clearFocus()
          }
        }
      })
    }
    SugarColorManager.getInstance().addListener(_colorListener)
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    _keyboardUnregistrar?.unregister()
    _keyboardUnregistrar = null
    SugarColorManager.getInstance().removeListener(_colorListener)
  }

  /**
   * Also forwards the listener to the edit text, because focus actually lands there and not on
   * this container.
   */
  override fun setOnFocusChangeListener(listener: View.OnFocusChangeListener?) {
    super.setOnFocusChangeListener(listener)
    _binding.commentEditText.onFocusChangeListener = listener
  }

  /**
   * Setting the same value does nothing. The bar is shown when it is not hidden or when it has
   * focus, so a focused bar stays up even when isHidden is set to true.
   */
  var isHidden: Boolean = true
    set(value) {
      if (value == field) {
        return
      }
      field = value
      SugarAnimations.slideInUpOutDown(!value || hasFocus(), animationDuration, this)
    }

  private fun gifButtonClicked() {
    // When the extension yields no fragment manager, the picker cannot be shown and a generic
    // error toast appears instead.
    val fragmentManager = context.fragmentManager
    if (fragmentManager != null) {
      GiphyInitializer.getGiphyDialogFragment().apply {
        gifSelectionListener = _giphySelectionListener
        show(fragmentManager, "giphy-dialog")
      }
    } else {
      SugarToast.showToast(context, R.string.parseerror_default)
    }
  }

  /**
   * For a non-null URL, the image is loaded first. On success, text entry is disabled and cleared,
   * the button is enabled, and the media slides in. On failure, the URL is dropped and a toast is
   * shown. For null, the media slides out, text entry is re-enabled, and the button is enabled
   * only if the existing text is not blank.
   */
  private fun mediaSelected(mediaUrl: String?) {
    _mediaUrl = mediaUrl
    if (mediaUrl != null) {
      _binding.mediaImageView.visibility = View.VISIBLE
      _binding.mediaImageView.loadImage(mediaUrl) { loaded ->
        _binding.commentEditText.isEnabled = !loaded
        _binding.commentEditText.text?.clear()
        updatePostButton(loaded)
        SugarAnimations.slideInUpOutDown(loaded, animationDuration, _binding.mediaImageView, _binding.cancelMediaButton)
        if (!loaded) {
          _mediaUrl = null
          SugarToast.showToast(context, R.string.content_load_failed)
        }
      }
    } else {
      SugarAnimations.slideInUpOutDown(false, animationDuration, _binding.mediaImageView, _binding.cancelMediaButton)
      _binding.commentEditText.isEnabled = true
      updatePostButton(_binding.commentEditText.text?.isNotBlank() == true)
    }
  }

  private fun postButtonClicked() {
    val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // The keyboard is hidden before the comment is built, whether or not posting goes ahead.
    inputManager.hideSoftInputFromWindow(windowToken, 0)
    val athlete = DataProvider.athleteFetcher.fetchCurrentAthlete()
    val affiliate = SugarWODApp.getInstance().currentAffiliate
    // With no current affiliate, nothing is posted and the composer keeps its input.
    if (affiliate != null) {
      val comment = SugarComment().apply {
        postDate = Date()
        commenterName = athlete.fullName()
        commenterAthlete = SugarAthlete().apply{
          objectId = athlete.objectId
          athleteGym = SugarGym(affiliate)
          profileImageUrl = athlete.profileImageURL
        }

        // Media takes precedence over text. Its dimensions come from the loaded drawable's
        // intrinsic size.
        if (!_mediaUrl.isNullOrBlank()) {
          mediaWidth = _binding.mediaImageView.drawable.intrinsicWidth
          mediaHeight = _binding.mediaImageView.drawable.intrinsicHeight
          mediaUrl = _mediaUrl
        } else {
          commentText = _binding.commentEditText.text.toString()
        }
      }
      postCommentListener?.onPostCommentClicked(comment)
      // After the comment is handed off, the composer resets to an empty text state with the media
      // hidden.
      _mediaUrl = null
      _binding.commentEditText.text?.clear()
      _binding.postButton.isEnabled = false
      _binding.commentEditText.isEnabled = true
      SugarAnimations.slideInUpOutDown(false, animationDuration, _binding.mediaImageView, _binding.cancelMediaButton)
    }
  }

  private fun updatePostButton(postEnabled: Boolean) {
    // The button's enabled flag doubles as the animation state, so a repeated call with the same
    // value does not replay the slide.
    if (_binding.postButton.isEnabled == postEnabled) {
      return
    }

    // The two guidelines always stay W apart, where W is _postButtonWidthPercent. At value W,
    // right sits at 1-W and end at 1, so the button fills the last W of the width. At value 0,
    // right sits at 1 and end at 1+W, which puts the button past the edge.
    SugarAnimations.animateValue(postEnabled, _postButtonWidthPercent, animationDuration) { animator ->
      // Animate button width
      _binding.rightGuideline.apply {
        layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
          guidePercent = 1f - (animator.animatedValue as Float)
        }
      }

      _binding.endGuideline.apply {
        layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
          guidePercent = (_postButtonWidthPercent + 1f) - (animator.animatedValue as Float)
        }
      }
    }
    _binding.postButton.isEnabled = postEnabled
  }

  interface OnPostCommentClickListener {
    fun onPostCommentClicked(comment: SugarComment)
  }

  var postCommentListener: OnPostCommentClickListener? = null

  /**
   * Recolors the post button whenever the app's primary color changes while the view is attached.
   */
  private val _colorListener = object : SugarColorManager.OnColorsChangedListener {
    override fun onColorsChanged(primaryColor: Int, secondaryColor: Int) {
      updateColors(primaryColor)
    }
  }
  private val _giphySelectionListener = object : GiphyDialogFragment.GifSelectionListener {
    override fun onGifSelected(media: Media) {
      // Uses the fixed-width rendition's GIF URL. The !! throws if the media has no such
      // rendition.
      mediaSelected(media.images.fixedWidth!!.gifUrl)
    }

    override fun didSearchTerm(term: String) {}

    override fun onDismissed() {}
  }

  private fun updateColors(primaryColor: Int) {
    // State lists match the first entry that fits. The negated state_enabled entry therefore
    // catches the disabled button and gives it the fixed disabled color, and the enabled button
    // gets the primary color.
    _binding.postButton.setTextColor(ColorStateList(
      arrayOf(
        intArrayOf(-android.R.attr.state_enabled),  // disabled
        intArrayOf(android.R.attr.state_enabled) // enabled
      ),
      intArrayOf(
        ContextCompat.getColor(context, R.color.black_disabled_opaque), // disabled
        primaryColor // enabled
      )
    ))
  }
}
