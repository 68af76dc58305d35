/*
 * Counts outstanding tasks. enter and leave change the count, and a callback stored by notify runs
 * whenever leave or notify finds the count at zero or below. join polls instead.
 */
package com.calsavan.sugarwod.dispatchgroup

import kotlinx.coroutines.delay

class DispatchGroup {

    @Volatile
    private var count = 0
    private var runnable: (() -> Unit)? = null

    @Synchronized
    fun enter() {
        count+=1
    }

    @Synchronized
    fun leave() {
        count+=-1
        notifyGroup()
    }

    suspend fun join() {
        while (count > 0)  {
            delay(1) // polls until every entered task has left
        }
    }

    @Synchronized
    fun notify(r: () -> Unit) {
        runnable = r
        notifyGroup()
    }

    private fun notifyGroup() {
        if (count <= 0) runnable?.invoke()
    }
}
