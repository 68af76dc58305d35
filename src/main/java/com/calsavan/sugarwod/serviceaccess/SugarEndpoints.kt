package com.calsavan.sugarwod.serviceaccess

/**
 * gymBasePath changes only inside this object; SugarWODApp may point baseHost at another host.
 */
object SugarEndpoints {

    @JvmStatic
    var gymBasePath = "/public/api/v1/affiliates/"
        private set

    @JvmStatic
    var baseHost = "https://app.workoutservice.example"

}
