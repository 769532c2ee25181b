/*
 * Reads and writes JPEG XMP. Sanselan handles the APP1 bytes and Adobe's XMP core the property
 * model. The extract methods turn a file or stream into an XMPMeta. The getters read the GPano
 * integers and the fov double. setPhotosphereMeta fills a model in memory, and writeXMPMeta
 * serializes it back into the JPEG through a temporary copy. Failures are logged and come back as
 * null, 0 or false rather than being thrown.
 */
package com.alriza.cardboard.viewer.imaging;

import android.util.Log;

import com.adobe.xmp.XMPException;
import com.adobe.xmp.XMPMeta;
import com.adobe.xmp.XMPMetaFactory;
import com.adobe.xmp.options.SerializeOptions;

import org.apache.sanselan.common.byteSources.ByteSource;
import org.apache.sanselan.common.byteSources.ByteSourceFile;
import org.apache.sanselan.common.byteSources.ByteSourceInputStream;
import org.apache.sanselan.formats.jpeg.JpegImageParser;
import org.apache.sanselan.formats.jpeg.xmp.JpegXmpRewriter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;

/**
 * The XMP of a JPEG, kept in its APP1 segment, and the panorama properties in it: the GPano
 * photosphere layout, and the fov in the app's own namespace.
 */
public class XmpUtil {
    private static final String TAG = XmpUtil.class.getSimpleName();
    private static final String GPANO_NAMESPACE = "http://ns.google.com/photos/1.0/panorama/";
    private static final String FULL_WIDTH = "FullPanoWidthPixels";
    private static final String FULL_HEIGHT = "FullPanoHeightPixels";
    private static final String LEFT = "CroppedAreaLeftPixels";
    private static final String TOP = "CroppedAreaTopPixels";
    private static final String CROPPED_WIDTH = "CroppedAreaImageWidthPixels";
    private static final String CROPPED_HEIGHT = "CroppedAreaImageHeightPixels";
    private static final String FOV = "fov";

    static {
        try {
            // Runs once when the class loads, before any method here, so both namespaces are known
            // to the registry when XMP is parsed or written.
            XMPMetaFactory.getSchemaRegistry().registerNamespace(GPANO_NAMESPACE, "GPano");
            XMPMetaFactory.getSchemaRegistry().registerNamespace(PanoramaMetaDataInserter.ALRIZA_NAMESPACE, "alriza");
        } catch (XMPException e) {
            Log.e(TAG, "namespaces not registered", e);
        }
    }

    /**
     * The file's XMP, or null when it has none or can't be read.
     */
    public static XMPMeta extractXMPMeta(String filename) {
        return extract(new ByteSourceFile(new File(filename)));
    }

    public static XMPMeta extractXMPMeta(InputStream is) {
        // "stream" is only the description shown in log messages.
        return extract(new ByteSourceInputStream(is, "stream"));
    }

    private static XMPMeta extract(ByteSource source) {
        try {
            // getXmpXml returns null when the JPEG has no XMP segment, which becomes a null result
            // here.
            String xml = new JpegImageParser().getXmpXml(source, new HashMap());
            return xml == null ? null : XMPMetaFactory.parseFromString(xml);
        } catch (Exception e) {
            Log.w(TAG, "no readable XMP in " + source.getDescription() + ": " + e);
            return null;
        }
    }

    public static XMPMeta createXMPMeta() {
        return XMPMetaFactory.create();
    }

    public static boolean isPhotosphere(XMPMeta xmpMeta) {
        // Only the presence of FullPanoWidthPixels decides; the other GPano fields are not
        // checked. A null model gives false.
        return xmpMeta != null && xmpMeta.doesPropertyExist(GPANO_NAMESPACE, FULL_WIDTH);
    }

    /**
     * The panorama's horizontal field of view in degrees, or null when it has none.
     */
    public static Double getFov(XMPMeta xmpMeta) {
        try {
            // A value that cannot be read as a double throws XMPException and also gives null.
            return xmpMeta == null ? null : xmpMeta.getPropertyDouble(PanoramaMetaDataInserter.ALRIZA_NAMESPACE, FOV);
        } catch (XMPException e) {
            return null;
        }
    }

    /**
     * The photosphere's layout; a size that is missing or unreadable is 0.
     */
    public static PhotosphereMetaData getPhotosphereMeta(XMPMeta xmpMeta) {
        // Unlike isPhotosphere and getFov, this needs a non-null xmpMeta, because getInt calls it
        // directly.
        return new PhotosphereMetaData(getInt(xmpMeta, FULL_WIDTH), getInt(xmpMeta, FULL_HEIGHT), getInt(xmpMeta, LEFT),
                getInt(xmpMeta, TOP), getInt(xmpMeta, CROPPED_WIDTH), getInt(xmpMeta, CROPPED_HEIGHT));
    }

    private static int getInt(XMPMeta xmpMeta, String name) {
        try {
            Integer value = xmpMeta.getPropertyInteger(GPANO_NAMESPACE, name);
            // An absent property comes back as null and is turned into 0 instead of being unboxed.
            return value == null ? 0 : value;
        } catch (XMPException e) {
            return 0;
        }
    }

    public static void setPhotosphereMeta(XMPMeta xmpMeta, int width, int height, int left, int top, int croppedWidth, int croppedHeight) {
        try {
            // Every call also writes the fixed ProjectionType and UsePanoramaViewer values beside
            // the six sizes.
            xmpMeta.setProperty(GPANO_NAMESPACE, "ProjectionType", "equirectangular");
            xmpMeta.setPropertyBoolean(GPANO_NAMESPACE, "UsePanoramaViewer", true);
            xmpMeta.setPropertyInteger(GPANO_NAMESPACE, FULL_WIDTH, width);
            xmpMeta.setPropertyInteger(GPANO_NAMESPACE, FULL_HEIGHT, height);
            xmpMeta.setPropertyInteger(GPANO_NAMESPACE, LEFT, left);
            xmpMeta.setPropertyInteger(GPANO_NAMESPACE, TOP, top);
            xmpMeta.setPropertyInteger(GPANO_NAMESPACE, CROPPED_WIDTH, croppedWidth);
            xmpMeta.setPropertyInteger(GPANO_NAMESPACE, CROPPED_HEIGHT, croppedHeight);
        } catch (XMPException e) {
            Log.e(TAG, "photosphere layout not set", e);
        }
    }

    /**
     * Replaces the JPEG's XMP with the given one; true when the file was rewritten.
     */
    public static boolean writeXMPMeta(String filename, XMPMeta xmpMeta) {
        try {
            // Omitting the packet wrapper gives bare XMP XML, which the rewriter then stores in
            // the APP1 segment.
            String xml = XMPMetaFactory.serializeToString(xmpMeta, new SerializeOptions().setOmitPacketWrapper(true));
            // The rewriter closes the output stream; the copy then replaces the file.
            File file = new File(filename);
            // The copy sits beside the original with a .tmp suffix, so the rename stays within the
            // same directory.
            File copy = new File(filename + ".tmp");
            new JpegXmpRewriter().updateXmpXml(file, new BufferedOutputStream(new FileOutputStream(copy)), xml);
            // The result comes from renameTo alone. If the rewrite throws first, the original file
            // is left as it was.
            return copy.renameTo(file);
        } catch (Exception e) {
            Log.e(TAG, "XMP not written to " + filename, e);
            return false;
        }
    }
}
