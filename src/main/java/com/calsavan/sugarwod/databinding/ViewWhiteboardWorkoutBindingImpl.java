/*
 * Binds one whiteboard workout row's views to a ScheduledWhiteboardItemViewModel and a
 * WhiteboardItemClickHandler using androidx data binding. Setting either variable, or a change in
 * one of four observed LiveData values, sets a bit in mDirtyFlags and requests a rebind.
 * executeBindings then takes and clears those bits in one step and refreshes only the views whose
 * inputs changed. Click and check listeners are built once in the constructor and attached on a
 * full rebind. They route back through numbered callbacks that read the current handler and view
 * model when the event happens, so the listeners never need re-attaching.
 */
package com.calsavan.sugarwod.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.RadioGroupBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.generated.callback.OnCheckedChangeListener;
import com.calsavan.sugarwod.generated.callback.OnCheckedChangeListener1;
import com.calsavan.sugarwod.generated.callback.OnClickListener;
import com.calsavan.sugarwod.model.ResultType;
import com.calsavan.sugarwod.ui.bindingadapters.CompoundButtonBindingAdapters;
import com.calsavan.sugarwod.ui.bindingadapters.ImageViewBindingAdapters;
import com.calsavan.sugarwod.ui.bindingadapters.JWPlayerViewBindingAdapters;
import com.calsavan.sugarwod.ui.bindingadapters.TextViewBindingAdapters;
import com.calsavan.sugarwod.ui.bindingadapters.ViewBindingAdapters;
import com.calsavan.sugarwod.ui.bindingadapters.YouTubePlayerViewBindingAdapters;
import com.calsavan.sugarwod.ui.video.SugarJWPlayerView;
import com.calsavan.sugarwod.ui.whiteboard.WhiteboardItemClickHandler;
import com.calsavan.sugarwod.viewmodels.ScheduledWhiteboardItemViewModel;
import com.mikepenz.iconics.view.IconicsImageView;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.util.List;

/**
 * Implements the three callback listener interfaces so that each numbered listener object made in
 * the constructor can pass its event and source id back to one of the _internalCallback methods
 * below.
 */
public class ViewWhiteboardWorkoutBindingImpl extends ViewWhiteboardWorkoutBinding implements OnClickListener.Listener, OnCheckedChangeListener.Listener, OnCheckedChangeListener1.Listener {

    /**
     * Both stay null, so mapBindings sees no included layouts and no extra views looked up by id;
     * only tagged views end up in the bindings array.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    /**
     * The three Space views are kept only in this class, not in the parent binding; each is shown
     * or hidden by hideIfNull according to whether the icon name with the same index exists.
     */
    @NonNull
    private final Space iconSpace1;
    @NonNull
    private final Space iconSpace2;
    @NonNull
    private final Space iconSpace3;
    /**
     * Each mCallbackN wraps this binding with source id N. Ids 1 to 11 tell
     * _internalCallbackOnClick which view was clicked, id 12 (checkbox) goes to the boolean
     * checked callback, and id 13 (radio group) goes to the radio-group callback.
     */
    @Nullable
    private final View.OnClickListener mCallback5;
    @Nullable
    private final RadioGroup.OnCheckedChangeListener mCallback13;
    @Nullable
    private final View.OnClickListener mCallback1;
    @Nullable
    private final View.OnClickListener mCallback9;
    @Nullable
    private final View.OnClickListener mCallback6;
    @Nullable
    private final View.OnClickListener mCallback2;
    @Nullable
    private final View.OnClickListener mCallback7;
    @Nullable
    private final View.OnClickListener mCallback3;
    @Nullable
    private final View.OnClickListener mCallback11;
    @Nullable
    private final View.OnClickListener mCallback10;
    @Nullable
    private final View.OnClickListener mCallback4;
    @Nullable
    private final CompoundButton.OnCheckedChangeListener mCallback12;
    @Nullable
    private final View.OnClickListener mCallback8;

    /**
     * mapBindings walks the inflated views and fills an array of 27 slots with the tagged views,
     * which the private constructor then casts into typed fields.
     */
    public ViewWhiteboardWorkoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View[] views) {
        this(bindingComponent, views, mapBindings(bindingComponent, views, 27, sIncludes, sViewsWithIds));
    }
    private ViewWhiteboardWorkoutBindingImpl(DataBindingComponent bindingComponent, View[] views, Object[] bindings) {
        // The 4 passed to the parent is the number of locally observed fields, matching LiveData
        // slots 0 to 3 registered in executeBindings. Each bindings index must match the position
        // the layout tagged that view with, or the cast fails at runtime.
        super(bindingComponent, views[0], 4
            , (TextView) bindings[8]
            , (AppCompatCheckBox) bindings[18]
            , (TextView) bindings[9]
            , (TextView) bindings[7]
            , (TextView) bindings[10]
            , (ImageView) bindings[0]
            , (SugarJWPlayerView) bindings[2]
            , (AppCompatButton) bindings[13]
            , (IconicsImageView) bindings[4]
            , (TextView) bindings[5]
            , (Group) bindings[3]
            , (TextView) bindings[11]
            , (AppCompatRadioButton) bindings[20]
            , (AppCompatRadioButton) bindings[22]
            , (AppCompatRadioButton) bindings[24]
            , (AppCompatRadioButton) bindings[26]
            , (RadioGroup) bindings[19]
            , (AppCompatImageView) bindings[15]
            , (TextView) bindings[17]
            , (TextView) bindings[16]
            , (TextView) bindings[12]
            , (TextView) bindings[6]
            , (Group) bindings[14]
            , (YouTubePlayerView) bindings[1]
            );
        // Clearing these tags removes the markers mapBindings used to find the views, once the
        // binding holds them in fields.
        this.athleteNotesButton.setTag(null);
        // The checkbox and the four radio buttons get fixed string tags instead of null: the radio
        // buttons carry "0" to "3" in order, and the checkbox carries "1".
        this.checkBox.setTag("1");
        this.coachesNotesButton.setTag(null);
        this.description.setTag(null);
        this.historicalResult.setTag(null);
        this.imageView.setTag(null);
        this.jwPlayerView.setTag(null);
        this.logYourResultButton.setTag(null);
        this.iconSpace1 = (Space) bindings[21];
        this.iconSpace1.setTag(null);
        this.iconSpace2 = (Space) bindings[23];
        this.iconSpace2.setTag(null);
        this.iconSpace3 = (Space) bindings[25];
        this.iconSpace3.setTag(null);
        this.mediaNotSupportedIcon.setTag(null);
        this.mediaNotSupportedText.setTag(null);
        this.mediaNotSupportedView.setTag(null);
        this.prepareButton.setTag(null);
        this.radioButton0.setTag("0");
        this.radioButton1.setTag("1");
        this.radioButton2.setTag("2");
        this.radioButton3.setTag("3");
        this.radioGroup.setTag(null);
        this.resultBackground.setTag(null);
        this.resultDescription.setTag(null);
        this.resultText.setTag(null);
        this.scoreboardButton.setTag(null);
        this.title.setTag(null);
        this.viewYourResultGroup.setTag(null);
        this.youtubePlayerView.setTag(null);
        // setRootTag links the root views to this binding so the binding can later be looked up
        // from them.
        setRootTag(views);
        // listeners
        mCallback5 = new OnClickListener(this, 5);
        mCallback13 = new OnCheckedChangeListener(this, 13);
        mCallback1 = new OnClickListener(this, 1);
        mCallback9 = new OnClickListener(this, 9);
        mCallback6 = new OnClickListener(this, 6);
        mCallback2 = new OnClickListener(this, 2);
        mCallback7 = new OnClickListener(this, 7);
        mCallback3 = new OnClickListener(this, 3);
        mCallback11 = new OnClickListener(this, 11);
        mCallback10 = new OnClickListener(this, 10);
        mCallback4 = new OnClickListener(this, 4);
        mCallback12 = new OnCheckedChangeListener1(this, 12);
        mCallback8 = new OnClickListener(this, 8);
        // The field starts with all bits set; invalidateAll narrows it to 0x40, which still
        // matches every mask in executeBindings, so the first pass binds every view and attaches
        // every listener.
        invalidateAll();
    }

    /**
     * Every mask tested in executeBindings includes 0x40 (for example 0x61 & 0x40 is non-zero), so
     * this one bit makes every section run. Assigning rather than OR-ing is enough because the bit
     * already covers all the others.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 64L;
        }
        requestRebind();
    }

    /**
     * Returns true while any dirty bit is set: right after construction, after a setter, or after
     * a LiveData change, until executeBindings clears them.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ids 1 and 2 route to the handler and view-model setters. Any other id returns false, telling
     * the caller this layout has no such variable. A value of the wrong type for id 1 or 2 throws
     * ClassCastException at the cast.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (1 == variableId) {
            setHandler((WhiteboardItemClickHandler) variable);
        }
        else if (2 == variableId) {
            setViewModel((ScheduledWhiteboardItemViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Sets bit 0x10, which no section of executeBindings tests, so a new handler rebinds no views.
     * The click listeners read mHandler at click time, so they still use the new handler.
     */
    @Override
    public void setHandler(@Nullable WhiteboardItemClickHandler Handler) {
        this.mHandler = Handler;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        // notifyPropertyChanged tells observers of this binding that property 1 changed, and
        // requestRebind schedules executeBindings.
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    /**
     * Bit 0x20 is in every section mask except the listener block. A new view model therefore
     * refetches every plain value and re-registers all four LiveData slots, replacing the
     * observers tied to any previous view model.
     */
    @Override
    public void setViewModel(@Nullable ScheduledWhiteboardItemViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    /**
     * localFieldId is the slot given to updateLiveDataRegistration: 0 accent color, 1 primary
     * color, 2 coaches notes shown, 3 athlete notes shown. Returning true makes the base class
     * request a rebind; an unknown slot returns false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelAccentColor((LiveData<Integer>) object, fieldId);
            case 1 :
                return onChangeViewModelPrimaryColor((LiveData<Integer>) object, fieldId);
            case 2 :
                return onChangeViewModelCoachesNotesShown((LiveData<Boolean>) object, fieldId);
            case 3 :
                return onChangeViewModelAthleteNotesShown((LiveData<Boolean>) object, fieldId);
        }
        return false;
    }
    /**
     * Only fieldId 0 sets bit 0x1 and returns true; any other id returns false and nothing is
     * rebound. The next three methods follow the same rule with bits 0x2, 0x4 and 0x8.
     */
    private boolean onChangeViewModelAccentColor(LiveData<Integer> ViewModelAccentColor, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeViewModelPrimaryColor(LiveData<Integer> ViewModelPrimaryColor, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeViewModelCoachesNotesShown(LiveData<Boolean> ViewModelCoachesNotesShown, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeViewModelAthleteNotesShown(LiveData<Boolean> ViewModelAthleteNotesShown, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Takes and clears the dirty bits, then recomputes only the inputs whose bits are set and
     * applies them. Example: if only the accent color LiveData emits, dirtyFlags is 0x1. The outer
     * 0x6f check passes and the 0x61 section refetches the color, so only the four accent-colored
     * views update. The 0x60 view-model block and the 0x40 listener block are skipped.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Clearing under the lock before binding means a change that arrives mid-pass sets fresh
        // bits and schedules another pass, instead of being wiped when this pass ends.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The view model is read once into a local, so the whole pass uses a single instance even
        // if setViewModel runs meanwhile.
        ScheduledWhiteboardItemViewModel viewModel = mViewModel;
        // These defaults are used when the view model is null: strings null, flags false, numbers
        // zero. A row with no view model is therefore bound entirely from these values.
        int viewModelImageResult = 0;
        String viewModelHistoricalString = null;
        boolean viewModelUnsupportedShown = false;
        String viewModelResultDescription = null;
        boolean viewModelLogResultShown = false;
        String viewModelResultText = null;
        int viewModelResultCount = 0;
        boolean viewModelViewResultShown = false;
        boolean viewModelHistoricalResultShown = false;
        boolean viewModelYouTubeShown = false;
        String viewModelTitle = null;
        String viewModelDescription = null;
        boolean viewModelHasDescription = false;
        boolean viewModelHasCoachesNotes = false;
        ResultType viewModelResultType = null;
        List<String> viewModelImageResultIconNames = null;
        float viewModelMediaAspectRatio = 0f;
        String viewModelMediaId = null;
        boolean viewModelScoreboardShown = false;
        boolean viewModelHasTitle = false;
        String viewModelMediaThumbnailUrl = null;
        boolean viewModelJwPlayerShown = false;
        String scoreboardButtonText = null;
        boolean viewModelIsImageSelect = false;
        boolean viewModelImageSelectBoolean = false;
        boolean viewModelNotImageSelectBoolean = false;
        String iconName0 = null;
        String iconName1 = null;
        String iconName2 = null;
        String iconName3 = null;
        LiveData<Integer> viewModelAccentColor = null;
        LiveData<Integer> viewModelPrimaryColor = null;
        LiveData<Boolean> viewModelCoachesNotesShown = null;
        LiveData<Boolean> viewModelAthleteNotesShown = null;
        Integer viewModelAccentColorGetValue = null;
        Integer viewModelPrimaryColorGetValue = null;
        Boolean viewModelCoachesNotesShownGetValue = null;
        Boolean viewModelAthleteNotesShownGetValue = null;
        int safeUnboxViewModelAccentColorGetValue = 0;
        int safeUnboxViewModelPrimaryColorGetValue = 0;
        boolean safeUnboxViewModelCoachesNotesShownGetValue = false;
        boolean safeUnboxViewModelAthleteNotesShownGetValue = false;

        // 0x6f covers the full-rebind bit, the view-model bit and the four LiveData bits. It
        // leaves out the handler bit 0x10 because no value computed below depends on the handler.
        if ((dirtyFlags & 0x6fL) != 0) {


            // Plain, non-observable getters are read only when the view model itself changes or on
            // a full rebind. Later changes to those values inside the same view model are not
            // shown until one of those happens.
            if ((dirtyFlags & 0x60L) != 0) {
                    if (viewModel != null) {
                        viewModelImageResult = viewModel.getImageResult();
                        viewModelHistoricalString = viewModel.getHistoricalString();
                        viewModelUnsupportedShown = viewModel.getUnsupportedShown();
                        viewModelResultDescription = viewModel.getResultDescription();
                        viewModelLogResultShown = viewModel.getLogResultShown();
                        viewModelResultText = viewModel.getResultText();
                        viewModelResultCount = viewModel.getResultCount();
                        viewModelViewResultShown = viewModel.getViewResultShown();
                        viewModelHistoricalResultShown = viewModel.getHistoricalResultShown();
                        viewModelYouTubeShown = viewModel.getYouTubeShown();
                        viewModelTitle = viewModel.getTitle();
                        viewModelDescription = viewModel.getDescription();
                        viewModelHasDescription = viewModel.getHasDescription();
                        viewModelHasCoachesNotes = viewModel.getHasCoachesNotes();
                        viewModelResultType = viewModel.getResultType();
                        viewModelImageResultIconNames = viewModel.getImageResultIconNames();
                        viewModelMediaAspectRatio = viewModel.getMediaAspectRatio();
                        viewModelMediaId = viewModel.getMediaId();
                        viewModelScoreboardShown = viewModel.getScoreboardShown();
                        viewModelHasTitle = viewModel.getHasTitle();
                        viewModelMediaThumbnailUrl = viewModel.getMediaThumbnailUrl();
                        viewModelJwPlayerShown = viewModel.getJwPlayerShown();
                    }


                    scoreboardButton.getResources().getQuantityString(R.plurals.whiteboard_scoreboard_button, viewModelResultCount, viewModelResultCount);
                    // getQuantityString chooses the plural form for viewModelResultCount and also
                    // passes the count as the format argument. For example, counts of 1 and 5 can
                    // select different wordings, each with its number filled in.
                    scoreboardButtonText = scoreboardButton.getResources().getQuantityString(R.plurals.whiteboard_scoreboard_button, viewModelResultCount, viewModelResultCount);
                // With a null result type both image-select flags stay false. hideIfFalse then
                // receives false for the checkbox and the radio group, and
                // viewModelNotImageSelectBoolean becomes true below.
                if(viewModelResultType != null) {
                    viewModelIsImageSelect = viewModelResultType.getIsImageSelect();
                    viewModelImageSelectBoolean = viewModelResultType.isImageSelectBoolean();
                }
                // getFromList returns null for an index past the end of the list. A list of two
                // names gives iconName2 and iconName3 as null, which later makes hideIfNull act on
                // radio buttons 2 and 3 and on spaces 2 and 3.
                if(viewModelImageResultIconNames != null) {
                    iconName2 = getFromList(viewModelImageResultIconNames, 2);
                    iconName1 = getFromList(viewModelImageResultIconNames, 1);
                    iconName0 = getFromList(viewModelImageResultIconNames, 0);
                    iconName3 = getFromList(viewModelImageResultIconNames, 3);
                }
                // This is computed even when the result type is null, so that case gives true, and
                // radioButton0 receives true for hideIfFalse.
                viewModelNotImageSelectBoolean = !viewModelImageSelectBoolean;
            }

            // Slot 0 is re-registered each time this section runs. The binding follows whichever
            // accent-color LiveData the current view model returns, and drops the observation when
            // that is null. LiveData observation through these registrations needs a lifecycle
            // owner set on the binding.
            if ((dirtyFlags & 0x61L) != 0) {
                    if (viewModel != null) {
                        viewModelAccentColor = viewModel.getAccentColor();
                    }
                    updateLiveDataRegistration(0, viewModelAccentColor);


                    if (viewModelAccentColor != null) {
                        viewModelAccentColorGetValue = viewModelAccentColor.getValue();
                    }
                    // safeUnbox turns a null value (from a null LiveData, or one that was never
                    // set) into 0, so the colors applied below become 0 instead of throwing.
                    safeUnboxViewModelAccentColorGetValue = ViewDataBinding.safeUnbox(viewModelAccentColorGetValue);
            }
            // Same pattern for slot 1, the primary color, run under bit 0x2.
            if ((dirtyFlags & 0x62L) != 0) {
                    if (viewModel != null) {
                        viewModelPrimaryColor = viewModel.getPrimaryColor();
                    }
                    updateLiveDataRegistration(1, viewModelPrimaryColor);


                    if (viewModelPrimaryColor != null) {
                        viewModelPrimaryColorGetValue = viewModelPrimaryColor.getValue();
                    }
                    safeUnboxViewModelPrimaryColorGetValue = ViewDataBinding.safeUnbox(viewModelPrimaryColorGetValue);
            }
            // Slots 2 and 3 follow the same pattern for the two notes-shown flags; a null value
            // unboxes to false.
            if ((dirtyFlags & 0x64L) != 0) {
                    if (viewModel != null) {
                        viewModelCoachesNotesShown = viewModel.getCoachesNotesShown();
                    }
                    updateLiveDataRegistration(2, viewModelCoachesNotesShown);


                    if (viewModelCoachesNotesShown != null) {
                        viewModelCoachesNotesShownGetValue = viewModelCoachesNotesShown.getValue();
                    }
                    safeUnboxViewModelCoachesNotesShownGetValue = ViewDataBinding.safeUnbox(viewModelCoachesNotesShownGetValue);
            }
            if ((dirtyFlags & 0x68L) != 0) {
                    if (viewModel != null) {
                        viewModelAthleteNotesShown = viewModel.getAthleteNotesShown();
                    }
                    updateLiveDataRegistration(3, viewModelAthleteNotesShown);


                    if (viewModelAthleteNotesShown != null) {
                        viewModelAthleteNotesShownGetValue = viewModelAthleteNotesShown.getValue();
                    }
                    safeUnboxViewModelAthleteNotesShownGetValue = ViewDataBinding.safeUnbox(viewModelAthleteNotesShownGetValue);
            }
        }
        // Listeners and fixed drawable icon names are applied only on a full rebind. Each listener
        // looks up the handler and view model when an event happens, so it never needs
        // re-attaching when those variables change.
        if ((dirtyFlags & 0x40L) != 0) {
            TextViewBindingAdapters.setDrawableStart(this.athleteNotesButton, "faw-file");
            this.athleteNotesButton.setOnClickListener(mCallback3);
            // Passing a null InverseBindingListener attaches only the checked callback, so the
            // checkbox state is not written back into any bound property. A change reaches the
            // view model only through booleanResultChanged.
            CompoundButtonBindingAdapter.setListeners(this.checkBox, mCallback12, (InverseBindingListener)null);
            TextViewBindingAdapters.setDrawableStart(this.coachesNotesButton, "faw-paperclip");
            this.coachesNotesButton.setOnClickListener(mCallback4);
            this.description.setOnClickListener(mCallback2);
            this.historicalResult.setOnClickListener(mCallback5);
            this.logYourResultButton.setOnClickListener(mCallback8);
            this.prepareButton.setOnClickListener(mCallback6);
            // Same for the radio group: a new check reaches the view model only through
            // imageResultChanged.
            RadioGroupBindingAdapter.setListeners(this.radioGroup, mCallback13, (InverseBindingListener)null);
            this.resultBackground.setOnClickListener(mCallback9);
            this.resultDescription.setOnClickListener(mCallback11);
            this.resultText.setOnClickListener(mCallback10);
            this.scoreboardButton.setOnClickListener(mCallback7);
            this.title.setOnClickListener(mCallback1);
        }
        // Runs when the athlete-notes LiveData changes, when the view model is replaced, or on a
        // full rebind.
        if ((dirtyFlags & 0x68L) != 0) {
            ViewBindingAdapters.hideIfFalse(this.athleteNotesButton, safeUnboxViewModelAthleteNotesShownGetValue);
        }
        // All plain view-model values are applied together here, so a change to any one of them
        // appears only after a new view model or a full rebind.
        if ((dirtyFlags & 0x60L) != 0) {
            // The checkbox is keyed to isImageSelectBoolean, while radioButton0 is keyed to its
            // negation. Both take iconName0 and the same image result for their checked state.
            ViewBindingAdapters.hideIfFalse(this.checkBox, viewModelImageSelectBoolean);
            CompoundButtonBindingAdapters.loadIcon(this.checkBox, iconName0);
            CompoundButtonBindingAdapters.setChecked(this.checkBox, viewModelImageResult);
            TextViewBindingAdapters.applyCoachesLabel(this.coachesNotesButton, viewModelHasCoachesNotes);
            TextViewBindingAdapter.setText(this.description, viewModelDescription);
            ViewBindingAdapters.hideIfFalse(this.description, viewModelHasDescription);
            TextViewBindingAdapter.setText(this.historicalResult, viewModelHistoricalString);
            ViewBindingAdapters.hideIfFalse(this.historicalResult, viewModelHistoricalResultShown);
            // imageView and mediaNotSupportedView share the unsupported flag. imageView,
            // jwPlayerView and youtubePlayerView all take the same aspect ratio, and a separate
            // flag decides which of them is shown.
            ViewBindingAdapters.hideIfFalse(this.imageView, viewModelUnsupportedShown);
            ImageViewBindingAdapters.loadImageFromUrl(this.imageView, viewModelMediaThumbnailUrl);
            ViewBindingAdapters.setDimensionRatio(this.imageView, viewModelMediaAspectRatio);
            ViewBindingAdapters.hideIfFalse(this.jwPlayerView, viewModelJwPlayerShown);
            ViewBindingAdapters.setDimensionRatio(this.jwPlayerView, viewModelMediaAspectRatio);
            JWPlayerViewBindingAdapters.loadMedia(this.jwPlayerView, viewModelMediaId, viewModelMediaThumbnailUrl);
            ViewBindingAdapters.hideIfFalse(this.logYourResultButton, viewModelLogResultShown);
            // Each space follows whether the icon name with the same index is present, as do radio
            // buttons 1 to 3 further down.
            ViewBindingAdapters.hideIfNull(this.iconSpace1, iconName1);
            ViewBindingAdapters.hideIfNull(this.iconSpace2, iconName2);
            ViewBindingAdapters.hideIfNull(this.iconSpace3, iconName3);
            ViewBindingAdapters.hideIfFalse(this.mediaNotSupportedView, viewModelUnsupportedShown);
            ViewBindingAdapters.hideIfFalse(this.prepareButton, viewModelScoreboardShown);
            ViewBindingAdapters.hideIfNull(this.radioButton0, iconName0);
            ViewBindingAdapters.hideIfFalse(this.radioButton0, viewModelNotImageSelectBoolean);
            CompoundButtonBindingAdapters.loadIcon(this.radioButton0, iconName0);
            CompoundButtonBindingAdapters.setChecked(this.radioButton0, viewModelImageResult);
            ViewBindingAdapters.hideIfNull(this.radioButton1, iconName1);
            CompoundButtonBindingAdapters.loadIcon(this.radioButton1, iconName1);
            CompoundButtonBindingAdapters.setChecked(this.radioButton1, viewModelImageResult);
            ViewBindingAdapters.hideIfNull(this.radioButton2, iconName2);
            CompoundButtonBindingAdapters.loadIcon(this.radioButton2, iconName2);
            CompoundButtonBindingAdapters.setChecked(this.radioButton2, viewModelImageResult);
            ViewBindingAdapters.hideIfNull(this.radioButton3, iconName3);
            CompoundButtonBindingAdapters.loadIcon(this.radioButton3, iconName3);
            CompoundButtonBindingAdapters.setChecked(this.radioButton3, viewModelImageResult);
            // The radio group as a whole is keyed to getIsImageSelect, while its first button is
            // also keyed to isImageSelectBoolean.
            ViewBindingAdapters.hideIfFalse(this.radioGroup, viewModelIsImageSelect);
            TextViewBindingAdapter.setText(this.resultDescription, viewModelResultDescription);
            TextViewBindingAdapter.setText(this.resultText, viewModelResultText);
            TextViewBindingAdapter.setText(this.scoreboardButton, scoreboardButtonText);
            ViewBindingAdapters.hideIfFalse(this.scoreboardButton, viewModelScoreboardShown);
            TextViewBindingAdapter.setText(this.title, viewModelTitle);
            ViewBindingAdapters.hideIfFalse(this.title, viewModelHasTitle);
            ViewBindingAdapters.hideIfFalse(this.viewYourResultGroup, viewModelViewResultShown);
            ViewBindingAdapters.hideIfFalse(this.youtubePlayerView, viewModelYouTubeShown);
            YouTubePlayerViewBindingAdapters.loadMedia(this.youtubePlayerView, viewModelMediaId);
            ViewBindingAdapters.setDimensionRatio(this.youtubePlayerView, viewModelMediaAspectRatio);
        }
        // Only the coaches-notes button's visibility reacts to bit 0x4; its label comes from the
        // view-model block above.
        if ((dirtyFlags & 0x64L) != 0) {
            ViewBindingAdapters.hideIfFalse(this.coachesNotesButton, safeUnboxViewModelCoachesNotesShownGetValue);
        }
        // The primary color is set as plain text color on three views; an unset value unboxes to
        // 0.
        if ((dirtyFlags & 0x62L) != 0) {
            this.historicalResult.setTextColor(safeUnboxViewModelPrimaryColorGetValue);
            this.prepareButton.setTextColor(safeUnboxViewModelPrimaryColorGetValue);
            this.scoreboardButton.setTextColor(safeUnboxViewModelPrimaryColorGetValue);
        }
        // The accent color tints two backgrounds and colors the two result texts.
        if ((dirtyFlags & 0x61L) != 0) {
            ViewBindingAdapters.setBackgroundTint(this.logYourResultButton, safeUnboxViewModelAccentColorGetValue);
            ViewBindingAdapters.setBackgroundTint(this.resultBackground, safeUnboxViewModelAccentColorGetValue);
            this.resultDescription.setTextColor(safeUnboxViewModelAccentColorGetValue);
            this.resultText.setTextColor(safeUnboxViewModelAccentColorGetValue);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // Dispatches by the source id given in the constructor. Ids 1 (title) and 2 (description)
        // open the workout, 3 is athlete notes, 4 is coaches notes, 5 is the historical result, 6
        // is prepare, 7 is scoreboard and 8 is log result. Ids 9 to 11 (result background, text
        // and description) show the athlete's own result. Any other id does nothing.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                ScheduledWhiteboardItemViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // handler != null
                boolean handlerJavaLangObjectNull = false;
                // The click is dropped silently unless both a handler and a view model are set at
                // that moment. The handler receives what the view model returns at click time, not
                // a value captured at bind time.
                WhiteboardItemClickHandler handler = mHandler;



                handlerJavaLangObjectNull = (handler) != (null);
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (handlerJavaLangObjectNull) {
                    if (viewModelJavaLangObjectNull) {
                        handler.workoutClicked(viewModel.getTheSW());
                    }
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                ScheduledWhiteboardItemViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // handler != null
                boolean handlerJavaLangObjectNull = false;
                WhiteboardItemClickHandler handler = mHandler;



                handlerJavaLangObjectNull = (handler) != (null);
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (handlerJavaLangObjectNull) {
                    if (viewModelJavaLangObjectNull) {
                        handler.workoutClicked(viewModel.getTheSW());
                    }
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                ScheduledWhiteboardItemViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // handler != null
                boolean handlerJavaLangObjectNull = false;
                WhiteboardItemClickHandler handler = mHandler;



                handlerJavaLangObjectNull = (handler) != (null);
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (handlerJavaLangObjectNull) {
                    if (viewModelJavaLangObjectNull) {
                        handler.athleteNotesClicked(viewModel.getTheSW());
                    }
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                ScheduledWhiteboardItemViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // handler != null
                boolean handlerJavaLangObjectNull = false;
                WhiteboardItemClickHandler handler = mHandler;



                handlerJavaLangObjectNull = (handler) != (null);
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (handlerJavaLangObjectNull) {
                    if (viewModelJavaLangObjectNull) {
                        handler.coachesPreparationClicked(viewModel.getTheSW());
                    }
                }
                break;
            }
            case 5: {
                // localize variables for thread safety
                ScheduledWhiteboardItemViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // handler != null
                boolean handlerJavaLangObjectNull = false;
                WhiteboardItemClickHandler handler = mHandler;



                handlerJavaLangObjectNull = (handler) != (null);
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (handlerJavaLangObjectNull) {
                    if (viewModelJavaLangObjectNull) {
                        // Unlike the other cases, this passes getHistoricalId rather than
                        // getTheSW.
                        handler.showWorkoutResultIdClicked(viewModel.getHistoricalId());
                    }
                }
                break;
            }
            case 6: {
                // localize variables for thread safety
                ScheduledWhiteboardItemViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // handler != null
                boolean handlerJavaLangObjectNull = false;
                WhiteboardItemClickHandler handler = mHandler;



                handlerJavaLangObjectNull = (handler) != (null);
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (handlerJavaLangObjectNull) {
                    if (viewModelJavaLangObjectNull) {
                        handler.workoutPreparationClicked(viewModel.getTheSW());
                    }
                }
                break;
            }
            case 7: {
                // localize variables for thread safety
                ScheduledWhiteboardItemViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // handler != null
                boolean handlerJavaLangObjectNull = false;
                WhiteboardItemClickHandler handler = mHandler;



                handlerJavaLangObjectNull = (handler) != (null);
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (handlerJavaLangObjectNull) {
                    if (viewModelJavaLangObjectNull) {
                        handler.workoutResultsClicked(viewModel.getTheSW());
                    }
                }
                break;
            }
            case 8: {
                // localize variables for thread safety
                ScheduledWhiteboardItemViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // handler != null
                boolean handlerJavaLangObjectNull = false;
                WhiteboardItemClickHandler handler = mHandler;



                handlerJavaLangObjectNull = (handler) != (null);
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (handlerJavaLangObjectNull) {
                    if (viewModelJavaLangObjectNull) {
                        handler.logYourResultClicked(viewModel.getTheSW());
                    }
                }
                break;
            }
            case 9: {
                // localize variables for thread safety
                ScheduledWhiteboardItemViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // handler != null
                boolean handlerJavaLangObjectNull = false;
                WhiteboardItemClickHandler handler = mHandler;



                handlerJavaLangObjectNull = (handler) != (null);
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (handlerJavaLangObjectNull) {
                    if (viewModelJavaLangObjectNull) {
                        // Cases 9, 10 and 11 make this same call, so the three result views behave
                        // as one tap target.
                        handler.showYourResultClicked(viewModel.getTheWR());
                    }
                }
                break;
            }
            case 10: {
                // localize variables for thread safety
                ScheduledWhiteboardItemViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // handler != null
                boolean handlerJavaLangObjectNull = false;
                WhiteboardItemClickHandler handler = mHandler;



                handlerJavaLangObjectNull = (handler) != (null);
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (handlerJavaLangObjectNull) {
                    if (viewModelJavaLangObjectNull) {
                        handler.showYourResultClicked(viewModel.getTheWR());
                    }
                }
                break;
            }
            case 11: {
                // localize variables for thread safety
                ScheduledWhiteboardItemViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // handler != null
                boolean handlerJavaLangObjectNull = false;
                WhiteboardItemClickHandler handler = mHandler;



                handlerJavaLangObjectNull = (handler) != (null);
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (handlerJavaLangObjectNull) {
                    if (viewModelJavaLangObjectNull) {
                        handler.showYourResultClicked(viewModel.getTheWR());
                    }
                }
                break;
            }
        }
    }
    /**
     * Handles the radio group (source id 13, which is not checked here) and does nothing when no
     * view model is set. The checked button's view id is reduced by a fixed constant before
     * reaching imageResultChanged, so the value depends on the ids the layout gives the buttons.
     * When the group is cleared, Android reports -1, which goes through the same subtraction.
     */
    @Override
    public final void _internalCallbackOnCheckedChanged(int sourceId , RadioGroup callbackArg_0, int callbackArg_1) {
        // ViewModel != null
        boolean viewModelJavaLangObjectNull = false;
        ScheduledWhiteboardItemViewModel viewModel = mViewModel;


        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


            // turns the checked view id into a result index
            viewModel.imageResultChanged(((callbackArg_1) - 2131362354));
        }
    }
    /**
     * Handles the checkbox (source id 12). It passes the new checked state straight to
     * booleanResultChanged, again only when a view model is set.
     */
    @Override
    public final void _internalCallbackOnCheckedChanged1(int sourceId , CompoundButton callbackArg_0, boolean callbackArg_1) {
        // ViewModel != null
        boolean viewModelJavaLangObjectNull = false;
        ScheduledWhiteboardItemViewModel viewModel = mViewModel;


        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {



            viewModel.booleanResultChanged(callbackArg_1);
        }
    }
    /**
     * Bit layout: 0x1 accent color, 0x2 primary color, 0x4 coaches notes, 0x8 athlete notes, 0x10
     * handler, 0x20 view model, 0x40 full rebind. Every method here reads or writes it inside
     * synchronized(this). It starts with all bits set until the constructor's invalidateAll
     * replaces it with 0x40.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
