/*
 * Builds the barbell lift catalog for an athlete at a gym and exposes it as LiveData, with indexed
 * access to its groups. Construction calls load, which runs in a viewModelScope coroutine. It
 * fetches the athlete's lifts and then the gym's through the injected fetcher, merges them and
 * publishes the result.
 */
package com.calsavan.sugarwod.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.calsavan.sugarwod.dataaccess.DataProvider
import com.calsavan.sugarwod.dataaccess.bbls.BarbellLiftsFetchInterface
import com.calsavan.sugarwod.extensions.update
import com.calsavan.sugarwod.model.BarbellLiftCatalog
import com.calsavan.sugarwod.model.SugarBarbellLift

import kotlinx.coroutines.launch

class BarbellLiftsViewModel @JvmOverloads constructor(
        private val athleteId: String,
        private val gymId: String,
        private val _dataFetcher: BarbellLiftsFetchInterface = DataProvider.barbellLiftsFetcher
        ) : ViewModel() {
    /**
     * Counts the groups in the published catalog, or 0 while none is set; barbellLifts uses it as
     * the upper bound for an index.
     */
    private val _numberOfCategories get() = _barbellLiftsCatalogue.value?.liftsGroups?.let { it.size }?: 0
    private var _barbellLifts: BarbellLiftCatalog = BarbellLiftCatalog.empty()
    private val _barbellLiftsCatalogue: MutableLiveData<BarbellLiftCatalog> = MutableLiveData(BarbellLiftCatalog.empty())

    val barbellLiftsCatalogue: LiveData<BarbellLiftCatalog> = _barbellLiftsCatalogue

    init {
        load()
    }

    // Loads the athlete's lifts, then merges in the gym's lifts before publishing
    fun load() {
        viewModelScope.launch {
            // Only the first element of each fetch result is used. The athlete fetch comes first
            // because the gym lifts are merged into its catalog.
            val fetchResult = _dataFetcher.fetchBarbellLifts(athleteId)
            _barbellLifts = fetchResult.first

            val gymFetchResult = _dataFetcher.fetchGymBarbellLifts(athleteId, gymId)
            _barbellLifts.merge(gymFetchResult.first)
            _barbellLiftsCatalogue.update(_barbellLifts)
        }
    }

    fun barbellLifts(index: Int): List<SugarBarbellLift> {
        // An index at or past the group count, such as 3 with three groups, returns an empty list
        // instead of indexing.
        if (index < _numberOfCategories)
            barbellLiftsCatalogue.value?.let {
                return it.liftsGroups[index].barbellLifts
            }

        return emptyList()
    }
}
