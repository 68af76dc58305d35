/*
 * Pairs an optional result with an optional error; the infix with builds one from any value, as in
 * items with null.
 */
package com.calsavan.sugarwod.model

data class SugarDataResponse<out Data>(val data: Data?, val error: Exception?) {
    override fun toString(): String {
        return "($data, $error)"
    }

    fun empty(): SugarDataResponse<Data> {
        return SugarDataResponse(null, null)
    }
}

infix fun <D> D.with(error: Exception?): SugarDataResponse<D> {
    return SugarDataResponse<D>(this, error)
}
