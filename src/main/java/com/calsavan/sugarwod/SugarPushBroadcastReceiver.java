/*
 * Customizes how Parse push notifications are shown, opened and relayed inside the app. The base
 * receiver calls getLargeIcon and getSmallIconId for the notification's images, onPushOpen when
 * the user taps it, and onPushReceive when a push arrives. onPushReceive lets the base class
 * handle the push first. It then reads the payload's pushtype and sends a matching local
 * broadcast, so open screens can refresh friend requests, the whiteboard or notifications, or be
 * asked to open a URL. Tapping any push starts AuthenticationActivity with the push's extras
 * attached.
 */
package com.calsavan.sugarwod;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calsavan.sugarwod.model.Affiliate;
import com.calsavan.sugarwod.model.Athlete;
import com.calsavan.sugarwod.ui.authentication.AuthenticationActivity;
import com.parse.ParseFile;
import com.parse.ParsePushBroadcastReceiver;
import com.parse.ParseQuery;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class SugarPushBroadcastReceiver extends ParsePushBroadcastReceiver {

    private static final String PARSE_PAYLOAD = "com.parse.Data";
    private static final String TAG = "SugarPushBroadcastRec";

    @Override
    protected Bitmap getLargeIcon(Context context, Intent intent) {
        try {
            // Context.getDrawable exists only from API 21, so older devices get no large icon and
            // fall through to return null.
            if (Build.VERSION.SDK_INT >= 21 ){
                Drawable drawable = context.getDrawable(R.drawable.sugarwod_mark);
                // A null drawable makes getBitmap throw NullPointerException, which is caught
                // below so the method returns null.
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                return bitmap;
            }
        } catch (NullPointerException e) {
            // do nothing
        }
        return null;
    }

    protected Bitmap getLargeIcon_BAK(Context context, Intent intent) {
        String message = intent.getStringExtra(PARSE_PAYLOAD);
        // Try get the Athlete from the PayLoad
        if (message != null) {
            try {
                JSONObject json = new JSONObject(message);
                String athId = json.getString("athId");
                if (athId != null) {
                    ParseQuery<Athlete> query = new ParseQuery<Athlete>(Athlete.class);
                    query.selectKeys(Arrays.asList("profileImageFile"));
                    query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
                    Athlete athlete = query.get(athId);
                    if (athlete != null) {
                        ParseFile imageFile = athlete.getProfileImageFile();
                        if (imageFile != null) {
                            byte[] data = imageFile.getData();
                            return BitmapFactory.decodeByteArray(data, 0, data.length);
                        }
                    }
                }
            } catch (Exception e) {
                // do nothing
            }

            // If no Athlete try to get the Affiliate from the Payload.
            try {
                JSONObject json = new JSONObject(message);
                String affId = json.getString("affId");
                if (affId != null && !affId.equals(Affiliate.getHqId())) {
                    ParseQuery<Affiliate> query = new ParseQuery<Affiliate>(Affiliate.class);
                    query.selectKeys(Arrays.asList("iconImageFile"));
                    query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
                    Affiliate affiliate = query.get(affId);
                    if (affiliate != null) {
                        ParseFile imageFile = affiliate.getIconImageFile();
                        if (imageFile != null) {
                            byte[] data = imageFile.getData();
                            return BitmapFactory.decodeByteArray(data, 0, data.length);
                        }
                    }
                }
            } catch (Exception e) {
                // do nothing
            }
        }
        return null;
    }

    @Override
    public void onPushOpen(Context context, Intent intent) {
        Intent openIntent = new Intent(context, AuthenticationActivity.class);

        if (intent != null && intent.getExtras() != null) {
            openIntent.putExtras(intent.getExtras());
        }
        // A receiver's context is not an Activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK; setFlags also replaces any other flags on the intent.
        openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(openIntent);
    }

    @Override
    protected void onPushReceive(Context context, Intent intent) {
        // Runs first so the base class's normal handling of the push happens before the
        // app-specific broadcast is sent.
        super.onPushReceive(context, intent);

        JSONObject pushData = null;
        try {
            // getPushData parses the intent's JSON payload. A malformed payload or a missing
            // pushtype key surfaces here as a JSONException, which is only logged, so no broadcast
            // is sent.
            pushData = this.getPushData(intent);
            this.processPushPayload(pushData);

        } catch (JSONException e) {
            Log.d(TAG, e.toString());
        }
    }


    /**
     * Turns the pushtype number into an action string and broadcasts it locally; only the URL case
     * attaches extras to the broadcast.
     */
    private void processPushPayload(JSONObject payload) throws JSONException {

        if (payload == null) {
            return;
        }

        // Get push type.
        Integer pushTypeInt = payload.getInt("pushtype");
        if (pushTypeInt == null) {
            return;
        }
        Intent notificationIntent = null;
        // fromInteger turns the payload number into the enum, and types with no case below reach
        // default and send nothing.
        SugarWODApp.PushNotificationType pushType = SugarWODApp.PushNotificationType.fromInteger(pushTypeInt);
        switch (pushType) {
            // Both friend events share one action, so listeners run the same refresh for either.
            case FRIEND_REQUEST:
            case FRIEND_ACCEPT:
                notificationIntent = new Intent("NOTIFICATION_FRIEND_REQUESTS_CHANGED");
                break;
            case PUBLISH_SCHEDULED_WORKOUT:
                notificationIntent = new Intent("NOTIFICATION_WHITEBOARD_CHANGED");
                break;
            case COMMENT:
            case FISTBUMP:
                notificationIntent = new Intent("NOTIFICATION_NOTIFICATIONS_CHANGED");
                break;
            case URL:
                // JSONObject.getString throws JSONException when a key is absent, so a URL push
                // missing any of these three keys sends no broadcast and is logged by
                // onPushReceive.
                String url = payload.getString("url");
                String urlTitle = payload.getString("urlTitle");
                String urlMessage = payload.getString("urlMessage");
                if (url != null && urlTitle != null && urlMessage != null) {
                    notificationIntent = new Intent("NOTIFICATION_OPEN_URL");
                    notificationIntent.putExtra("url", url);
                    notificationIntent.putExtra("urlTitle", urlTitle);
                    notificationIntent.putExtra("urlMessage", urlMessage);
                }
                break;
            default:
                break;
        }
        if (notificationIntent != null) {
            // Uses the application instance from SugarWODApp rather than the receiver's context,
            // so the action reaches only receivers registered with LocalBroadcastManager in this
            // process.
            LocalBroadcastManager.getInstance(SugarWODApp.getInstance()).sendBroadcast(notificationIntent);
        }
    }

    @Override
    protected int getSmallIconId(Context context, Intent intent) {
        // Every push gets the same small icon, whatever the intent holds.
        return R.drawable.sugarwod_push_inset_120;
    }

}
