/*
 * Models a TBMonostructural record: a named monostructural activity whose distances are held as a
 * JSON array. It gives list UIs its name and no image through SugarListItemInterface.
 */
package com.calsavan.sugarwod.model;

import com.calsavan.sugarwod.ui.shared.SugarListItemInterface;
import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

import org.json.JSONArray;

@ParseClassName("TBMonostructural")
public class Monostructural extends ParseObject implements SugarListItemInterface {

    public static final class K {
        public static final String objectId = "objectId";
        public static final String createdAt = "createdAt";
        public static final String updatedAt = "updatedAt";

        public static final String name = "name";
        public static final String distances = "distances";
    }

    public static final String tag = "TBMonostructural";

    public Monostructural() {
        super();
    }

    public Monostructural(String objectId) {
        super(objectId);
    }

    public String getName() { return getString(K.name); }

    /**
     * Returns the raw JSONArray from Parse, so callers read and convert its entries themselves.
     */
    public JSONArray getDistances() { return getJSONArray(K.distances); }

    @Override
    public String listItemDisplayString() {
        return getName();
    }

    @Override
    public ParseFile listItemImageFile() {
        // No image is offered for list rows.
        return null;
    }
}
