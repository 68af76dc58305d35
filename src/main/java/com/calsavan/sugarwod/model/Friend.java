/*
 * Models a TBFriend record that links two athletes, friendOne and friendTwo. It also stores a
 * status and each side's display name, affiliate name and profile image. The
 * getCurrentAthleteFriend methods compare friendOne with SugarWODApp's current athlete and return
 * the other side's data, so one record serves both participants. Static methods build Parse
 * queries for a pair in either direction, for pending requests sent to or by the current athlete,
 * and for every link of one athlete with a given status. For pending requests, friendOne is
 * treated as the sender and friendTwo as the receiver.
 */
package com.calsavan.sugarwod.model;

import com.calsavan.sugarwod.SugarWODApp;
import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

@ParseClassName("TBFriend")
public class Friend extends ParseObject {

    public static final class K {
        public static final String objectId = "objectId";
        public static final String createdAt = "createdAt";
        public static final String updatedAt = "updatedAt";
        public static final String friendOne = "friendOne";
        public static final String friendOneDisplayName = "friendOneDisplayName";
        public static final String friendOneAffiliateDisplayName = "friendOneAffiliateDisplayName";
        public static final String friendOneProfileImageFile = "friendOneProfileImageFile";
        public static final String friendTwo = "friendTwo";
        public static final String friendTwoDisplayName = "friendTwoDisplayName";
        public static final String friendTwoAffiliateDisplayName = "friendTwoAffiliateDisplayName";
        public static final String friendTwoProfileImageFile = "friendTwoProfileImageFile";
        public static final String status = "status";
    }

    public static final String tag = "TBFriend";

    /**
     * Status codes are stored as integers. The declaration order must follow the codes, because
     * fromInteger indexes by code plus one.
     */
    public enum FriendStatus {
        UNDEFINED(-1),
        NONE(0),
        FRIENDS(1),
        PENDING(2),
        REJECTED(3);

        private int val;
        FriendStatus(int val) { this.val = val;}
        public boolean isUndefined() { return val == -1; }
        /**
         * Cached copy of values(), so fromInteger does not clone a new array on each call.
         */
        public static final FriendStatus[] values = FriendStatus.values();
        /**
         * Maps a stored code to its constant by offset: 2 becomes values[3], which is PENDING. A
         * code outside -1..3 throws ArrayIndexOutOfBoundsException, and a null argument throws
         * when it is unboxed.
         */
        public static FriendStatus fromInteger(Integer x) {
            if (x == -1) {
                return UNDEFINED;
            } else {
                return values[x + 1];
            }
        }
        public Integer toInteger() { return val; }
    }

    public FriendStatus getStatus() { return FriendStatus.fromInteger(getInt(K.status)); }

    /**
     * If friendOne is the current athlete the friend is friendTwo, otherwise friendOne. With
     * friendOne = A and friendTwo = B, A gets B's id and B gets A's. An athlete who is on neither
     * side also gets friendOne.
     */
    public String getCurrentAthleteFriendObjectId() {
        return (getFriendOne().getObjectId().equals(SugarWODApp.getInstance().getCurrentAthlete().getObjectId())) ? getFriendTwo().getObjectId() : getFriendOne().getObjectId();
    }

    /**
     * Uses the same side selection as getCurrentAthleteFriendObjectId, but returns the display
     * name stored on this record.
     */
    public String getCurrentAthleteFriendFullName() {
        return (getFriendOne().getObjectId().equals(SugarWODApp.getInstance().getCurrentAthlete().getObjectId())) ? getFriendTwoDisplayName() : getFriendOneDisplayName();
    }

    public ParseFile getCurrentAthleteFriendProfileImageFile() {
        return (getFriendOne().getObjectId().equals(SugarWODApp.getInstance().getCurrentAthlete().getObjectId())) ? getFriendTwoProfileImageFile() : getFriendOneProfileImageFile();
    }

    public String getCurrentAthleteFriendAffiliateName() {
        return (getFriendOne().getObjectId().equals(SugarWODApp.getInstance().getCurrentAthlete().getObjectId())) ? getFriendTwoAffiliateDisplayName() : getFriendOneAffiliateDisplayName();
    }

    public Athlete getFriendOne() { return (Athlete)getParseObject(K.friendOne); }
    public String getFriendOneDisplayName() { return getString(K.friendOneDisplayName); }
    public String getFriendOneAffiliateDisplayName() { return getString(K.friendOneAffiliateDisplayName); }
    public ParseFile getFriendOneProfileImageFile() { return has(K.friendOneProfileImageFile) ? getParseFile(K.friendOneProfileImageFile) : null; }

    public Athlete getFriendTwo() { return (Athlete)getParseObject(K.friendTwo); }
    public String getFriendTwoDisplayName() { return getString(K.friendTwoDisplayName); }
    public String getFriendTwoAffiliateDisplayName() { return getString(K.friendTwoAffiliateDisplayName); }
    public ParseFile getFriendTwoProfileImageFile() { return has(K.friendTwoProfileImageFile) ? getParseFile(K.friendTwoProfileImageFile) : null; }


    /**
     * Query friendship between two athletes in either direction
     */
    static public ParseQuery<Friend> queryFriendship(Athlete one, Athlete two) {
        // Two queries cover A as friendOne with B as friendTwo, and the reverse, because a link is
        // stored with only one ordering.
        ParseQuery<Friend> queryFromOneToTwo = new ParseQuery<Friend>(Friend.class);
        queryFromOneToTwo.whereEqualTo(K.friendOne,one);
        queryFromOneToTwo.whereEqualTo(K.friendTwo,two);

        ParseQuery<Friend> queryFromTwoToOne = new ParseQuery<Friend>(Friend.class);
        queryFromTwoToOne.whereEqualTo(K.friendOne,two);
        queryFromTwoToOne.whereEqualTo(K.friendTwo,one);

        List<ParseQuery<Friend>> queries = new ArrayList<>();
        queries.add(queryFromOneToTwo);
        queries.add(queryFromTwoToOne);

        ParseQuery<Friend> query = ParseQuery.or(queries);
        // The combined OR query returns at most one record.
        query.setLimit(1);

        return query;
    }

    /**
     * Query all pending friends requests to current user
     */
    static public ParseQuery<Friend> queryFriendRequestsTo() {
        ParseQuery<Friend> query = new ParseQuery<>(Friend.class);
        // The current athlete as friendTwo selects requests addressed to them; results are capped
        // at 100.
        query.whereEqualTo(K.friendTwo, SugarWODApp.getInstance().getCurrentAthlete());
        query.whereEqualTo(K.status, FriendStatus.PENDING.toInteger());
        query.setLimit(100);

        return query;
    }

    /**
     * Query all pending friends requests from current user
     */
    static public ParseQuery<Friend> queryFriendRequestsFrom() {
        ParseQuery<Friend> query = new ParseQuery<>(Friend.class);
        // The current athlete as friendOne selects requests they sent; results are capped at 100.
        query.whereEqualTo(K.friendOne, SugarWODApp.getInstance().getCurrentAthlete());
        query.whereEqualTo(K.status, FriendStatus.PENDING.toInteger());
        query.setLimit(100);

        return query;
    }

    /**
     * Query all friendships containing athlete by athleteObjectId
     */
    static public ParseQuery<Friend> queryFriendshipsOfAthlete(String athleteObjectId, FriendStatus status) {

        ParseQuery<Friend> queryFriendOne = new ParseQuery<>(Friend.class);
        // createWithoutData builds a TBAthlete pointer from the id alone, so the caller needs only
        // the objectId string.
        queryFriendOne.whereEqualTo(K.friendOne, Athlete.createWithoutData("TBAthlete", athleteObjectId));
        queryFriendOne.whereEqualTo(K.status, status.toInteger());

        ParseQuery<Friend> queryFriendTwo = new ParseQuery<>(Friend.class);
        queryFriendTwo.whereEqualTo(K.friendTwo, Athlete.createWithoutData("TBAthlete", athleteObjectId));
        queryFriendTwo.whereEqualTo(K.status, status.toInteger());

        List<ParseQuery<Friend>> queries = new ArrayList<>();
        queries.add(queryFriendOne);
        queries.add(queryFriendTwo);

        // No limit is set here, unlike the request queries, so Parse's default result limit
        // applies.
        ParseQuery<Friend> query = ParseQuery.or(queries);

        return query;
    }

}
