// Stand-in for com.ncapdevi.fragnav.FragNavController (FragNav 2.x, not served): one fragment stack on a container, root, push, pop.
package com.ncapdevi.fragnav;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

public class FragNavController {
    private static final String TAG_PREFIX = "fragnav_";

    private final FragmentManager mFragmentManager;
    private final int mContainerId;
    private final TransactionListener mTransactionListener;
    private final FragNavTransactionOptions mOptions;
    private final List<Fragment> mStack = new ArrayList<>();

    private FragNavController(Builder builder) {
        mFragmentManager = builder.fragmentManager;
        mContainerId = builder.containerId;
        mTransactionListener = builder.transactionListener;
        mOptions = builder.options;

        // After a re-creation the fragment manager has already restored the stack's fragments,
        // each tagged with its depth in the stack.
        if (builder.savedInstanceState != null) {
            Fragment fragment;
            // Only whether the bundle is null matters here. The library reads back the stack it
            // saved into the bundle, but this stub rebuilds the stack from the tags fragnav_0,
            // fragnav_1 and so on, and stops at the first depth with no fragment. If nothing is
            // found, a fresh root is added below.
            while ((fragment = mFragmentManager.findFragmentByTag(TAG_PREFIX + mStack.size())) != null) {
                mStack.add(fragment);
            }
            if (!mStack.isEmpty()) {
                return;
            }
        }

        Fragment root = builder.rootFragmentListener.getRootFragment(0);
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.add(mContainerId, root, TAG_PREFIX + 0);
        transaction.commitNow();
        mStack.add(root);
        if (mTransactionListener != null) {
            mTransactionListener.onTabTransaction(root, 0);
        }
    }

    public static Builder newBuilder(Bundle savedInstanceState, FragmentManager fragmentManager, int containerId) {
        return new Builder(savedInstanceState, fragmentManager, containerId);
    }

    public void pushFragment(Fragment fragment) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        if (mOptions != null) {
            transaction.setCustomAnimations(mOptions.enterAnimation, mOptions.exitAnimation, mOptions.popEnterAnimation, mOptions.popExitAnimation);
        }
        if (!mStack.isEmpty()) {
            transaction.detach(mStack.get(mStack.size() - 1));
        }
        transaction.add(mContainerId, fragment, TAG_PREFIX + mStack.size());
        transaction.commitNow();
        mStack.add(fragment);
        if (mTransactionListener != null) {
            mTransactionListener.onFragmentTransaction(fragment, TransactionType.PUSH);
        }
    }

    public void popFragment() {
        if (isRootFragment()) {
            throw new UnsupportedOperationException("You can not popFragment the rootFragment.");
        }
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        if (mOptions != null) {
            transaction.setCustomAnimations(mOptions.popEnterAnimation, mOptions.popExitAnimation);
        }
        transaction.remove(mStack.remove(mStack.size() - 1));
        Fragment top = mStack.get(mStack.size() - 1);
        transaction.attach(top);
        transaction.commitNow();
        if (mTransactionListener != null) {
            mTransactionListener.onFragmentTransaction(top, TransactionType.POP);
        }
    }

    public boolean isRootFragment() {
        return mStack.size() <= 1;
    }

    public enum TransactionType {
        PUSH,
        POP
    }

    public interface TransactionListener {
        void onTabTransaction(Fragment fragment, int index);

        void onFragmentTransaction(Fragment fragment, TransactionType transactionType);
    }

    public interface RootFragmentListener {
        Fragment getRootFragment(int index);
    }

    public static final class Builder {
        private final Bundle savedInstanceState;
        private final FragmentManager fragmentManager;
        private final int containerId;
        private TransactionListener transactionListener;
        private FragNavTransactionOptions options;
        private RootFragmentListener rootFragmentListener;

        private Builder(Bundle savedInstanceState, FragmentManager fragmentManager, int containerId) {
            this.savedInstanceState = savedInstanceState;
            this.fragmentManager = fragmentManager;
            this.containerId = containerId;
        }

        public Builder transactionListener(TransactionListener transactionListener) {
            this.transactionListener = transactionListener;
            return this;
        }

        public Builder defaultTransactionOptions(FragNavTransactionOptions options) {
            this.options = options;
            return this;
        }

        /** Only one stack is kept here: FeedActivity asks for one root. */
        public Builder rootFragmentListener(RootFragmentListener rootFragmentListener, int numberOfTabs) {
            this.rootFragmentListener = rootFragmentListener;
            return this;
        }

        public FragNavController build() {
            return new FragNavController(this);
        }
    }
}
