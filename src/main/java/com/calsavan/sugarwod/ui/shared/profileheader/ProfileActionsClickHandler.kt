/*
 * Callback contract for the profile action buttons; only friendRequestClicked carries data, a name
 * and an integer title id.
 */
package com.calsavan.sugarwod.ui.shared.profileheader

interface ProfileActionsClickHandler {
    fun barbellButtonClicked()

    fun benchmarksButtonClicked()

    fun logbookButtonClicked()

    fun friendsListButtonClicked()

    fun friendRequestClicked(athleteName: String, titleId: Int)
}
