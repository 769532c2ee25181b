/*
 * Sends the OneSignal background broadcast with a data bundle whose custom string is the push
 * payload, then checks which activity the app starts. push idles the main looper so the receiver
 * runs, then returns the next started activity or null. A payload with a.url starts
 * PanoramaActivity as an ACTION_SEND of that URL.
 */
package com.alriza.tourmonk.VRsales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.alriza.cardboard.viewer.PanoramaActivity;
import com.alriza.tourmonk.VRsales.gcm.NotificationOpenedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {

    private Intent push(String custom) {
        App app = App.getInstance();
        Bundle data = new Bundle();
        data.putString("custom", custom);
        app.sendBroadcast(new Intent("com.onesignal.BackgroundBroadcast.RECEIVE").putExtra("data", data));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void pushWithAUrlOpensTheViewerAndOthersDoNothing() {
        Intent viewer = push("{\"a\":{\"url\":\"http://localhost:8765/images/1-0.jpg\"}}");
        assertEquals(PanoramaActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, viewer.getAction());
        assertEquals(Uri.parse("http://localhost:8765/images/1-0.jpg"), viewer.getParcelableExtra(Intent.EXTRA_STREAM));

        // getNextStartedActivity consumes each intent, so null means this push started nothing.
        assertNull(push("{\"a\":{\"title\":\"no url\"}}"));
        assertNull(push("{\"i\":\"1\"}"));
        // NotificationOpenedActivity finishes as soon as it is set up.
        assertTrue(Robolectric.setupActivity(NotificationOpenedActivity.class).isFinishing());
    }
}
