/*
 * Shows the feed header for one athlete, whose athId and athName come from saved state or fragment
 * arguments in onCreate and are written back in onSaveInstanceState. onCreateView builds a view
 * model for that athlete and binds it to the layout; once the view model reports the athlete feed
 * enabled, the parent feed fragment is told to enable its feed. Swipe-to-refresh and a local
 * refresh broadcast both go to the view model, and the broadcast is only heard between onResume
 * and onPause. Profile header buttons open a photo, a friend request dialog or friends, PR and
 * logbook screens pushed as new fragments.
 */
package com.calsavan.sugarwod.ui.feed.headers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.calsavan.sugarwod.R
import com.calsavan.sugarwod.Util
import com.calsavan.sugarwod.databinding.FragmentFeedAthleteHeaderBinding
import com.calsavan.sugarwod.ui.friends.FriendsListFragment
import com.calsavan.sugarwod.ui.logbook.LogbookFragment
import com.calsavan.sugarwod.ui.pr.AthletePRsFragment
import com.calsavan.sugarwod.ui.shared.dialog.SugarDialogBuilder
import com.calsavan.sugarwod.ui.shared.profileheader.ProfileActionsClickHandler
import com.calsavan.sugarwod.ui.shared.profileheader.ProfileHeaderClickHandler
import com.calsavan.sugarwod.viewmodels.AthleteFeedHeaderViewModel
import junit.framework.Assert

class FeedFragmentAthleteHeader : FeedFragmentHeaderFragment(), SwipeRefreshLayout.OnRefreshListener, ProfileHeaderClickHandler, ProfileActionsClickHandler {
    /**
     * Set in onCreateView; onRefresh and the broadcast receiver read it too, and reading this
     * lateinit before the view is inflated throws.
     */
    private lateinit var _binding: FragmentFeedAthleteHeaderBinding
    private var _athleteId: String? = null
    private var _athleteName: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state wins over arguments, so a recreated fragment uses what onSaveInstanceState
        // stored; with no saved state the arguments must be set or the !! throws.
        val args: Bundle = savedInstanceState ?: arguments!!
        Assert.assertNotNull("Arguments required for FeedFragmentHeaderAthleteActivity", args)
        _athleteId = args.getString("athId")
        _athleteName = args.getString("athName")
        Assert.assertNotNull(_athleteId)
        Assert.assertNotNull(_athleteName)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("athId", _athleteId)
        outState.putString("athName", _athleteName)
        super.onSaveInstanceState(outState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = FragmentFeedAthleteHeaderBinding.inflate(inflater, container, false)
        _binding.handler = this
        // Lets LiveData used in the layout bindings follow the view's lifecycle.
        _binding.setLifecycleOwner(viewLifecycleOwner)
        // _athleteId is non-null here only because onCreate ran first and asserted it.
        val vm = AthleteFeedHeaderViewModel(inflater.context, _athleteId!!)
        // Only a true value acts; false leaves the parent feed as it is.
        vm.athleteFeedEnabled.observe(viewLifecycleOwner, Observer<Boolean> { fill: Boolean -> if (fill) parentFeedFragment.enableFeed() })
        _binding.viewModel = vm
        _binding.profileHeaderView.setProfileHeaderClickHandler(this)
        _binding.athleteActivityHistoryView.setLifecycleOwner(viewLifecycleOwner)
        _binding.athleteParticipationStatsView.setLifecycleOwner(viewLifecycleOwner)
        return _binding.getRoot()
    }

    override fun onResume() {
        super.onResume()
        registerListeners()
    }

    override fun onPause() {
        unregisterListeners()
        super.onPause()
    }

    override fun getTitle(): String {
        // Relies on onCreate having asserted _athleteName non-null.
        return _athleteName!!
    }

    /**
     * Returns false in every case, so the title stays the athlete's name.
     */
    override fun canUpdateTitle(): Boolean {
        return false
    }

    override fun onRefresh() {
        val vm: AthleteFeedHeaderViewModel? = _binding.viewModel
        vm?.refreshAthlete()
    }

    private fun registerListeners() {
        // Paired with unregisterListeners in onPause, so refresh broadcasts are only handled while
        // the fragment is resumed.
        LocalBroadcastManager.getInstance(mSugarActivity as Context).registerReceiver(mBroadcastReceivedAthleteRequiresRefresh, IntentFilter("NOTIFICATION_ATHLETE_REQUIRES_REFRESH"))
    }

    private fun unregisterListeners() {
        LocalBroadcastManager.getInstance(mSugarActivity as Context).unregisterReceiver(mBroadcastReceivedAthleteRequiresRefresh)
    }

    override fun imageClicked(athleteName: String, imageUrl: String?, subtitle: String?) {
        // A header with no image URL ignores the tap.
        if (imageUrl != null) {
            showPhotoURL(imageUrl, athleteName, subtitle)
        }
    }

    /**
     * Only the OK button triggers the view model's confirmation; cancel is given no listener.
     */
    override fun friendRequestClicked(athleteName: String, titleId: Int) {
        SugarDialogBuilder(context)
                .setTitle(titleId)
                .setMessage(athleteName)
                .setPositiveButton(R.string.button_ok) { dialog: DialogInterface?, which: Int ->
                    val vm = _binding.viewModel
                    vm?.friendRequestConfirmed()
                }
                .setNegativeButton(R.string.button_cancel, null)
                .show()
    }

    override fun friendsListButtonClicked() {
        val fragment = FriendsListFragment()
        val args = Bundle()
        args.putString("athId", _athleteId)
        args.putString("athName", _athleteName)
        fragment.arguments = args
        pushFragment(fragment)
    }

    override fun barbellButtonClicked() {
        // add Barbells fragment
        val fragment = AthletePRsFragment()
        val args = Bundle()
        args.putString("athId", _athleteId)
        args.putString("athName", _athleteName)
        // The only difference from benchmarksButtonClicked is EXTRA_IS_BARBELLS_ONLY, true here
        // and false there.
        args.putBoolean("EXTRA_IS_BARBELLS_ONLY", true)
        args.putBoolean("athVisible", true)
        fragment.arguments = args
        pushFragment(fragment)
    }

    override fun benchmarksButtonClicked() {
        val fragment = AthletePRsFragment()
        val args = Bundle()
        args.putString("athId", _athleteId)
        args.putString("athName", _athleteName)
        args.putBoolean("EXTRA_IS_BARBELLS_ONLY", false)
        args.putBoolean("athVisible", true)
        fragment.arguments = args
        pushFragment(fragment)
    }

    override fun logbookButtonClicked() {
        val fragment = LogbookFragment()
        val args = Bundle()
        // Unlike the other buttons, no athlete entries go in this bundle; the logbook gets
        // isProgramming false and today's date integer.
        args.putBoolean("isProgramming", false)
        val today = Util.dateIntegerToday()
        args.putInt("dateInt", today)
        fragment.arguments = args
        pushFragment(fragment)
    }

    /**
     * Refreshes only when the view model says the shown athlete is the session athlete; a
     * broadcast arriving before a view model is bound does nothing.
     */
    private val mBroadcastReceivedAthleteRequiresRefresh: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val vm = _binding.viewModel
            if (vm != null) {
                if (vm.isSessionAthlete) {
                    vm.refreshAthlete()
                }
            }
        }
    }

    companion object {
        const val TAG = "FeedFragmentHeaderAthleteActivity"
    }
}
