/*
 * Wraps one private SharedPreferences file named "alriza". getInstance returns a new wrapper on
 * every call, and they all read and write the same underlying file, so a value written through one
 * is seen by the others.
 */
package com.alriza.tourmonk.VRsales;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own key-value settings: the session key and the chosen device.
 */
public class AlriZaPreferences {
    private final SharedPreferences preferences;

    private AlriZaPreferences(Context context) {
        // Uses the application context, so a wrapper made from an activity does not keep that
        // activity alive.
        preferences = context.getApplicationContext().getSharedPreferences("alriza", Context.MODE_PRIVATE);
    }

    public static AlriZaPreferences getInstance(Context context) {
        return new AlriZaPreferences(context);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
