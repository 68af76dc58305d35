/*
 * Builds a profile header's names, subtitle and image URLs from one Athlete, reading Context
 * strings once in init, so the values do not follow later changes to the athlete.
 */
package com.calsavan.sugarwod.viewmodels

import android.content.Context
import androidx.lifecycle.ViewModel
import com.calsavan.sugarwod.R
import com.calsavan.sugarwod.extensions.initials
import com.calsavan.sugarwod.model.Athlete

class ProfileHeaderViewModel(context: Context, theAthlete: Athlete) : ViewModel() {

	private val _affiliateName: String

	val profileImageUrl: String?
	val coverImageUrl: String?

	val profileImageSubtitle: String
	val coverImageSubtitle: String

	val fullName: String
	val displayName: String

	val subtitle: String
	val initials: CharSequence

	init {
		// An athlete whose affiliate is HQ gets the independent-athlete string instead of an
		// affiliate name, and this becomes subtitle.
		_affiliateName = if (theAthlete.affiliate.isHQ) {
			context.getString(R.string.athlete_is_independent)
		} else {
			theAthlete.affiliateName
		}

		profileImageUrl = theAthlete.profileImageURL
		coverImageUrl = theAthlete.coverImageFile?.url

		profileImageSubtitle = context.getString(R.string.profile_photo)
		coverImageSubtitle = context.getString(R.string.cover_photo)

		fullName = theAthlete.fullName()
		// Places first and last name on separate lines, unlike fullName, which also feeds
		// initials.
		displayName = theAthlete.firstName + "\n" + theAthlete.lastName

		subtitle = _affiliateName

		initials = fullName.initials
	}
}
