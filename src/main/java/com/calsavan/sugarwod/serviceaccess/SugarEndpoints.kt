package com.calsavan.sugarwod.serviceaccess

/**
 * The setters are private, so these values change only inside this object.
 */
object SugarEndpoints {

    @JvmStatic
    var gymBasePath = "/public/api/v1/affiliates/"
        private set

    @JvmStatic
    var baseHost = "https://app.workoutservice.example"
        private set

}
