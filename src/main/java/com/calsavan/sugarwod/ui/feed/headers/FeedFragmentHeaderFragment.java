/*
 * Base for feed headers, giving typed access to the hosting FeedFragment, which must be their
 * parent.
 */
package com.calsavan.sugarwod.ui.feed.headers;

import com.calsavan.sugarwod.ui.SugarFragment;
import com.calsavan.sugarwod.ui.feed.FeedFragment;

public class FeedFragmentHeaderFragment extends SugarFragment {
	protected FeedFragment getParentFeedFragment() {
		return (FeedFragment) getParentFragment();
	}
}
