package com.calsavan.sugarwod.ui.shared;

import com.parse.ParseFile;

/**
 *
    This interface can be used for classes that will be used by SugarGroupedListItemAdapter.
    Any class that is implemented from this interface will be compatible with the adapter.

 */
public interface SugarListItemInterface {

    /**
     * When calling code wants to retrieve the display string from this class.
     * E.g. the title
     *
     * @return a string containing the display title of this item.
     */
    public String listItemDisplayString();

    /**
     * When calling code wants to retrieve the image file from this class.
     * E.g. the block header image
     *
     * @return a ParseFile associated with this object.
     */
    public ParseFile listItemImageFile();

}
