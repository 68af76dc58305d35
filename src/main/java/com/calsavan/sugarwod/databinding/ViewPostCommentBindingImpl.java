/*
 * Fills the post-comment binding's view fields from the inflated tree but binds no variables or
 * data, so a pass only clears the dirty flag. The constructor maps ten view slots, keeps slot 3 in
 * a private field, clears the views' tags and requests one pass through invalidateAll.
 */
package com.calsavan.sugarwod.databinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ViewPostCommentBindingImpl extends ViewPostCommentBinding {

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
    private final android.view.View mboundView3;
    /**
     * 0x1 is the only bit used: invalidateAll sets it and executeBindings clears it.
     */
    private long mDirtyFlags = -1L;
    public ViewPostCommentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull android.view.View[] roots) {
        // Ten slots, and the index each view is cast from must match its place in the layout, for
        // example slot 0 the media image and slot 3 the view held only as mboundView3.
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 10, sIncludes, sViewsWithIds));
    }
    private ViewPostCommentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, android.view.View[] roots, java.lang.Object[] bindings) {
        super(bindingComponent, roots[0]
            , 0
            , (androidx.appcompat.widget.AppCompatImageButton) bindings[1]
            , (com.calsavan.sugarwod.ui.shared.edittext.SugarEditText) bindings[6]
            , (android.view.View) bindings[2]
            , (androidx.constraintlayout.widget.Guideline) bindings[9]
            , (androidx.appcompat.widget.AppCompatButton) bindings[4]
            , (androidx.constraintlayout.widget.Guideline) bindings[5]
            , (com.calsavan.sugarwod.ui.shared.SugarImageView) bindings[0]
            , (androidx.appcompat.widget.AppCompatButton) bindings[8]
            , (androidx.constraintlayout.widget.Guideline) bindings[7]
            );
        this.cancelMediaButton.setTag(null);
        this.commentEditText.setTag(null);
        this.divider.setTag(null);
        this.endGuideline.setTag(null);
        this.gifButton.setTag(null);
        this.leftGuideline.setTag(null);
        // Slot 3 has no public field in the base class, so it is kept here to clear its tag.
        this.mboundView3 = (android.view.View) bindings[3];
        this.mboundView3.setTag(null);
        this.mediaImageView.setTag(null);
        this.postButton.setTag(null);
        this.rightGuideline.setTag(null);
        setRootTag(roots);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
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
        // Every id is reported as set, although no variable is stored.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flag is the whole pass. After it, hasPendingBindings returns false
            // until invalidateAll runs again.
            mDirtyFlags = 0;
        }
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
