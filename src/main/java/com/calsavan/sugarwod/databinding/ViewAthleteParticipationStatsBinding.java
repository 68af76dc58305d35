/*
 * Declares the typed handle for the view_athlete_participation_stats layout. It holds public
 * references to the title, three count and label text pairs, and a three-button segmented radio
 * group, plus the bound AthleteParticipationStatsViewModel. The static inflate and bind methods
 * create or attach to that layout through ViewDataBinding and cast the result to this type. The
 * concrete subclass fills these fields in its constructor and implements setViewModel. Callers
 * inflate or bind first, then set the view model so the views get their values on the next binding
 * pass.
 */
package com.calsavan.sugarwod.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.ui.shared.SugarSegmentedRadioGroup;
import com.calsavan.sugarwod.viewmodels.AthleteParticipationStatsViewModel;

public abstract class ViewAthleteParticipationStatsBinding extends ViewDataBinding {
  @NonNull
  public final TextView commentCountTextView;

  @NonNull
  public final TextView commentLabelTextView;

  @NonNull
  public final TextView fistbumpGivenCountTextView;

  @NonNull
  public final TextView fistbumpGivenLabelTextView;

  @NonNull
  public final TextView fistbumpReceivedCountTextView;

  @NonNull
  public final TextView fistbumpReceivedLabelTextView;

  @NonNull
  public final AppCompatRadioButton radioButton0;

  @NonNull
  public final AppCompatRadioButton radioButton1;

  @NonNull
  public final AppCompatRadioButton radioButton2;

  /**
   * Holds radioButton0 to radioButton2; the subclass turns the group's checked id into a date
   * range index.
   */
  @NonNull
  public final SugarSegmentedRadioGroup radioGroup;

  @NonNull
  public final TextView titleTextView;

  @Bindable
  protected AthleteParticipationStatsViewModel mViewModel;

  /**
   * _localFieldCount tells the base class how many observable fields the subclass watches. The
   * views arrive already located and are stored as they are.
   */
  protected ViewAthleteParticipationStatsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView commentCountTextView, TextView commentLabelTextView,
      TextView fistbumpGivenCountTextView, TextView fistbumpGivenLabelTextView,
      TextView fistbumpReceivedCountTextView, TextView fistbumpReceivedLabelTextView,
      AppCompatRadioButton radioButton0, AppCompatRadioButton radioButton1,
      AppCompatRadioButton radioButton2, SugarSegmentedRadioGroup radioGroup,
      TextView titleTextView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.commentCountTextView = commentCountTextView;
    this.commentLabelTextView = commentLabelTextView;
    this.fistbumpGivenCountTextView = fistbumpGivenCountTextView;
    this.fistbumpGivenLabelTextView = fistbumpGivenLabelTextView;
    this.fistbumpReceivedCountTextView = fistbumpReceivedCountTextView;
    this.fistbumpReceivedLabelTextView = fistbumpReceivedLabelTextView;
    this.radioButton0 = radioButton0;
    this.radioButton1 = radioButton1;
    this.radioButton2 = radioButton2;
    this.radioGroup = radioGroup;
    this.titleTextView = titleTextView;
  }

  public abstract void setViewModel(@Nullable AthleteParticipationStatsViewModel viewModel);

  /**
   * Returns null until a view model has been set.
   */
  @Nullable
  public AthleteParticipationStatsViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ViewAthleteParticipationStatsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component and leaves the actual inflation to the deprecated overload below.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static ViewAthleteParticipationStatsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, the root only supplies layout parameters, and the caller must add
    // the view itself.
    return ((ViewAthleteParticipationStatsBinding)ViewDataBinding.<ViewAthleteParticipationStatsBinding>inflateInternal(inflater, R.layout.view_athlete_participation_stats, root, attachToRoot, component));
  }

  @NonNull
  public static ViewAthleteParticipationStatsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the root view gets no layout parameters
    // from a container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static ViewAthleteParticipationStatsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ((ViewAthleteParticipationStatsBinding)ViewDataBinding.<ViewAthleteParticipationStatsBinding>inflateInternal(inflater, R.layout.view_athlete_participation_stats, null, false, component));
  }

  public static ViewAthleteParticipationStatsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  public static ViewAthleteParticipationStatsBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The view must be the root of a view_athlete_participation_stats layout, since that layout id
    // is used to look up the matching binding.
    return (ViewAthleteParticipationStatsBinding)bind(component, view, R.layout.view_athlete_participation_stats);
  }
}
