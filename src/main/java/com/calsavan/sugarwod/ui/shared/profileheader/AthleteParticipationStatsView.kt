/*
 * Custom layout that inflates the participation-stats binding into itself and gives it an
 * AthleteParticipationStatsViewModel built from an athlete id. The id arrives either through
 * setAthleteId or through the "athleteId" data-binding attribute. The lifecycle owner is passed to
 * the binding separately through setLifecycleOwner.
 */
package com.calsavan.sugarwod.ui.shared.profileheader

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.BindingAdapter
import androidx.lifecycle.LifecycleOwner
import com.calsavan.sugarwod.databinding.ViewAthleteParticipationStatsBinding
import com.calsavan.sugarwod.viewmodels.AthleteParticipationStatsViewModel

class AthleteParticipationStatsView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0) : ConstraintLayout(context, attrs, defStyle) {

    private val _binding = ViewAthleteParticipationStatsBinding.inflate(LayoutInflater.from(context), this, true)

    fun setAthleteId(athleteId: String) {
        // Each call builds a fresh view model from the view's context, replacing any earlier one
        // on the binding.
        _binding.viewModel = AthleteParticipationStatsViewModel(context, athleteId)
    }

    fun setLifecycleOwner(lifecycleOwner: LifecycleOwner) {
        _binding.lifecycleOwner = lifecycleOwner
    }

    companion object {
        @BindingAdapter("athleteId")
        @JvmStatic
        fun setupWithAthleteId(view: AthleteParticipationStatsView, athleteId: String?) {
            // A null attribute value leaves the current view model as it is.
            if (athleteId != null) {
                view.setAthleteId(athleteId)
            }
        }
    }
}
