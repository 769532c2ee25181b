/*
 * Tests pairing on LoginActivity against the local test server, and logout from PlacesActivity.
 * Each test checks App.SESSION_ID, the session_key preference and which activity opens next.
 * pairWith types a code, taps pair and waits until the screen either finishes or shows a toast,
 * the two outcomes of a pairing attempt.
 */
package com.alriza.tourmonk.VRsales;

import static com.alriza.tourmonk.VRsales.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PairingTest {
    /**
     * These are the application's preferences, read to see what pairing stored or logout cleared.
     */
    private final AlriZaPreferences prefs = AlriZaPreferences.getInstance(App.getInstance());

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    private LoginActivity pairWith(String code) throws Exception {
        final LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.pairing_code)).setText(code);
        login.findViewById(R.id.pair).performClick();
        await(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
        return login;
    }

    @Test
    public void goodCodeKeepsTheSessionAndOpensPlaces() throws Exception {
        // The test server accepts this code, while it refuses 000000 below.
        LoginActivity login = pairWith("246810");
        assertTrue(login.isFinishing());
        assertEquals(PlacesActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertFalse(App.SESSION_ID.isEmpty());
        assertEquals(App.SESSION_ID, prefs.getString("session_key", ""));
    }

    @Test
    public void refusedOrEmptyCodeStays() throws Exception {
        LoginActivity login = pairWith("000000");
        assertEquals(login.getString(R.string.pairing_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // A refused code leaves no session key stored.
        assertEquals("", prefs.getString("session_key", ""));

        // Clearing the earlier toast makes the wait in pairWith stop only on a new one.
        ShadowToast.reset();
        // A code of a single space counts as empty and gets enter_pairing_code, not
        // pairing_failed.
        login = pairWith(" ");
        assertEquals(login.getString(R.string.enter_pairing_code), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void keptSessionSkipsPairing() {
        // A non-empty SESSION_ID before creation makes LoginActivity go straight to places, with
        // no await needed.
        App.SESSION_ID = "kept";
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        assertTrue(login.isFinishing());
        assertEquals(PlacesActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutClearsTheKeysAndOpensPairing() throws Exception {
        App.MODE = 1;
        TestSupport.pair();
        prefs.putString("device_id", "lobby-headset-player");
        prefs.putString("device_name", "Lobby headset");
        final PlacesActivity places = Robolectric.setupActivity(PlacesActivity.class);
        shadowOf(places).clickMenuItem(R.id.logout);
        // Logout completes asynchronously, so the test waits for the screen to finish.
        await(places::isFinishing);
        assertEquals("", App.SESSION_ID);
        // The joined string is empty only if all three keys are empty.
        assertEquals("", prefs.getString("session_key", "") + prefs.getString("device_id", "") + prefs.getString("device_name", ""));
        assertEquals(LoginActivity.class.getName(), shadowOf(places).getNextStartedActivity().getComponent().getClassName());
    }
}
