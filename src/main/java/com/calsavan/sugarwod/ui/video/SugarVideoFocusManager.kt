/*
 * Tracks which video view holds playback focus and, when a view claims it, invokes the pause
 * listeners of all the others. Each view is identified by an integer id stored as a view tag.
 * Holding focus also keeps the activity's screen on until the focused view releases it.
 */
package com.calsavan.sugarwod.ui.video

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.view.children
import java.util.concurrent.atomic.AtomicInteger

object SugarVideoFocusManager {

    private const val MANAGER_VIEW_TAG_KEY = "manager-view-tag-key"
    private val idGenerator = AtomicInteger(1000)
    private val focusChangedListeners = mutableMapOf<Any, () -> Unit>()
    private var currentViewTag: Any? = null

    fun addListener(view: View, listener: () -> Unit) {
        // A view gets an id from the counter on first registration and keeps it, so ids start at
        // 1000 and do not repeat; -1 stands for an untagged view.
        val tag = view.getTag(MANAGER_VIEW_TAG_KEY.hashCode()) ?: idGenerator.getAndIncrement().also {
            view.setTag(MANAGER_VIEW_TAG_KEY.hashCode(), it)
        }
        focusChangedListeners[tag] = listener
    }

    fun removeListener(view: View) {
        focusChangedListeners.remove((view.getTag(MANAGER_VIEW_TAG_KEY.hashCode()) ?: -1))
    }

    fun requestFocus(view: View?) {
        val activity = view?.context as? Activity
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val tag = view?.getTag(MANAGER_VIEW_TAG_KEY.hashCode()) ?: -1
        currentViewTag = tag
        focusChangedListeners.forEach {
            if (it.key != currentViewTag) it.value()
        }
    }

    fun removeFocus(view: View) {
        val tag = view.getTag(MANAGER_VIEW_TAG_KEY.hashCode())
            ?: (view as? ViewGroup)?.children?.find {
                it.getTag(MANAGER_VIEW_TAG_KEY.hashCode()) != null
            }?.getTag(MANAGER_VIEW_TAG_KEY.hashCode())
            ?: -1
        // Screen-on and focus are cleared only for the focused view, while that view's listener is
        // invoked either way.
        if (tag == currentViewTag) {
            (view.context as? Activity)?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            currentViewTag = null
        }
        focusChangedListeners[tag]?.invoke()
    }
}
