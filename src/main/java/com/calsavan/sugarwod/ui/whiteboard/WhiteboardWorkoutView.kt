/*
 * Card view that inflates the whiteboard workout layout into itself and fills it through data
 * binding. Callers pass the workout and optional results, a lifecycle owner and a click handler
 * via the setters, which hand them to the binding.
 */
package com.calsavan.sugarwod.ui.whiteboard

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.calsavan.sugarwod.R
import com.calsavan.sugarwod.databinding.ViewWhiteboardWorkoutBinding
import com.calsavan.sugarwod.model.HistoricalWorkoutResult
import com.calsavan.sugarwod.model.ScheduledWorkout
import com.calsavan.sugarwod.model.WorkoutResult
import com.calsavan.sugarwod.viewmodels.ScheduledWhiteboardItemViewModel

class WhiteboardWorkoutView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {
    /**
     * Attached to this view at inflation; initialized before the init block, which relies on its
     * player views.
     */
    private val _binding = ViewWhiteboardWorkoutBinding.inflate(
        LayoutInflater.from(context),
        this,
        true
    )

    /**
     * A context that is not itself a FragmentActivity, such as a wrapper, leaves the players
     * unobserved.
     */
    init {
        // Video players follow the hosting activity's lifecycle
        if (context is FragmentActivity) {
            context.lifecycle.addObserver(_binding.youtubePlayerView)
            context.lifecycle.addObserver(_binding.jwPlayerView)
        }
    }

    fun setContent(
        sw: ScheduledWorkout,
        wr: WorkoutResult?,
        hr: HistoricalWorkoutResult?
    ) {
        val model = ScheduledWhiteboardItemViewModel(sw, wr, hr)
        // Scored result types get the primary card background, others the secondary one.
        background =
            ContextCompat.getDrawable(
                context,
                if (model.resultType.isScored) R.drawable.card_background else R.drawable.card_background_secondary
            )
        _binding.viewModel = model
    }

    fun setLifecycleOwner(lifecycleOwner: LifecycleOwner) {
        _binding.lifecycleOwner = lifecycleOwner
    }

    fun setWhiteboardItemClickHandler(handler: WhiteboardItemClickHandler) {
        _binding.handler = handler
    }
}
