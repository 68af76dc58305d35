/*
 * Loads an athlete's active-days chart from a Parse cloud function and exposes its title and rows
 * as LiveData. Construction fetches the "recent" range. dateRangeChanged maps a selector index to
 * a range string, and the setter refetches only when that string changes. Each callback compares
 * its range with the selected one before publishing.
 */
package com.calsavan.sugarwod.viewmodels

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.calsavan.sugarwod.R
import com.calsavan.sugarwod.extensions.update
import com.parse.FunctionCallback
import com.parse.ParseCloud
import com.parse.ParseException

class AthleteActivityHistoryViewModel(context: Context, private val _athleteId: String) : ViewModel() {
    private val _defaultTitle: String = context.getString(R.string.active_days_per_week)
    private val _title = MutableLiveData(_defaultTitle)
    private val _activeDays = MutableLiveData<List<Map<String, Any>>>()

    val title: LiveData<String> = _title
    val activeDays: LiveData<List<Map<String, Any>>> = _activeDays

    init {
        fetchChartData(_athleteId, "recent")
    }

    private var _dateRange: String = "recent"
        set(value) {
            if (value != field) {
                field = value
                fetchChartData(_athleteId, value)
            }
        }

    /**
     * Indexes 0 to 2 pick a range, and any other value maps to "recent"; an unknown index while
     * already on "recent" starts no fetch.
     */
    fun dateRangeChanged(result: Int) {
        _dateRange = when (result) {
            0 -> "recent"
            1 -> "last-12-months"
            2 -> "all-time"
            else -> "recent"
        }
    }

    private fun fetchChartData(athleteId: String, dateRange: String) {
        val params = hashMapOf(
                "athId" to athleteId,
                "dateRange" to dateRange)

        ParseCloud.callFunctionInBackground("athleteActiveDayCountsGrouped", params, FunctionCallback() {
            results: Map<String, Any>?, e: ParseException? ->
            // An answer for a range no longer selected is dropped.
            if (dateRange != _dateRange) return@FunctionCallback
            if (e != null) {
                // On error the rows are cleared, but the title keeps its last value.
                _activeDays.update(emptyList())
            } else {
                // A missing or non-string title falls back to the localized default, and missing
                // rows become an empty list.
                _title.update(results?.get("title") as? String ?: _defaultTitle)
                _activeDays.update(results?.get("results") as? List<Map<String, Any>> ?: emptyList())
            }
        })
    }
}
