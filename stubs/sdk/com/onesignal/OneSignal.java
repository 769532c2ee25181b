/*
 * Stand-in for the OneSignal push client, with only the members the app calls. The push service
 * can't be reached from here, so nothing is delivered: postNotification answers from its input
 * (a notification naming player ids succeeds, one naming none fails), and idsAvailable gives this
 * install a push id of its own for the running process.
 */
package com.onesignal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class OneSignal {
    public interface PostNotificationResponseHandler {
        void onSuccess(JSONObject response);

        void onFailure(JSONObject response);
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    private static final String USER_ID = UUID.randomUUID().toString();

    public static void idsAvailable(IdsAvailableHandler handler) {
        handler.idsAvailable(USER_ID, null);
    }

    public static void postNotification(JSONObject notification, PostNotificationResponseHandler handler) {
        JSONArray players = notification.optJSONArray("include_player_ids");
        try {
            if (players == null || players.length() == 0) {
                handler.onFailure(new JSONObject().put("errors", new JSONArray().put("no player ids given")));
            } else {
                handler.onSuccess(new JSONObject().put("id", UUID.randomUUID().toString()).put("recipients", players.length()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
