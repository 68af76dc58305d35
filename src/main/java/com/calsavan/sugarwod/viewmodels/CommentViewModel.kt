/*
 * Turns one SugarComment into display values for a comment row and answers whether the current
 * user has fistbumped it or may delete it. Most properties are read once at construction and do
 * not follow later changes to the comment. hasFistbumped and canDelete query the athlete fetcher
 * again on every read, and fistbumpClicked sends a background cloud call.
 */
package com.calsavan.sugarwod.viewmodels

import androidx.lifecycle.ViewModel
import com.calsavan.sugarwod.SugarWODApp
import com.calsavan.sugarwod.dataaccess.DataProvider
import com.calsavan.sugarwod.dataaccess.athletes.AthleteFetchInterface
import com.calsavan.sugarwod.extensions.friendlySocialDateInterval
import com.calsavan.sugarwod.extensions.initials
import com.calsavan.sugarwod.model.AthleteAccess
import com.calsavan.sugarwod.model.SugarComment
import com.parse.ParseCloud

/**
 * athleteFetcher defaults to DataProvider's fetcher and may be null, in which case hasFistbumped
 * and canDelete both give false.
 */
class CommentViewModel(comment: SugarComment, athleteFetcher: AthleteFetchInterface? = DataProvider.athleteFetcher) : ViewModel() {

	private val _comment: SugarComment = comment
	private val _athleteFetcher: AthleteFetchInterface? = athleteFetcher

	val commenterName: String? = _comment.commenterName
	val commenterInitials: CharSequence? = commenterName?.initials

	val commentText: String? = _comment.commentText

	val profileImageUrl: String? = _comment.commenterAthlete.profileImageUrl

	/**
	 * An unsupported media provider yields a null URL while isMediaComment still follows hasMedia,
	 * so a media comment can have no URL.
	 */
	val mediaUrl: String? = if (_comment.mediaProvider.isSupported) _comment.mediaUrl else null
	val mediaAspect: Float = _comment.mediaAspectRatio
	val isMediaComment: Boolean = _comment.hasMedia

	val isGymCommenter: Boolean = _comment.isGymCommenter

	val isReadOnly: Boolean = _comment.isGymCommenter

	val commentDate: String? = _comment.postDate?.friendlySocialDateInterval()

	val isCoach: Boolean = _comment.commenterAthlete.isCoach

	fun getFistbumpCount(): Int = _comment.fistbumpCount

	val hasFistbumped: Boolean
		get() {
			val fistbumperIds: List<String> = _comment.fistbumperIds
			// A null id here (no fetcher or no current athlete) never matches a stored id, so the
			// result is false.
			val currentUserId: String? = _athleteFetcher?.fetchCurrentAthlete()?.objectId

			return fistbumperIds.contains(currentUserId)
		}

	val canDelete: Boolean
		get() {
			if (isReadOnly) return false

			// Deletion is allowed to the comment's own author or to any session holding the
			// social-admin permission; with no current athlete id it is refused.
			val currentAthleteId: String = _athleteFetcher?.fetchCurrentAthlete()?.objectId ?: return false
			val isAffiliateAdmin: Boolean = _athleteFetcher.fetchSessionAccessPermissions().contains(AthleteAccess.AthleteAccessPermission.CAN_ADMIN_SOCIAL)

			return _comment.commenterAthlete.objectId == currentAthleteId || isAffiliateAdmin
		}

	fun fistbumpClicked() {
		giveFistbump()
	}

	//region Private Methods

	private fun giveFistbump() {
		val body: MutableMap<String, Any> = HashMap()
		val fistbumper: MutableMap<String, String> = HashMap()

		// The fistbumper comes from the app-wide current athlete and affiliate, not from the
		// injected fetcher.
		fistbumper["id"] = SugarWODApp.getInstance().currentAthlete.objectId
		fistbumper["fullName"] = SugarWODApp.getInstance().currentAthlete.fullName()
		fistbumper["profileURL"] = SugarWODApp.getInstance().currentAthlete.profileImageURL ?: ""
		fistbumper["affId"] = SugarWODApp.getInstance().currentAffiliate.objectId

		val target: MutableMap<String, String> = HashMap<String, String>()

		target["type"] = "TBComment"
		// If the comment id, text or owner id is missing, the method returns without sending
		// anything.
		target["id"] = _comment.objectId ?: return
		target["name"] = _comment.commentText ?: return
		target["ownerAthleteId"] = _comment.commenterAthlete.objectId ?: return

		body.put("fistbumper", fistbumper)
		body.put("target", target)

		// The call's result is ignored, and the local fistbump count is not changed here.
		ParseCloud.callFunctionInBackground<Any>("giveFistbump", body)
	}

	//endregion
}
