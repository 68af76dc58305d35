/*
 * Holds typed references to the views of the fragment_feed_athlete_header layout, plus two
 * bindable variables: a profile-actions click handler and an athlete feed header view model. The
 * view fields are fixed once in the constructor. Concrete subclasses implement the setters, and
 * the getters return whatever was last stored, null before any set. Instances come from the static
 * inflate overloads, which build the layout via ViewDataBinding.inflateInternal, or from bind,
 * which wraps an already inflated view; both default to DataBindingUtil's default binding
 * component.
 */
package com.calsavan.sugarwod.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.ui.shared.profileheader.AthleteActivityHistoryView;
import com.calsavan.sugarwod.ui.shared.profileheader.AthleteParticipationStatsView;
import com.calsavan.sugarwod.ui.shared.profileheader.ProfileActionsClickHandler;
import com.calsavan.sugarwod.ui.shared.profileheader.ProfileHeaderView;
import com.calsavan.sugarwod.viewmodels.AthleteFeedHeaderViewModel;

@SuppressWarnings("all")
public abstract class FragmentFeedAthleteHeaderBinding extends ViewDataBinding {
  @NonNull
  public final View anchor;

  @NonNull
  public final AthleteActivityHistoryView athleteActivityHistoryView;

  @NonNull
  public final AthleteParticipationStatsView athleteParticipationStatsView;

  @NonNull
  public final TextView button0;

  @NonNull
  public final TextView button1;

  @NonNull
  public final TextView button2;

  @NonNull
  public final TextView button3;

  @NonNull
  public final TextView button4;

  @NonNull
  public final TextView privateNoticeView;

  @NonNull
  public final ProfileHeaderView profileHeaderView;

  /**
   * Backing field for getHandler, written by the subclass's setHandler, which this class leaves
   * abstract.
   */
  @Bindable
  protected ProfileActionsClickHandler mHandler;

  @Bindable
  protected AthleteFeedHeaderViewModel mViewModel;

  protected FragmentFeedAthleteHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View anchor, AthleteActivityHistoryView athleteActivityHistoryView,
      AthleteParticipationStatsView athleteParticipationStatsView, TextView button0,
      TextView button1, TextView button2, TextView button3, TextView button4,
      TextView privateNoticeView, ProfileHeaderView profileHeaderView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.anchor = anchor;
    this.athleteActivityHistoryView = athleteActivityHistoryView;
    this.athleteParticipationStatsView = athleteParticipationStatsView;
    this.button0 = button0;
    this.button1 = button1;
    this.button2 = button2;
    this.button3 = button3;
    this.button4 = button4;
    this.privateNoticeView = privateNoticeView;
    this.profileHeaderView = profileHeaderView;
  }

  public abstract void setHandler(@Nullable ProfileActionsClickHandler handler);

  @Nullable
  public ProfileActionsClickHandler getHandler() {
    return mHandler;
  }

  public abstract void setViewModel(@Nullable AthleteFeedHeaderViewModel viewModel);

  @Nullable
  public AthleteFeedHeaderViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * The parent is used only for layout params unless attachToRoot is true, in which case the
   * inflated view is also added to it.
   */
  @NonNull
  public static FragmentFeedAthleteHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentFeedAthleteHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.<FragmentFeedAthleteHeaderBinding>inflateInternal(inflater, R.layout.fragment_feed_athlete_header, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static FragmentFeedAthleteHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentFeedAthleteHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // Passes no parent and false, so the returned root gets no layout params from a container and
    // the caller must add it to one.
    return ViewDataBinding.<FragmentFeedAthleteHeaderBinding>inflateInternal(inflater, R.layout.fragment_feed_athlete_header, null, false, bindingComponent);
  }

  /**
   * Wraps a view already inflated from this layout instead of inflating a new one.
   */
  public static FragmentFeedAthleteHeaderBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentFeedAthleteHeaderBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // The base bind is given this layout's id and returns a general ViewDataBinding, hence the
    // cast.
    return (FragmentFeedAthleteHeaderBinding)bind(bindingComponent, view, R.layout.fragment_feed_athlete_header);
  }
}
