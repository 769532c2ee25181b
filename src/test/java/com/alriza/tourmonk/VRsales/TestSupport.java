package com.alriza.tourmonk.VRsales;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.alriza.tourmonk.VRsales.api.PairBody;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import standin.VrApiServer;

public class TestSupport {
    /** Starts the API stand-in on the port of the app's server address. */
    public static void startServer() throws Exception {
        VrApiServer.ensureStarted(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort());
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Pairs with a good code from the stand-in's data and keeps the session as LoginActivity does. */
    public static void pair() {
        PairBody body = new PairBody();
        body.setPairing_code("246810");
        body.setOs_player_id("test-player");
        App.SESSION_ID = App.getInstance().vrApi.getSession(body).toBlocking().first().getSession_key();
        AlriZaPreferences.getInstance(App.getInstance()).putString("session_key", App.SESSION_ID);
    }
}
