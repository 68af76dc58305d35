/*
 * A footer view that shows the app's current affiliate logo and name. Tapping either one pushes
 * that affiliate's activity feed onto the hosting tab navigation activity. init looks up the two
 * children, attaches the same click action to both, and calls updateViews. updateViews hides both
 * for HQ. Otherwise it always shows the name and shows the logo only when the affiliate has one,
 * loading it with Glide, center-cropped.
 */
package com.calsavan.sugarwod.ui.affiliate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.SugarWODApp;
import com.calsavan.sugarwod.ui.SugarTabNavigationActivity;
import com.calsavan.sugarwod.ui.feed.FeedFragment;

public class AffiliateListFooter extends LinearLayout {

    private ImageView mFooterAffiliateLogoImageView;
    private TextView mFooterAffiliateNameTextView;

    public AffiliateListFooter(final Context context) {
        super(context);
    }

    public AffiliateListFooter(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public AffiliateListFooter(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Call only after the layout's children exist; otherwise findViewById returns null. Click
     * listeners are always attached; the views are hidden for HQ.
     */
    public void init() {
        this.mFooterAffiliateLogoImageView = (ImageView) findViewById(R.id.imageViewAffiliateLogo);
        this.mFooterAffiliateNameTextView = (TextView) findViewById(R.id.textViewAffiliateName);

        this.mFooterAffiliateLogoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AffiliateListFooter.this.footerAffiliateClicked();
            }
        });

        this.mFooterAffiliateNameTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AffiliateListFooter.this.footerAffiliateClicked();
            }
        });

        this.updateViews();
    }

    /**
     * Reads the current affiliate fresh on every call, so calling it again reflects a changed
     * affiliate. It needs the fields that init sets.
     */
    public void updateViews() {
        if(SugarWODApp.getInstance().getCurrentAffiliate().getIsHQ()) {
            this.mFooterAffiliateLogoImageView.setVisibility(View.GONE);
            this.mFooterAffiliateNameTextView.setVisibility(View.GONE);
        } else {
            // Without a logo the image view is hidden.
            if(SugarWODApp.getInstance().getCurrentAffiliate().hasLogo()) {
                this.mFooterAffiliateLogoImageView.setVisibility(View.VISIBLE);
                Glide.with(getContext()).load(SugarWODApp.getInstance().getCurrentAffiliate().getIconImageURL()).centerCrop().into(this.mFooterAffiliateLogoImageView);
            } else {
                this.mFooterAffiliateLogoImageView.setVisibility(View.GONE);
            }

            this.mFooterAffiliateNameTextView.setVisibility(View.VISIBLE);
            this.mFooterAffiliateNameTextView.setText(SugarWODApp.getInstance().getCurrentAffiliate().getName());
        }

        return;
    }

    private void footerAffiliateClicked() {
        // The feed is built from the current affiliate at click time, not from values captured
        // when init ran.
        FeedFragment f = FeedFragment.newAffiliateActivityFragmentInstance(SugarWODApp.getInstance().getCurrentAffiliate().getObjectId(),
                                                                           SugarWODApp.getInstance().getCurrentAffiliate().getName());
        // If the context is not a SugarTabNavigationActivity, the click does nothing.
        if(getTabNavigationActivity() != null) {
            getTabNavigationActivity().pushFragment(f);
        }

        return;
    }

    protected SugarTabNavigationActivity getTabNavigationActivity() {
        // Only the context passed at construction is checked. A wrapper around the activity would
        // not pass the instanceof test, so null is returned.
        if(getContext() instanceof SugarTabNavigationActivity) {
            return (SugarTabNavigationActivity)getContext();
        }
        
        return null;
    }
}
