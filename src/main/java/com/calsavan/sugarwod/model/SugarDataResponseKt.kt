@file:JvmName("SugarDataResponseKt")

package com.calsavan.sugarwod.model

/**
 * Any receiver, even null, becomes data, e.g. "list with null" for success.
 */
infix fun <D> D.with(error: Exception?): SugarDataResponse<D> {
    return SugarDataResponse<D>(this, error)
}
