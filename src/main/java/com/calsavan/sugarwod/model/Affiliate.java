/*
 * Models an affiliate record stored as a Parse object of class TBAffiliate, reading and writing
 * its fields through the key names in K. Most getters check has() first and fall back to a default
 * when the field is absent: an empty string for address and contact text, null for nickname,
 * tagline and images, false for two flags and true for crowd-sourced workouts. Image URLs come
 * from the stored ParseFile only when the matching has-check passes. One fixed object id marks the
 * headquarters record, which changes the display name, and the static locationString builds the
 * short place line that the address helpers return.
 */
package com.calsavan.sugarwod.model;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

@ParseClassName("TBAffiliate")
public class Affiliate extends ParseObject {

    /**
     * Same string as the ParseClassName annotation and the class name passed to createWithoutData
     * in getHqWithoutData.
     */
    public static final String tag = "TBAffiliate";

    public void setName(String name) {
        put (K.name, name);
    }

    public String getName() {
        return getString(K.name);
    }

    public String getNickname() {
        return has(K.nickname)
                ? getString(K.nickname)
                : null;
    }

    public String getTagline() {
        return has(K.tagline)
                ? getString(K.tagline)
                : null;
    }

    /**
     * True only when this object's id equals the fixed id from getHqId; getDisplayName depends on
     * it.
     */
    public boolean getIsHQ() {
        return getObjectId().equals(getHqId());
    }

    public String getStreet() {
        return has(K.street) ? getString(K.street) : "";
    }

    public String getCity() {
        return has(K.city) ? getString(K.city) : "";
    }

    public String getState() {
        return has(K.state) ? getString(K.state) : "";
    }

    public String getPostalCode() {
        return has(K.postalCode) ? getString(K.postalCode) : "";
    }

    public String getCountry() {
        return has(K.country) ? getString(K.country) : "";
    }

    public String getWebsite() {
        return has(K.website) ? getString(K.website) : "";
    }

    public String getPhone() {
        return has(K.phone) ? getString(K.phone) : "";
    }

    public String getEmail() {
        return has(K.email) ? getString(K.email) : "";
    }

    /**
     * getWebsite returns an empty string for a missing field, so the length check is what makes
     * this false in that case; hasEmail and hasPhone work the same way.
     */
    public boolean hasWebsite() {
        return getWebsite() != null && getWebsite().length() != 0;
    }

    public boolean hasEmail() {
        return getEmail() != null && getEmail().length() != 0;
    }

    public boolean hasPhone() {
        return getPhone() != null && getPhone().length() != 0;
    }

    /**
     * Here the null check matters, because getNickname returns null rather than an empty string
     * when the field is absent.
     */
    public boolean hasNickname() {
        return getNickname() != null && getNickname().length() !=0;
    }

    public boolean getIsVerified() {
        return has(K.isVerified) ? getBoolean(K.isVerified) : false;
    }

    public boolean getHasPackageA() {
        return has(K.hasPackageA) ? getBoolean(K.hasPackageA) : false;
    }

    public ParseFile getIconImageFile() {
        return hasLogo() ? getParseFile(K.iconImageFile) : null;
    }

    /**
     * Guarded by hasLogo so a missing icon yields null instead of calling getUrl on a null file;
     * getCoverImageURL does the same with hasCoverImage.
     */
    public String getIconImageURL() {
        return hasLogo() ? getIconImageFile().getUrl() : null;
    }

    public ParseFile getCoverImageFile() {
        return hasCoverImage() ? getParseFile(K.coverImageFile) : null;
    }

    public String getCoverImageURL() {
        return hasCoverImage() ? getCoverImageFile().getUrl() : null;
    }

    public String getPrimaryColor() {
        return has(K.primaryColor) ? getString(K.primaryColor) : "";
    }

    public String getAccentColor() {
        return has(K.accentColor) ? getString(K.accentColor) : "";
    }

    /**
     * Unlike the other flags, a missing value counts as allowed and returns true.
     */
    public boolean getAllowsCrowdSourcedScheduledWorkouts() {
        return has(K.allowsCrowdSourcedScheduledWorkouts)
                ? getBoolean(K.allowsCrowdSourcedScheduledWorkouts)
                : true;
    }

    public boolean hasLogo() { return has(K.iconImageFile); }

    public boolean hasCoverImage() {
        return has(K.coverImageFile);
    }

    public String getDisplayName() {
        // The headquarters record shows a fixed label instead of its stored name.
        return getIsHQ() ? "Independent Athlete" : getName();
    }

    /**
     * For street "1 Main St", city "Springfield", state "IL" and country "USA" this returns "1
     * Main St", a newline, then "Springfield, IL"; with an empty street the first line and its
     * newline are skipped.
     */
    public String locationAddressStringNoUSA() {
        StringBuilder sb = new StringBuilder();
        if (getStreet().length() > 0) {
            sb.append(getStreet() + "\n");
        }
        sb.append(locationStringNoUSA());
        return sb.toString();
    }

    public String locationStringNoUSA() {
        return Affiliate.locationString(getCity(), getState(), getCountry());
    }

    /**
     * Joins at most two parts with ", ": the city, then the state only when the country is USA in
     * any letter case, or otherwise the country. For example Toronto, ON, Canada gives "Toronto,
     * Canada", a USA country name never appears, and an empty city leaves only the second part.
     */
    public static String locationString(String city, String state, String country) {
        // Null inputs become empty strings so the length and equality checks below cannot throw.
        if (city == null) {city = "";}
        if (state == null) {state = "";}
        if (country == null) {country = "";}

        StringBuilder sb = new StringBuilder();

        if (city.length() > 0) {
            sb.append(city);
        }

        // if is 'USA', then should show state, too.
        // otherwise, just show country name.
        if (country.equalsIgnoreCase("USA")) {
            if (state.length() > 0) {
                if (sb.length() > 0) {sb.append(", ");}
                sb.append(state);
            }
        }

        // if not 'USA', then show country name.
        if (country.length() > 0 && !country.equalsIgnoreCase("USA")) {
            if (sb.length() > 0) {sb.append(", ");}
            sb.append(country);
        }

        return sb.toString();
    }

    /**
     * Returns an unfetched reference to the headquarters record built from its id alone; its data
     * fields have to be fetched before the getters can read them.
     */
    public static Affiliate getHqWithoutData() {
        return (Affiliate)ParseObject.createWithoutData("TBAffiliate", getHqId());
    }
    public static String getHqId() { return "hEvyyT2IQA"; }

    /**
     * Stored field names used as keys for every put, has and get call in this class; renaming one
     * changes which stored field is read or written.
     */
    public static final class K {
        public static final String accentColor = "accentColor";
        public static final String city = "city";
        public static final String coverImageFile = "coverImageFile";
        public static final String country = "country";
        public static final String email = "email";
        public static final String geoPoint = "geoPoint";
        public static final String iconImageFile = "iconImageFile";
        public static final String isVerified = "isVerified";
        public static final String hasPackageA = "hasPackageA";
        public static final String name = "name";
        public static final String phone = "phone";
        public static final String postalCode = "postalCode";
        public static final String primaryColor = "primaryColor";
        public static final String rssFeed = "rssFeed";
        public static final String state = "state";
        public static final String street = "street";
        public static final String website = "website";
        public static final String nickname = "nickname";
        public static final String tagline = "tagline";
        public static final String allowsCrowdSourcedScheduledWorkouts = "allowsCrowdSourcedScheduledWorkouts";
        public static final String isHQ = "isHQ";
        public static final String fullAddress = "fullAddress";
    }
}
