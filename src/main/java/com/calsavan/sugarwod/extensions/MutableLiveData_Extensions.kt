package com.calsavan.sugarwod.extensions

import android.os.Looper
import androidx.lifecycle.MutableLiveData

/** posts to the main thread if we are not on the main thread, otherwise updates synchronously */
fun <T> MutableLiveData<T>.update(newValue: T?) {
    // setValue is allowed only on the main thread. postValue is asynchronous, and when several
    // posts arrive before dispatch, only the last is kept.
    if (Looper.myLooper() == Looper.getMainLooper()) {
        this.value = newValue
    } else {
        this.postValue(newValue)
    }
}
