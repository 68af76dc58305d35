/*
 * Custom layout that inflates the profile-header binding into itself and gives it a
 * ProfileHeaderViewModel built from an Athlete. Besides binding the model, it copies the model's
 * display name into the name text view by hand. The athlete comes through setAthlete or the
 * "athlete" binding attribute. The click handler is set on its own and is kept when the athlete
 * changes.
 */
package com.calsavan.sugarwod.ui.shared.profileheader

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.databinding.BindingAdapter
import com.calsavan.sugarwod.R
import com.calsavan.sugarwod.databinding.ViewProfileHeaderBinding
import com.calsavan.sugarwod.model.Athlete
import com.calsavan.sugarwod.viewmodels.ProfileHeaderViewModel

class ProfileHeaderView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0) : ConstraintLayout(context, attrs, defStyle) {
    private val _binding = ViewProfileHeaderBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        // A lone newline fills the name view until setAthlete writes the display name.
        _binding.nameTextView.text = "\n"
        if (context != null) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.sugar_background_light))
        }
    }

    fun setAthlete(athlete: Athlete) {
        _binding.viewModel = ProfileHeaderViewModel(context, athlete)
        // The name is written directly rather than left to the binding. The !! holds because the
        // model was assigned on the line above.
        _binding.nameTextView.text = _binding.viewModel!!.displayName
    }

    fun setProfileHeaderClickHandler(handler: ProfileHeaderClickHandler) {
        _binding.handler = handler
    }

    companion object {
        @BindingAdapter("athlete")
        @JvmStatic
        fun setupWithAthlete(view: ProfileHeaderView, theAthlete: Athlete?) {
            // A null athlete leaves the header showing whatever it had before.
            if (theAthlete != null) {
                view.setAthlete(theAthlete)
            }
        }
    }
}
