/*
 * Adapts a RadioGroup checked-change event into one call on a shared Listener, tagged with the
 * source id fixed at construction, so a single listener object can tell which group fired and
 * which button id is now checked.
 */
package com.calsavan.sugarwod.generated.callback;

public final class OnCheckedChangeListener implements android.widget.RadioGroup.OnCheckedChangeListener {
    final Listener mListener;
    final int mSourceId;
    public OnCheckedChangeListener(Listener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onCheckedChanged(android.widget.RadioGroup radioGroup, int checkedid) {
        mListener._internalCallbackOnCheckedChanged(mSourceId, radioGroup, checkedid);

    }
    public interface Listener {
        void _internalCallbackOnCheckedChanged(int sourceId , android.widget.RadioGroup radioGroup, int checkedid);
    }
}
