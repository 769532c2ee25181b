/*
 * Stand-in for the Cardboard SDK's CardboardView: a GLSurfaceView that draws a StereoRenderer
 * once per eye, side by side. There is no head tracking and no lens distortion; each eye gets an
 * identity view matrix shifted by half the interpupillary distance.
 */
package com.google.vrtoolkit.cardboard;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CardboardView extends GLSurfaceView {
    private static final float INTERPUPILLARY_DISTANCE = 0.06f;

    public interface StereoRenderer {
        void onSurfaceCreated(EGLConfig config);

        void onSurfaceChanged(int width, int height);

        void onDrawEye(Eye eye);
    }

    private boolean restoreGLStateEnabled = true;

    public CardboardView(Context context) {
        super(context);
        setEGLContextClientVersion(2);
    }

    public void setRestoreGLStateEnabled(boolean enabled) {
        restoreGLStateEnabled = enabled;
    }

    public void setRenderer(final StereoRenderer renderer) {
        super.setRenderer(new Renderer() {
            private final Eye left = new Eye(INTERPUPILLARY_DISTANCE / 2);
            private final Eye right = new Eye(-INTERPUPILLARY_DISTANCE / 2);
            private int width;
            private int height;

            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                renderer.onSurfaceCreated(config);
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                this.width = width;
                this.height = height;
                renderer.onSurfaceChanged(width / 2, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                GLES20.glViewport(0, 0, width / 2, height);
                renderer.onDrawEye(left);
                GLES20.glViewport(width / 2, 0, width / 2, height);
                renderer.onDrawEye(right);
                if (restoreGLStateEnabled) {
                    GLES20.glViewport(0, 0, width, height);
                }
            }
        });
    }

    /** One eye's view: a translation along x, the eye's offset from the head's centre. */
    public static class Eye {
        private final float[] eyeView = new float[16];

        Eye(float offset) {
            Matrix.setIdentityM(eyeView, 0);
            Matrix.translateM(eyeView, 0, offset, 0, 0);
        }

        public float[] getEyeView() {
            return eyeView;
        }
    }
}
