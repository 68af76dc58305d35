/*
 * Loads an athlete's comment and fistbump counts from a Parse cloud function and exposes each as
 * text LiveData. Construction fetches the "this-month" range. dateRangeChanged maps a selector
 * index to a range string, and the setter refetches only when that string changes. Each fetch
 * first resets all three counts to the empty placeholder. The callback then publishes only if
 * there was no error and its range is still the selected one.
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

class AthleteParticipationStatsViewModel(context: Context, private val _athleteId: String) : ViewModel() {
    private val _title = context.getString(R.string.feed_header_athlete_stats_title)
    private val _countEmpty = context.getString(R.string.count_empty)
    
    private val _commentCount = MutableLiveData(_countEmpty)
    private val _fistbumpReceivedCount = MutableLiveData(_countEmpty)
    private val _fistbumpGivenCount = MutableLiveData(_countEmpty)

    val title: String
        get() = _title

    val commentCount: LiveData<String> = _commentCount
    val fistbumpReceivedCount: LiveData<String> = _fistbumpReceivedCount
    val fistbumpGivenCount: LiveData<String> = _fistbumpGivenCount

    init {
        fetchStatsData(_athleteId, "this-month")
    }

    private var _dateRange: String = "this-month"
        set(value) {
            if (value != field) {
                field = value
                fetchStatsData(_athleteId, value)
            }
        }

    /**
     * Indexes 0 to 2 choose a range, and any other index maps to "this-month".
     */
    fun dateRangeChanged(result: Int) {
        _dateRange = when (result) {
            0 -> "this-month"
            1 -> "last-month"
            2 -> "all-time"
            else -> "this-month"
        }
    }

    private fun fetchStatsData(athleteId: String, dateRange: String) {
        // Resetting before the call means an error or a superseded answer leaves the placeholders
        // showing, not counts from the previous range.
        _commentCount.update(_countEmpty)
        _fistbumpReceivedCount.update(_countEmpty)
        _fistbumpGivenCount.update(_countEmpty)

        val params = hashMapOf(
                "athId" to athleteId,
                "dateRange" to dateRange)

        ParseCloud.callFunctionInBackground("athleteActivityCounts", params, FunctionCallback() {
            results: Map<String, Any>?, e: ParseException? ->
            if (e == null && dateRange == _dateRange) {
                // Each value is read with a safe cast to Int and turned into text, so a "comments"
                // count of 12 is shown as "12".
                _commentCount.update((results?.get("comments") as? Int).toString())
                _fistbumpReceivedCount.update((results?.get("fistbumps-received") as? Int).toString())
                _fistbumpGivenCount.update((results?.get("fistbumps-given") as? Int).toString())
            }
        })
    }
}
