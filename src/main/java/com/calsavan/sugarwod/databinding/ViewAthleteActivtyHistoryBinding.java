/*
 * Declares the binding for the athlete activity history layout: it holds the bar chart, the three
 * radio buttons, their segmented group and the title as final fields, plus the bindable view
 * model. Callers obtain an instance through the inflate or bind factories, which defer to
 * ViewDataBinding and cast the result to this type.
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
import com.calsavan.sugarwod.viewmodels.AthleteActivityHistoryViewModel;
import com.github.mikephil.charting.charts.BarChart;

public abstract class ViewAthleteActivtyHistoryBinding extends ViewDataBinding {

  @NonNull
  public final BarChart barChart;

  @NonNull
  public final AppCompatRadioButton radioButton0;

  @NonNull
  public final AppCompatRadioButton radioButton1;

  @NonNull
  public final AppCompatRadioButton radioButton2;

  @NonNull
  public final SugarSegmentedRadioGroup radioGroup;

  @NonNull
  public final TextView titleTextView;

  /**
   * Subclasses implement setViewModel to store this field and schedule a rebind; getViewModel only
   * returns it.
   */
  @Bindable
  protected AthleteActivityHistoryViewModel mViewModel;

  /**
   * The superclass constructor stores the binding component, root and local field count before the
   * view references are kept.
   */
  protected ViewAthleteActivtyHistoryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      BarChart barChart, AppCompatRadioButton radioButton0, AppCompatRadioButton radioButton1,
      AppCompatRadioButton radioButton2, SugarSegmentedRadioGroup radioGroup,
      TextView titleTextView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.barChart = barChart;
    this.radioButton0 = radioButton0;
    this.radioButton1 = radioButton1;
    this.radioButton2 = radioButton2;
    this.radioGroup = radioGroup;
    this.titleTextView = titleTextView;
  }

  public abstract void setViewModel(@Nullable AthleteActivityHistoryViewModel viewModel);

  @Nullable
  public AthleteActivityHistoryViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ViewAthleteActivtyHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component held by DataBindingUtil; the four-argument overload takes
    // an explicit component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewAthleteActivtyHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.view_athlete_activty_history, root, attachToRoot, component);
  }

  @NonNull
  public static ViewAthleteActivtyHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form but passes no parent and does not attach, so the caller adds
    // the returned root to a parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewAthleteActivtyHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.view_athlete_activty_history, null, false, component);
  }

  public static ViewAthleteActivtyHistoryBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewAthleteActivtyHistoryBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Binds an existing view inflated from this layout; the cast assumes the view was inflated
    // from view_athlete_activty_history.
    return (ViewAthleteActivtyHistoryBinding)bind(component, view, R.layout.view_athlete_activty_history);
  }
}
