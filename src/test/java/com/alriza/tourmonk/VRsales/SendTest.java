/*
 * Robolectric tests of sending a place's first content to a headset, in two ways chosen by the
 * static App.MODE, which each test sets before building any activity. Mode 1 picks a registered
 * device from a menu dialog and expects a notification toast. Mode 2 picks a bonded Bluetooth
 * device and expects the image URL written on its connection. Both tests open the places list,
 * wait for ten places, open the first one and tap its first item, then judge the outcome by the
 * toast it shows.
 */
package com.alriza.tourmonk.VRsales;

import static com.alriza.tourmonk.VRsales.PlacesTest.item;
import static com.alriza.tourmonk.VRsales.PlacesTest.openedPlace;
import static com.alriza.tourmonk.VRsales.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.alriza.tourmonk.VRsales.bluetooth.BluetoothActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.Collections;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class SendTest {
    /**
     * Read by the tests to check what choosing a device stored, and edited to undo that choice.
     */
    private final AlriZaPreferences prefs = AlriZaPreferences.getInstance(App.getInstance());

    @Before
    public void setUp() throws Exception {
        // The server must be running before pair(), because pair() calls the API and blocks until
        // it answers.
        TestSupport.startServer();
        TestSupport.pair();
    }

    private PlacesActivity places() throws Exception {
        final PlacesActivity places = Robolectric.setupActivity(PlacesActivity.class);
        // Places load asynchronously, so this runs the main looper until all ten arrive. await
        // throws an AssertionError after ten seconds.
        await(() -> places.placeAdapter.getPlaces().size() == 10);
        return places;
    }

    private PlaceActivity openFirstPlace(PlacesActivity places) throws Exception {
        item(places, 0).performClick();
        return openedPlace(places);
    }

    private String tapAndToast(PlaceActivity place) throws Exception {
        // Clears earlier toasts so that a second tap in the same test waits for its own toast
        // instead of returning the previous one at once.
        ShadowToast.reset();
        item(place, 0).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void pushGoesToTheChosenDevice() throws Exception {
        App.MODE = 1;
        final PlacesActivity places = places();
        final PlacesDataFragment data = (PlacesDataFragment) places.getSupportFragmentManager().findFragmentByTag("data");
        // Device names arrive asynchronously, so the selection dialog would be empty if it were
        // opened before they load.
        await(() -> !data.getDeviceNames().isEmpty());
        shadowOf(places).clickMenuItem(R.id.select_device);
        // Runs the pending main-looper work so that the dialog is showing before getLatestDialog()
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView devices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < devices.getCount(); i++) {
            assertNotEquals("registered devices only", "Unregistered headset", devices.getAdapter().getItem(i));
        }
        assertEquals("Showroom headset", devices.getAdapter().getItem(1));
        // Clicking row 0 should store "lobby-headset-player" as device_id and set the subtitle to
        // "Lobby headset", so row 0 must be the lobby headset.
        devices.performItemClick(devices, 0, 0);
        assertEquals("lobby-headset-player", prefs.getString("device_id", ""));
        assertEquals("Lobby headset", places.getSupportActionBar().getSubtitle());

        PlaceActivity place = openFirstPlace(places);
        assertEquals(place.getString(R.string.notification_sent), tapAndToast(place));
        // Without device_id, the next tap reports "device not paired" instead of sending.
        prefs.remove("device_id");
        assertEquals("device not paired", tapAndToast(place));
    }

    @Test
    public void bluetoothWritesTheUrlOnTheConnection() throws Exception {
        App.MODE = 2;
        // Without this permission the bonded devices cannot be read.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice headset = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(headset).setName("Headset phone");
        // The phone has exactly one bonded device, so it becomes row 0 of the chooser.
        shadowOf(adapter).setBondedDevices(Collections.singleton(headset));

        PlaceActivity place = openFirstPlace(places());
        // No device has been chosen yet, so this first tap reports not_connected.
        assertEquals(place.getString(R.string.not_connected), tapAndToast(place));

        shadowOf(place).clickMenuItem(R.id.select_device);
        // The chooser is built from the intent that the menu click started.
        BluetoothActivity chooser = Robolectric.buildActivity(BluetoothActivity.class,
                shadowOf(place).getNextStartedActivity()).setup().get();
        ListView list = (ListView) ((android.view.ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(list).performItemClick(0);
        // The connection is made asynchronously, and device_name is saved only once it succeeds,
        // so the test waits for that value.
        await(() -> "Headset phone".equals(prefs.getString("device_name", "")));
        Robolectric.buildActivity(PlacesActivity.class).setup().recreate(); // turning the places screen keeps the connection
        assertEquals(3, App.getInstance().mChatService.getState());

        assertEquals(place.getString(R.string.send), tapAndToast(place));
        InputStream sent = shadowOf(headset.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
        // "1-0" names content index 0 of the place with id 1, the first item tapped, at the test
        // server's address.
        String url = "http://localhost:8765/images/1-0.jpg";
        // The buffer is sized by available(), so one read takes everything written to the socket
        // so far.
        byte[] bytes = new byte[sent.available()];
        sent.read(bytes);
        assertEquals(url, new String(bytes));
    }
}
