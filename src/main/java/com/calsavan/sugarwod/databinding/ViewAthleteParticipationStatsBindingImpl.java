/*
 * Binds the participation stats layout to an AthleteParticipationStatsViewModel. Three count text
 * views follow the view model's LiveData values, the title is read once per view model, and checks
 * on the radio group go to the view model as date range indices. mDirtyFlags records what changed:
 * 0x1 for the received fistbump count, 0x2 for the comment count, 0x4 for the given fistbump
 * count, 0x8 for a new view model and 0x10 for a full refresh. onFieldChange and setViewModel set
 * bits and request a rebind. executeBindings takes the bits, refreshes only the views whose masks
 * they touch, and re-registers the LiveData observers in slots 0 to 2.
 */
package com.calsavan.sugarwod.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calsavan.sugarwod.BR;
import com.calsavan.sugarwod.R;

public class ViewAthleteParticipationStatsBindingImpl extends ViewAthleteParticipationStatsBinding implements com.calsavan.sugarwod.generated.callback.OnCheckedChangeListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        // The radio buttons go to bindings slots 8 to 10; the remaining views take slots 0 to 7,
        // as the constructor's casts show.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.radio_button_0, 8);
        sViewsWithIds.put(R.id.radio_button_1, 9);
        sViewsWithIds.put(R.id.radio_button_2, 10);
    }

    private final android.widget.RadioGroup.OnCheckedChangeListener mCallback10;

    private long mDirtyFlags = -1L;

    public ViewAthleteParticipationStatsBindingImpl(@Nullable final androidx.databinding.DataBindingComponent bindingComponent, @NonNull final View[] roots) {
        // 11 is the size of the bindings array, one slot per view the constructor reads.
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 11, sIncludes, sViewsWithIds));
    }

    private ViewAthleteParticipationStatsBindingImpl(final androidx.databinding.DataBindingComponent bindingComponent, final View[] roots, final Object[] bindings) {
        // 3 is the number of observed LiveData slots: 0 for received fistbumps, 1 for comments and
        // 2 for given fistbumps. The three label views are located and untagged here, but no
        // binding pass writes to them.
        super(bindingComponent, roots[0], 3, (android.widget.TextView) bindings[1], (android.widget.TextView) bindings[4], (android.widget.TextView) bindings[3], (android.widget.TextView) bindings[6], (android.widget.TextView) bindings[2], (android.widget.TextView) bindings[5], (androidx.appcompat.widget.AppCompatRadioButton) bindings[8], (androidx.appcompat.widget.AppCompatRadioButton) bindings[9], (androidx.appcompat.widget.AppCompatRadioButton) bindings[10], (com.calsavan.sugarwod.ui.shared.SugarSegmentedRadioGroup) bindings[7], (android.widget.TextView) bindings[0]);
        this.commentCountTextView.setTag(null);
        this.commentLabelTextView.setTag(null);
        this.fistbumpGivenCountTextView.setTag(null);
        this.fistbumpGivenLabelTextView.setTag(null);
        this.fistbumpReceivedCountTextView.setTag(null);
        this.fistbumpReceivedLabelTextView.setTag(null);
        this.radioGroup.setTag(null);
        this.titleTextView.setTag(null);
        setRootTag(roots);
        // listeners
        mCallback10 = new com.calsavan.sugarwod.generated.callback.OnCheckedChangeListener(this, 1);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // 0x10 alone triggers every block, because each mask in executeBindings includes it.
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(final int variableId, @Nullable final Object variable) {
        boolean variableSet = true;
        // 2 is the id of the viewModel variable
        if (2 == variableId) {
            setViewModel((com.calsavan.sugarwod.viewmodels.AthleteParticipationStatsViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(@Nullable com.calsavan.sugarwod.viewmodels.AthleteParticipationStatsViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized (this) {
            // Bit 0x8 is in every mask except the listener's 0x10 check. A new view model
            // therefore rereads all three counts and the title but does not reinstall the radio
            // listener.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // Each local field id matches the slot passed to updateLiveDataRegistration. A change
        // therefore lands on the one bit that controls that count's text view.
        switch (localFieldId) {
            case 0:
                return onChangeViewModelFistbumpReceivedCount((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 1:
                return onChangeViewModelCommentCount((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 2:
                return onChangeViewModelFistbumpGivenCount((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModelFistbumpReceivedCount(androidx.lifecycle.LiveData<java.lang.String> ViewModelFistbumpReceivedCount, int fieldId) {
        // Only a whole-object change marks this count dirty; any other field id returns false.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelCommentCount(androidx.lifecycle.LiveData<java.lang.String> ViewModelCommentCount, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelFistbumpGivenCount(androidx.lifecycle.LiveData<java.lang.String> ViewModelFistbumpGivenCount, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The flags are snapshotted and cleared under the lock, so changes made while views
            // update set new bits and schedule another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        java.lang.String viewModelFistbumpReceivedCountGetValue = null;
        java.lang.String viewModelCommentCountGetValue = null;
        java.lang.String viewModelFistbumpGivenCountGetValue = null;
        java.lang.String viewModelTitle = null;
        com.calsavan.sugarwod.viewmodels.AthleteParticipationStatsViewModel viewModel = mViewModel;
        androidx.lifecycle.LiveData<java.lang.String> viewModelFistbumpReceivedCount = null;
        androidx.lifecycle.LiveData<java.lang.String> viewModelCommentCount = null;
        androidx.lifecycle.LiveData<java.lang.String> viewModelFistbumpGivenCount = null;

        // 0x1f covers every bit, so all reads are skipped when nothing is pending.
        if ((dirtyFlags & 0x1fL) != 0) {


            // 0x19 is the received count bit plus the view model and refresh bits. For example, if
            // only the comment count emits, the flags are 0x2. This block, the 0x18 block and the
            // 0x1c block are then skipped, and only the comment text is rewritten.
            if ((dirtyFlags & 0x19L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.getFistbumpReceivedCount
                        viewModelFistbumpReceivedCount = viewModel.getFistbumpReceivedCount();
                    }
                    // Registration runs even when the LiveData is null, keeping slot 0 in step
                    // with the current view model.
                    updateLiveDataRegistration(0, viewModelFistbumpReceivedCount);


                    if (viewModelFistbumpReceivedCount != null) {
                        // read viewModel.getFistbumpReceivedCount.getValue()
                        viewModelFistbumpReceivedCountGetValue = viewModelFistbumpReceivedCount.getValue();
                    }
            }
            if ((dirtyFlags & 0x1aL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.getCommentCount
                        viewModelCommentCount = viewModel.getCommentCount();
                    }
                    updateLiveDataRegistration(1, viewModelCommentCount);


                    if (viewModelCommentCount != null) {
                        // read viewModel.getCommentCount.getValue()
                        viewModelCommentCountGetValue = viewModelCommentCount.getValue();
                    }
            }
            // The title is a plain value, not LiveData. It is refreshed only when a view model is
            // set or everything is invalidated, never when a count changes.
            if ((dirtyFlags & 0x18L) != 0) {



                    if (viewModel != null) {
                        // read viewModel.getTitle
                        viewModelTitle = viewModel.getTitle();
                    }
            }
            if ((dirtyFlags & 0x1cL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.getFistbumpGivenCount
                        viewModelFistbumpGivenCount = viewModel.getFistbumpGivenCount();
                    }
                    updateLiveDataRegistration(2, viewModelFistbumpGivenCount);


                    if (viewModelFistbumpGivenCount != null) {
                        // read viewModel.getFistbumpGivenCount.getValue()
                        viewModelFistbumpGivenCountGetValue = viewModelFistbumpGivenCount.getValue();
                    }
            }
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.commentCountTextView, viewModelCommentCountGetValue);
        }
        if ((dirtyFlags & 0x1cL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.fistbumpGivenCountTextView, viewModelFistbumpGivenCountGetValue);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.fistbumpReceivedCountTextView, viewModelFistbumpReceivedCountGetValue);
        }
        // The radio listener is installed only on a full refresh, which the constructor's
        // invalidateAll requests.
        if ((dirtyFlags & 0x10L) != 0) {

            androidx.databinding.adapters.RadioGroupBindingAdapter.setListeners(this.radioGroup, mCallback10, (androidx.databinding.InverseBindingListener)null);
        }
        if ((dirtyFlags & 0x18L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleTextView, viewModelTitle);
        }
    }

    public final void _internalCallbackOnCheckedChanged(int sourceId , android.widget.RadioGroup callbackArg_0, int callbackArg_1) {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        com.calsavan.sugarwod.viewmodels.AthleteParticipationStatsViewModel viewModel = mViewModel;



        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {




            // Subtracting the first button's id turns the checked id into a range index, so
            // radio_button_0 gives 0. The other buttons give 1 and 2 only if their ids follow on
            // consecutively. With no view model, the check is dropped.
            viewModel.dateRangeChanged(callbackArg_1 - R.id.radio_button_0);
        }
    }
}
