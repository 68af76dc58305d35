/*
 * Extends the Parse user with typed accessors for profile fields, keyed by the constants in K.
 * Enum-valued fields such as gender and measurement system are stored as integers and converted
 * through each enum's toInteger and fromInteger. getCurrentUser casts Parse's current user to this
 * type, and the helper methods combine or test the name and email fields.
 */
package com.calsavan.sugarwod.model;

import com.parse.ParseFile;
import com.parse.ParseUser;

import java.util.Date;

public final class SugarUser extends ParseUser {
    public static final String tag = "SugarUser";

    public static final class K {
        public static final String objectId = "objectId";
        public static final String createdAt = "createdAt";
        public static final String updatedAt = "updatedAt";
        public static final String firstName = "firstName";
        public static final String lastName = "lastName";
        public static final String profileImageFile = "profileImageFile";
        public static final String athlete = "athlete";
        public static final String affiliate = "affiliate";
        public static final String birthDate = "birthDate";
        public static final String gender = "gender";
        public static final String measurementSystem = "measurementSystem";
        public static final String devicePlatform = "devicePlatform";
    }

    public static SugarUser getCurrentUser() {
        // A null current user passes through the cast as null.
        return (SugarUser)(ParseUser.getCurrentUser());
    }

    // Accessors
    public void setFirstName(String firstName) {put(K.firstName, firstName);}

    public String getFirstName() { return getString(K.firstName); }

    public void setLastName(String lastName) { put(K.lastName, lastName); }

    public String getLastName() {
        return getString(K.lastName);
    }

    public ParseFile getProfileImageFile() {
        return has(K.profileImageFile) ? (ParseFile)(getParseFile(K.profileImageFile)) : null;
    }

    public Athlete getAthlete() {
        // Unlike getAffiliate, this reads the pointer without checking has first.
        return (Athlete)getParseObject(K.athlete);
    }

    public Affiliate getAffiliate() {
        return has(K.affiliate) ? (Affiliate)getParseObject(K.affiliate) : null;
    }

    public void setBirthDate(Date birthDate){
        put(K.birthDate, birthDate);
    }

    public Date getBirthDate() {
        return getDate(K.birthDate);
    }

    public void setGender(Athlete.AthleteGender gender){
        // Stored as the enum's integer so getGender can rebuild it with fromInteger; gender must
        // not be null.
        put(K.gender, gender.toInteger());
    }

    public Athlete.AthleteGender getGender(){
        return Athlete.AthleteGender.fromInteger(getInt(K.gender));
    }

    public void setMeasurementSystem(Constants.MeasurementSystem measurementSystem){
        // Same integer round trip as gender, read back through getMeasurementSystem.
        put(K.measurementSystem, measurementSystem.toInteger());
    }

    public Constants.MeasurementSystem getMeasurementSystem(){
        return Constants.MeasurementSystem.fromInteger(getInt(K.measurementSystem));
    }

    public void setDevicePlatform(String devicePlatform) {
        put(K.devicePlatform, devicePlatform);
    }

    //Helper Methods

    public String fullName() {
        // Joins the first and last name with one space, so first A and last B give "A B".
        return getFirstName() + " " + getLastName();
    }

    public boolean hasName() {
        // Requires both the first and the last name to be non-null and non-empty.
        return (getFirstName() != null && getFirstName().length() > 0 && getLastName() != null && getLastName().length() > 0);
    }

    public boolean hasEmail() {
        return getEmail() != null && getEmail().length() > 0;
    }
}
