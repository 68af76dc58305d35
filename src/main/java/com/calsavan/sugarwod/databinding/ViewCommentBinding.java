/*
 * Declares the typed handle for the view_comment layout. It holds public references to the
 * commenter avatar and name, coach label, date, comment text and image, fistbump and delete
 * controls, and spacing views, together with the bound CommentViewModel. The static inflate and
 * bind methods build or attach to that layout through ViewDataBinding and cast the result to this
 * type. A subclass must supply setViewModel and fill the fields through the protected constructor.
 * Callers obtain a binding first, then set the view model before its values reach the views.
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
import androidx.legacy.widget.Space;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.ui.shared.AvatarView;
import com.calsavan.sugarwod.ui.shared.SugarEmojiTextView;
import com.calsavan.sugarwod.ui.shared.SugarImageView;
import com.calsavan.sugarwod.ui.shared.fistbump.FistbumpButtonView;
import com.calsavan.sugarwod.viewmodels.CommentViewModel;
import com.mikepenz.iconics.view.IconicsImageView;

public abstract class ViewCommentBinding extends ViewDataBinding {
  @NonNull
  public final TextView coachLabel;

  @NonNull
  public final SugarImageView commentImageView;

  @NonNull
  public final SugarEmojiTextView commentTextView;

  @NonNull
  public final AvatarView commenterAvatarView;

  @NonNull
  public final TextView commenterNameTextView;

  @NonNull
  public final TextView dateTextView;

  @NonNull
  public final IconicsImageView deleteButton;

  /**
   * Typed as a plain View, so only generic View methods are available on it.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final FistbumpButtonView fistbumpTextView;

  @NonNull
  public final TextView separatorTextView;

  @NonNull
  public final Space space;

  @Bindable
  protected CommentViewModel mViewModel;

  /**
   * All views are passed in already found. This constructor only stores them and hands
   * _localFieldCount to the base class unchanged.
   */
  protected ViewCommentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView coachLabel, SugarImageView commentImageView, SugarEmojiTextView commentTextView,
      AvatarView commenterAvatarView, TextView commenterNameTextView, TextView dateTextView,
      IconicsImageView deleteButton, View divider, FistbumpButtonView fistbumpTextView,
      TextView separatorTextView, Space space) {
    super(_bindingComponent, _root, _localFieldCount);
    this.coachLabel = coachLabel;
    this.commentImageView = commentImageView;
    this.commentTextView = commentTextView;
    this.commenterAvatarView = commenterAvatarView;
    this.commenterNameTextView = commenterNameTextView;
    this.dateTextView = dateTextView;
    this.deleteButton = deleteButton;
    this.divider = divider;
    this.fistbumpTextView = fistbumpTextView;
    this.separatorTextView = separatorTextView;
    this.space = space;
  }

  public abstract void setViewModel(@Nullable CommentViewModel viewModel);

  @Nullable
  public CommentViewModel getViewModel() {
    // Returns null until a view model has been set.
    return mViewModel;
  }

  @NonNull
  public static ViewCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the default component to the deprecated overload, which performs the inflation.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static ViewCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id ties the result to view_comment. When attachToRoot is false, adding the view
    // to a parent is left to the caller.
    return ((ViewCommentBinding)ViewDataBinding.<ViewCommentBinding>inflateInternal(inflater, R.layout.view_comment, root, attachToRoot, component));
  }

  @NonNull
  public static ViewCommentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static ViewCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the root view gets no layout parameters from a container.
    return ((ViewCommentBinding)ViewDataBinding.<ViewCommentBinding>inflateInternal(inflater, R.layout.view_comment, null, false, component));
  }

  public static ViewCommentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  public static ViewCommentBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must have been inflated from view_comment for the lookup by layout id to yield this
    // binding.
    return (ViewCommentBinding)bind(component, view, R.layout.view_comment);
  }
}
