/*
 * Shows a shared panorama image, either as a flat view in portrait or as a Cardboard stereo view
 * in landscape. onCreate takes the image URI from a send intent. handleSendImage resolves it to a
 * local path, copying content or network sources to a temporary file on a worker thread. loadFile
 * reads the XMP metadata and a downsampled bitmap, and loadPano hands them to the photosphere or
 * plain panorama path; both end in renderSphere, which builds finalBitmap and posts initView to
 * the UI thread. initView builds the view that fits the current orientation and runs again on each
 * configuration change, while isDestroyed stops late work after teardown.
 */
package com.alriza.cardboard.viewer;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.URLUtil;

import com.adobe.xmp.XMPMeta;
import com.google.vrtoolkit.cardboard.CardboardActivity;
import com.alriza.cardboard.viewer.imaging.ImageResizer;
import com.alriza.cardboard.viewer.imaging.ImageUtils;
import com.alriza.cardboard.viewer.imaging.PhotosphereMetaData;
import com.alriza.cardboard.viewer.imaging.XmpUtil;
import com.alriza.cardboard.viewer.rajawali.RajawaliCardboardView;

import hugo.weaving.DebugLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

import org.rajawali3d.surface.RajawaliSurfaceView;

/**
 * A Google Cardboard VR Activity for rendering Panorama Images
 */
public class PanoramaActivity extends CardboardActivity {
    /**
     * Every output bitmap is a 2:1 canvas of this width and half of it as height; a limit of 4096
     * gives a 4096x2048 bitmap.
     */
    private static final int WIDTH_LIMIT = Utils.getMaxTextureSize();
    private static final int HEIGHT_LIMIT = WIDTH_LIMIT / 2;
    private static final String TAG = PanoramaActivity.class.getSimpleName();
    /**
     * Set from the XMP in loadPano and passed only to the portrait renderer; it stays true until
     * an image has been inspected.
     */
    boolean isPhotosphere = true;
    /**
     * Holds the shared images not yet shown: onCreate removes the first before loading it, and
     * onCardboardTrigger hands the rest to the next instance.
     */
    ArrayList<Uri> imageUris = new ArrayList<>();
    /**
     * initView does nothing while this is true, so a rotation during a download builds no view; it
     * is cleared only once an image is ready or there is none.
     */
    boolean isLoading = true;
    /**
     * Set in onDestroy and read by loadFile and renderSphere, which may run on worker threads, so
     * that a finished load neither builds a view nor keeps its bitmap.
     */
    boolean isDestroyed = false;
    RajawaliCardboardView cardboardView;
    /**
     * Horizontal field of view in degrees, set by loadPanorama360 and used to work out the full
     * 360-degree width.
     */
    private float fov = 360;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panorama_loading);

        // Hide progress bar in portrait mode
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            findViewById(R.id.progress).setVisibility(View.GONE);
        }

        setConvertTapIntoTrigger(false);

        // get the intent, action and MIME type
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Only image MIME types start loading; any other type leaves isLoading true, so no view is
        // ever built.
        if (Intent.ACTION_SEND.equals(action)) {
            if (type != null && type.startsWith("image/")) {

                Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

                handleSendImage(imageUri); // Handle single image being sent
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            if (type != null && type.startsWith("image/")) {


                // This list replaces the field, so if the extra is missing it becomes null,
                // nothing loads, and the trigger forwards nothing.
                imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if (imageUris != null && imageUris.size() > 0) {
                    handleSendImage(imageUris.remove(0)); // Handle image being sent
                }
            }
        } else {
            // Handle other intents, such as being started from the home screen
            isLoading = false;
            initView();
        }
    }


    @DebugLog
    void initView() {
        // Each view gets its own immutable copy of finalBitmap, so the view keeps its copy when
        // onDestroy recycles finalBitmap; when no image was loaded, the renderer receives null.
        if (!isLoading) {
            Bitmap bm = null;
            if (finalBitmap != null) bm = finalBitmap.copy(finalBitmap.getConfig(), false);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                initPanoramaView(bm);
            } else {
                initCardboardView(bm);
            }
        }
    }

    /**
     * Rebuilding here is what switches between the flat and Cardboard views after a rotation the
     * activity handles itself.
     */
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        initView();
    }

    @Override
    public void onCardboardTrigger() {
        super.onCardboardTrigger();

        // A new instance started with the remaining URIs removes and shows the next one; this
        // instance always finishes, so a trigger on the last image closes the viewer.
        if (imageUris != null && imageUris.size() > 0) {
            Intent i = new Intent(PanoramaActivity.this, PanoramaActivity.class);
            i.setAction(Intent.ACTION_SEND_MULTIPLE);
            i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            i.setType("image/*");
            startActivity(i);
        }
        finish();
    }

    void initCardboardView(Bitmap bm) {
        cardboardView = new RajawaliCardboardView(this);
        // The same renderer object serves as both the Rajawali surface renderer and the Cardboard
        // renderer, and it is kept in the field.
        cardboardView.setRestoreGLStateEnabled(false);
        renderer = new PanoramaCardboardRenderer(this, bm);
        cardboardView.setSurfaceRenderer(renderer);
        cardboardView.setRenderer(renderer);

        setContentView(cardboardView);
        setCardboardView(cardboardView);
    }

    void initPanoramaView(Bitmap bm) {
        // Create new SurfaceView, set frame rate to 60 fps, set render mode to only  when the surface is dirty
        RajawaliSurfaceView surface = new RajawaliSurfaceView(this);
        surface.setFrameRate(60.0);
        // With this mode the surface redraws only when a render is requested, not on every frame.
        surface.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        // Create renderer and add to surface view
        PanoramaRenderer renderer = new PanoramaRenderer(this, surface, bm, isPhotosphere);
        surface.setSurfaceRenderer(renderer);

        // Set the View in the Activity
        setContentView(surface);
    }

    @DebugLog
    void handleSendImage(final Uri imageUri) {
        if (imageUri != null) {
            final String selectedImagePath = ImageUtils.getPath(this.getApplicationContext(), imageUri);

            if (selectedImagePath == null) {
                // Handle image path null
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        downloadUri(imageUri);
                    }
                }.start();
            } else if (URLUtil.isNetworkUrl(selectedImagePath)) {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        downloadUrl(imageUri.toString());
                    }
                }.start();

            } else {
                loadFile(selectedImagePath);
            }
        } else {
            isLoading = false;
            initView();
        }
    }

    @DebugLog
    final void downloadUri(Uri uri) {
        InputStream is = null;
        // If the stream cannot be opened, a null stream is passed on, and loadFile runs only when
        // a file comes back; on failure isLoading stays true.
        try {
            is = getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        File f = ImageUtils.createFileFromInputStream(is, new File(TEMP_IMAGE_FILE));
        if (f != null) {
            loadFile(TEMP_IMAGE_FILE);
        }
    }

    @DebugLog
    final void downloadUrl(String url) {
        // Writes into the same temporary file as downloadUri; when the download fails, nothing
        // else happens.
        if (ImageUtils.downloadImage(PanoramaActivity.this, url, TEMP_IMAGE_FILE)) {
            loadFile(TEMP_IMAGE_FILE);
        }
    }

    /**
     * Path of the image last loaded; loadPanorama360 writes its computed metadata back into this
     * file.
     */
    String filename;

    /**
     * The WIDTH_LIMIT by HEIGHT_LIMIT result of renderSphere, copied by initView and recycled in
     * onDestroy.
     */
    Bitmap finalBitmap;

    public static final String TEMP_IMAGE_FILE = Environment.getExternalStorageDirectory() + "/temp_image.jpg";
    public static final String TEST_IMAGE_FILE = Environment.getExternalStorageDirectory() + "/test.jpg";

    PanoramaCardboardRenderer renderer;

    /**
     * The bitmap is decoded downsampled to the texture limits, so a large image does not need to
     * be decoded at full size.
     */
    void loadFile(String name) {
        if (!isDestroyed) {
            filename = name;

            // First load the XMP from the file using extractXMPMeta
            XMPMeta xmpMeta = XmpUtil.extractXMPMeta(filename);

            Bitmap bm = ImageResizer.decodeSampledBitmapFromFile(filename, WIDTH_LIMIT, HEIGHT_LIMIT);

            loadPano(bm, xmpMeta);
        }
    }

    void loadRawRes(int fileRes) {
        // The raw resource is opened twice, so the XMP read and the bitmap decode each get their
        // own fresh stream.
        XMPMeta xmpMeta = XmpUtil.extractXMPMeta(getResources().openRawResource(fileRes));

        Bitmap bm = BitmapFactory.decodeStream(getResources().openRawResource(fileRes));

        loadPano(bm, xmpMeta);
    }

    void loadPano(Bitmap bm, XMPMeta xmpMeta) {
        // An image that cannot be decoded is shown like no image at all.
        if (bm == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleSendImage(null);
                }
            });
            return;
        }
        // This decides which path computes the sphere area; both paths end in renderSphere.
        isPhotosphere = XmpUtil.isPhotosphere(xmpMeta);
        if (isPhotosphere) {
            loadPhotosphere(bm, xmpMeta);
        } else {
            loadPanorama360(bm, xmpMeta);
        }
    }

    @DebugLog
    private void loadPanorama360(Bitmap bm, XMPMeta xmpMeta) {
        Double fov = XmpUtil.getFov(xmpMeta);
        // Only values in (0, 360] are used; a NaN fails both comparisons and falls back to 360.
        this.fov = (fov == null || !(fov > 0 && fov <= 360)) ? 360f : fov.floatValue();

        // Use the dimensions of the image as the cropped area
        int croppedWidth = bm.getWidth();
        int croppedHeight = bm.getHeight();

        // Figuring out originalWidth from fov, width will be for 360 degrees
        int width = (int) ((360f / this.fov) * croppedWidth);
        int height = width / 2;
        int left = 0;

        // Center the image vertically
        int top = (height / 2) - (croppedHeight / 2);

        if (xmpMeta == null) xmpMeta = XmpUtil.createXMPMeta();

        XmpUtil.setPhotosphereMeta(xmpMeta, width, height, left, top, croppedWidth, croppedHeight);

        // Write the XMP with all the metadata to the file
        XmpUtil.writeXMPMeta(filename, xmpMeta);

        // For a limit of 4096 and width 8000, both ratios are 4096/8000 = 0.512; the compound
        // assignments scale the area and truncate back to int.
        if (width > WIDTH_LIMIT) {
            // Downscaling width
            float ratioWidth = (float) WIDTH_LIMIT / width;
            float ratioHeight = (float) HEIGHT_LIMIT / height;

            width = WIDTH_LIMIT;
            height = width / 2;

            // Scaling left, top, croppedWidth, croppedHeight accordingly
            croppedHeight *= ratioHeight;
            croppedWidth *= ratioWidth;
            left *= ratioWidth;
            top *= ratioHeight;
        }

        // Now do the rendering
        renderSphere(bm, width, height, left, top, croppedWidth, croppedHeight);
    }

    @DebugLog
    private void loadPhotosphere(Bitmap bm, XMPMeta xmpMeta) {
        // full size of the original photosphere
        PhotosphereMetaData photoSphereMeta = XmpUtil.getPhotosphereMeta(xmpMeta);
        int width = photoSphereMeta.getFullWidth();
        int croppedHeight = photoSphereMeta.getCroppedHeight();
        int croppedWidth = photoSphereMeta.getCroppedWidth();
        int height = photoSphereMeta.getFullHeight();
        int left = photoSphereMeta.getLeftArea();
        int top = photoSphereMeta.getTopArea();

        // A missing or non-positive size would later divide by zero or draw nothing, so the whole
        // bitmap is treated as the full sphere.
        if (width <= 0 || height <= 0 || croppedWidth <= 0 || croppedHeight <= 0) {
            // Metadata does not describe a usable area, use the whole image
            width = croppedWidth = bm.getWidth();
            height = croppedHeight = bm.getHeight();
            left = 0;
            top = 0;
        }

        if (width > WIDTH_LIMIT) {
            // Downscaling width
            float ratioWidth = (float) WIDTH_LIMIT / width;
            // Photosphere metadata need not be 2:1, so the vertical ratio comes from its own
            // height, not from width.
            float ratioHeight = (float) HEIGHT_LIMIT / height;

            width = WIDTH_LIMIT;
            height = width / 2;

            // Scaling left, top, croppedWidth, croppedHeight accordingly
            croppedHeight *= ratioHeight;
            croppedWidth *= ratioWidth;
            left *= ratioWidth;
            top *= ratioHeight;
        }

        // Now do the rendering
        renderSphere(bm, width, height, left, top, croppedWidth, croppedHeight);
    }

    @DebugLog
    public void renderSphere(final Bitmap sourceBmp, int width, int height, int left, int top, int croppedWidth, int croppedHeight) {
        if (width <= 0 || height <= 0) {
            width = croppedWidth = sourceBmp.getWidth();
            height = croppedHeight = sourceBmp.getHeight();
            left = 0;
            top = 0;
        }
        // The products are taken in long, so large sizes times the limit cannot overflow int
        // before dividing.
        int finalLeft = (int) ((long) WIDTH_LIMIT * left / width);
        int finalTop = (int) ((long) HEIGHT_LIMIT * top / height);
        int finalCroppedWidth = (int) ((long) WIDTH_LIMIT * croppedWidth / width);
        int finalCroppedHeight = (int) ((long) HEIGHT_LIMIT * croppedHeight / height);

        // A partial sphere is drawn over a blurred copy of itself stretched to the full canvas,
        // which fills the missing area. An uncropped image is just scaled to the canvas.
        if (croppedHeight != height || croppedWidth != width) {
            finalBitmap = Bitmap.createBitmap(WIDTH_LIMIT, HEIGHT_LIMIT, Bitmap.Config.ARGB_8888);
            Canvas mCanvas = new Canvas(finalBitmap);
            Bitmap finalBlurredBitmap = Utils.fastBlur(sourceBmp, 0.5f, 50);
            mCanvas.drawBitmap(finalBlurredBitmap, null, new Rect(0, 0, WIDTH_LIMIT, HEIGHT_LIMIT), null);
            mCanvas.drawBitmap(sourceBmp, null, new Rect(finalLeft, finalTop, finalLeft + finalCroppedWidth, finalTop + finalCroppedHeight), null);
            mCanvas.save();
        } else {
            finalBitmap = Bitmap.createScaledBitmap(sourceBmp, WIDTH_LIMIT, HEIGHT_LIMIT, true);
        }

        // Downloads reach this point on a worker thread, so the view is built on the UI thread,
        // unless the activity was destroyed meanwhile, before or after the post; then onDestroy or
        // the branch below recycles the result.
        if (!isDestroyed) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isDestroyed) {
                        isLoading = false;
                        initView();
                    }
                }
            });
        } else {
            finalBitmap.recycle();
        }

        // createScaledBitmap can return the source itself when it already has the target size, so
        // recycling is skipped only in that case.
        if (sourceBmp != finalBitmap) {
            sourceBmp.recycle();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
        try {
            if (finalBitmap != null) finalBitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves only in portrait; in landscape it is ignored, so the Cardboard trigger is
        // what closes or advances the viewer.
        switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                super.onBackPressed();
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                break;
        }
    }
}
