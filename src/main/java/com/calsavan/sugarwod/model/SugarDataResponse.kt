package com.calsavan.sugarwod.model

data class SugarDataResponse<out Data>(val data: Data?, val error: Exception?) {
    override fun toString(): String {
        return "($data, $error)"
    }

    /**
     * Ignores this instance and returns a response with neither data nor error.
     */
    fun empty(): SugarDataResponse<Data> {
        return SugarDataResponse(null, null)
    }
}
