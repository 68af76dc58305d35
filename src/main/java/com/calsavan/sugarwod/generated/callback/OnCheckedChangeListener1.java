/*
 * Uses the same forwarding pattern for a single CompoundButton: each toggle calls the shared
 * Listener with the stored source id, the button and its new checked state, letting one object
 * route events from several buttons.
 */
package com.calsavan.sugarwod.generated.callback;

public final class OnCheckedChangeListener1 implements android.widget.CompoundButton.OnCheckedChangeListener {
    final Listener mListener;
    final int mSourceId;
    public OnCheckedChangeListener1(Listener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onCheckedChanged(android.widget.CompoundButton compoundButton, boolean isChecked) {
        mListener._internalCallbackOnCheckedChanged1(mSourceId, compoundButton, isChecked);

    }
    public interface Listener {
        void _internalCallbackOnCheckedChanged1(int sourceId , android.widget.CompoundButton compoundButton, boolean isChecked);
    }
}
