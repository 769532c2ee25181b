/*
 * Handles a push notification broadcast by logging its "data" bundle and parsing that bundle's
 * "custom" string as JSON. When the JSON holds an "a" object with a "url", it opens
 * PanoramaActivity with that URL. If either key is absent, nothing starts.
 */
package com.alriza.tourmonk.VRsales.gcm;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.alriza.cardboard.viewer.PanoramaActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationReceiver extends WakefulBroadcastReceiver {
    private static final String TAG = NotificationReceiver.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive intent:" + intent);

        Bundle dataBundle = intent.getBundleExtra("data");
        logBundle(TAG, dataBundle);
        try {
            // Malformed JSON throws a JSONException, which is caught below, so no activity starts.
            JSONObject customJSON = new JSONObject(dataBundle.getString("custom"));
            if (customJSON.has("a")) {
                JSONObject additionalData = customJSON.getJSONObject("a");
                if (additionalData.has("url")) {
                    String url = additionalData.getString("url");
                    Log.d(TAG, "url:" + url);
                    // The intent mimics an image share: ACTION_SEND, the URL as EXTRA_STREAM, and
                    // an image MIME type.
                    Intent i = new Intent(context, PanoramaActivity.class);
                    i.setAction(Intent.ACTION_SEND);
                    i.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
                    i.setType("image/*");
                    // NEW_TASK is needed because a receiver's context is not an activity.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs every key and value at debug level, with the value in quotes, and logs nothing for a
     * null bundle.
     */
    public static void logBundle(String tag, Bundle extras) {
        if(extras != null) {
            for (String key : extras.keySet()) {
                Log.d(tag, key + " = \""+ extras.get(key) + "\"");
            }
        }
    }

}
