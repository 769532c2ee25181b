/*
 * Closes itself as soon as it is created, so it shows no screen.
 */
package com.alriza.tourmonk.VRsales.gcm;

import android.app.Activity;
import android.os.Bundle;

public class NotificationOpenedActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
