/*
 * A bottom navigation bar that colours its menu items, gives them icons and tracks the selected
 * tab as a NavTarget. The constructor sets checked and unchecked colours and gives menu item i the
 * icon of NavTarget.fromInteger(i), so item 0 shows WHITEBOARD's icon. Clicks update navTarget
 * through setNavigationChangedListener, and navigateLeft moves it back one tab and selects the
 * matching item.
 */
package com.calsavan.sugarwod.ui.navigation

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import androidx.core.view.forEachIndexed
import com.calsavan.sugarwod.R
import com.calsavan.sugarwod.ui.util.SugarColorManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.mikepenz.iconics.IconicsDrawable

class SugarBottomNavigationView: BottomNavigationView {
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        updateNavViewColors()
        menu.forEachIndexed { i, item ->
            val icon = NavTarget.fromInteger(i).toIcon()
            item.setIcon(IconicsDrawable(context).icon(icon))
        }
    }
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, com.google.android.material.R.attr.bottomNavigationStyle)

    /**
     * The selected tab's target. It starts at WHITEBOARD and follows the selected index.
     */
    var navTarget = NavTarget.WHITEBOARD

    fun setNavigationChangedListener(listener: (which: Int) -> Unit) {
        menu.forEachIndexed { index, item ->
            item.setOnMenuItemClickListener{ newlySelected ->
                navTarget = NavTarget.fromInteger(index)
                listener(index)
                // Returning false leaves the click unconsumed, so the bar still performs its
                // normal item selection after navTarget is set.
                false
            }
        }
    }

    fun updateNavViewColors() {
        // The checked state comes before the empty state set because ColorStateList uses the first
        // matching entry, and the empty set matches every state.
        val states = arrayOf(intArrayOf(android.R.attr.state_checked), IntArray(0))
        val colors = intArrayOf(SugarColorManager.getInstance().primaryColor, ContextCompat.getColor(context, R.color.black_disabled))
        val list = ColorStateList(states, colors)
        itemIconTintList = list
        itemTextColor = list
    }

    fun setNavBadge(target: NavTarget, count: Int) {
        val targetId = target.toMenuItemId(this)
        // A count of zero or below hides the badge instead of showing a number.
        if(count <= 0) {
            removeBadge(targetId)
        } else {
            val badge = getOrCreateBadge(targetId)
            badge.setNumber(count)
            getOrCreateBadge(targetId).setBackgroundColor(SugarColorManager.getInstance().accentColor)
        }
    }

    fun canNavLeft(): Boolean {
        return navTarget.toInteger() > 0
    }

    fun navigateLeft(): Boolean {
        // would be greater than 0 if we can now scroll to the left
        return if(canNavLeft()) {
            // From FRIENDS (value 1) this calls fromInteger(0), giving WHITEBOARD, and assigning
            // selectedItemId selects that menu item.
            navTarget = NavTarget.fromInteger(navTarget.toInteger() - 1)
            selectedItemId = navTarget.toMenuItemId(this)
            true
        } else {
            false
        }
    }
}
