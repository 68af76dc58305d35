/*
 * Exposes the post-comment layout's views as final fields and offers static ways to create the
 * binding, either by inflating R.layout.view_post_comment or by binding an existing view tree. The
 * inflate and bind overloads without a component argument pass
 * DataBindingUtil.getDefaultComponent() to the deprecated overloads. Those overloads hand the
 * layout id to ViewDataBinding's inflateInternal or bind. A subclass supplies the views through
 * the constructor, in the parameter order below.
 */
package com.calsavan.sugarwod.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calsavan.sugarwod.R;

public abstract class ViewPostCommentBinding extends ViewDataBinding {
    @NonNull
    public final androidx.appcompat.widget.AppCompatImageButton cancelMediaButton;
    @NonNull
    public final com.calsavan.sugarwod.ui.shared.edittext.SugarEditText commentEditText;
    @NonNull
    public final View divider;
    @NonNull
    public final Guideline endGuideline;
    @NonNull
    public final androidx.appcompat.widget.AppCompatButton gifButton;
    @NonNull
    public final Guideline leftGuideline;
    @NonNull
    public final com.calsavan.sugarwod.ui.shared.SugarImageView mediaImageView;
    @NonNull
    public final androidx.appcompat.widget.AppCompatButton postButton;
    @NonNull
    public final Guideline rightGuideline;
    /**
     * Each view is stored once here and never reassigned. _localFieldCount is the number of
     * observed fields the subclass tracks.
     */
    protected ViewPostCommentBinding(@NonNull Object _bindingComponent, @NonNull View _root, int _localFieldCount, @NonNull androidx.appcompat.widget.AppCompatImageButton cancelMediaButton, @NonNull com.calsavan.sugarwod.ui.shared.edittext.SugarEditText commentEditText, @NonNull View divider, @NonNull Guideline endGuideline, @NonNull androidx.appcompat.widget.AppCompatButton gifButton, @NonNull Guideline leftGuideline, @NonNull com.calsavan.sugarwod.ui.shared.SugarImageView mediaImageView, @NonNull androidx.appcompat.widget.AppCompatButton postButton, @NonNull Guideline rightGuideline) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cancelMediaButton = cancelMediaButton;
        this.commentEditText = commentEditText;
        this.divider = divider;
        this.endGuideline = endGuideline;
        this.gifButton = gifButton;
        this.leftGuideline = leftGuideline;
        this.mediaImageView = mediaImageView;
        this.postButton = postButton;
        this.rightGuideline = rightGuideline;
    }

    @NonNull
    public static ViewPostCommentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ViewPostCommentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<ViewPostCommentBinding>inflateInternal(inflater, R.layout.view_post_comment, root, attachToRoot, component);
    }

    @NonNull
    public static ViewPostCommentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ViewPostCommentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<ViewPostCommentBinding>inflateInternal(inflater, R.layout.view_post_comment, null, false, component);
    }

    @NonNull
    public static ViewPostCommentBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ViewPostCommentBinding bind(@NonNull View view, @Nullable Object component) {
        return (ViewPostCommentBinding)bind(component, view, R.layout.view_post_comment);
    }
}
