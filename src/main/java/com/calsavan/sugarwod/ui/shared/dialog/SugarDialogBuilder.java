/*
 * Builds app-styled dialogs on top of AlertDialog.Builder by inflating one layout and filling its
 * views, instead of using the platform's own title, message and button views. The constructor
 * creates the AlertDialog at once, so each setter edits views inside that existing dialog, and
 * create() just returns it. Title, message, buttons, list and custom-view setters switch their
 * view to VISIBLE. Button and flat-list clicks forward to the caller's OnClickListener with the
 * dialog and then dismiss it. Multi-section lists stay open and move a per-section checkmark,
 * drawn by the inner adapter over an array that concat flattens.
 */
package com.calsavan.sugarwod.ui.shared.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ArrayRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.ui.util.SugarColorManager;

import java.util.Arrays;

import junit.framework.Assert;

public class SugarDialogBuilder extends AlertDialog.Builder {

    /**
     * Flat lists longer than this are clipped to a fixed height in setItems; the height is 5.5
     * rows, not this constant.
     */
    private static final int DIALOG_LIST_ITEM_LIMIT = 5;
    private AppCompatImageView mDialogIcon;
    private AppCompatTextView mDialogTitle;
    private AppCompatTextView mDialogMessage;
    private AppCompatButton mPositiveButton;
    private AppCompatButton mNegativeButton;
    private AppCompatButton mNeutralButton;
    private RelativeLayout mDialogView;
    private ListView mDialogList;
    /**
     * Built in the constructor; every click handler passes this instance to listeners and
     * dismisses it.
     */
    private AlertDialog mDialog;

    public SugarDialogBuilder(Context context) {
        super(context);
        View view = View.inflate(getContext(), R.layout.dialog_sugar, null); //using dialog_sugar as root view for the dialog
        // Calls the superclass setView directly, so the override below, which nests views inside
        // mDialogView, is not applied to the root layout.
        super.setView(view);

        AppCompatImageView background = view.findViewById(R.id.dialog_icon_background);
        mDialogIcon = view.findViewById(R.id.dialog_icon);
        mDialogTitle = view.findViewById(R.id.dialog_title);
        mDialogMessage = view.findViewById(R.id.dialog_message);
        mPositiveButton = view.findViewById(R.id.dialog_button_positive);
        mNegativeButton = view.findViewById(R.id.dialog_button_negative);
        mNeutralButton = view.findViewById(R.id.dialog_button_neutral);

        //updates background of buttons
        Drawable drawable = mPositiveButton.getBackground();
        // SRC blending replaces the drawable's pixels with the primary color.
        drawable.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(SugarColorManager.getInstance().getPrimaryColor(), BlendModeCompat.SRC)); //colorizes background
        mPositiveButton.setBackground(drawable);
        // All three buttons share the one Drawable instance fetched from the positive button, so
        // any later change to it shows on every button.
        mNegativeButton.setBackground(drawable);
        mNeutralButton.setBackground(drawable);

        mDialogView = view.findViewById(R.id.dialog_view);
        mDialogList = view.findViewById(R.id.dialog_list);

        background.setColorFilter(SugarColorManager.getInstance().getPrimaryColor(), PorterDuff.Mode.SRC); //colorizes icon background
        mDialogIcon.setColorFilter(context.getResources().getColor(R.color.white)); //set icon color to white by default

        // Later setters change views in this dialog after it is built, which is why create() can
        // return it unchanged.
        mDialog = super.create(); //create() returns this prebuilt dialog
        if (mDialog.getWindow() != null) { //update the background
            mDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
        }
    }

    @Override
    public AlertDialog.Builder setIcon(@DrawableRes int iconRes) {
        mDialogIcon.setImageResource(iconRes);
        return this;
    }

    @Override
    public AlertDialog.Builder setIcon(@Nullable Drawable icon) {
        mDialogIcon.setImageDrawable(icon);
        return this;
    }

    @Override
    public AlertDialog.Builder setTitle(@StringRes int titleId) {
        setTitle(getContext().getString(titleId));
        return this;
    }

    @Override
    public AlertDialog.Builder setTitle(@Nullable CharSequence title) {
        mDialogTitle.setVisibility(View.VISIBLE);
        mDialogTitle.setText(title);
        return this;
    }

    @Override
    public AlertDialog.Builder setMessage(@StringRes int textRes) {
        setMessage(getContext().getString(textRes));
        return this;
    }

    @Override
    public AlertDialog.Builder setMessage(CharSequence message) {
        mDialogMessage.setVisibility(View.VISIBLE);
        mDialogMessage.setText(message);
        return this;
    }

    @Override
    public AlertDialog.Builder setPositiveButton(@StringRes int buttonTextRes, @Nullable final DialogInterface.OnClickListener listener) {
        return setPositiveButton(getContext().getString(buttonTextRes), listener);
    }

    /**
     * The click handler calls the listener only when it is non-null, then always dismisses, so a
     * null listener makes a plain close button; the negative and neutral versions below follow the
     * same pattern with their own BUTTON_ constants.
     */
    @Override
    public AlertDialog.Builder setPositiveButton(CharSequence buttonText, @Nullable final DialogInterface.OnClickListener listener) {
        mPositiveButton.setVisibility(View.VISIBLE);
        mPositiveButton.setText(buttonText);
        mPositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(mDialog, DialogInterface.BUTTON_POSITIVE);
                }
                mDialog.dismiss();
            }
        });
        return this;
    }

    @Override
    public AlertDialog.Builder setNegativeButton(@StringRes int buttonTextId, @Nullable final DialogInterface.OnClickListener listener) {
        return setNegativeButton(getContext().getString(buttonTextId), listener);
    }

    @Override
    public AlertDialog.Builder setNegativeButton(CharSequence buttonText, @Nullable final DialogInterface.OnClickListener listener) {
        mNegativeButton.setVisibility(View.VISIBLE);
        mNegativeButton.setText(buttonText);
        mNegativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(mDialog, DialogInterface.BUTTON_NEGATIVE);
                }
                mDialog.dismiss();
            }
        });
        return this;
    }

    @Override
    public AlertDialog.Builder setNeutralButton(@StringRes int buttonTextId, @Nullable final DialogInterface.OnClickListener listener) {
        return setNeutralButton(getContext().getString(buttonTextId), listener);
    }

    @Override
    public AlertDialog.Builder setNeutralButton(CharSequence buttonText, @Nullable final DialogInterface.OnClickListener listener) {
        mNeutralButton.setVisibility(View.VISIBLE);
        mNeutralButton.setText(buttonText);
        mNeutralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(mDialog, DialogInterface.BUTTON_NEUTRAL);
                }
                mDialog.dismiss();
            }
        });
        return this;
    }

    @Override
    public AlertDialog.Builder setItems(@ArrayRes int itemsId, @Nullable DialogInterface.OnClickListener listener) {
        return setItems(getContext().getResources().getTextArray(itemsId), listener);
    }

    /**
     * The message view is hidden so the list takes its place; the listener receives the tapped row
     * index as its which argument.
     */
    @Override
    public AlertDialog.Builder setItems(@Nullable CharSequence[] items, @Nullable final DialogInterface.OnClickListener listener) {
        mDialogMessage.setVisibility(View.GONE);
        Context context = getContext();
        DialogListAdapter adapter = new DialogListAdapter(context, items);
        mDialogList.setAdapter(adapter);
        mDialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onClick(mDialog, position);
                }
                mDialog.dismiss();
            }
        });
        mDialogList.setVisibility(View.VISIBLE);

        // Only lists with more than DIALOG_LIST_ITEM_LIMIT rows get a fixed height; shorter lists
        // keep the layout's own sizing.
        if(adapter.getCount() > DIALOG_LIST_ITEM_LIMIT){
            // The second row (index 1) is measured with unspecified specs (0,0); the count check
            // above guarantees that this index exists.
            View item = adapter.getView(1,null, mDialogList);
            item.measure(0,0);
            // With a measured row height of 48 px, the list gets 48 * 5.5 = 264 px, so half of a
            // sixth row shows and hints that the list scrolls; the new params set full width and
            // carry no constraints of their own.
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,(int)((item.getMeasuredHeight())*5.5));
            mDialogList.setLayoutParams(params);
        }

        return this;
    }

    @Override
    public AlertDialog.Builder setSingleChoiceItems(@ArrayRes int itemsId, int checkedItem, @Nullable DialogInterface.OnClickListener listener) {
        return setSingleChoiceItems(getContext().getResources().getTextArray(itemsId), checkedItem, listener);
    }

    @Override
    public AlertDialog.Builder setSingleChoiceItems(@Nullable CharSequence[] items, int checkedItem, @Nullable DialogInterface.OnClickListener listener) {
        // The checkmark is written into the passed array itself, so items must be non-null and
        // checkedItem a valid index; after that it behaves as a flat list that dismisses on tap.
        items[checkedItem] = "\u2713" + " " + items[checkedItem];
        setItems(items, listener);
        return this;
    }

    @Override
    public AlertDialog.Builder setView(int layoutResId) {
        return setView(View.inflate(getContext(), layoutResId, null));
    }

    @Override
    public AlertDialog.Builder setView(View view) {
        // Gives the caller's view full width and its own height inside the RelativeLayout
        // container; each call adds another child rather than replacing the last one.
        view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mDialogView.setVisibility(View.VISIBLE);
        mDialogView.addView(view);
        return this;
    }

    @Override
    public AlertDialog create() {
        // Returns the same dialog on every call, already holding every change made through this
        // builder.
        return mDialog;
    }

    /**
     * @param items 2D array of items sorted into sections
     * @param checkedItems list of checked positions for each section, null accepted
     * @param listener onClick listener
     */
    public AlertDialog.Builder setMultiSectionSingleChoiceItems(CharSequence[][] items, int[] checkedItems, final DialogInterface.OnClickListener listener) {
        // A zero-filled array checks the first non-header entry of each section, because checked
        // indices are counted after each section's header.
        if (checkedItems == null) {
            checkedItems = new int[items.length];
        }
        // Fails with junit's AssertionFailedError unless there is exactly one checked index per
        // section.
        Assert.assertEquals(items.length, checkedItems.length);
        mDialogMessage.setVisibility(View.GONE);
        final DialogListAdapter adapter = new DialogListAdapter(getContext(), items, checkedItems);
        mDialogList.setAdapter(adapter);
        mDialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The checkmark moves before the listener runs, and the dialog is not dismissed,
                // so the user can pick in several sections; position is the flattened index, with
                // headers counted.
                adapter.updateCheckedItem(position);
                if (listener != null) {
                    listener.onClick(mDialog, position);
                }
            }
        });
        mDialogList.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Returns every inner array back to back in one array; ar must contain at least one array.
     */
    private static <T> T[] concat(T[][] ar) {
        Assert.assertTrue(ar.length > 0);
        int size = 0;
        for(T[] a: ar) {
            size += a.length;
        }
        // copyOf is used to get an array with the first array's runtime type and the summed
        // length; the loop below then fills every slot, including the first array's slots again.
        T[] out = Arrays.copyOf(ar[0], size);

        int offset = 0;
        for(T[] a: ar)
        {
            System.arraycopy(a, 0, out, offset, a.length);
            offset += a.length;
        }
        return out;
    }

    /**
     * Serves a flat list when built from one array, or a sectioned list in which the first element
     * of each inner array is a non-clickable header.
     */
    private class DialogListAdapter extends BaseAdapter {

        private CharSequence[] mItems;
        /**
         * Per section, the checked row as an offset after that section's header; null in flat
         * mode.
         */
        private int[] mCheckedItems;
        /**
         * Flattened index of each section's header, in ascending order; null in flat mode.
         */
        private int[] mSectionPositions;
        private Context mContext;
        /**
         * Every method that touches mCheckedItems or mSectionPositions checks this flag first, so
         * flat mode never reads those null fields.
         */
        private boolean mIsMultiSection = false;

        DialogListAdapter(Context context, CharSequence[] items) {
            mContext = context;
            mItems = items;
        }

        DialogListAdapter(Context context, CharSequence[][] items, int[] checkedItems) {
            mContext = context;
            mItems = SugarDialogBuilder.concat(items);
            mCheckedItems = checkedItems;
            mSectionPositions = new int[items.length];
            mSectionPositions[0] = 0;
            for (int currentPosition = 1; currentPosition < items.length; currentPosition++) {
                // Each header sits after all rows of the earlier sections: for
                // {{"A","a1","a2"},{"B","b1"}} the flattened list is A,a1,a2,B,b1 and the header
                // positions are {0,3}.
                mSectionPositions[currentPosition] = mSectionPositions[currentPosition - 1] + items[currentPosition - 1].length;
            }
            mIsMultiSection = true;
        }

        void updateCheckedItem(final int position) {
            int section = sectionForPosition(position);
            // For the example above, tapping position 4 finds section 1 and stores 4 - 3 - 1 = 0,
            // the first row after header B.
            mCheckedItems[section] = position - mSectionPositions[section] - 1;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mItems.length;
        }

        @Override
        public Object getItem(int position) {
            return mItems[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            //must return number of type of view we provide
            //not just number of views
            return mIsMultiSection? 2:1;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 marks headers, so ListView hands back only convertViews inflated from the
            // same layout.
            return isSectionHeader(position)? 1:0;
        }

        @Override
        public boolean hasStableIds() {
            //If hasStableIds() returns true, getItemId() IDs need to be unique because they are
            //used to identify line items. In scenarios like multi section lists, there is no way to
            //guarantee this, as we cannot guarantee the headers are different. As it is currently
            //implemented, MultiSectionDialogs will never have stable IDs
            return !mIsMultiSection;
        }

        @Override
        public boolean isEnabled(int position) {
            // Disabled header rows are not treated as clickable by ListView, so the item listener
            // is not called for them.
            return !isSectionHeader(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused unchanged and only its text is reset below, so both
            // layouts must hold list_item_text for the text to show.
            if (convertView == null) {
                convertView = View.inflate(mContext,
                        isSectionHeader(position)
                                //section headers
                                ? R.layout.listitem_dialog_section_header
                                //all other list items
                                : R.layout.listitem_dialog, null);
            }
            CharSequence item = (CharSequence) getItem(position);
            if (item != null){
                TextView itemText = convertView.findViewById(R.id.list_item_text);
                if (itemText != null) {
                    //if multi section dialog, add checkmark to the checked item of each section
                    if (mIsMultiSection) {
                        int currentSection = sectionForPosition(position);
                        // Turns the stored offset back into a flattened position (0 + 3 + 1 = 4
                        // for section 1 of the example). The mark is added only to the displayed
                        // text, not to mItems, so notifyDataSetChanged after a tap redraws it on
                        // the new row.
                        int currentCheckedPos = mCheckedItems[currentSection] + mSectionPositions[currentSection] + 1;
                        if (position == currentCheckedPos) {
                            item = "\u2713 " + item;
                        }
                    }
                    itemText.setText(item);
                }
            }
            return convertView;
        }

        private boolean isSectionHeader(int position) {
            if (!mIsMultiSection) {
                return false;
            }
            for (int sectionPos : mSectionPositions) {
                if (position == sectionPos) {
                    return true;
                }
            }
            return false;
        }

        private int sectionForPosition(int position) {
            if (!mIsMultiSection) {
                return 0;
            }
            // Counts the header positions at or before position, minus one; this relies on
            // mSectionPositions being ascending, so position 2 in the example gives section 0 and
            // position 3 gives section 1.
            int i = -1;
            for (int sectionPos : mSectionPositions) {
                if (position < sectionPos) {
                    break;
                }
                i++;
            }
            return i;
        }
    }

}
