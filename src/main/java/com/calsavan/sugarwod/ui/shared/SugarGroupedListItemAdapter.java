/*
 * Shows SugarListItemInterface objects in titled groups as one flat list, with a header row before
 * each group. setSectionTitlesAndItems replaces the data, counts the items, rebuilds the
 * header-position map and notifies the list; later calls map a flat position back to a group and
 * row through that map. getView picks a header view or a SugarDefaultListItem, reusing a recycled
 * view only when its class matches exactly. Headers report as disabled, so they do not respond to
 * taps.
 */
package com.calsavan.sugarwod.ui.shared;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calsavan.sugarwod.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import junit.framework.Assert;

/**
 *
    This is a BaseAdapter that handles grouped SugarListItemInterface objects.  This
    is useful in many places where we need to present a list of SugarListItemInterface
    objects in categories.

 */


public class SugarGroupedListItemAdapter extends BaseAdapter {

    public static final String TAG = "SugarGroupedListItemAdapter";

    private static final int ROWTYPE_ITEM = 0;
    private static final int ROWTYPE_SECTIONHEADER = 1;

    private Context mContext;
    private LayoutInflater mInflater;
    private int mItemCount;
    private int mSectionsCount;
    /**
     * Maps group index to the flat position of its header. It is rebuilt on each
     * setSectionTitlesAndItems call and is empty until the first one.
     */
    private HashMap<Integer, Integer> mSectionHeaderPositions;
    private List<List<SugarListItemInterface>> mItemsGrouped;
    private HashMap<Integer, String>mSectionTitles;


    /**
     * Default Constructor
     */
    public SugarGroupedListItemAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mItemCount = 0;
        mSectionsCount = 0;
        mSectionTitles = new HashMap<Integer, String>();
        mSectionHeaderPositions = new HashMap<Integer, Integer>();
        mItemsGrouped = new ArrayList<List<SugarListItemInterface>>();
    }

    /**
     * Sets the section titles and items
     *
     * @param sectionTitles a list of string to be used for section titles
     * @param itemsGrouped  grouped items as a list of list of SugarListItemInterface
     */
    public void setSectionTitlesAndItems(List<String> sectionTitles, List<List<SugarListItemInterface>> itemsGrouped) {
        // Titles and groups are paired by index, so a size mismatch fails the junit assertion
        // before any state changes.
        Assert.assertTrue("Section titles count must match items grouped count.", sectionTitles.size() == itemsGrouped.size());

        // The given list is stored as is. Later changes to it are not seen by the counts or the
        // header map until this method is called again.
        mItemsGrouped = itemsGrouped;

        // The map is cleared first so a shorter list leaves no earlier titles at higher indexes.
        mSectionTitles.clear();
        for (int i = 0; i < sectionTitles.size(); i++) {
            // Create hashmap where index matches grouped list index.
            mSectionTitles.put(i, sectionTitles.get(i));
        }

        mSectionsCount = sectionTitles.size();

        mItemCount = 0;

        for (List<SugarListItemInterface> items : mItemsGrouped) {
            mItemCount = mItemCount + items.size();
        }

        updateSectionHeaderPositions();

        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Items plus one header per group, so groups of 2 and 3 items give 7 positions.
        return mItemCount + mSectionsCount;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Uses the flat position as the id, so ids are not tied to items across data changes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? ROWTYPE_SECTIONHEADER : ROWTYPE_ITEM;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows report as disabled, so the list treats them as not selectable or clickable.
        return !isSectionHeader(position);
    }

    private void updateSectionHeaderPositions() {
        mSectionHeaderPositions.clear();
        int intHeaderPosition = 0;
        for (int intSection = 0; intSection < mItemsGrouped.size(); intSection++) {
            mSectionHeaderPositions.put(intSection, intHeaderPosition);
            // Each header follows the previous group's items plus that group's own header: group
            // sizes 2 and 3 put the headers at 0 and 3.
            intHeaderPosition = intHeaderPosition + getRowCount(intSection) + 1;
        }
    }

    private boolean isSectionHeader(int position) {
        return mSectionHeaderPositions.containsValue(position);
    }

    public Integer sectionForPosition(int position) {
        // Walks from the last group down to the first whose header is at or before the position;
        // with headers at 0 and 3, position 4 is group 1. It uses the title map's size, which
        // equals the group count after setSectionTitlesAndItems.
        for (int indexSection = mSectionTitles.size() - 1; indexSection >= 0; indexSection--) {
            if (mSectionHeaderPositions.get(indexSection) <= position) {
                return indexSection;
            }
        }
        return -1;
    }

    public Integer rowInSection(int position) {
        Integer sectionIndex = sectionForPosition(position);
        // Subtracts the header position and one for the header row itself, so position 4 in group
        // 1 (header at 3) is row 0.
        return position - mSectionHeaderPositions.get(sectionIndex.intValue()) - 1;
    }

    public int getSectionCount() {
        return this.mSectionTitles.size();
    }

    private int getRowCount(int indexSection) {
        return mItemsGrouped.get(indexSection).size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean sectionHeader = isSectionHeader(position);

        View view = null;

        if (sectionHeader) {
            if (sectionHeader) {
                view = getSectionHeaderListItemView(position,convertView,parent);
            }
        } else {
            view = getWorkoutSelectionListItemView(position,convertView,parent);
        }

        return view;
    }

    /**
     * Return ListItem for position
     */
    public View getWorkoutSelectionListItemView(final int position, View convertView, ViewGroup parent) {
        final Integer section = sectionForPosition(position);
        final Integer row = rowInSection(position);

        SugarDefaultListItem thisItem = null;

        if (convertView != null) {
            if (convertView.getClass() == SugarDefaultListItem.class) {
                thisItem = (SugarDefaultListItem) convertView;
            }
        }

        if (thisItem == null) {
            thisItem = (SugarDefaultListItem) mInflater.inflate(R.layout.listitem_default, null);
            thisItem.init();
        }

        // Looks up the item by group and row, then sets its display string as the title and passes
        // on its image file, which may be null to hide the image.
        SugarListItemInterface listItem = mItemsGrouped.get(section).get(row);

        thisItem.getTitleTextView().setText(listItem.listItemDisplayString());
        thisItem.setImageFile(mContext, listItem.listItemImageFile());

        return thisItem;
    }

    /**
     * Return the section header view for position
     */
    public View getSectionHeaderListItemView(final int position, View convertView, ViewGroup parent) {
        final Integer section = sectionForPosition(position);

        SugarListViewSectionHeader mSectionHeader = null;
        if (convertView != null) {
            if (convertView.getClass() == SugarListViewSectionHeader.class) {
                mSectionHeader = (SugarListViewSectionHeader) convertView;
            }
        }

        if (mSectionHeader == null) {
            mSectionHeader = (SugarListViewSectionHeader) mInflater.inflate(R.layout.listitem_sectionheader, parent, false);
            mSectionHeader.init();
        }

        // The title comes from the map keyed by the same group index that is used for
        // mItemsGrouped.
        mSectionHeader.setTitle(mSectionTitles.get(section));

        return mSectionHeader;
    }

    @Override
    public String toString() {
        return "SugarGroupedListItemAdapter{" +
                "mItemCount=" + mItemCount +
                ", mSectionsCount=" + mSectionsCount +
                ", mSectionHeaderPositions=" + mSectionHeaderPositions +
                ", mItemsGrouped=" + mItemsGrouped +
                ", mSectionTitles=" + mSectionTitles +
                '}';
    }
}
