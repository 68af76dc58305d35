/*
 * Holds the profile header's avatar, cover image and two text views as final fields, together with
 * the click handler and view model the layout reads. The setters for the handler and model are
 * left to a subclass, which stores them in the protected fields. The getters return whatever was
 * last stored, or null before any set. Static inflate and bind methods create the binding for
 * R.layout.view_profile_header, and the plain overloads pass DataBindingUtil.getDefaultComponent()
 * to the deprecated ones.
 */
package com.calsavan.sugarwod.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.ui.shared.AvatarView;
import com.calsavan.sugarwod.ui.shared.profileheader.ProfileHeaderClickHandler;
import com.calsavan.sugarwod.viewmodels.ProfileHeaderViewModel;

public abstract class ViewProfileHeaderBinding extends ViewDataBinding {
    @NonNull
    public final AvatarView avatarView;
    @NonNull
    public final ImageView coverImageView;
    @NonNull
    public final TextView detailsTextView;
    @NonNull
    public final TextView nameTextView;
    /**
     * Protected so the subclass setter can write it. The implementing class uses it only when a
     * click arrives.
     */
    @Bindable
    protected ProfileHeaderClickHandler mHandler;
    /**
     * Source of the name, URLs and subtitles shown in the header and passed along on clicks.
     */
    @Bindable
    protected ProfileHeaderViewModel mViewModel;
    protected ViewProfileHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount, AvatarView avatarView, ImageView coverImageView, TextView detailsTextView, TextView nameTextView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.avatarView = avatarView;
        this.coverImageView = coverImageView;
        this.detailsTextView = detailsTextView;
        this.nameTextView = nameTextView;
    }
    public abstract void setHandler(@Nullable ProfileHeaderClickHandler Handler);
    @Nullable
    public ProfileHeaderClickHandler getHandler() {
        return mHandler;
    }

    public abstract void setViewModel(@Nullable ProfileHeaderViewModel ViewModel);
    @Nullable
    public ProfileHeaderViewModel getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static ViewProfileHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ViewProfileHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<ViewProfileHeaderBinding>inflateInternal(inflater, R.layout.view_profile_header, root, attachToRoot, component);
    }

    @NonNull
    public static ViewProfileHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ViewProfileHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates without a parent or attachment, so the caller must place the returned root in a
        // container.
        return ViewDataBinding.<ViewProfileHeaderBinding>inflateInternal(inflater, R.layout.view_profile_header, null, false, component);
    }

    @NonNull
    public static ViewProfileHeaderBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ViewProfileHeaderBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast assumes the view is the root of a view_profile_header layout.
        return (ViewProfileHeaderBinding)bind(component, view, R.layout.view_profile_header);
    }
}
