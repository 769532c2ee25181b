/*
 * Lets CardboardView act as a Rajawali surface. setSurfaceRenderer only tells the renderer that
 * this view is its surface. Frame rate, anti-aliasing and sample count are ignored, and render
 * requests go to requestRender.
 */
package com.alriza.cardboard.viewer.rajawali;

import android.content.Context;

import com.google.vrtoolkit.cardboard.CardboardView;

import org.rajawali3d.surface.IRajawaliSurface;
import org.rajawali3d.surface.IRajawaliSurfaceRenderer;

/**
 * A CardboardView that hands its surface to a Rajawali renderer; the renderer draws each eye
 * through setRenderer.
 */
public class RajawaliCardboardView extends CardboardView implements IRajawaliSurface {

    public RajawaliCardboardView(Context context) {
        super(context);
    }

    @Override
    public void setSurfaceRenderer(IRajawaliSurfaceRenderer renderer) throws IllegalStateException {
        // Does not install the renderer for drawing; the caller must still pass it to setRenderer,
        // or no eye is drawn.
        renderer.setRenderSurface(this);
    }

    @Override
    public void setFrameRate(double rate) {
    }

    @Override
    public void setAntiAliasingMode(ANTI_ALIASING_CONFIG config) {
    }

    @Override
    public void setSampleCount(int count) {
    }

    @Override
    public void requestRenderUpdate() {
        // requestRender only triggers a frame when the view is set to render on demand; in
        // continuous mode frames come regardless.
        requestRender();
    }
}
