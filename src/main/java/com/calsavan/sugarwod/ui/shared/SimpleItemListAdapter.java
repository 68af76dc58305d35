/*
 * Lays out a sectioned list as one flat run of positions, with a header row before each section's
 * rows, and leaves section shape, titles and row content to a subclass through abstract hooks. The
 * constructor records the counts and works out each header's flat position by calling rowCount, so
 * that hook must be able to answer during construction. getView asks getItemViewType, which checks
 * the header map, then builds or reuses either a section header or a SimpleListItem.
 * sectionForPosition and rowInSection turn a flat position back into a section and row for
 * populateListItem and itemClicked.
 */
package com.calsavan.sugarwod.ui.shared;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.ui.more.SimpleListItem;

import java.util.HashMap;

/*
        This class is designed to be subclassed by any BaseAdapter that needs to present a simple
        grid of items, organized by sections.  Each section will have an optional header.

        The adapter methods sectionForPosition(int position) and rowInSection(int position) should
        be used as an easy way to map the position order from the array to the section/row.

 */


abstract public class SimpleItemListAdapter extends BaseAdapter {

    public static final String TAG = "SimpleItemListAdapter";

    public static final int MENU_SECTION_HEADER_TYPE_TITLE = 100;  //has a string title
    public static final int MENU_SECTION_HEADER_TYPE_DIVIDER = 101; //used for the horizontal dividers
    public static final int MENU_SECTION_HEADER_TYPE_NONE = 102; //omit section header


    private Context context;
    private LayoutInflater mInflater;
    private int mSectionCount;
    private int mTotalRowCount;
    /**
     * Maps section index to the flat position of its header. It is filled once in the constructor
     * and not rebuilt afterwards, so later changes to what rowCount returns are not reflected.
     */
    private HashMap<Integer, Integer> mSectionHeaderPositions;

    private static final int ROWTYPE_ITEM = 0;
    private static final int ROWTYPE_SECTIONHEADER = 1;

    //--- Abstract methods that must be overridden

    abstract protected int sectionHeaderType(Integer intSection);

    abstract protected String sectionTitle(Integer intSection);

    abstract protected int rowCount(int intSection);

    abstract protected void populateListItem(SimpleListItem thisItem, Integer intSection, Integer intRow);

    abstract protected void itemClicked(Integer intSection, Integer intRow);

    //--- Constructors

    public SimpleItemListAdapter() {
        super();
    }

    public SimpleItemListAdapter(Context thisContext, Integer intSectionCount, Integer intRowCount) {
        super();

        context = thisContext;
        mInflater = LayoutInflater.from(thisContext);
        mSectionCount = intSectionCount;
        mTotalRowCount = intRowCount;
        // One extra position per section holds its header, so 5 item rows in 2 sections give a
        // count of 7. intRowCount must equal the sum of rowCount over all sections, because
        // getCount uses this total while positions are mapped through rowCount.
        mTotalRowCount = mTotalRowCount + mSectionCount;
        mSectionHeaderPositions = new HashMap<Integer, Integer>();
        initSectionHeaderPositions();
    }

    //--- BaseAdapter overrides

    @Override
    public int getCount() {
        return mTotalRowCount;
    }

    ;

    public Object getItem(int position) {
        return null;
    }

    ;

    public long getItemId(int position) {
        return 0;
    }

    ;

    @Override
    public int getViewTypeCount() {
        // Matches the two row types, so ListView keeps headers and item rows in separate recycle
        // pools.
        return 2;
    }

    ;

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? ROWTYPE_SECTIONHEADER : ROWTYPE_ITEM;
    }

    ;

    public boolean isEmpty() {
        return false;
    }

    ;

    //--- Other methods

    private void initSectionHeaderPositions() {
        int intHeaderPosition = 0;
        for (int intSection = 0; intSection < mSectionCount; intSection++) {
            mSectionHeaderPositions.put(intSection, intHeaderPosition);
            // Each header sits just after the previous section's rows: with row counts 2 and 3,
            // the headers land at 0 and 3.
            intHeaderPosition = intHeaderPosition + getRowCount(intSection) + 1;
        }
    }

    private boolean isSectionHeader(int position) {
        return mSectionHeaderPositions.containsValue(position);
    }

    public Integer sectionForPosition(int position) {
        // Scans from the last section down and returns the first one whose header is at or before
        // the position; with headers at 0 and 3, position 4 gives section 1.
        for (int indexSection = getSectionCount() - 1; indexSection >= 0; indexSection--) {
            if (mSectionHeaderPositions.get(indexSection) <= position) {
                return indexSection;
            }
        }
        return -1;
    }

    public Integer rowInSection(int position) {
        Integer sectionIndex = sectionForPosition(position);
        // Subtracts the header position and one more for the header row itself, so position 4 in
        // section 1 (header at 3) is row 0.
        return position - mSectionHeaderPositions.get(sectionIndex.intValue()) - 1;
    }

    private int getSectionCount() {
        return this.mSectionCount;
    }

    private int getRowCount(int indexSection) {
        return rowCount(indexSection);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        int rowType = getItemViewType(position);

        switch (rowType) {
            case ROWTYPE_ITEM:
                return getListItemView(position, convertView, parent);
            case ROWTYPE_SECTIONHEADER:
                return getSectionHeaderListItemView(position, convertView, parent);
        }
        return null;
    }

    /**
     * Return SectionHeader List Item view for position
     */
    public View getSectionHeaderListItemView(int position, View convertView, ViewGroup parent) {

        Integer section = sectionForPosition(position);

        SugarListViewSectionHeader mSectionHeader = null;
        if (convertView != null) {
            // The exact class comparison reuses only a recycled header view; anything else is
            // inflated fresh, and init then looks up its child views.
            if (convertView.getClass() == SugarListViewSectionHeader.class) {
                mSectionHeader = (SugarListViewSectionHeader) convertView;
            }
        }

        if (mSectionHeader == null) {
            mSectionHeader = (SugarListViewSectionHeader) mInflater.inflate(R.layout.listitem_sectionheader, parent, false);
            mSectionHeader.init();
        }

        // Values other than the three header type constants leave a reused header as it was last
        // configured.
        switch (sectionHeaderType(section)) {
            case MENU_SECTION_HEADER_TYPE_TITLE:
                mSectionHeader.setTitle(sectionTitle(section));
                break;
            case MENU_SECTION_HEADER_TYPE_DIVIDER:
                mSectionHeader.showDivider();
                break;
            case MENU_SECTION_HEADER_TYPE_NONE:
                mSectionHeader.noHeader();
                break;
        }

        return mSectionHeader;
    }

    /**
     * Return ListItem for position
     */
    public View getListItemView(final int position, View convertView, ViewGroup parent) {
        final Integer section = sectionForPosition(position);
        final Integer row = rowInSection(position);

        SimpleListItem thisItem = null;

        if (convertView != null) {
            if (convertView.getClass() == SimpleListItem.class) {
                thisItem = (SimpleListItem) convertView;
            }
        }

        if (thisItem == null) {
            thisItem = (SimpleListItem) mInflater.inflate(R.layout.listitem_simple, parent, false);
            thisItem.init();
        }

        populateListItem(thisItem, section, row);

        // A new listener is set on every bind so that a recycled item reports its current section
        // and row, captured as finals, to itemClicked.
        thisItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClicked(section, row);
            }
        });

        return thisItem;
    }
}
