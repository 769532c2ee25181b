/*
 * Tests the places list, the place screen it opens and the viewer intents, against the local test
 * server after pairing in setUp. list finds a screen's RecyclerView, and item idles the main
 * looper 100 ms so rows lay out, then returns a row's click view. openedPlace builds the
 * PlaceActivity from the intent the last tap or long press started and waits until its list has
 * rows. The first page holds ten places and the next page two more.
 */
package com.alriza.tourmonk.VRsales;

import static com.alriza.tourmonk.VRsales.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alriza.cardboard.viewer.PanoramaActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.pair();
    }

    static RecyclerView list(android.app.Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.recycler_view);
    }

    /** The tap target of the list's item at the position, once the list is laid out. */
    static View item(android.app.Activity activity, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, hence the
        // idle before it.
        return list(activity).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.click);
    }

    /** Opens the place screen that the last tap or long press on the places list asked for. */
    static PlaceActivity openedPlace(android.app.Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        final PlaceActivity place = Robolectric.buildActivity(PlaceActivity.class, intent).setup().get();
        // The place's list loads from the server, so the adapter count is awaited.
        await(() -> list(place).getAdapter().getItemCount() > 0);
        return place;
    }

    @Test
    public void firstPageListsScrollingLoadsTheNextAndRotationKeepsThem() throws Exception {
        ActivityController<PlacesActivity> controller = Robolectric.buildActivity(PlacesActivity.class).setup();
        final PlacesActivity places = controller.get();
        await(() -> places.placeAdapter.getPlaces().size() == 10);
        assertEquals(View.GONE, places.findViewById(R.id.list_empty_progress_bar).getVisibility());

        // Scrolling far past the end starts loading the next page.
        list(places).scrollBy(0, 100000);
        // Ten places plus the progress footer make 11.
        assertEquals("loading footer", 11, places.placeAdapter.getItemCount());
        await(() -> places.placeAdapter.getPlaces().size() == 12);
        // The count falls back to the list size, so the footer was turned off once the page
        // arrived.
        assertEquals(12, places.placeAdapter.getItemCount());
        assertEquals("Stadium", places.placeAdapter.getPlaces().get(11).getName());

        controller.recreate();
        // The same list instance after recreate shows the places survive rotation, and the hidden
        // progress bar shows no reload started.
        assertSame(places.placeAdapter.getPlaces(), controller.get().placeAdapter.getPlaces());
        assertEquals(View.GONE, controller.get().findViewById(R.id.list_empty_progress_bar).getVisibility());
    }

    @Test
    public void failedRefreshOffersRetry() throws Exception {
        String session = App.SESSION_ID;
        // An unknown session makes the refresh fail, which brings up the snackbar.
        App.SESSION_ID = "unknown";
        final PlacesActivity places = Robolectric.setupActivity(PlacesActivity.class);
        await(() -> places.snackbar != null && places.snackbar.isShown());
        assertTrue(places.placeAdapter.getPlaces().isEmpty());

        App.SESSION_ID = session;
        // Restoring the session before tapping Retry lets the repeated request succeed.
        places.snackbar.getView().findViewById(android.support.design.R.id.snackbar_action).performClick();
        await(() -> places.placeAdapter.getPlaces().size() == 10);
        assertFalse(places.snackbar.isShown());
    }

    @Test
    public void placeTapShowsItsActivitiesAndOpensTheViewer() throws Exception {
        final PlacesActivity places = Robolectric.setupActivity(PlacesActivity.class);
        await(() -> places.placeAdapter.getPlaces().size() == 10);
        // A tap on the second place opens its activities; the first of them leads to
        // images/2-0.jpg below.
        item(places, 1).performClick();
        PlaceActivity place = openedPlace(places);
        // The place has two activities, listed with their names.
        assertEquals(2, list(place).getAdapter().getItemCount());
        View first = list(place).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Old Town view 1", ((TextView) first.findViewById(R.id.name)).getText().toString());

        // The test waits for cache_image.jpg in external storage before tapping a row.
        await(() -> new File(Environment.getExternalStorageDirectory(), "cache_image.jpg").exists());

        item(place, 0).performClick();
        Intent viewer = shadowOf(place).getNextStartedActivity();
        assertEquals(PanoramaActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(Uri.parse("http://localhost:8765/images/2-0.jpg"), viewer.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void longPressShowsContentsAndATapOpensTheViewer() throws Exception {
        final PlacesActivity places = Robolectric.setupActivity(PlacesActivity.class);
        await(() -> places.placeAdapter.getPlaces().size() == 10);
        // A long press sets the contents flag, so PlaceActivity lists the place's contents with a
        // ContentAdapter.
        item(places, 1).performLongClick();
        PlaceActivity contents = openedPlace(places);
        assertTrue(list(contents).getAdapter() instanceof ContentAdapter);
        assertEquals(2, list(contents).getAdapter().getItemCount());

        // The second content row opens images/2-1.jpg.
        item(contents, 1).performClick();
        Intent viewer = shadowOf(contents).getNextStartedActivity();
        assertEquals(Uri.parse("http://localhost:8765/images/2-1.jpg"), viewer.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
