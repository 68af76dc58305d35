/*
 * Connects one comment row's views to a CommentViewModel. setViewModel or setVariable stores the
 * model, sets a dirty bit and calls requestRebind, which schedules executeBindings.
 * executeBindings copies the model's text, image URLs, flags and aspect ratio into the views
 * through binding adapters. mDirtyFlags is the shared state, read and cleared under the object
 * lock: bit 0x1 means the model changed, and bit 0x2 means everything, including the click
 * listener, must be set again. mCallback1 is built around this binding and attached to the
 * fistbump text, and _internalCallbackOnClick forwards clicks to the model's fistbumpClicked only
 * when a model is set.
 */
package com.calsavan.sugarwod.databinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ViewCommentBindingImpl extends ViewCommentBinding implements com.calsavan.sugarwod.generated.callback.OnClickListener.Listener {

    /**
     * No included layouts and no id-only views are needed, so both lookup tables stay null and
     * mapBindings gets nothing extra to resolve.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    /**
     * Created once in the constructor and attached in executeBindings only when the 0x2 bit is
     * set.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    /**
     * Starts with every bit set, but the constructor then replaces this with 0x2 through
     * invalidateAll.
     */
    private long mDirtyFlags = -1L;
    /**
     * mapBindings walks the root views and returns an array of 11 slots. The private constructor
     * relies on each index holding the view type it casts to, for example slot 0 the avatar and
     * slot 2 the coach label.
     */
    public ViewCommentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull android.view.View[] roots) {
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 11, sIncludes, sViewsWithIds));
    }
    private ViewCommentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, android.view.View[] roots, java.lang.Object[] bindings) {
        // The 0 passed here is the count of observed fields, which is why onFieldChange never has
        // anything to report.
        super(bindingComponent, roots[0]
            , 0
            , (android.widget.TextView) bindings[2]
            , (com.calsavan.sugarwod.ui.shared.SugarImageView) bindings[5]
            , (com.calsavan.sugarwod.ui.shared.SugarEmojiTextView) bindings[4]
            , (com.calsavan.sugarwod.ui.shared.AvatarView) bindings[0]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[9]
            , (com.mikepenz.iconics.view.IconicsImageView) bindings[3]
            , (android.view.View) bindings[10]
            , (com.calsavan.sugarwod.ui.shared.fistbump.FistbumpButtonView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (androidx.legacy.widget.Space) bindings[6]
            );
        // Clears the tag each view carried from the layout, which mapBindings used to place that
        // view in the bindings array.
        this.coachLabel.setTag(null);
        this.commentImageView.setTag(null);
        this.commentTextView.setTag(null);
        this.commenterAvatarView.setTag(null);
        this.commenterNameTextView.setTag(null);
        this.dateTextView.setTag(null);
        this.deleteButton.setTag(null);
        this.divider.setTag(null);
        this.fistbumpTextView.setTag(null);
        this.separatorTextView.setTag(null);
        this.space.setTag(null);
        setRootTag(roots);
        // listeners
        mCallback1 = new com.calsavan.sugarwod.generated.callback.OnClickListener(this, 1);
        // Sets the 0x2 bit so the first executeBindings pass fills all views and attaches the
        // click listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites rather than ORs, since 0x2 alone already triggers both the data block
                // (mask 0x3) and the listener block in executeBindings.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, whether the model bit or the full-refresh bit, means a pass is still
            // owed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 2 is the id of the viewModel variable. Any other id is left alone and reported as not
        // set by returning false, and a value of the wrong type fails the cast with
        // ClassCastException.
        if (2 == variableId) {
            setViewModel((com.calsavan.sugarwod.viewmodels.CommentViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.calsavan.sugarwod.viewmodels.CommentViewModel ViewModel) {
        // The field is written before the bit is set, so the scheduled pass reads the new model.
        // Null is allowed and leads executeBindings to bind default values.
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Only 0x1 is added, so a model change refreshes view contents but does not reattach
            // the listener, which reads mViewModel at click time anyway.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so changes inside the model are not seen here. The
        // views update only when setViewModel or invalidateAll schedules another pass.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the flags in one locked step means a setViewModel call racing
            // with this pass sets a fresh bit and gets its own later pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults are what the views receive when the model is null: null strings, false
        // flags and a 0f aspect.
        java.lang.String viewModelCommentDate = null;
        boolean viewModelMediaComment = false;
        boolean viewModelIsMediaComment = false;
        boolean viewModelMediaCommentInverse = false;
        boolean viewModelCanDelete = false;
        boolean viewModelIsCoach = false;
        java.lang.String viewModelCommenterName = null;
        float viewModelMediaAspect = 0f;
        java.lang.String viewModelCommentText = null;
        boolean viewModelIsGymCommenter = false;
        boolean viewModelIsGymCommenterInverse = false;
        java.lang.String viewModelMediaUrl = null;
        java.lang.String viewModelProfileImageUrl = null;
        java.lang.CharSequence viewModelCommenterInitials = null;
        boolean viewModelIsReadOnly = false;
        com.calsavan.sugarwod.viewmodels.CommentViewModel viewModel = mViewModel;

        // Mask 0x3 holds both the model bit and the full-refresh bit. Example: after only
        // setViewModel, flags are 0x1, so 0x1 & 0x3 is nonzero and this block runs, while 0x1 &
        // 0x2 is zero and the listener block below is skipped.
        if ((dirtyFlags & 0x3L) != 0) {



                // With a null model every read is skipped, so the two inverses computed below both
                // come out true.
                if (viewModel != null) {
                    // read viewModel.commentDate
                    viewModelCommentDate = viewModel.getCommentDate();
                    // read viewModel.mediaComment
                    viewModelMediaComment = viewModel.isMediaComment();
                    // read viewModel.canDelete
                    viewModelCanDelete = viewModel.getCanDelete();
                    // read viewModel.coach
                    viewModelIsCoach = viewModel.isCoach();
                    // read viewModel.commenterName
                    viewModelCommenterName = viewModel.getCommenterName();
                    // read viewModel.commentText
                    viewModelCommentText = viewModel.getCommentText();
                    // read viewModel.gymCommenter
                    viewModelIsGymCommenter = viewModel.isGymCommenter();
                    // read viewModel.mediaUrl
                    viewModelMediaUrl = viewModel.getMediaUrl();
                    // read viewModel.readOnly
                    viewModelIsReadOnly = viewModel.isReadOnly();
                    // read viewModel.profileImageUrl
                    viewModelProfileImageUrl = viewModel.getProfileImageUrl();
                    // read viewModel.commenterInitials
                    viewModelCommenterInitials = viewModel.getCommenterInitials();
                    // read viewModel.mediaAspect
                    viewModelMediaAspect = viewModel.getMediaAspect();
                    // read viewModel.mediaComment again for the inverse
                    viewModelIsMediaComment = viewModel.isMediaComment();
                }


                // read !viewModel.mediaComment
                viewModelMediaCommentInverse = !viewModelIsMediaComment;
                // read !viewModel.gymCommenter
                viewModelIsGymCommenterInverse = !viewModelIsGymCommenter;
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // With a null model, hideIfFalse gets false for the coach label, and setDimensionRatio
            // gets 0f.
            com.calsavan.sugarwod.ui.bindingadapters.ViewBindingAdapters.hideIfFalse(this.coachLabel, viewModelIsCoach);
            com.calsavan.sugarwod.ui.shared.SugarImageView.setImageUrl(this.commentImageView, viewModelMediaUrl);
            // The image takes mediaComment while the text view below takes the inverse of the
            // second read, so one of them is passed true and the other false as long as
            // isMediaComment answers the same both times.
            com.calsavan.sugarwod.ui.bindingadapters.ViewBindingAdapters.hideIfFalse(this.commentImageView, viewModelMediaComment);
            com.calsavan.sugarwod.ui.bindingadapters.ViewBindingAdapters.setDimensionRatio(this.commentImageView, viewModelMediaAspect);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.commentTextView, viewModelCommentText);
            com.calsavan.sugarwod.ui.bindingadapters.ViewBindingAdapters.hideIfFalse(this.commentTextView, viewModelMediaCommentInverse);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.commenterAvatarView, viewModelCommenterInitials);
            // A gym commenter gets false here, and every other commenter, or a null model, gets
            // true.
            com.calsavan.sugarwod.ui.shared.AvatarView.setIsCircular(this.commenterAvatarView, viewModelIsGymCommenterInverse);
            com.calsavan.sugarwod.ui.shared.AvatarView.setupAvatarView(this.commenterAvatarView, viewModelCommenterName, viewModelProfileImageUrl);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.commenterNameTextView, viewModelCommenterName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.dateTextView, viewModelCommentDate);
            // The read-only flag feeds hideIfTrue on the date, divider, fistbump and separator
            // views, the opposite sense of the hideIfFalse calls above.
            com.calsavan.sugarwod.ui.bindingadapters.ViewBindingAdapters.hideIfTrue(this.dateTextView, viewModelIsReadOnly);
            com.calsavan.sugarwod.ui.bindingadapters.ViewBindingAdapters.hideIfFalse(this.deleteButton, viewModelCanDelete);
            com.calsavan.sugarwod.ui.bindingadapters.ViewBindingAdapters.hideIfTrue(this.divider, viewModelIsReadOnly);
            com.calsavan.sugarwod.ui.bindingadapters.ViewBindingAdapters.hideIfTrue(this.fistbumpTextView, viewModelIsReadOnly);
            com.calsavan.sugarwod.ui.bindingadapters.ViewBindingAdapters.hideIfTrue(this.separatorTextView, viewModelIsReadOnly);
        }
        // Only the full-refresh bit attaches the listener, and the same listener object is reused
        // on every such pass.
        if ((dirtyFlags & 0x2L) != 0) {

            this.fistbumpTextView.setOnClickListener(mCallback1);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel
        com.calsavan.sugarwod.viewmodels.CommentViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        // The click does nothing when no model is set. The sourceId and clicked view are not
        // consulted, because this binding creates a single callback.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


            viewModel.fistbumpClicked();
        }
    }
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
