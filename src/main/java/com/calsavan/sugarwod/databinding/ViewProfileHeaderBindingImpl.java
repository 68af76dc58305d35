/*
 * Binds a ProfileHeaderViewModel to the header's avatar, cover image and details text, and turns
 * clicks on the avatar and on slot 1's view into handler.imageClicked calls. setHandler and
 * setViewModel each store a value, set their own dirty bit and schedule executeBindings.
 * executeBindings rebinds the views when the model bit or the full-refresh bit is set, and
 * attaches both listeners only on a full refresh. The two listeners carry source ids 2 and 1.
 * _internalCallbackOnClick uses that id to choose between the profile and cover image, reading the
 * current handler and model at click time.
 */
package com.calsavan.sugarwod.databinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ViewProfileHeaderBindingImpl extends ViewProfileHeaderBinding implements com.calsavan.sugarwod.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.view.View mboundView1;
    /**
     * Given source id 2 and attached to the avatar view.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback3;
    /**
     * Given source id 1 and attached to mboundView1.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    /**
     * Bits: 0x1 handler, 0x2 model, 0x4 everything. The constructor replaces this all-ones start
     * with 0x4.
     */
    private long mDirtyFlags = -1L;
    public ViewProfileHeaderBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull android.view.View[] roots) {
        // Five slots: 0 cover image, 1 the private view, 2 avatar, 3 name, 4 details.
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 5, sIncludes, sViewsWithIds));
    }
    private ViewProfileHeaderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, android.view.View[] roots, java.lang.Object[] bindings) {
        super(bindingComponent, roots[0]
            , 0
            , (com.calsavan.sugarwod.ui.shared.AvatarView) bindings[2]
            , (android.widget.ImageView) bindings[0]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            );
        this.avatarView.setTag(null);
        this.coverImageView.setTag(null);
        this.detailsTextView.setTag(null);
        // Slot 1 has no public field, so it is held here to receive its click listener.
        this.mboundView1 = (android.view.View) bindings[1];
        this.mboundView1.setTag(null);
        this.nameTextView.setTag(null);
        setRootTag(roots);
        // listeners
        mCallback3 = new com.calsavan.sugarwod.generated.callback.OnClickListener(this, 2);
        mCallback2 = new com.calsavan.sugarwod.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 1 is the handler and id 2 the model. Other ids return false without changing
        // anything.
        if (1 == variableId) {
            setHandler((com.calsavan.sugarwod.ui.shared.profileheader.ProfileHeaderClickHandler) variable);
        }
        else if (2 == variableId) {
            setViewModel((com.calsavan.sugarwod.viewmodels.ProfileHeaderViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setHandler(@Nullable com.calsavan.sugarwod.ui.shared.profileheader.ProfileHeaderClickHandler Handler) {
        this.mHandler = Handler;
        synchronized(this) {
            // Only 0x1 is set, and executeBindings rebinds neither views nor listeners for that
            // bit alone, because the handler is read only when a click is handled.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    public void setViewModel(@Nullable com.calsavan.sugarwod.viewmodels.ProfileHeaderViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // The 0x2 bit makes the next pass reload every model-driven view.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are read and cleared together, so a setter called during the pass schedules
            // another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelCoverImageUrl = null;
        com.calsavan.sugarwod.ui.shared.profileheader.ProfileHeaderClickHandler handler = mHandler;
        com.calsavan.sugarwod.viewmodels.ProfileHeaderViewModel viewModel = mViewModel;
        java.lang.String viewModelProfileImageUrl = null;
        java.lang.String viewModelFullName = null;
        java.lang.String viewModelSubtitle = null;
        java.lang.CharSequence viewModelInitials = null;

        // Mask 0x6 covers the model and full-refresh bits. Example: setHandler then setViewModel
        // before a pass gives 0x3. Since 0x3 & 0x6 is 0x2, the views are rebound, and since 0x3 &
        // 0x4 is 0, the listeners are untouched.
        if ((dirtyFlags & 0x6L) != 0) {



                // A null model leaves all five values null, so the adapters below receive null.
                if (viewModel != null) {
                    // read viewModel.coverImageUrl
                    viewModelCoverImageUrl = viewModel.getCoverImageUrl();
                    // read viewModel.profileImageUrl
                    viewModelProfileImageUrl = viewModel.getProfileImageUrl();
                    // read viewModel.fullName
                    viewModelFullName = viewModel.getFullName();
                    // read viewModel.subtitle
                    viewModelSubtitle = viewModel.getSubtitle();
                    // read viewModel.initials
                    viewModelInitials = viewModel.getInitials();
                }
        }
        if ((dirtyFlags & 0x6L) != 0) {

            // The initials are set as the avatar text before setupAvatarView receives the name and
            // profile image URL.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.avatarView, viewModelInitials);
            com.calsavan.sugarwod.ui.shared.AvatarView.setupAvatarView(this.avatarView, viewModelFullName, viewModelProfileImageUrl);
            com.calsavan.sugarwod.ui.bindingadapters.ImageViewBindingAdapters.loadImageFromUrl(this.coverImageView, viewModelCoverImageUrl);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.detailsTextView, viewModelSubtitle);
        }
        // Only a full refresh attaches the listeners. They never need reattaching when the handler
        // or model changes, since both are read at click time.
        if ((dirtyFlags & 0x4L) != 0) {

            this.avatarView.setOnClickListener(mCallback3);
            this.mboundView1.setOnClickListener(mCallback2);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        switch(sourceId) {
            // Source id 2 comes from the avatar click and passes the name, the profile image URL
            // and the profile image subtitle.
            case 2: {
                // handler
                com.calsavan.sugarwod.ui.shared.profileheader.ProfileHeaderClickHandler handler = mHandler;


                // handler != null
                boolean handlerJavaLangObjectNull = false;
                // viewModel
                com.calsavan.sugarwod.viewmodels.ProfileHeaderViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                handlerJavaLangObjectNull = (handler) != (null);
                // Nothing happens unless both a handler and a model are set. The model getters are
                // called at click time, so they reflect the current model rather than the values
                // last bound.
                if (handlerJavaLangObjectNull) {



                    viewModelJavaLangObjectNull = (viewModel) != (null);
                    if (viewModelJavaLangObjectNull) {


                        handler.imageClicked(viewModel.getFullName(), viewModel.getProfileImageUrl(), viewModel.getProfileImageSubtitle());
                    }
                }
                break;
            }
            // Source id 1 comes from mboundView1 and passes the cover image URL and cover subtitle
            // instead. Any other id matches no case and does nothing.
            case 1: {
                // handler
                com.calsavan.sugarwod.ui.shared.profileheader.ProfileHeaderClickHandler handler = mHandler;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                com.calsavan.sugarwod.viewmodels.ProfileHeaderViewModel viewModel = mViewModel;
                // handler != null
                boolean handlerJavaLangObjectNull = false;



                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {



                    viewModelJavaLangObjectNull = (viewModel) != (null);
                    if (viewModelJavaLangObjectNull) {


                        handler.imageClicked(viewModel.getFullName(), viewModel.getCoverImageUrl(), viewModel.getCoverImageSubtitle());
                    }
                }
                break;
            }
        }
    }
    /* flag mapping
        flag 0 (0x1L): handler
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
    flag mapping end*/
}
