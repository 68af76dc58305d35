package com.calsavan.sugarwod.model

/**
 * Data class equality compares the name and the lift list element by element.
 */
data class BarbellLiftGroup(val groupName: String, val barbellLifts: List<SugarBarbellLift>)
