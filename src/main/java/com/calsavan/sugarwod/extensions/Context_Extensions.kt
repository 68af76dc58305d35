/*
 * Context helpers that find the hosting Activity, its FragmentManager, and a context that is
 * usable for image loading.
 */
package com.calsavan.sugarwod.extensions

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

fun Context.getActivity(): Activity? {
    var context: Context? = this
    // Unwraps baseContext layer by layer. A context that is not a ContextWrapper ends the walk
    // with null.
    while (context is ContextWrapper) {
        if (context is Activity) {
            return context
        }
        context = context.baseContext
    }
    return null
}

/**
 * Null when no Activity is found or the Activity is not a FragmentActivity.
 */
val Context.fragmentManager: FragmentManager?
    get() = this.getActivity()?.let {
        (it as? FragmentActivity)?.supportFragmentManager
    }

val Context.validContextForGlide: Context?
    get() {
        return when {
            // A destroyed or finishing Activity yields null. Any other context, including
            // non-Activity ones, is returned as is.
            this is Activity -> {
                when {
                    isDestroyed || isFinishing -> null
                    else -> this
                }
            }
            else -> this
        }
    }
