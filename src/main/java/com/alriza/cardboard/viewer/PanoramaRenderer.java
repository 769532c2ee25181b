/*
 * Turns the camera inside the textured sphere from touch drags. The constructor sends every touch
 * on the surface to onTouchEvent. That method builds up yaw and pitch from the pixel change since
 * the last event, sets the camera rotation and asks for one redraw. initScene runs on its own and
 * only chooses the texture and places the camera.
 */
package com.alriza.cardboard.viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.renderer.RajawaliRenderer;
import org.rajawali3d.surface.RajawaliSurfaceView;

/**
 * The portrait viewer: the panorama inside a sphere with the camera at its centre, turned by
 * dragging on the surface. The surface renders only when a drag changes the view.
 */
public class PanoramaRenderer extends RajawaliRenderer {
    /** Degrees the view turns per pixel dragged. */
    private static final double DEGREES_PER_PIXEL = 0.2;

    private final Bitmap bitmap;
    private final RajawaliSurfaceView surface;
    private double yaw;
    private double pitch;
    /**
     * The previous event's position. It is updated on every event, ACTION_DOWN included, so the
     * first move of a new drag is measured from where the finger landed and not from where the
     * last drag ended.
     */
    private float lastX;
    private float lastY;

    public PanoramaRenderer(Context context, RajawaliSurfaceView surface, Bitmap bitmap, boolean isPhotosphere) {
        super(context);
        this.bitmap = bitmap;
        this.surface = surface;
        surface.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onTouchEvent(event);
                // Returning true consumes the touch, so the view keeps getting the ACTION_MOVE
                // events of the same gesture.
                return true;
            }
        });
    }

    @Override
    protected void initScene() {
        // A null bitmap falls back to the bundled panorama drawable, so the viewer always has
        // something to show.
        Texture texture = bitmap == null ? new Texture("photo", R.drawable.panorama) : new Texture("photo", bitmap);
        getCurrentScene().addChild(PanoramaCardboardRenderer.createPhotoSphereWithTexture(texture));
        // The camera sits at the origin and keeps only a changing rotation; position never changes
        // after this.
        getCurrentCamera().setPosition(Vector3.ZERO);
        getCurrentCamera().setFieldOfView(75d);
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            yaw += (event.getX() - lastX) * DEGREES_PER_PIXEL;
            // Pitch is clamped to the range -90 to 90, so the view stops at straight up or down
            // and never flips over, while yaw grows without limit. For example, a 100-pixel drag
            // down adds 100 × 0.2 = 20 degrees of pitch.
            pitch = Math.max(-90, Math.min(90, pitch + (event.getY() - lastY) * DEGREES_PER_PIXEL));
            getCurrentCamera().setRotation(pitch, yaw, 0);
            // Asks for a redraw only after a real move; taps and other actions render nothing.
            surface.requestRenderUpdate();
        }
        // Saved for every action, so the next move's change is taken from this event.
        lastX = event.getX();
        lastY = event.getY();
    }

    @Override
    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
    }
}
