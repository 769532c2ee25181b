/*
 * Helpers for the viewer with no shared state. getMaxTextureSize reads GL's texture limit without
 * an on-screen view: it builds a throwaway EGL display, context and 1×1 pbuffer, queries the
 * limit, then tears them all down. fastBlur downscales a bitmap and blurs it by calling boxBlur
 * four times in turn. Each pair of calls runs along rows and then down columns, with clamp
 * repeating the edge pixels.
 */
package com.alriza.cardboard.viewer;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.util.Log;

public class Utils {
    private static final String TAG = Utils.class.getSimpleName();
    /**
     * The texture size every OpenGL ES 2 device supports, used when GL gives no answer.
     */
    private static final int FALLBACK_TEXTURE_SIZE = 2048;

    /**
     * Asks GL for its largest texture size through a small offscreen context.
     */
    public static int getMaxTextureSize() {
        // Stays 0 if any EGL step throws or no config matches, which sends the method to the
        // fallback size.
        int[] size = new int[1];
        try {
            EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            // Fills the EGL major version into version[0] and the minor into version[1].
            EGL14.eglInitialize(display, version, 0, version, 1);
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            // Asks for at most one config that can render OpenGL ES 2 into a pbuffer; count[0]
            // receives how many were found.
            EGL14.eglChooseConfig(display, new int[]{EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE}, 0, configs, 0, 1, count, 0);
            if (count[0] > 0) {
                EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                        new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
                // A 1×1 pbuffer exists only so the context can be made current; nothing is drawn
                // into it.
                EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                        new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
                EGL14.eglMakeCurrent(display, surface, surface, context);
                // glGetIntegerv answers only while a context is current, which is why the context
                // and surface are set up first.
                GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, size, 0);
                // Unbinds the context before destroying the surface and context, then terminates
                // the display in the same order they were made.
                EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                EGL14.eglDestroySurface(display, surface);
                EGL14.eglDestroyContext(display, context);
            }
            EGL14.eglTerminate(display);
        } catch (Throwable t) {
            Log.w(TAG, "No GL answer for the texture size: " + t);
        }
        // A zero or negative answer from GL is treated as no answer.
        return size[0] > 0 ? size[0] : FALLBACK_TEXTURE_SIZE;
    }

    /**
     * Returns a blurred copy of the bitmap, scaled by the given factor: a box blur of the given
     * radius, run twice in each direction.
     */
    public static Bitmap fastBlur(Bitmap source, float scale, int radius) {
        // Example: a 1000×500 source at scale 0.1 becomes 100×50. Math.max keeps at least one
        // pixel when the scale is tiny.
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        // The copy is mutable ARGB_8888, so setPixels works on it and every pixel is one int with
        // alpha in the top byte, as boxBlur expects.
        Bitmap bitmap = Bitmap.createScaledBitmap(source, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        // A box blur run twice over gives a smoother, tent-shaped falloff than one pass of the
        // same radius.
        for (int pass = 0; pass < 2; pass++) {
            // Rows first: lines are rows of length width, step 1, lineStep width, from pixels into
            // buffer. The next call does columns (length height, step width, lineStep 1) from
            // buffer back into pixels, so each pass ends with the result in pixels.
            boxBlur(pixels, buffer, width, height, radius, 1, width);
            boxBlur(buffer, pixels, height, width, radius, width, 1);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Averages each pixel with the radius pixels on each side along lines of the given length;
     * step moves along a line and lineStep from one line to the next. Edges repeat.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        // The number of samples each sum holds; for example, radius 2 gives 5.
        int window = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            // Primes the running sums for position 0. Clamped edges repeat, so with radius 2 the
            // samples are indexes 0, 0, 0, 1, 2.
            for (int i = -radius; i <= radius; i++) {
                int p = in[start + clamp(i, length) * step];
                // The unsigned shift keeps an alpha above 127 from sign-extending into a negative
                // value.
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                // Writes the current mean, rounded down by integer division, then slides the
                // window one step. It adds the sample at i+radius+1 and drops the one at i-radius,
                // so each pixel costs the same whatever the radius.
                out[start + i * step] = (a / window) << 24 | (r / window) << 16 | (g / window) << 8 | (b / window);
                int added = in[start + clamp(i + radius + 1, length) * step];
                int removed = in[start + clamp(i - radius, length) * step];
                a += (added >>> 24) - (removed >>> 24);
                r += ((added >> 16) & 0xff) - ((removed >> 16) & 0xff);
                g += ((added >> 8) & 0xff) - ((removed >> 8) & 0xff);
                b += (added & 0xff) - (removed & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        // Any index before the line maps to 0 and any index past it maps to length-1, so edge
        // pixels stand in for the area outside.
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
