/*
 * Backs the header of an athlete's activity feed. It loads the athlete and, when the viewer is
 * someone else, the friendship between the viewer and that athlete. It exposes LiveData flags and
 * labels for the view to observe. Visibility flags are recomputed in updateVisibilityFlags each
 * time the athlete LiveData changes, through an observer registered in init, and each time
 * set_friendship stores a friendship. Friend actions request a friendship or delete the current
 * one, depending on whether the current friendship has an objectId.
 */
package com.calsavan.sugarwod.viewmodels

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.calsavan.sugarwod.R
import com.calsavan.sugarwod.SugarWODApp
import com.calsavan.sugarwod.analytics.AnalyticsContentView
import com.calsavan.sugarwod.analytics.AnalyticsContentViewEvent
import com.calsavan.sugarwod.analytics.SugarWODAnalytics
import com.calsavan.sugarwod.dataaccess.DataProvider
import com.calsavan.sugarwod.dataaccess.athletes.AthleteFetchInterface
import com.calsavan.sugarwod.dataaccess.friendship.FriendshipFetch
import com.calsavan.sugarwod.extensions.update
import com.calsavan.sugarwod.model.Athlete
import com.calsavan.sugarwod.model.Friend
import com.calsavan.sugarwod.model.Friendship
import com.calsavan.sugarwod.ui.shared.toast.SugarToast
import kotlinx.coroutines.launch

/**
 * The context supplies toasts and label strings. The fetchers default to the DataProvider
 * instances, but other implementations can be passed in.
 */
class AthleteFeedHeaderViewModel(
        context: Context,
        val athleteId: String,
        athleteFetcher: AthleteFetchInterface = DataProvider.athleteFetcher,
        friendshipFetcher: FriendshipFetch = DataProvider.friendshipFetcher
) : ViewModel() {

  private val _context = context
  private val _theAthlete = MutableLiveData<Athlete>()
  private val _athleteFetcher: AthleteFetchInterface = athleteFetcher
  private val _friendshipFetcher: FriendshipFetch = friendshipFetcher
  private val _sessionAffiliate = SugarWODApp.getInstance().currentAffiliate
  /**
   * Compares the signed-in athlete's objectId with athleteId once, at construction. The result is
   * fixed afterwards, and it also decides logbookShown and whether fetchFriend does anything.
   */
  private val _isSessionAthlete = (_athleteFetcher.fetchCurrentAthlete().objectId == athleteId)
  private val _athleteHistoryShown = MutableLiveData(_isSessionAthlete)
  private val _athleteFeedEnabled = MutableLiveData(_isSessionAthlete)

  private val _addFriendLabel = context.getString(R.string.feed_header_athlete_friend_add)
  private val _cancelRequestLabel = context.getString(R.string.button_cancel)
  private val _removeFriendLabel = context.getString(R.string.feed_header_athlete_friend_remove)

  private val _friendRequestIconName = MutableLiveData("faw_user_plus")
  private val _friendRequestLabel = MutableLiveData(_addFriendLabel)

  private var _friendship = Friendship(null)

  /**
   * No athlete is loaded yet, so _isPrivateAthlete is false here and the notice starts hidden;
   * updateVisibilityFlags corrects it once data arrives.
   */
  private val _privateNoticeShown = MutableLiveData(_isPrivateAthlete)

  private val _friendRequestShown = MutableLiveData(!_isSessionAthlete && !_isPrivateAthlete)

  /**
   * With no athlete yet, _isActivityVisible falls to its else branch, so barbells and benchmarks
   * start shown only for the signed-in athlete.
   */
  private val _barbellsShown = MutableLiveData(_isActivityVisible)

  private val _benchmarksShown = MutableLiveData(_isActivityVisible)

  private val _friendsListShown = MutableLiveData((_isSessionAthlete || !_isPrivateAthlete))

  val theAthlete: LiveData<Athlete> = _theAthlete
  val isSessionAthlete: Boolean = _isSessionAthlete
  val athleteHistoryShown : LiveData<Boolean> = _athleteHistoryShown
  val athleteFeedEnabled : LiveData<Boolean> = _athleteFeedEnabled
  val friendRequestLabel: LiveData<String> = _friendRequestLabel
  val friendRequestIconName: LiveData<String> = _friendRequestIconName
  val privateNoticeShown: LiveData<Boolean> = _privateNoticeShown
  val friendRequestShown: LiveData<Boolean> = _friendRequestShown
  val barbellsShown: LiveData<Boolean> = _barbellsShown
  val benchmarksShown: LiveData<Boolean> = _benchmarksShown
  val friendsListShown: LiveData<Boolean> = _friendsListShown
  val logbookShown = _isSessionAthlete

  private val _theAthleteVisibility: Athlete.VisibilityLevel?
    get() = _theAthlete.value?.athletePreferences?.visibility

  /**
   * The signed-in athlete is never treated as private, even with a PRIVATE setting.
   */
  private val _isPrivateAthlete : Boolean
    get() = !_isSessionAthlete && _theAthleteVisibility == Athlete.VisibilityLevel.PRIVATE

  /**
   * Also true for non-friends whose affiliate name equals the session affiliate's name.
   */
  private val _isFriendOrCoathlete : Boolean
    get() {
      return _isFriend ||
          _sessionAffiliate.name == _theAthlete.value?.affiliateName
    }

  init {
    // Registered before the fetches so that an athlete delivered by the fetch callback triggers a
    // flag update. The observer ignores its argument and rereads the current state.
    _theAthlete.observeForever({ athlete: Athlete? -> updateVisibilityFlags() })

    fetchAthlete(athleteId)
    fetchFriend(athleteId)
  }

  /**
   * For example, a FRIENDS_ONLY athlete gives false to a non-friend and true to a friend. PUBLIC
   * always gives true. A missing or unlisted level shows activity only to the athlete themself.
   */
  private val _isActivityVisible: Boolean
    get() {
      return when (_theAthleteVisibility) {
        (Athlete.VisibilityLevel.PRIVATE) -> {
          _isSessionAthlete
        }
        (Athlete.VisibilityLevel.FRIENDS_ONLY) -> {
          _isSessionAthlete || _isFriend
        }
        (Athlete.VisibilityLevel.FRIENDS_AND_AFFILIATE) -> {
          _isSessionAthlete || _isFriendOrCoathlete
        }
        (Athlete.VisibilityLevel.PUBLIC) -> {
          true
        }
        else -> _isSessionAthlete
      }
    }

  private val _isFriend : Boolean get() = _friendship.status == Friend.FriendStatus.FRIENDS

  val fullName: String? get() {
    return _theAthlete.value?.fullName()
  }

  /**
   * Chooses the same three cases as the labels in set_friendship: pending leads to cancel, friends
   * leads to unfriend, anything else leads to send.
   */
  val friendRequestConfirmationTitleId: Int get() {
    return when (_friendship.status) {
      Friend.FriendStatus.PENDING -> R.string.cancel_friend_request
      Friend.FriendStatus.FRIENDS -> R.string.unfriend_this_athlete
      else -> R.string.send_friend_request
    }
  }

  /**
   * The single place where the friendship is replaced, so the icon, label and visibility flags
   * stay in step with it.
   */
  private fun set_friendship(value: Friendship) {
    _friendship = value

    // The icon depends on whether a friendship record exists, not on its status, so a pending
    // request already shows the remove icon.
    _friendRequestIconName.update(when (value.objectId) {
      null -> "faw-user-plus"
      else -> "faw-user-times"
    })

    _friendRequestLabel.update(when (value.status) {
      Friend.FriendStatus.PENDING-> _cancelRequestLabel
      Friend.FriendStatus.FRIENDS -> _removeFriendLabel
      else -> _addFriendLabel
    })

    // The friendship changes what the athlete's visibility lets the viewer see.
    updateVisibilityFlags()
  }

  private fun updateVisibilityFlags() {
    _athleteHistoryShown.update(_isActivityVisible)
    _athleteFeedEnabled.update(_isActivityVisible)
    // Example: a private athlete seen by a non-friend gives notice shown, friend request hidden
    // and friends list hidden. Because _isActivityVisible is false for PRIVATE, history, feed,
    // barbells and benchmarks are hidden too.
    _privateNoticeShown.update(_isPrivateAthlete && !_isFriend)
    _friendRequestShown.update(!isSessionAthlete && (!_isPrivateAthlete || _isFriend))
    _barbellsShown.update(_isActivityVisible)
    _benchmarksShown.update(_isActivityVisible)
    _friendsListShown.update(_isSessionAthlete || !_isPrivateAthlete)
  }

  // Public functions

  fun refreshAthlete() {
    fetchAthlete(athleteId)
  }

  /**
   * With no friendship objectId this sends a request. Otherwise it deletes the record, which
   * cancels a pending request or ends a friendship.
   */
  fun friendRequestConfirmed() {
    updateFriendRequest(athleteId, _friendship.objectId)
  }

    // private coroutines

  private fun fetchAthlete(athleteId: String) {
    // The second callback argument is ignored. An empty result, or a first item that is not an
    // Athlete, leaves state unchanged and tracks no event.
    _athleteFetcher.fetchAthlete(athleteId) { results, _ ->
      val athlete = results?.firstOrNull() as? Athlete ?: return@fetchAthlete
      _theAthlete.update(athlete)
      if(SugarWODAnalytics.getInstance() != null) {
        val event = AnalyticsContentViewEvent(AnalyticsContentView.ATHLETE_ACTIVITY_FEED, athleteId)
        SugarWODAnalytics.getInstance()?.trackContentView(event)
      }
    }
  }

  private fun fetchFriend(athleteId: String) {
    // No lookup is made for the viewer's own feed, so the friendship stays at its starting value.
    if (_isSessionAthlete) { return }
    viewModelScope.launch {
      val sessionAthleteId = _athleteFetcher.fetchCurrentAthlete().objectId
      val response = _friendshipFetcher.fetchFriendshipBetween(sessionAthleteId, athleteId)

      // The label is set even when response.data is null, so an empty lookup still shows the add
      // label. When data exists, set_friendship sets it again and also updates the icon and flags.
      _friendRequestLabel.update(when (response.data?.status) {
        Friend.FriendStatus.PENDING -> _cancelRequestLabel
        Friend.FriendStatus.FRIENDS -> _removeFriendLabel
        else -> _addFriendLabel
      })

      response.data?.let { set_friendship(it) }
    }
  }

  private fun updateFriendRequest(athleteId: String, friendId: String?) {
    when (friendId) {
      null -> { requestFriendship(athleteId) }
      else -> { rejectFriendship(friendId) }
    }
  }

  private fun requestFriendship(athleteId: String) {
    // Runs in viewModelScope, so the work is cancelled if the ViewModel is cleared before the
    // response returns.
    viewModelScope.launch {
      val sessionAthleteId = _athleteFetcher.fetchCurrentAthlete().objectId
      val response = _friendshipFetcher.requestFriendshipBetween(sessionAthleteId, athleteId)
      // A response without data changes nothing and shows no toast.
      response.data?.let {
        set_friendship(it)
        SugarToast.showToast(_context, R.string.friend_request_sent)
      }
    }
  }

  private fun rejectFriendship(friendId: String) {
    viewModelScope.launch {
      val response = _friendshipFetcher.deleteFriendship(friendId)
      // The local friendship is reset only when the deletion reports no error; on failure, state
      // and labels stay as they were.
      if (response.error == null) {
        set_friendship(Friendship(null))
        // Asks the app to refetch the signed-in athlete's friends after the deletion.
        SugarWODApp.getInstance().fetchCurrentAthleteFriends()
        SugarToast.showToast(_context, R.string.bye_bye)
      }
    }
  }
}
