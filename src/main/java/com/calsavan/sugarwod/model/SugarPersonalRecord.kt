/*
 * Reads a personal record result from a JSON map; prIds takes the currentPRIds list, else wraps a
 * single currentPRId, else is empty, and missing flags read as false.
 */
package com.calsavan.sugarwod.model

class SugarPersonalRecord(prJson: Map<String, Any?>) {

    val prIds = (prJson["currentPRIds"] as? List<String>) ?: (prJson["currentPRId"] as? String)?.let { listOf(it) } ?: listOf()
    val isPR = prJson["isPR"] as? Boolean ?: false
    val showCelebration = prJson["showCelebration"] as? Boolean ?: false
    val celebration = SugarCelebration(prJson["celebration"] as? Map<String, Any> ?: mapOf<String, Any>())
}
