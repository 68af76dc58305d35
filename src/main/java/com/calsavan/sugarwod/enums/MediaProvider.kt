/*
 * Maps provider name strings to enum values, and treats every name that is not recognised as
 * UNSUPPORTED.
 */
package com.calsavan.sugarwod.enums

enum class MediaProvider(val value: String) {
    UNSUPPORTED("unsupported"),
    YOUTUBE("youtube"),
    ROMWOD("romwod"),
    VIMEO_PRO("vimeo-pro"),
    GIPHY("giphy"),
    TENOR("tenor");

    val isSupported: Boolean
        get() = this != UNSUPPORTED

    companion object {
        @JvmStatic
        fun fromString(name: String?): MediaProvider {
            // Matching is exact and case-sensitive. Null, "YouTube" or any other unlisted string
            // gives UNSUPPORTED.
            return when (name) {
                YOUTUBE.value -> YOUTUBE
                ROMWOD.value -> ROMWOD
                GIPHY.value -> GIPHY
                TENOR.value -> TENOR
                VIMEO_PRO.value -> VIMEO_PRO
                else -> UNSUPPORTED
            }
        }
    }
}
