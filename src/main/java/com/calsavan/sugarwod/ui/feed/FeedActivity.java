/*
 * Hosts a stack of fragments rooted at one FeedFragment, using FragNavController to push and pop
 * screens with slide animations. Back pops the stack first and only leaves the activity once the
 * root is showing. Other code adds screens through pushFragment.
 */
package com.calsavan.sugarwod.ui.feed;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.ui.SugarActivity;
import com.calsavan.sugarwod.ui.SugarFragment;
import com.calsavan.sugarwod.ui.SugarFragmentPublisher;
import com.ncapdevi.fragnav.FragNavController;
import com.ncapdevi.fragnav.FragNavTransactionOptions;

public class FeedActivity extends SugarActivity implements FragNavController.TransactionListener, FragNavController.RootFragmentListener, SugarFragmentPublisher {

    private FragNavController mNavController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mAlternameContentViewId = R.layout.activity_feed_view;
        super.onCreate(savedInstanceState);

        createToolbar();
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The up arrow starts hidden, and the transaction callbacks below turn it on after a push
        // or tab change.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        createProgressBar();

        // Fragnav
        mNavController = FragNavController.newBuilder(savedInstanceState, getSupportFragmentManager(), R.id.content_frame)
                .transactionListener(this)
                .defaultTransactionOptions(FragNavTransactionOptions.newBuilder().customAnimations(
                        R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right).build())
                .rootFragmentListener(this, 1)
                .build();
    }

    @Override
    public void onBackPressed() {
        if (!mNavController.isRootFragment()) {
            mNavController.popFragment();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onTabTransaction(Fragment fragment, int index) {

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onFragmentTransaction(Fragment fragment, FragNavController.TransactionType transactionType) {

        // If we have a backstack, show the home button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public Fragment getRootFragment(int index) {

        // The root feed screen gets this activity's intent extras as its arguments.
        FeedFragment fragment = new FeedFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    @Override
    public void pushFragment(SugarFragment fragment) {
        // Pushes are dropped while the activity is finishing or destroyed, or before the
        // controller has been built in onCreate.
        if (!isDestroyed() && !isFinishing() && mNavController != null) {
            mNavController.pushFragment(fragment);
        }
    }
}
