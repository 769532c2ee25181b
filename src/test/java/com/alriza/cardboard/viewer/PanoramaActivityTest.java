/*
 * Robolectric tests of PanoramaActivity that cover how a shared file, URL, content stream, several
 * shared images or no image reach the screen, the bitmap the activity builds, and the XMP layout
 * it writes back. The static jpeg helper, also used by PanoramaMetaDataInserterTest, makes inputs
 * with a known left-half colour, so pixel checks tell where on the canvas the image landed. share
 * wraps a URI in an ACTION_SEND intent, and shown returns the root view, telling the portrait
 * surface from the landscape Cardboard view.
 */
package com.alriza.cardboard.viewer;

import static com.alriza.tourmonk.VRsales.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.adobe.xmp.XMPMeta;
import com.alriza.cardboard.viewer.imaging.PhotosphereMetaData;
import com.alriza.cardboard.viewer.imaging.XmpUtil;
import com.alriza.cardboard.viewer.rajawali.RajawaliCardboardView;
import com.alriza.tourmonk.VRsales.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rajawali3d.surface.RajawaliSurfaceView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PanoramaActivityTest {

    /** Writes a plain JPEG, its left half of the colour and its right half white; with a fov, that fov goes into the app's XMP. */
    public static File jpeg(String name, int width, int height, int color, Double fov) throws Exception {
        // Files live in the app cache directory, so reusing a name overwrites the earlier file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(color);
        // width / 2 is integer division; a 400 wide image gets the colour over x 0 to 200 and
        // white beyond.
        new Canvas(bitmap).drawRect(0, 0, width / 2, height, paint);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // At quality 95 the halves stay close to their colours, so the tests compare against
            // thresholds such as 240 rather than exact values.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        if (fov != null) {
            XMPMeta meta = XmpUtil.createXMPMeta();
            // assertTrue makes a failed XMP write fail the calling test here instead of as a
            // layout mismatch later.
            meta.setPropertyDouble("http://ns.panorama-maker.example/panorama/1.0/", "fov", fov);
            assertTrue(XmpUtil.writeXMPMeta(file.getPath(), meta));
        }
        return file;
    }

    static Intent share(Uri uri) {
        return new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri);
    }

    static View shown(PanoramaActivity activity) {
        // android.R.id.content holds the activity's views, and its first child is the view most
        // recently set as content.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void sharedFileIsShownInPortraitThenLandscape() throws Exception {
        File file = jpeg("red.jpg", 400, 200, Color.RED, null);
        // For a file URI, setup runs create, start and resume and the result is checked at once,
        // with no await as in the URL case.
        ActivityController<PanoramaActivity> controller = Robolectric.buildActivity(PanoramaActivity.class, share(Uri.fromFile(file))).setup();
        PanoramaActivity activity = controller.get();
        assertTrue(shown(activity) instanceof RajawaliSurfaceView);
        Bitmap bitmap = activity.finalBitmap;
        // The 400x200 input is scaled to the maximum texture width, and the height stays half of
        // it, a 2:1 canvas.
        assertEquals(Utils.getMaxTextureSize(), bitmap.getWidth());
        assertEquals(bitmap.getWidth() / 2, bitmap.getHeight());
        // x at a quarter of the width falls in the red left half.
        assertTrue(240 < Color.red(bitmap.getPixel(bitmap.getWidth() / 4, bitmap.getHeight() / 2)));

        // Loading writes the layout into the file's XMP; a 2:1 input needs no padding, so the full
        // width equals the image width and the top area is 0.
        PhotosphereMetaData layout = XmpUtil.getPhotosphereMeta(XmpUtil.extractXMPMeta(file.getPath()));
        assertEquals(400, layout.getFullWidth());
        assertEquals(200, layout.getCroppedHeight());
        assertEquals(0, layout.getTopArea());

        // Changing the qualifiers and then applying the new configuration makes the activity swap
        // in the Cardboard view, which reuses the same bitmap.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        assertTrue(shown(activity) instanceof RajawaliCardboardView);
        assertEquals(bitmap.getWidth(), activity.renderer.bitmap.getWidth());
        // Back from the landscape view does not finish the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void fovSetsTheLayoutThatTheNextLoadReadsAsAPhotosphere() throws Exception {
        // Fov 180 means the 400 wide image covers half of 360 degrees: the canvas becomes 800x400,
        // with the 100 high image placed (400 - 100) / 2 = 150 from the top.
        File file = jpeg("half.jpg", 400, 100, Color.BLUE, 180.0);
        for (int load = 0; load < 2; load++) {
            PanoramaActivity activity = Robolectric.buildActivity(PanoramaActivity.class, share(Uri.fromFile(file))).setup().get();
            // The first load writes the layout and is not a photosphere; the second reads that
            // layout back and is.
            assertEquals(load == 1, activity.isPhotosphere);
            PhotosphereMetaData layout = XmpUtil.getPhotosphereMeta(XmpUtil.extractXMPMeta(file.getPath()));
            assertEquals(800, layout.getFullWidth());
            assertEquals(400, layout.getFullHeight());
            assertEquals(150, layout.getTopArea());
            // The image fills the left half, a quarter high in the middle, over a blurred fill.
            Bitmap bitmap = activity.finalBitmap;
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            // w/8 lies in the image's blue half, a quarter of the canvas wide.
            assertTrue(240 < Color.blue(bitmap.getPixel(w / 8, h / 2)) && Color.red(bitmap.getPixel(w / 8, h / 2)) < 20);
            // 3w/8 lies in the image's white right half, so red is high.
            assertTrue(240 < Color.red(bitmap.getPixel(3 * w / 8, h / 2)));
            // h/16 is above the top area of 150 out of 400, in the blurred fill, which is darker
            // than white.
            assertTrue(Color.red(bitmap.getPixel(3 * w / 8, h / 16)) < 200);
        }
        // A full-height 180 degree capture keeps its width: its white half ends mid-canvas.
        Bitmap square = Robolectric.buildActivity(PanoramaActivity.class,
                share(Uri.fromFile(jpeg("square.jpg", 200, 200, Color.BLUE, 180.0)))).setup().get().finalBitmap;
        // At 3w/8 the pixel is three quarters across the image, which falls in its white half.
        assertTrue(240 < Color.red(square.getPixel(3 * square.getWidth() / 8, square.getHeight() / 2)));
    }

    @Test
    public void sharedUrlAndContentStreamAreCopiedAndShown() throws Exception {
        // The local test server on port 8765 serves the image URLs below.
        TestSupport.startServer();
        final PanoramaActivity fromUrl = Robolectric.buildActivity(PanoramaActivity.class,
                share(Uri.parse("http://localhost:8765/images/1-0.jpg"))).setup().get();
        // A URL loads asynchronously, so the test waits for the view to appear.
        await(() -> shown(fromUrl) instanceof RajawaliSurfaceView);
        assertNotNull(fromUrl.finalBitmap);
        // The download lands in TEMP_IMAGE_FILE, which then carries photosphere XMP.
        assertTrue(XmpUtil.isPhotosphere(XmpUtil.extractXMPMeta(PanoramaActivity.TEMP_IMAGE_FILE)));

        // Leaving before the downloaded image's view is built must not crash.
        ActivityController<PanoramaActivity> left = Robolectric.buildActivity(PanoramaActivity.class,
                share(Uri.parse("http://localhost:8765/images/1-1.jpg"))).setup();
        // Polls for up to 1000 times 10 ms until the download posts the view rebuild to the main
        // looper.
        for (int i = 0; i < 1000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(10);
        assertFalse("the rebuild is posted", shadowOf(Looper.getMainLooper()).isIdle());
        // Destroying first means the idle below runs the posted rebuild after onDestroy.
        left.destroy();
        shadowOf(Looper.getMainLooper()).idle();

        Uri stream = Uri.parse("content://media/external/images/7");
        // The shadow content resolver serves this stream for the content URI, with no provider
        // installed.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(stream, new FileInputStream(jpeg("green.jpg", 400, 200, Color.GREEN, null)));
        final PanoramaActivity fromStream = Robolectric.buildActivity(PanoramaActivity.class, share(stream)).setup().get();
        await(() -> shown(fromStream) instanceof RajawaliSurfaceView);
        // (10,10) lies in the green left half.
        assertTrue(240 < Color.green(fromStream.finalBitmap.getPixel(10, 10)));
    }

    @Test
    public void triggerOpensTheNextSharedImage() throws Exception {
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.fromFile(jpeg("a.jpg", 400, 200, Color.RED, null)));
        Uri second = Uri.fromFile(jpeg("b.jpg", 400, 200, Color.BLUE, null));
        uris.add(second);
        // ACTION_SEND_MULTIPLE carries the URIs as a parcelable list under EXTRA_STREAM.
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        PanoramaActivity activity = Robolectric.buildActivity(PanoramaActivity.class, intent).setup().get();
        assertTrue(240 < Color.red(activity.finalBitmap.getPixel(10, 10)));

        // The trigger finishes this activity and starts the next one with the remaining URIs, the
        // first one dropped.
        activity.onCardboardTrigger();
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        ArrayList<Uri> rest = next.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, rest.size());
        assertEquals(second, rest.get(0));
    }

    @Test
    public void noImageShowsTheBundledPanorama() throws Exception {
        // With no intent data the bundled panorama resource is shown, and finalBitmap stays null.
        PanoramaActivity activity = Robolectric.setupActivity(PanoramaActivity.class);
        assertTrue(shown(activity) instanceof RajawaliSurfaceView);
        assertNull(activity.finalBitmap);
        assertNotNull(BitmapFactory.decodeResource(activity.getResources(), R.drawable.panorama));

        // An undecodable shared file is shown the same way.
        File broken = new File(activity.getCacheDir(), "broken.jpg");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            // Plain text bytes that BitmapFactory cannot decode.
            out.write("not an image".getBytes());
        }
        assertTrue(shown(Robolectric.buildActivity(PanoramaActivity.class, share(Uri.fromFile(broken))).setup().get()) instanceof RajawaliSurfaceView);
    }
}
