/*
 * Pulls optional text and wrId strings out of a JSON map.
 */
package com.calsavan.sugarwod.model

class HistoricalWorkoutResult(json: Map<String, Any>) {
	val text: String? = json["text"] as? String
	val workoutResultId: String? = json["wrId"] as? String
}
