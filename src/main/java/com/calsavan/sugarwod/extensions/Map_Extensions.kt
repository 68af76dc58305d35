/*
 * Converts a string-keyed map into a Bundle with one entry per pair.
 */
package com.calsavan.sugarwod.extensions

import android.os.Bundle
import androidx.core.os.bundleOf

fun Map<String, Any?>.toBundle(): Bundle = bundleOf(
    *this.toList().toTypedArray()
)
