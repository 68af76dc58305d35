/*
 * Heads the whiteboard with the current affiliate's name and the selected track, with both labels
 * in the app's current primary color. init finds the labels and must run before either setter.
 */
package com.calsavan.sugarwod.ui.whiteboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.SugarWODApp;
import com.calsavan.sugarwod.ui.util.SugarColorManager;
import com.mikepenz.iconics.view.IconicsTextView;

public class WhiteboardTrackSelectListItem extends LinearLayout {

    private IconicsTextView mAffiliateNameTextView;
    private IconicsTextView mTrackNameTextView;

    private View mMessageView;

    public WhiteboardTrackSelectListItem(Context context) {
        super(context);
    }

    public WhiteboardTrackSelectListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WhiteboardTrackSelectListItem(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
    }


    public void init() {
        mAffiliateNameTextView = (IconicsTextView) findViewById(R.id.textViewAffiliateName);
        mTrackNameTextView = (IconicsTextView) findViewById(R.id.textViewTrackName);

        // The color is read once, and the row does not listen for color changes, so it keeps this
        // color until init runs again.
        mAffiliateNameTextView.setTextColor(SugarColorManager.getInstance().getPrimaryColor());
        mTrackNameTextView.setTextColor(SugarColorManager.getInstance().getPrimaryColor());

    }

    public void setAffiliateName(String affiliateName) {
        mAffiliateNameTextView.setText(affiliateName);
    }

    /**
     * This also rewrites the affiliate label from the app's current affiliate, or with an empty
     * string when there is none, so it overrides an earlier setAffiliateName. The track text gets
     * two spaces and a down arrow, so "Main" shows as "Main  ▾". A null trackName shows as "null
     * ▾" through string concatenation.
     */
    public void setTrackName(String trackName) {

        String affiliateName = SugarWODApp.getInstance().getCurrentAffiliate() != null ?
                SugarWODApp.getInstance().getCurrentAffiliate().getName() : "";
        mAffiliateNameTextView.setText(affiliateName);
        mTrackNameTextView.setText(trackName + "  ▾");
    }
}
