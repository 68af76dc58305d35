/*
 * SugarFragment that also keeps its host as a SugarTabNavigationActivity when the host is one.
 */
package com.calsavan.sugarwod.ui;

import android.content.Context;

public class SugarTabFragment extends SugarFragment {

    private SugarTabNavigationActivity mTabNavigationActivity;

    public SugarTabFragment() {
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // A host of another type is accepted: the failed cast is swallowed and
        // getTabNavigationActivity returns null.
        try {
            mTabNavigationActivity = (SugarTabNavigationActivity) activity;
        } catch (Exception e) {}
    }

    protected SugarTabNavigationActivity getTabNavigationActivity() {
        return mTabNavigationActivity;
    }

}
