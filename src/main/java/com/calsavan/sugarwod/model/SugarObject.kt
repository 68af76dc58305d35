package com.calsavan.sugarwod.model

import com.parse.ParseObject

/**
 * Base class mirroring ParseObjects; subclasses share
 * the object id and class name taken from the Parse object.
 */
open class SugarObject {

    var objectId: String? = null
    var name: String? = null

    /**
     * Copies the object id and class name of the given Parse object.
     * Subclasses call super(dto) first and initialize their own
     * attributes in their constructor.
     */
    constructor(parseDto: ParseObject?) {
        // A null Parse object leaves both fields null.
        objectId = parseDto?.objectId
        // Holds the Parse class name, not a display name.
        name = parseDto?.className
    }
}
