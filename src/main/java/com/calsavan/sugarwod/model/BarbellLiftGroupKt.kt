@file:JvmName("BarbellLiftGroupKt")

package com.calsavan.sugarwod.model

import com.calsavan.sugarwod.ui.shared.SugarListItemInterface

fun BarbellLiftGroup.getBarbellListItems(): List<SugarListItemInterface> {
    // One BarbellLift per lift, in the same order.
    return this.barbellLifts.map { it.parseBarbellLift }
}
