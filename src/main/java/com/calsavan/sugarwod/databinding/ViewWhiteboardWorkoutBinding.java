/*
 * Gives typed access to the views of the view_whiteboard_workout layout and to two bindable
 * variables, a ScheduledWhiteboardItemViewModel and a WhiteboardItemClickHandler. Callers get an
 * instance only through the static inflate or bind factories, which all resolve to the same layout
 * resource and pass the work to ViewDataBinding. Because this class is abstract, what those
 * factories return is a concrete subclass that implements the two setters. The view fields are
 * fixed at construction and final, while the view model and handler live in protected fields that
 * the subclass writes and the getters read back.
 */
package com.calsavan.sugarwod.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.ui.video.SugarJWPlayerView;
import com.calsavan.sugarwod.ui.whiteboard.WhiteboardItemClickHandler;
import com.calsavan.sugarwod.viewmodels.ScheduledWhiteboardItemViewModel;
import com.mikepenz.iconics.view.IconicsImageView;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

/**
 * Each public view field is stored once by the constructor and marked NonNull, so code holding the
 * binding can read any of them without a null check.
 */
public abstract class ViewWhiteboardWorkoutBinding extends ViewDataBinding {
  @NonNull
  public final TextView athleteNotesButton;

  @NonNull
  public final AppCompatCheckBox checkBox;

  @NonNull
  public final TextView coachesNotesButton;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView historicalResult;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final SugarJWPlayerView jwPlayerView;

  @NonNull
  public final AppCompatButton logYourResultButton;

  @NonNull
  public final IconicsImageView mediaNotSupportedIcon;

  @NonNull
  public final TextView mediaNotSupportedText;

  @NonNull
  public final Group mediaNotSupportedView;

  @NonNull
  public final TextView prepareButton;

  @NonNull
  public final AppCompatRadioButton radioButton0;

  @NonNull
  public final AppCompatRadioButton radioButton1;

  @NonNull
  public final AppCompatRadioButton radioButton2;

  @NonNull
  public final AppCompatRadioButton radioButton3;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final AppCompatImageView resultBackground;

  @NonNull
  public final TextView resultDescription;

  @NonNull
  public final TextView resultText;

  @NonNull
  public final TextView scoreboardButton;

  @NonNull
  public final TextView title;

  @NonNull
  public final Group viewYourResultGroup;

  @NonNull
  public final YouTubePlayerView youtubePlayerView;

  /**
   * Backing field for the bindable viewModel property; getViewModel returns it directly, so it
   * reads null until the subclass assigns it.
   */
  @Bindable
  protected ScheduledWhiteboardItemViewModel mViewModel;

  /**
   * Backing field for the bindable handler property, read back unchanged by getHandler.
   */
  @Bindable
  protected WhiteboardItemClickHandler mHandler;

  /**
   * Receives the already-found views in a fixed order that the caller must match parameter for
   * parameter: many share the type TextView or AppCompatRadioButton, so a swapped pair would still
   * compile but bind the wrong view.
   */
  protected ViewWhiteboardWorkoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView athleteNotesButton, AppCompatCheckBox checkBox, TextView coachesNotesButton,
      TextView description, TextView historicalResult, ImageView imageView,
      SugarJWPlayerView jwPlayerView, AppCompatButton logYourResultButton,
      IconicsImageView mediaNotSupportedIcon, TextView mediaNotSupportedText,
      Group mediaNotSupportedView, TextView prepareButton, AppCompatRadioButton radioButton0,
      AppCompatRadioButton radioButton1, AppCompatRadioButton radioButton2,
      AppCompatRadioButton radioButton3, RadioGroup radioGroup,
      AppCompatImageView resultBackground, TextView resultDescription, TextView resultText,
      TextView scoreboardButton, TextView title, Group viewYourResultGroup,
      YouTubePlayerView youtubePlayerView) {
    // The binding component, root view and local field count go to ViewDataBinding before any view
    // field is assigned.
    super(_bindingComponent, _root, _localFieldCount);
    this.athleteNotesButton = athleteNotesButton;
    this.checkBox = checkBox;
    this.coachesNotesButton = coachesNotesButton;
    this.description = description;
    this.historicalResult = historicalResult;
    this.imageView = imageView;
    this.jwPlayerView = jwPlayerView;
    this.logYourResultButton = logYourResultButton;
    this.mediaNotSupportedIcon = mediaNotSupportedIcon;
    this.mediaNotSupportedText = mediaNotSupportedText;
    this.mediaNotSupportedView = mediaNotSupportedView;
    this.prepareButton = prepareButton;
    this.radioButton0 = radioButton0;
    this.radioButton1 = radioButton1;
    this.radioButton2 = radioButton2;
    this.radioButton3 = radioButton3;
    this.radioGroup = radioGroup;
    this.resultBackground = resultBackground;
    this.resultDescription = resultDescription;
    this.resultText = resultText;
    this.scoreboardButton = scoreboardButton;
    this.title = title;
    this.viewYourResultGroup = viewYourResultGroup;
    this.youtubePlayerView = youtubePlayerView;
  }

  /**
   * Abstract, so the subclass supplies the body; getViewModel reflects the value only if that body
   * stores it in mViewModel, and null is accepted.
   */
  public abstract void setViewModel(@Nullable ScheduledWhiteboardItemViewModel viewModel);

  @Nullable
  public ScheduledWhiteboardItemViewModel getViewModel() {
    return mViewModel;
  }

  public abstract void setHandler(@Nullable WhiteboardItemClickHandler handler);

  @Nullable
  public WhiteboardItemClickHandler getHandler() {
    return mHandler;
  }

  /**
   * Uses the default binding component; root supplies layout parameters and, when attachToRoot is
   * true, receives the inflated view as a child, following LayoutInflater rules.
   */
  @NonNull
  public static ViewWhiteboardWorkoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewWhiteboardWorkoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the fixed layout resource and types the result as this binding through the explicit
    // type argument.
    return ViewDataBinding.<ViewWhiteboardWorkoutBinding>inflateInternal(inflater, R.layout.view_whiteboard_workout, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent by delegating with a null root and attachToRoot false, so the caller
   * must attach the returned root view itself.
   */
  @NonNull
  public static ViewWhiteboardWorkoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewWhiteboardWorkoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ViewWhiteboardWorkoutBinding>inflateInternal(inflater, R.layout.view_whiteboard_workout, null, false, component);
  }

  /**
   * Wraps a view already inflated from this layout, using the default binding component.
   */
  public static ViewWhiteboardWorkoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewWhiteboardWorkoutBinding bind(@NonNull View view, @Nullable Object component) {
    // The base bind returns a general ViewDataBinding for the given layout id, hence the cast to
    // this type.
    return (ViewWhiteboardWorkoutBinding)bind(component, view, R.layout.view_whiteboard_workout);
  }
}
