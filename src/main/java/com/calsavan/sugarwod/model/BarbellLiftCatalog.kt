/*
 * Builds a catalog of barbell lifts from JSON groups. Each group has a typeName and a list of
 * Parse objects. The lifts are indexed by type in insertion order, and a list of groups is kept in
 * step with that index. merge then adds only the types this catalog lacks.
 */
package com.calsavan.sugarwod.model

import com.parse.ParseObject
import kotlin.jvm.JvmStatic

class BarbellLiftCatalog(json: List<Map<String, Any>>) {

    private val _liftsGroups: MutableList<BarbellLiftGroup> = ArrayList()
    /**
     * LinkedHashMap keeps the types in the order they were first seen.
     */
    private val _liftsMap: MutableMap<String, MutableList<SugarBarbellLift>> = LinkedHashMap()

    val liftsGroups: List<BarbellLiftGroup>
        get() = _liftsGroups

    val liftsMap: Map<String, List<SugarBarbellLift>>
        get() = _liftsMap

    companion object {
        @JvmStatic
        fun empty(): BarbellLiftCatalog {
            return BarbellLiftCatalog(emptyList())
        }
    }

    init {
        for (group in json) {
            // A group without a String typeName or a barbellLifts list is skipped entirely.
            val typeName = group["typeName"] as? String ?: continue
            val barbellLifts = group["barbellLifts"] as? List<ParseObject> ?: continue
            if (_liftsMap[typeName] == null) {
                _liftsMap[typeName] = ArrayList()
            }
            for (barbellLift in barbellLifts) {
                _liftsMap[typeName]?.add(SugarBarbellLift(barbellLift))
            }
            // The group holds the same list instance as the map. A repeated typeName appends to
            // that list and adds another group that points at it.
            _liftsGroups.add(BarbellLiftGroup(typeName, _liftsMap[typeName]!!))
        }
    }

    /**
     * Types already present are left untouched. For example, if this catalog has Squat and the
     * other has Squat and Press, only Press is added. The map gets a copy of the other catalog's
     * list, while the new group keeps the other catalog's list itself.
     */
    fun merge(otherCatalog: BarbellLiftCatalog) {
        for ((typeName, barbellLifts) in otherCatalog.liftsMap) {
            if (_liftsMap[typeName] == null) {
                _liftsMap[typeName] = ArrayList()
                _liftsMap[typeName]?.addAll(barbellLifts)
                _liftsGroups.add(BarbellLiftGroup(typeName, barbellLifts))
            }
        }
    }
}
