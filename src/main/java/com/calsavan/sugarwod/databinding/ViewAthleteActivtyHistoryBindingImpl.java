/*
 * Binds the activity history layout to an AthleteActivityHistoryViewModel. The title text follows
 * the view model's title LiveData, and checking a segment of the radio group sends a date range
 * index back to the view model. Pending work is kept in mDirtyFlags: 0x1 means the title LiveData
 * changed, 0x2 means a new view model was set, and 0x4 means a full refresh. Setters and LiveData
 * callbacks set bits and ask for a rebind, and executeBindings later consumes them. The radio
 * group listener is mCallback4, which forwards checks to _internalCallbackOnCheckedChanged.
 */
package com.calsavan.sugarwod.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calsavan.sugarwod.BR;
import com.calsavan.sugarwod.R;

public class ViewAthleteActivtyHistoryBindingImpl extends ViewAthleteActivtyHistoryBinding implements com.calsavan.sugarwod.generated.callback.OnCheckedChangeListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        // The radio buttons have ids, so this table places them at bindings slots 3 to 5. The
        // title, chart and group fill slots 0 to 2, as the casts in the private constructor show.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.radio_button_0, 3);
        sViewsWithIds.put(R.id.radio_button_1, 4);
        sViewsWithIds.put(R.id.radio_button_2, 5);
    }

    private final android.widget.RadioGroup.OnCheckedChangeListener mCallback4;

    private long mDirtyFlags = -1L;

    public ViewAthleteActivtyHistoryBindingImpl(@Nullable final androidx.databinding.DataBindingComponent bindingComponent, @NonNull final View[] roots) {
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 6, sIncludes, sViewsWithIds));
    }

    private ViewAthleteActivtyHistoryBindingImpl(final androidx.databinding.DataBindingComponent bindingComponent, final View[] roots, final Object[] bindings) {
        // The 1 passed on is the number of observed LiveData slots, matching slot 0, which is used
        // for the title.
        super(bindingComponent, roots[0], 1, (com.github.mikephil.charting.charts.BarChart) bindings[1], (androidx.appcompat.widget.AppCompatRadioButton) bindings[3], (androidx.appcompat.widget.AppCompatRadioButton) bindings[4], (androidx.appcompat.widget.AppCompatRadioButton) bindings[5], (com.calsavan.sugarwod.ui.shared.SugarSegmentedRadioGroup) bindings[2], (android.widget.TextView) bindings[0]);
        this.barChart.setTag(null);
        this.radioGroup.setTag(null);
        this.titleTextView.setTag(null);
        setRootTag(roots);
        // listeners
        mCallback4 = new com.calsavan.sugarwod.generated.callback.OnCheckedChangeListener(this, 1);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // This assigns rather than ORs. 0x4 alone is enough because executeBindings includes
            // it in the 0x7 mask, so the title is reread as well as the listener being installed.
            mDirtyFlags = 0x4L;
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

    /**
     * Only variable id 2 is accepted. Any other id returns false, telling the caller this layout
     * has no such variable, and an object of another type under id 2 fails the cast.
     */
    public boolean setVariable(final int variableId, @Nullable final Object variable) {
        boolean variableSet = true;
        // 2 is the id of the viewModel variable
        if (2 == variableId) {
            setViewModel((com.calsavan.sugarwod.viewmodels.AthleteActivityHistoryViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(@Nullable com.calsavan.sugarwod.viewmodels.AthleteActivityHistoryViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized (this) {
            // Bit 0x2 falls inside the 0x7 mask, so the next pass rereads the title from the new
            // view model. It leaves the radio listener alone, since reinstalling it needs 0x4.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeViewModelTitle((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModelTitle(androidx.lifecycle.LiveData<java.lang.String> ViewModelTitle, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                // Only a whole-object change (BR._all) marks the title dirty; other field ids are
                // reported as not handled.
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock, so a change that arrives while views
        // are being updated sets fresh bits for a later pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        java.lang.String viewModelTitleGetValue = null;
        com.calsavan.sugarwod.viewmodels.AthleteActivityHistoryViewModel viewModel = mViewModel;
        androidx.lifecycle.LiveData<java.lang.String> viewModelTitle = null;

        if ((dirtyFlags & 0x7L) != 0) {



                if (viewModel != null) {
                    // read viewModel.title
                    viewModelTitle = viewModel.getTitle();
                }
                // This runs even when the view model or its title is null, keeping slot 0 in step
                // with the current view model. Later title values then come back through
                // onFieldChange as bit 0x1.
                updateLiveDataRegistration(0, viewModelTitle);


                if (viewModelTitle != null) {
                    // read viewModel.title.getValue()
                    viewModelTitleGetValue = viewModelTitle.getValue();
                }
        }
        if ((dirtyFlags & 0x4L) != 0) {

            androidx.databinding.adapters.RadioGroupBindingAdapter.setListeners(this.radioGroup, mCallback4, (androidx.databinding.InverseBindingListener)null);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // When no view model is set, the title text is given null.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleTextView, viewModelTitleGetValue);
        }
    }

    public final void _internalCallbackOnCheckedChanged(int sourceId , android.widget.RadioGroup callbackArg_0, int callbackArg_1) {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        com.calsavan.sugarwod.viewmodels.AthleteActivityHistoryViewModel viewModel = mViewModel;



        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {




            // Subtracting the first button's id turns the checked view id into an index, so
            // checking radio_button_0 gives 0. The other buttons give their offset from it, which
            // is 1 and 2 only if the ids are consecutive. When no view model is set, the check is
            // ignored.
            viewModel.dateRangeChanged(callbackArg_1 - R.id.radio_button_0);
        }
    }
}
