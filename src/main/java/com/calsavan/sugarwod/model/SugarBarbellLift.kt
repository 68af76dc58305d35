package com.calsavan.sugarwod.model

import com.parse.ParseObject

class SugarBarbellLift(parseDto: ParseObject?): SugarObject(parseDto) {
    /**
     * Reuses the object when it already is a BarbellLift. Otherwise it creates an empty
     * BarbellLift reference carrying the same objectId.
     */
    val parseBarbellLift: BarbellLift = parseDto as? BarbellLift ?: ParseObject.createWithoutData(
        BarbellLift::class.java, parseDto?.objectId)
}
