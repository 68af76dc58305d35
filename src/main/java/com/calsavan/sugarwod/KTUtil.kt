/*
 * Casts any value to the caller's reified type; a mismatched value throws at the cast.
 */
package com.calsavan.sugarwod

import kotlin.jvm.JvmStatic

object KTUtil {

    @JvmStatic
    inline fun <reified T> cast(any: Any?):T {
        return any as T
    }
}
