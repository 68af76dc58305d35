/*
 * Pairs a group name with its lifts for display in shared list UIs.
 */
package com.calsavan.sugarwod.model

import com.calsavan.sugarwod.ui.shared.SugarListItemInterface

data class BarbellLiftGroup(val groupName: String, val barbellLifts: List<SugarBarbellLift>)

/**
 * Exposes each lift's underlying BarbellLift object as a list item.
 */
fun BarbellLiftGroup.getBarbellListItems(): List<SugarListItemInterface> {
    return this.barbellLifts.map { it.parseBarbellLift }
}
