/*
 * Callback for taps on the profile image; the image URL and subtitle may be null.
 */
package com.calsavan.sugarwod.ui.shared.profileheader

interface ProfileHeaderClickHandler {
    fun imageClicked(athleteName: String, imageUrl: String?, subtitle: String?)
}
