// App class missing from the first commit, written from its callers: the activity history chart of the profile header.
package com.calsavan.sugarwod.ui.shared.profileheader

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.BindingAdapter
import androidx.lifecycle.LifecycleOwner
import com.calsavan.sugarwod.databinding.ViewAthleteActivtyHistoryBinding
import com.calsavan.sugarwod.viewmodels.AthleteActivityHistoryViewModel
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet

class AthleteActivityHistoryView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0) : ConstraintLayout(context, attrs, defStyle) {

    private val _binding = ViewAthleteActivtyHistoryBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Each call builds a new view model for this athlete and replaces the one the binding held.
     */
    fun setAthleteId(athleteId: String) {
        _binding.lifecycleOwner?.let { _binding.viewModel?.activeDays?.removeObservers(it) }
        _binding.viewModel = AthleteActivityHistoryViewModel(context, athleteId)
        _binding.lifecycleOwner?.let { observeActiveDays(it) }
    }

    fun setLifecycleOwner(lifecycleOwner: LifecycleOwner) {
        _binding.lifecycleOwner = lifecycleOwner
        observeActiveDays(lifecycleOwner)
    }

    /**
     * The binding shows the title; the chart gets the active days here, one bar per group of the
     * server's answer (its "count").
     */
    private fun observeActiveDays(lifecycleOwner: LifecycleOwner) {
        _binding.viewModel?.activeDays?.observe(lifecycleOwner) { days ->
            val entries = days.mapIndexed { i, day -> BarEntry(i.toFloat(), floatArrayOf((day["count"] as? Number)?.toFloat() ?: 0f)) }
            _binding.barChart.data = BarData(listOf<IBarDataSet>(BarDataSet(entries, _binding.viewModel?.title?.value ?: "")))
            _binding.barChart.invalidate()
        }
    }

    companion object {
        /**
         * Data binding calls this for the "athleteId" attribute. A null id is ignored, so the view
         * keeps its current view model.
         */
        @BindingAdapter("athleteId")
        @JvmStatic
        fun setupWithAthleteId(view: AthleteActivityHistoryView, athleteId: String?) {
            if (athleteId != null) {
                view.setAthleteId(athleteId)
            }
        }
    }
}
