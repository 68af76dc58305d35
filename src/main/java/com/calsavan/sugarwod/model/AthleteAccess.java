/*
 * Maps a Parse row linking an athlete to an affiliate with a date window, permission codes and
 * private tracks, and answers access questions about it. Getters read columns by the key names in
 * K and fall back to null, an empty list or createdAt when a column is absent. Permissions are
 * stored as integers and translated through the nested enum, so hasPermission converts the enum to
 * its integer and searches the stored list. Date checks turn startsAt and expiresAt into integers
 * with Util.integerFromDate and compare them with integer dates supplied by callers.
 */
package com.calsavan.sugarwod.model;

import android.content.Context;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.Util;
import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This class corresponds directly to the TBAthleteAccess table.
 */
@ParseClassName(AthleteAccess.tag)
public class AthleteAccess extends ParseObject {

    public static final String tag = "TBAthleteAccess";

    /**
     * Column names for this table; getters and queries use these keys instead of literal strings.
     */
    public static final class K {
        public static final String objectId                      = "objectId";
        public static final String createdAt                     = "createdAt";
        public static final String updatedAt                     = "updatedAt";

        public static final String athlete                       = "athlete";
        public static final String affiliate                     = "affiliate";

        public static final String startsAt                      = "startsAt";
        public static final String expiresAt                     = "expiresAt";

        public static final String permissions                   = "permissions";    // List<Integer>

        public static final String privateTracks                 = "privateTracks";
    }

    public static enum AthleteAccessPermission {
        UNDEFINED(-1),
        ATHLETE(0),
        COACH(1),
        CAN_PROGRAM_WORKOUTS(3),
        CAN_ADMIN_ATHLETES(2),

        CAN_ADMIN_ACCOUNT(4),
        CAN_ADMIN_SOCIAL(7),

        PUBLISHER_ADMIN_STOREFRONT(5),
        PUBLISHER_ADMIN_WORKOUTS(6);

        private int val;
        /**
         * Cached copy of values() so fromInteger does not allocate a new array on each call.
         */
        public static final AthleteAccessPermission[] values = values();

        private AthleteAccessPermission(int value) {
            val = value;
        }

        public boolean isUndefined() {
            return val == -1;
        }

        /**
         * Unknown codes fall through the loop to UNDEFINED instead of throwing, e.g. 3 yields
         * CAN_PROGRAM_WORKOUTS and 8 yields UNDEFINED.
         */
        public static AthleteAccessPermission fromInteger(Integer x) {
            if (x == -1) {
                return UNDEFINED;
            }
            // declaration order does not follow the values, so match on the value itself
            for (AthleteAccessPermission permission : values) {
                if (permission.val == x) {
                    return permission;
                }
            }
            return UNDEFINED;
        }

        public Integer toInteger() {
            return val;
        }

        public String toString(Context context) {
            switch (this) {
            case ATHLETE:
            case COACH:
            case CAN_PROGRAM_WORKOUTS:
            case CAN_ADMIN_ATHLETES:
            case CAN_ADMIN_ACCOUNT:
            case CAN_ADMIN_SOCIAL:
            case PUBLISHER_ADMIN_STOREFRONT:
            case PUBLISHER_ADMIN_WORKOUTS:
                // todo: display appropriate string
                return context.getString(R.string.empty);

            case UNDEFINED:
            default:
                return context.getString(R.string.undefined_lowercase);
            }
        }
    }

    public Affiliate getAffiliate() {
        if (has(K.affiliate)) {
            return (Affiliate) getParseObject(K.affiliate);
        }
        return null;
    }

    public Athlete getAthlete() {
        if (has(K.athlete)) {
            return (Athlete) getParseObject(K.athlete);
        }
        return null;
    }

    /**
     * Defaults to AthleteAccess createdAt
     */
    public Date getStartsAt() {
        if (has(K.startsAt)) {
            return getDate(K.startsAt);
        }
        return getCreatedAt();
    }

    public Date getExpiresAt() {
        if (has(K.expiresAt)) {
            return getDate(K.expiresAt);
        }
        // Null means no end date; isAccessibleDate and constrainByExpiresAt treat a missing
        // expiresAt as unbounded.
        return null;
    }

    /**
     * Returns {@code List<Integer>}
     */
    public List<Integer> getPermissions() {
        if (has(K.permissions)) {
            return getList(K.permissions);
        }
        // A missing permissions column yields an empty list, so hasPermission returns false for
        // every permission.
        return new ArrayList<>();
    }

    public List<Track> getPrivateTracks() {
        if (has(K.privateTracks)) {
            return getList(K.privateTracks);
        }
        return new ArrayList<>();
    }

    /**
     * False when no affiliate pointer is stored; the comparison reads only the pointer's objectId.
     */
    public boolean isAccessForAffiliateId(String affiliateId) {
        return getAffiliate() != null
                && getAffiliate().getObjectId().equals(affiliateId);
    }

    /**
     * Supplied integer date will be compared to AthleteAccess startsAt and expiresAt
     * to determine if access is available at the supplied date
     *
     * @param acceptableIntegerDate integer representation of a date
     * @return true if acceptableIntegerDate is within the starts at and expires at times, otherwise false
     */
    public boolean isAccessibleDate(Integer acceptableIntegerDate) {
        if (acceptableIntegerDate == null) {
            return false;
        }

        // Both bounds are inclusive: with startsAt 10 and expiresAt 20, dates 10 and 20 pass while
        // 9 and 21 fail.
        boolean validStartsAt = true;
        boolean validExpiresAt = true;

        // Tests has(startsAt) rather than relying on getStartsAt(), so an access with no stored
        // startsAt has no lower bound instead of falling back to createdAt.
        if (has(K.startsAt)) {
            int startsAtInt = Util.integerFromDate(getStartsAt());
            if (startsAtInt > acceptableIntegerDate) {
                validStartsAt = false;
            }
        }
        if (has(K.expiresAt)) {
            int expiresAtInt = Util.integerFromDate(getExpiresAt());
            if (acceptableIntegerDate > expiresAtInt) {
                validExpiresAt = false;
            }
        }

        return validStartsAt && validExpiresAt;
    }

    /**
     * Clamps a date up to startsAt: with startsAt 10, an input of 7 returns 10 and 15 returns 15;
     * without a stored startsAt the input comes back unchanged.
     */
    public Integer constrainByStartsAt(Integer integerDate) {
        if (!has(K.startsAt)) {
            return integerDate;
        }

        Integer startsAtInteger = Util.integerFromDate(getStartsAt());
        if (startsAtInteger >= integerDate) {
            return startsAtInteger;
        }

        return integerDate;
    }
    /**
     * Clamps a date down to expiresAt: with expiresAt 20, 25 returns 20 and 15 returns 15; used
     * together with constrainByStartsAt it keeps a date inside the access window.
     */
    public Integer constrainByExpiresAt(Integer integerDate) {
        if (!has(K.expiresAt)) {
            return integerDate;
        }

        Integer expiresAtInteger = Util.integerFromDate(getExpiresAt());
        if (integerDate >= expiresAtInteger) {
            return expiresAtInteger;
        }

        return integerDate;
    }

    public boolean hasPermission(AthleteAccessPermission permission) {
        // Compares integer codes, so UNDEFINED matches only a stored -1.
        return getPermissions().contains(permission.toInteger());
    }

    public boolean hasPermission_COACH() {
        return hasPermission(AthleteAccessPermission.COACH);
    }

    /**
     * Returns a query that includes fully loaded Affiliate object
     */
    public static ParseQuery<AthleteAccess> queryAthleteFullyLoaded(String objectId) {
        ParseQuery<AthleteAccess> query = ParseQuery.getQuery(AthleteAccess.class);
        // Filtering on objectId means the query returns at most one row.
        query.whereEqualTo(K.objectId, objectId);
        query.include(K.affiliate);
        return query;
    }
}
