/*
 * Connects Cardboard's stereo callbacks to Rajawali's render entry points. Surface creation and
 * size changes are passed on with no GL handle; the real size arrives through onSurfaceChanged.
 * For each eye, onDrawEye turns that eye's view matrix into a quaternion, sets it as the camera's
 * orientation and renders one frame. Subclasses supply the scene.
 */
package com.alriza.cardboard.viewer.rajawali;

import android.content.Context;
import android.view.MotionEvent;

import com.google.vrtoolkit.cardboard.CardboardView;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.renderer.RajawaliRenderer;

import javax.microedition.khronos.egl.EGLConfig;

/**
 * A Rajawali renderer that is also the CardboardView's stereo renderer: each eye's frame renders
 * the scene with the camera turned by that eye's view.
 */
public abstract class RajawaliCardboardRenderer extends RajawaliRenderer implements CardboardView.StereoRenderer {
    /**
     * Reused on every onDrawEye call, which comes at least twice per frame, so no matrix or
     * quaternion is allocated while drawing.
     */
    private final Matrix4 eyeMatrix = new Matrix4();
    private final Quaternion eyeOrientation = new Quaternion();

    public RajawaliCardboardRenderer(Context context) {
        super(context);
    }

    @Override
    public void onSurfaceCreated(EGLConfig config) {
        // The -1 sizes are placeholders; the real size comes through onSurfaceChanged.
        onRenderSurfaceCreated(config, null, -1, -1);
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        onRenderSurfaceSizeChanged(null, width, height);
    }

    @Override
    public void onDrawEye(CardboardView.Eye eye) {
        eyeMatrix.setAll(eye.getEyeView());
        // Only the rotation of the eye view reaches the camera.
        eyeOrientation.fromMatrix(eyeMatrix);
        getCurrentCamera().setOrientation(eyeOrientation);
        // Draws the scene once with the orientation just set, so each eye's frame shows its own
        // view.
        onRenderFrame(null);
    }

    /**
     * Left empty: offsets and touches do nothing in stereo mode.
     */
    @Override
    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
    }
}
