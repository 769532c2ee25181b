/*
 * An immutable record of six pixel values set once in the constructor and read back through
 * getters. XmpUtil.getPhotosphereMeta fills it from GPano properties, giving 0 for any that are
 * missing. No check is made that the cropped area fits inside the full size.
 */
package com.alriza.cardboard.viewer.imaging;

/**
 * A photosphere's layout: the full sphere's size and where the image's cropped area lies in it.
 */
public class PhotosphereMetaData {
    /**
     * The whole equirectangular sphere's size in pixels.
     */
    private final int fullWidth;
    private final int fullHeight;
    /**
     * Pixel offset of the image's top-left corner within the full panorama.
     */
    private final int leftArea;
    private final int topArea;
    /**
     * The image's own size in pixels, as placed inside the full panorama.
     */
    private final int croppedWidth;
    private final int croppedHeight;

    public PhotosphereMetaData(int fullWidth, int fullHeight, int leftArea, int topArea, int croppedWidth, int croppedHeight) {
        this.fullWidth = fullWidth;
        this.fullHeight = fullHeight;
        this.leftArea = leftArea;
        this.topArea = topArea;
        this.croppedWidth = croppedWidth;
        this.croppedHeight = croppedHeight;
    }

    public int getFullWidth() {
        return fullWidth;
    }

    public int getFullHeight() {
        return fullHeight;
    }

    public int getLeftArea() {
        return leftArea;
    }

    public int getTopArea() {
        return topArea;
    }

    public int getCroppedWidth() {
        return croppedWidth;
    }

    public int getCroppedHeight() {
        return croppedHeight;
    }
}
