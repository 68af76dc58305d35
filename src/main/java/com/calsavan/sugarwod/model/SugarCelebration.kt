/*
 * Reads a celebration payload from a JSON map. Missing text fields become empty strings, and the
 * confetti settings come from a nested "confetti" map.
 */
package com.calsavan.sugarwod.model

class SugarCelebration(celebrationJson: Map<String, Any>) {
	val type: String = celebrationJson["type"] as? String ?: String()

	val title: String = celebrationJson["title"] as? String ?: String()

	val body: String = celebrationJson["body"] as? String ?: String()

	val acknowledgement: String = celebrationJson["positiveButtonTitle"] as? String ?: String()

	val confettiImageUrl: String? = (celebrationJson["confetti"] as? Map<*, *>)?.get("imageURL") as? String

	/**
	 * Colorizing defaults to true when the confetti map or its flag is missing.
	 */
	val colorize: Boolean = (celebrationJson["confetti"] as? Map<*, *>)?.get("colorize") as? Boolean ?: true

	/**
	 * The cast does not check each element, and missing colors give an empty list.
	 */
	val confettiImageColors: List<String> = (celebrationJson["confetti"] as? Map<*, *>)?.get("colors") as? List<String> ?: listOf()
}
