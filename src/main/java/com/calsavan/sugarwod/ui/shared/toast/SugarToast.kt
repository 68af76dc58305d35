/*
 * Singleton that shows styled short toasts. It keeps the last toast so each new one cancels the
 * previous one. The string-resource and to-do variants all end in the message overload.
 */
package com.calsavan.sugarwod.ui.shared.toast

import android.content.Context
import android.widget.Toast
import com.calsavan.sugarwod.R
import com.muddzdev.styleabletoastlibrary.StyleableToast

object SugarToast {
    private var toast: StyleableToast? = null

    fun showToast(context: Context, message: String) {
        // Cancelling first means rapid calls replace the visible toast instead of queueing behind
        // it.
        toast?.cancel()

        val newToast = StyleableToast.makeText(context, message, Toast.LENGTH_SHORT, R.style.SugarToast)
        newToast.show()
        // Kept so the next call can cancel it.
        toast = newToast
    }

    fun showToast(context: Context, stringId: Int) {
        showToast(context, context.getString(stringId))
    }

    fun showToastToDo(context: Context) {
        showToast(context, R.string.to_do)
    }

    fun showToastToDo(context: Context, msg: String) {
        showToast(context, context.getString(R.string.todo_semicolon, msg))
    }
}
