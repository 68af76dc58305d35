/*
 * Models a TBMovement record: a movement name, its video ids and video item maps, and an optional
 * barbell lift pointer.
 */
package com.calsavan.sugarwod.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@ParseClassName("TBMovement")
public class Movement extends ParseObject {

    public static final class K {
        public static final String objectId = "objectId";
        public static final String createdAt = "createdAt";
        public static final String updatedAt = "updatedAt";
        public static final String name = "name";
        public static final String videoIds = "videoIds";
        public static final String videoItems = "videoItems";
        public static final String barbellLift = "barbellLift";
    }

    public static final String tag = "TBMovement";

    public Movement() {
        super();
    }

    public Movement(String objectId) {
        super(objectId);
    }

    public String getName() { return getString(K.name); }

    /**
     * Absent lists come back as new empty lists, which are not saved to the record, so callers can
     * iterate without null checks. The element types come from unchecked casts of what Parse
     * stores.
     */
    public List<String> getVideoIds() { return has(K.videoIds) ? getList(K.videoIds) : new ArrayList<String>(); }
    public List<HashMap<String, Object>> getVideoItems() { return has(K.videoItems) ? getList(K.videoItems) : new ArrayList<HashMap<String, Object>>(); }

    /**
     * Null when no barbell lift is set.
     */
    public BarbellLift getBarbellLift() { return (BarbellLift)(has(K.barbellLift) ? getParseObject(K.barbellLift) : null); }

}
