/*
 * Binds an athlete's feed header layout to an AthleteFeedHeaderViewModel and a
 * ProfileActionsClickHandler, turning nine LiveData values into button icons, labels, visibility
 * and the header and history views. Each setter and each LiveData change sets a bit in mDirtyFlags
 * and requests a rebind, and executeBindings later takes and clears those bits, refreshing only
 * the views whose masks match. Replacing the view model, or calling invalidateAll, matches every
 * mask, so all values are read again and the LiveData observers are moved to the new instances.
 * Clicks on the five buttons go through numbered callbacks into _internalCallbackOnClick, which
 * reads the handler and view model at click time.
 */
package com.calsavan.sugarwod.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.calsavan.sugarwod.R;

public class FragmentFeedAthleteHeaderBindingImpl extends FragmentFeedAthleteHeaderBinding implements com.calsavan.sugarwod.generated.callback.OnClickListener.Listener {

    /**
     * No layouts are included, so sIncludes is null; sViewsWithIds maps the one view that has an
     * id but no binding expressions to its slot in the bindings array.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slot 10 is the anchor view passed first to the superclass, outside the slots 0 to 9 that
        // hold the root and the bound views.
        sViewsWithIds.put(R.id.anchor, 10);
    }
    // views
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // listeners
    private final android.view.View.OnClickListener mCallback6;
    /**
     * Each callback carries a source id from 1 to 5, and _internalCallbackOnClick switches on that
     * id to pick the handler method.
     */
    private final android.view.View.OnClickListener mCallback9;
    private final android.view.View.OnClickListener mCallback5;
    private final android.view.View.OnClickListener mCallback8;
    private final android.view.View.OnClickListener mCallback7;

    public FragmentFeedAthleteHeaderBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills an 11-slot array, one slot for each view the constructor casts: slot 0
        // is the root ConstraintLayout and slots 1 to 10 are the views handed to the superclass.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private FragmentFeedAthleteHeaderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 9 is the number of local observable fields, matching LiveData ids 0 to 8 used by
        // updateLiveDataRegistration and onFieldChange.
        super(bindingComponent, root, 9
            , (android.view.View) bindings[10]
            , (com.calsavan.sugarwod.ui.shared.profileheader.AthleteActivityHistoryView) bindings[8]
            , (com.calsavan.sugarwod.ui.shared.profileheader.AthleteParticipationStatsView) bindings[9]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[2]
            , (com.calsavan.sugarwod.ui.shared.profileheader.ProfileHeaderView) bindings[1]
            );
        // Clears the tags that mapBindings used to locate these views, so the views carry no
        // binding tags afterwards.
        this.athleteActivityHistoryView.setTag(null);
        this.athleteParticipationStatsView.setTag(null);
        this.button0.setTag(null);
        this.button1.setTag(null);
        this.button2.setTag(null);
        this.button3.setTag(null);
        this.button4.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.privateNoticeView.setTag(null);
        this.profileHeaderView.setTag(null);
        // Stores this binding on the root view, so it can be looked up again from that view.
        setRootTag(root);
        // listeners
        mCallback6 = new com.calsavan.sugarwod.generated.callback.OnClickListener(this, 2);
        mCallback9 = new com.calsavan.sugarwod.generated.callback.OnClickListener(this, 5);
        mCallback5 = new com.calsavan.sugarwod.generated.callback.OnClickListener(this, 1);
        mCallback8 = new com.calsavan.sugarwod.generated.callback.OnClickListener(this, 4);
        mCallback7 = new com.calsavan.sugarwod.generated.callback.OnClickListener(this, 3);
        // The field initializer sets every bit, but this call replaces them with the single
        // full-refresh bit 0x800, so the first pass sets all constant attributes and click
        // listeners and reads every value.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning rather than OR-ing drops any finer bits, since 0x800 matches every
                // mask tested in executeBindings.
                mDirtyFlags = 0x800L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including a handler-only change at 0x200, counts as pending even though
            // no view depends on that bit.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 1 is the handler and id 2 the view model; any other id returns false to tell
        // the caller this binding has no such variable.
        if (1 == variableId) {
            setHandler((com.calsavan.sugarwod.ui.shared.profileheader.ProfileActionsClickHandler) variable);
        }
        else if (2 == variableId) {
            setViewModel((com.calsavan.sugarwod.viewmodels.AthleteFeedHeaderViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setHandler(@Nullable com.calsavan.sugarwod.ui.shared.profileheader.ProfileActionsClickHandler Handler) {
        this.mHandler = Handler;
        synchronized(this) {
            // Bit 0x200 is tested by no mask in executeBindings, because the handler is read only
            // when a button is clicked, so changing it updates no views.
            mDirtyFlags |= 0x200L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable com.calsavan.sugarwod.viewmodels.AthleteFeedHeaderViewModel ViewModel) {
        // Setting 0x400 makes every mask in executeBindings match, so the next pass reads each
        // value from the new view model and moves each LiveData observer onto it.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x400L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the id given to updateLiveDataRegistration for that LiveData, so cases 0
        // to 8 map one to one onto the dirty bits 0x1 to 0x100.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelBenchmarksShown((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeViewModelFriendRequestIconName((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModelFriendRequestShown((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 3 :
                return onChangeViewModelAthleteHistoryShown((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 4 :
                return onChangeViewModelPrivateNoticeShown((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 5 :
                return onChangeViewModelFriendsListShown((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 6 :
                return onChangeViewModelFriendRequestLabel((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 7 :
                return onChangeViewModelBarbellsShown((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 8 :
                return onChangeViewModelTheAthlete((androidx.lifecycle.LiveData<com.calsavan.sugarwod.model.Athlete>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelBenchmarksShown(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelBenchmarksShown, int fieldId) {
        // Only a change to the LiveData value itself (fieldId 0) marks the field dirty; returning
        // true tells the caller to schedule a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    // Bit 0x1 drives only the benchmarks button (button3) visibility through mask
                    // 0xc01.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelFriendRequestIconName(androidx.lifecycle.LiveData<java.lang.String> ViewModelFriendRequestIconName, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Bit 0x2 makes the next pass recompute the icon name and reapply it to
                    // button0.
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelFriendRequestShown(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelFriendRequestShown, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Bit 0x4 makes the next pass refresh only button0 visibility.
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelAthleteHistoryShown(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelAthleteHistoryShown, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Bit 0x8 controls the visibility of both the activity history view and the
                    // participation stats view together.
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPrivateNoticeShown(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelPrivateNoticeShown, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Bit 0x10 makes the next pass refresh only the private notice visibility.
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelFriendsListShown(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelFriendsListShown, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Bit 0x20 makes the next pass refresh only the friends list button (button1)
                    // visibility.
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelFriendRequestLabel(androidx.lifecycle.LiveData<java.lang.String> ViewModelFriendRequestLabel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Bit 0x40 makes the next pass reset only the button0 text.
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelBarbellsShown(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelBarbellsShown, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Bit 0x80 makes the next pass refresh only the barbell button (button2)
                    // visibility.
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelTheAthlete(androidx.lifecycle.LiveData<com.calsavan.sugarwod.model.Athlete> ViewModelTheAthlete, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Bit 0x100 makes the next pass rerun setupWithAthlete on the profile header.
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the flags under the lock means a change that arrives during this
        // pass sets fresh bits and is handled by a later pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.calsavan.sugarwod.ui.shared.profileheader.ProfileActionsClickHandler handler = mHandler;
        com.calsavan.sugarwod.viewmodels.AthleteFeedHeaderViewModel viewModel = mViewModel;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelBenchmarksShown = null;
        boolean viewModelBenchmarksShownGetValue = false;
        java.lang.String viewModelAthleteId = null;
        boolean viewModelLogbookShown = false;
        androidx.lifecycle.LiveData<java.lang.String> viewModelFriendRequestIconName = null;
        java.lang.String viewModelFriendRequestIconNameGetValue = null;
        boolean viewModelFriendRequestIconNameIsNull = false;
        java.lang.String friendRequestIconNameOrDefault = null;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelFriendRequestShown = null;
        boolean viewModelFriendRequestShownGetValue = false;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelAthleteHistoryShown = null;
        boolean viewModelAthleteHistoryShownGetValue = false;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelPrivateNoticeShown = null;
        boolean viewModelPrivateNoticeShownGetValue = false;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelFriendsListShown = null;
        boolean viewModelFriendsListShownGetValue = false;
        androidx.lifecycle.LiveData<java.lang.String> viewModelFriendRequestLabel = null;
        java.lang.String viewModelFriendRequestLabelGetValue = null;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelBarbellsShown = null;
        boolean viewModelBarbellsShownGetValue = false;
        androidx.lifecycle.LiveData<com.calsavan.sugarwod.model.Athlete> viewModelTheAthlete = null;
        com.calsavan.sugarwod.model.Athlete viewModelTheAthleteGetValue = null;

        // 0xdff covers every bit except the handler bit 0x200, so a pass caused only by setHandler
        // reads nothing and refreshes no views.
        if ((dirtyFlags & 0xdffL) != 0) {

                // Each mask is the field's own bit plus 0x400 (view model replaced) and 0x800
                // (full refresh). For example, if only friendRequestLabel emits, the flags are
                // 0x40, so only the 0xc40 block below runs and only button0 text is reset.
                if ((dirtyFlags & 0xc01L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.benchmarksShown
                            viewModelBenchmarksShown = viewModel.getBenchmarksShown();
                        }
                        // Registration runs even when the view model is null, so passing null
                        // stops observing the LiveData of a view model that was removed.
                        updateLiveDataRegistration(0, viewModelBenchmarksShown);

                        // safeUnbox turns a missing LiveData or a null value into false, so
                        // hideIfFalse receives false in both cases.
                        viewModelBenchmarksShownGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelBenchmarksShown != null ? viewModelBenchmarksShown.getValue() : null);
                }
                // athleteId and logbookShown are plain getters, not LiveData, so they are read
                // again only when the view model is replaced or on a full refresh; a change to
                // them alone does not update the views.
                if ((dirtyFlags & 0xc00L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.athleteId
                            viewModelAthleteId = viewModel.getAthleteId();
                            // read viewModel.logbookShown
                            viewModelLogbookShown = viewModel.getLogbookShown();
                        }
                }
                if ((dirtyFlags & 0xc02L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.friendRequestIconName
                            viewModelFriendRequestIconName = viewModel.getFriendRequestIconName();
                        }
                        updateLiveDataRegistration(1, viewModelFriendRequestIconName);

                        if (viewModelFriendRequestIconName != null) {
                            viewModelFriendRequestIconNameGetValue = viewModelFriendRequestIconName.getValue();
                        }

                        // A missing LiveData and a null value both count as null here, so either
                        // case falls back to the literal icon name below.
                        viewModelFriendRequestIconNameIsNull = viewModelFriendRequestIconNameGetValue == null;
                    if((dirtyFlags & 0xc02L) != 0) {
                        if(viewModelFriendRequestIconNameIsNull) {
                                // These bits record only in the local copy of the flags which
                                // branch of the icon fallback applies.
                                dirtyFlags |= 0x2000L;
                        }
                        else {
                                dirtyFlags |= 0x1000L;
                        }
                    }

                        // fall back to the default icon when no icon name is set
                        friendRequestIconNameOrDefault = ((viewModelFriendRequestIconNameIsNull) ? ("faw-user-plus") : (viewModelFriendRequestIconNameGetValue));
                }
                if ((dirtyFlags & 0xc04L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.friendRequestShown
                            viewModelFriendRequestShown = viewModel.getFriendRequestShown();
                        }
                        updateLiveDataRegistration(2, viewModelFriendRequestShown);

                        viewModelFriendRequestShownGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelFriendRequestShown != null ? viewModelFriendRequestShown.getValue() : null);
                }
                if ((dirtyFlags & 0xc08L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.athleteHistoryShown
                            viewModelAthleteHistoryShown = viewModel.getAthleteHistoryShown();
                        }
                        updateLiveDataRegistration(3, viewModelAthleteHistoryShown);

                        viewModelAthleteHistoryShownGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelAthleteHistoryShown != null ? viewModelAthleteHistoryShown.getValue() : null);
                }
                if ((dirtyFlags & 0xc10L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.privateNoticeShown
                            viewModelPrivateNoticeShown = viewModel.getPrivateNoticeShown();
                        }
                        updateLiveDataRegistration(4, viewModelPrivateNoticeShown);

                        viewModelPrivateNoticeShownGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelPrivateNoticeShown != null ? viewModelPrivateNoticeShown.getValue() : null);
                }
                if ((dirtyFlags & 0xc20L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.friendsListShown
                            viewModelFriendsListShown = viewModel.getFriendsListShown();
                        }
                        updateLiveDataRegistration(5, viewModelFriendsListShown);

                        viewModelFriendsListShownGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelFriendsListShown != null ? viewModelFriendsListShown.getValue() : null);
                }
                if ((dirtyFlags & 0xc40L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.friendRequestLabel
                            viewModelFriendRequestLabel = viewModel.getFriendRequestLabel();
                        }
                        updateLiveDataRegistration(6, viewModelFriendRequestLabel);

                        if (viewModelFriendRequestLabel != null) {
                            viewModelFriendRequestLabelGetValue = viewModelFriendRequestLabel.getValue();
                        }
                }
                if ((dirtyFlags & 0xc80L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.barbellsShown
                            viewModelBarbellsShown = viewModel.getBarbellsShown();
                        }
                        updateLiveDataRegistration(7, viewModelBarbellsShown);

                        viewModelBarbellsShownGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelBarbellsShown != null ? viewModelBarbellsShown.getValue() : null);
                }
                if ((dirtyFlags & 0xd00L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.theAthlete
                            viewModelTheAthlete = viewModel.getTheAthlete();
                        }
                        updateLiveDataRegistration(8, viewModelTheAthlete);

                        if (viewModelTheAthlete != null) {
                            viewModelTheAthleteGetValue = viewModelTheAthlete.getValue();
                        }
                }
        }
        // The view updates below reuse the same masks as the reads above, so a value is applied
        // only in a pass where it was read; otherwise its local would still hold its default.
        if ((dirtyFlags & 0xc02L) != 0) {

            com.calsavan.sugarwod.ui.bindingadapters.TextViewBindingAdapters.setDrawableTop(this.button0, friendRequestIconNameOrDefault);
        }
        if ((dirtyFlags & 0xc40L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.button0, viewModelFriendRequestLabelGetValue);
        }
        if ((dirtyFlags & 0xc04L) != 0) {

            com.calsavan.sugarwod.ui.bindingadapters.ViewBindingAdapters.hideIfFalse(this.button0, viewModelFriendRequestShownGetValue);
        }
        if ((dirtyFlags & 0xc20L) != 0) {

            com.calsavan.sugarwod.ui.bindingadapters.ViewBindingAdapters.hideIfFalse(this.button1, viewModelFriendsListShownGetValue);
        }
        if ((dirtyFlags & 0xc80L) != 0) {

            com.calsavan.sugarwod.ui.bindingadapters.ViewBindingAdapters.hideIfFalse(this.button2, viewModelBarbellsShownGetValue);
        }
        if ((dirtyFlags & 0xc01L) != 0) {

            com.calsavan.sugarwod.ui.bindingadapters.ViewBindingAdapters.hideIfFalse(this.button3, viewModelBenchmarksShownGetValue);
        }
        if ((dirtyFlags & 0xc00L) != 0) {

            // logbookShown is a plain boolean from the view model; with a null view model it stays
            // false and button4 gets false.
            com.calsavan.sugarwod.ui.bindingadapters.ViewBindingAdapters.hideIfFalse(this.button4, viewModelLogbookShown);
        }
        // Constant colors, icons and click listeners are applied only on a full refresh, which the
        // constructor triggers once; setting a new handler needs no rebind because the callbacks
        // read mHandler at click time.
        if ((dirtyFlags & 0x800L) != 0) {

            com.calsavan.sugarwod.ui.bindingadapters.TextViewBindingAdapters.setTextColor(this.button0, "primary");
            this.button0.setOnClickListener(mCallback5);
            com.calsavan.sugarwod.ui.bindingadapters.TextViewBindingAdapters.setTextColor(this.button1, "primary");
            com.calsavan.sugarwod.ui.bindingadapters.TextViewBindingAdapters.setDrawableTop(this.button1, "faw-users");
            this.button1.setOnClickListener(mCallback6);
            com.calsavan.sugarwod.ui.bindingadapters.TextViewBindingAdapters.setTextColor(this.button2, "primary");
            com.calsavan.sugarwod.ui.bindingadapters.TextViewBindingAdapters.setDrawableTop(this.button2, "faw-calculator");
            this.button2.setOnClickListener(mCallback7);
            com.calsavan.sugarwod.ui.bindingadapters.TextViewBindingAdapters.setTextColor(this.button3, "primary");
            com.calsavan.sugarwod.ui.bindingadapters.TextViewBindingAdapters.setDrawableTop(this.button3, "faw-trophy");
            this.button3.setOnClickListener(mCallback8);
            com.calsavan.sugarwod.ui.bindingadapters.TextViewBindingAdapters.setTextColor(this.button4, "primary");
            com.calsavan.sugarwod.ui.bindingadapters.TextViewBindingAdapters.setDrawableTop(this.button4, "faw-book");
            this.button4.setOnClickListener(mCallback9);
        }
        if ((dirtyFlags & 0xc08L) != 0) {

            com.calsavan.sugarwod.ui.bindingadapters.ViewBindingAdapters.hideIfFalse(this.athleteActivityHistoryView, viewModelAthleteHistoryShownGetValue);
            // Both history views follow the one athleteHistoryShown value, so they are shown or
            // hidden together.
            com.calsavan.sugarwod.ui.bindingadapters.ViewBindingAdapters.hideIfFalse(this.athleteParticipationStatsView, viewModelAthleteHistoryShownGetValue);
        }
        if ((dirtyFlags & 0xc00L) != 0) {

            // With a null view model both views get a null athlete id.
            com.calsavan.sugarwod.ui.shared.profileheader.AthleteActivityHistoryView.setupWithAthleteId(this.athleteActivityHistoryView, viewModelAthleteId);
            com.calsavan.sugarwod.ui.shared.profileheader.AthleteParticipationStatsView.setupWithAthleteId(this.athleteParticipationStatsView, viewModelAthleteId);
        }
        if ((dirtyFlags & 0xc10L) != 0) {

            com.calsavan.sugarwod.ui.bindingadapters.ViewBindingAdapters.hideIfFalse(this.privateNoticeView, viewModelPrivateNoticeShownGetValue);
        }
        if ((dirtyFlags & 0xd00L) != 0) {

            // A null LiveData, null value or null view model passes a null athlete to
            // setupWithAthlete.
            com.calsavan.sugarwod.ui.shared.profileheader.ProfileHeaderView.setupWithAthlete(this.profileHeaderView, viewModelTheAthleteGetValue);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // handler != null
        boolean handlerJavaLangObjectNull = false;
        // handler
        com.calsavan.sugarwod.ui.shared.profileheader.ProfileActionsClickHandler handler = mHandler;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        com.calsavan.sugarwod.viewmodels.AthleteFeedHeaderViewModel viewModel = mViewModel;



        // Source ids match the callbacks: 1 is button0, 2 button1, 3 button2, 4 button3 and 5
        // button4. A null handler makes every click do nothing.
        switch(sourceId) {
            case 1: {
                // handler != null
                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {


                    viewModelJavaLangObjectNull = (viewModel) != (null);
                    // Only the friend request click also needs the view model, for the name and
                    // confirmation title id; with a null view model that click is dropped even
                    // when a handler is set.
                    if (viewModelJavaLangObjectNull) {

                        // handler.friendRequestClicked(viewModel.getFullName(), viewModel.getFriendRequestConfirmationTitleId())

                        // read viewModel.fullName
                        java.lang.String viewModelFullName = viewModel.getFullName();
                        // read viewModel.friendRequestConfirmationTitleId
                        int viewModelFriendRequestConfirmationTitleId = viewModel.getFriendRequestConfirmationTitleId();


                        handler.friendRequestClicked(viewModelFullName, viewModelFriendRequestConfirmationTitleId);
                    }
                }
                break;
            }
            case 2: {
                // handler != null
                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {


                    // handler.friendsListButtonClicked()

                    handler.friendsListButtonClicked();
                }
                break;
            }
            case 5: {
                // handler != null
                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {


                    // handler.logbookButtonClicked()

                    handler.logbookButtonClicked();
                }
                break;
            }
            case 4: {
                // handler != null
                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {


                    // handler.benchmarksButtonClicked()

                    handler.benchmarksButtonClicked();
                }
                break;
            }
            case 3: {
                // handler != null
                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {


                    // handler.barbellButtonClicked()

                    handler.barbellButtonClicked();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
