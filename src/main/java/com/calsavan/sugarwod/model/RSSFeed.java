/*
 * Models a TBRSSFeed record, a titled feed link with an optional icon and an optional affiliate.
 * It presents itself in list UIs through SugarListItemInterface, using its title and icon.
 */
package com.calsavan.sugarwod.model;

import com.calsavan.sugarwod.ui.shared.SugarListItemInterface;
import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

@ParseClassName("TBRSSFeed")
public class RSSFeed extends ParseObject implements SugarListItemInterface {

    public static final class K {
        public static final String objectId = "objectId";
        public static final String createdAt = "createdAt";
        public static final String updatedAt = "updatedAt";
        public static final String isActive = "isActive";
        public static final String isFeatured = "isFeatured";
        public static final String affiliate = "affiliate";
        public static final String isHQ = "isHQ";
        public static final String link = "link";
        public static final String title = "title";
        public static final String iconImageFile = "iconImageFile";
    }

    public static final String tag = "TBRSSFeed";

    public String getTitle() { return getString(K.title); }

    public String getLink() { return getString(K.link); }

    /**
     * Null when no icon is stored. listItemImageFile passes this through, so list code must handle
     * a missing image.
     */
    public ParseFile getIconImageFile() { return has(K.iconImageFile) ? getParseFile(K.iconImageFile) : null; }

    /**
     * Null when the feed has no affiliate.
     */
    public Affiliate getAffiliate() { return has(K.affiliate) ? (Affiliate)getParseObject(K.affiliate) : null; }


    @Override
    public String listItemDisplayString() {
        return getTitle();
    }

    @Override
    public ParseFile listItemImageFile() {
        return getIconImageFile();
    }
}
