/*
 * Shows one affiliate as a three-tab screen (info, athletes, coaches), putting a fresh child
 * fragment into the content frame whenever a tab is selected. The affiliate id and name come from
 * the arguments on first creation, or from saved state after recreation. They are written back in
 * onSaveInstanceState. The id is passed down to each child as an argument, and the name serves as
 * the screen title. onViewCreated loads the info child, so content appears before any tab is
 * tapped.
 */
package com.calsavan.sugarwod.ui.affiliate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.ui.SugarFragment;
import com.calsavan.sugarwod.ui.athlete.AthleteListFragment;
import com.google.android.material.tabs.TabLayout;

import junit.framework.Assert;

public class AffiliateFragment extends SugarFragment {

    public static final String TAG = "AffiliateFragment";
    
    /**
     * These constants are both the tab order and the tab tags. The listener casts a tag back to
     * int and hands it to tabSelected, so the tags must stay Integer values.
     */
    public static final int TAB_POSITION_INFO = 0;
    public static final int TAB_POSITION_ATHLETES = 1;
    public static final int TAB_POSITION_COACHES = 2;
    
    protected TabLayout mTabLayout;

    private String affId;
    private String affName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over arguments because it holds the values written by
        // onSaveInstanceState. Either bundle must carry both keys, or the assertions below fail.
        Bundle b = savedInstanceState;
        if (b == null) {
            b = getArguments();
        }

        this.affId = b.getString("affId");
        this.affName = b.getString("affName");

        Assert.assertNotNull(this.affId);
        Assert.assertNotNull(this.affName);

        return;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("affId", this.affId);
        outState.putString("affName", this.affName);

        super.onSaveInstanceState(outState);

        return;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_affiliate, container, false);

        this.mTabLayout = (TabLayout) v.findViewById(R.id.tablayout);

        // The tabs are added in constant order, so each tab's tag equals its position.
        this.mTabLayout.addTab(this.mTabLayout.newTab().setText(R.string.info).setTag(TAB_POSITION_INFO));
        this.mTabLayout.addTab(this.mTabLayout.newTab().setText(R.string.athletes).setTag(TAB_POSITION_ATHLETES));
        this.mTabLayout.addTab(this.mTabLayout.newTab().setText(R.string.coaches).setTag(TAB_POSITION_COACHES));

        // Only a selection swaps the child. Reselecting the current tab or leaving a tab does
        // nothing.
        this.mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                AffiliateFragment.this.tabSelected((int)tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AffiliateFragment.this.tabSelected(TAB_POSITION_INFO);

        return;
    }

    @Override
    public String getTitle() {
        return this.affName;
    }

    /**
     * Builds a new child for every selection. Athletes and coaches share AthleteListFragment and
     * differ only by mMode, 1 or 2. A position not in the switch leaves fragment null and fails
     * the assertion.
     */
    private void tabSelected(final int tabPosition) {
        SugarFragment fragment = null;
        Bundle args = new Bundle();

        switch (tabPosition) {
        case TAB_POSITION_ATHLETES:
            fragment = new AthleteListFragment();
            args.putInt("mMode", 1);
            args.putString("affId", this.affId);
            break;

        case TAB_POSITION_COACHES:
            fragment = new AthleteListFragment();
            args.putInt("mMode", 2);
            args.putString("affId", this.affId);
            break;

        case TAB_POSITION_INFO:
            fragment = new AffiliateInfoFragment();
            args.putString("affId", this.affId);
            break;
        }

        Assert.assertNotNull(fragment);
        fragment.setArguments(args);

        // replace leaves a single child in the frame. Using the child fragment manager ties that
        // child to this fragment's lifecycle.
        this.getChildFragmentManager().beginTransaction().replace(R.id.tab_content_frame, fragment).commit();

        return;
    }
}
