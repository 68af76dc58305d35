/*
 * Toolbar subclass that inflates its own layout and redirects the standard navigation, title,
 * subtitle and menu calls to those inner views. It adds optional start and end text buttons. Menu
 * clicks go from the inner ActionMenuView through a relay listener to whatever listener was last
 * set. Whenever the nav icon, a text button or the menu layout changes, updateTitleMargins pads
 * the title group equally on both sides, hiding it when the side content is too wide.
 */
package com.calsavan.sugarwod.ui.shared.toolbar

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import com.calsavan.sugarwod.R

class SugarToolbar @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = R.attr.toolbarStyle
) : Toolbar(context, attrs, defStyleAttr) {

    /**
     * Target of the relay; while it is null, menu clicks report false (not handled).
     */
    private var mOnMenuItemClickListener: OnMenuItemClickListener? = null

    /**
     * Inner views, each assigned once in init from the inflated layout.
     */
    private val mNavButtonView: ImageButton?
    private val mMenuView: ActionMenuView?
    private val mTitleGroup: RelativeLayout?
    private val mTitleTextView: TextView?
    private val mSubtitleTextView: TextView?
    private val mTextButtonViewStart: TextView?
    private val mTextButtonViewEnd: TextView?

    private val mMenuViewItemClickListener = object : ActionMenuView.OnMenuItemClickListener {
        override fun onMenuItemClick(item: MenuItem): Boolean {
            mOnMenuItemClickListener?.let { return it.onMenuItemClick(item) }
            return false
        }

    }

    init {
        // Zero content insets let the inflated layout use the toolbar's full width.
        setContentInsetsAbsolute(0,0)

        // The layout is attached as a child of this toolbar. A missing id makes its cast throw, so
        // construction fails rather than leaving a null field.
        val root = LayoutInflater.from(getContext()).inflate(R.layout.toolbar_sugar, this, true)
        mNavButtonView = root.findViewById(R.id.toolbar_nav_button) as ImageButton
        mTitleGroup = root.findViewById(R.id.toolbar_title_group) as RelativeLayout
        mTitleTextView = root.findViewById(R.id.toolbar_title) as TextView
        mSubtitleTextView = root.findViewById(R.id.toolbar_subtitle) as TextView
        mTextButtonViewStart = root.findViewById(R.id.toolbar_text_button_start) as TextView
        mTextButtonViewEnd = root.findViewById(R.id.toolbar_text_button_end) as TextView
        mMenuView = root.findViewById(R.id.toolbar_menu) as ActionMenuView
        // The relay is installed once here; later setOnMenuItemClickListener calls only change the
        // listener it forwards to.
        mMenuView.setOnMenuItemClickListener(mMenuViewItemClickListener)
        // The menu's width depends on its items, so the title padding is recomputed each time the
        // menu's layout changes.
        mMenuView.addOnLayoutChangeListener(object: OnLayoutChangeListener{
            override fun onLayoutChange(p0: View?, p1: Int, p2: Int, p3: Int, p4: Int, p5: Int, p6: Int, p7: Int, p8: Int) {
                updateTitleMargins()
            }
        })
    }

    /**
     * Reads from the inner nav button, not the toolbar's built-in one.
     */
    override fun getNavigationContentDescription(): CharSequence? {
        return mNavButtonView?.contentDescription
    }

    override fun setNavigationContentDescription(resId: Int) {
        // A resource id of 0 clears the description instead of looking up a string.
        setNavigationContentDescription(if (resId != 0) context.getText(resId) else null)
    }

    override fun setNavigationContentDescription(description: CharSequence?) {
        mNavButtonView?.contentDescription = description
    }

    override fun setNavigationIcon(resId: Int) {
        setNavigationIcon(AppCompatResources.getDrawable(context, resId))
    }

    /**
     * A null icon hides the button rather than leaving an empty slot, and then the title padding
     * is recomputed.
     */
    override fun setNavigationIcon(icon: Drawable?) {
        mNavButtonView?.let {
            it.visibility = if (icon != null) View.VISIBLE else View.GONE
        }
        mNavButtonView?.let {
            it.setImageDrawable(icon)
        }
        updateTitleMargins()
    }

    override fun setTitle(resId: Int) {
        setTitle(context.getText(resId))
    }

    /**
     * Unlike the subtitle, null or empty text does not hide the title view.
     */
    override fun setTitle(title: CharSequence?) {
        mTitleTextView?.let {
            it.text = title
        }
    }

    override fun setSubtitle(resId: Int) {
        setSubtitle(context.getText(resId))
    }

    /**
     * Null or empty subtitle text hides the subtitle view; any other text shows it.
     */
    override fun setSubtitle(subtitle: CharSequence?) {
        mSubtitleTextView?.let {
            it.text = subtitle
        }
        mSubtitleTextView?.let {
            it.visibility = if (subtitle != null && subtitle.isNotEmpty()) View.VISIBLE else View.GONE
        }
    }

    override fun getMenu(): Menu {
        // Returns the inner menu view's menu, so items added to it appear in the custom layout.
        return mMenuView!!.menu
    }

    override fun setNavigationOnClickListener(listener: OnClickListener?) {
        mNavButtonView?.setOnClickListener(listener)
    }

    /**
     * Only stores the listener; the menu view keeps the relay installed in init.
     */
    override fun setOnMenuItemClickListener(listener: OnMenuItemClickListener) {
        mOnMenuItemClickListener = listener
    }

    /**
     * Puts a drop-down arrow at the end of the title or clears it; 0 means no drawable on that
     * side.
     */
    fun setTitleClickable(clickable: Boolean) {
        mTitleTextView?.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                if (clickable) R.drawable.ic_arrow_drop_down else 0,
                0)
    }

    fun setTextButtonStart(resId: Int, onClick: OnClickListener?) {
        setTextButtonStart(context.getText(resId), onClick)
    }

    /**
     * A null text hides the button but still assigns the click listener. The title padding is
     * recomputed afterwards because the button's width counts toward it.
     */
    fun setTextButtonStart(text: CharSequence?, onClick: OnClickListener?) {
        mTextButtonViewStart?.let {
            it.text = text
        }
        mTextButtonViewStart?.let {
            it.setOnClickListener(onClick)
        }
        mTextButtonViewStart?.let {
            it.visibility = if (text == null) View.GONE else View.VISIBLE
        }
        updateTitleMargins()
    }

    fun setTextButtonEnd(resId: Int, onClick: OnClickListener?) {
        setTextButtonEnd(context.getText(resId), onClick)
    }

    /**
     * Mirrors setTextButtonStart for the end-side button.
     */
    fun setTextButtonEnd(text: CharSequence?, onClick: OnClickListener?) {
        mTextButtonViewEnd?.let {
            it.text = text
        }
        mTextButtonViewEnd?.let {
            it.setOnClickListener(onClick)
        }
        mTextButtonViewEnd?.let {
            it.visibility = if (text == null) View.GONE else View.VISIBLE
        }
        updateTitleMargins()
    }

    /**
     * Exposes the inner view so callers can restyle it directly.
     */
    fun getTextButtonStart(): TextView? {
        return mTextButtonViewStart
    }

    fun getTextButtonEnd(): TextView? {
        return mTextButtonViewEnd
    }

    /**
     * Pads both sides of the title group by the widest side element, so the group stays centred
     * between them. Example: in a 900-pixel toolbar with a 144-pixel nav button, a 120-pixel menu
     * and a 200-pixel end button, the padding is 200 on each side and the group shows. If the
     * widest element reaches 300 (900/3) or more, the group is hidden.
     */
    private fun updateTitleMargins() {
        if (mTitleGroup != null) {
            val maxWidth = Math.max(
                    mMenuView?.width ?: 0,
                    mNavButtonView?.width ?: 0
            )
            val extraWidth = Math.max(
                    mTextButtonViewStart?.width ?: 0,
                    mTextButtonViewEnd?.width ?: 0
            );
            val padding = Math.max(maxWidth, extraWidth)
            // width / 3 is integer division. Before the toolbar is measured, width is 0, so even a
            // padding of 0 fails the test and the title group is hidden.
            if (padding < width / 3) {
                mTitleGroup.setPadding(padding, mTitleGroup.paddingTop, padding, mTitleGroup.paddingBottom)
                mTitleGroup.visibility = View.VISIBLE
            } else {
                mTitleGroup.visibility = View.GONE
            }
        }
    }
}
