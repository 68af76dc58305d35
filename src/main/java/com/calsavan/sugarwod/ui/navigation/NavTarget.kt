/*
 * Maps bottom navigation tabs to integer positions and icons. Each entry carries a mutable value,
 * starting as its tab index or -1 for UNDEFINED, which update and decrement can change; since each
 * enum entry is one shared object, such changes are seen by every caller.
 */
package com.calsavan.sugarwod.ui.navigation

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.typeface.IIcon
import com.mikepenz.ionicons_typeface_library.Ionicons

enum class NavTarget(private var value: Int)  {
    UNDEFINED(-1),
    WHITEBOARD(0),
    FRIENDS(1),
    ME(2),
    NOTIFICATIONS(3),
    MORE(4);

    companion object {
        @JvmStatic fun count() = NavTarget.values().size

        /**
         * Looks up by declaration position offset by one for UNDEFINED, not by the stored value: 0
         * gives WHITEBOARD, 4 gives MORE, and 5 or -2 give UNDEFINED.
         */
        @JvmStatic fun fromInteger(x: Int): NavTarget {
            val size = count()
            if(x+1 < 0 || size <= x+1) {
                return UNDEFINED
            }
            return NavTarget.values()[x+1]
        }
    }

    fun isUndefined() = value == -1
    fun update(to: Int) { value = to }
    fun toInteger() = value
    fun toIcon(): IIcon {
        return when (this) {
            UNDEFINED -> FontAwesome.Icon.faw_android
            WHITEBOARD -> Ionicons.Icon.ion_easel
            FRIENDS -> FontAwesome.Icon.faw_users
            ME -> FontAwesome.Icon.faw_user2
            NOTIFICATIONS -> FontAwesome.Icon.faw_bell2
            MORE -> FontAwesome.Icon.faw_ellipsis_h
        }
    }

    fun toMenuItemId(navView: BottomNavigationView): Int {
        var item =  navView.menu.getItem(value)
        return item.itemId
    }

    fun decrement() {
        if(value > 0) {
            --value
        }
    }
}
