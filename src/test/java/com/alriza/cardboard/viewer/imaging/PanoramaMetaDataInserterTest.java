/*
 * Checks that PanoramaMetaDataInserter.cleanUpXmp removes the packet in the app's namespace and
 * keeps another namespace's packet in the same JPEG. packet builds a minimal XMP document holding
 * one fov attribute in the given namespace. Two packets are joined and written into the file with
 * JpegXmpRewriter.
 */
package com.alriza.cardboard.viewer.imaging;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.apache.sanselan.formats.jpeg.xmp.JpegXmpRewriter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static com.alriza.cardboard.viewer.PanoramaActivityTest.jpeg;

@RunWith(RobolectricTestRunner.class)
public class PanoramaMetaDataInserterTest {

    static String packet(String namespace) {
        return "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">"
                + "<rdf:Description rdf:about=\"\" xmlns:p=\"" + namespace + "\" p:fov=\"180\"/></rdf:RDF></x:xmpmeta>";
    }

    @Test
    public void cleanUpXmpDropsOnlyTheAppsPackets() throws Exception {
        File file = jpeg("xmp.jpg", 64, 32, Color.RED, null);
        File source = jpeg("source.jpg", 64, 32, Color.RED, null);
        // The rewriter reads the source copy and writes the test file, so it never reads and
        // writes one file at once.
        new JpegXmpRewriter().updateXmpXml(source, new FileOutputStream(file),
                packet("http://example.com/other/") + packet(PanoramaMetaDataInserter.ALRIZA_NAMESPACE));

        PanoramaMetaDataInserter inserter = new PanoramaMetaDataInserter();
        inserter.cleanUpXmp(file.getPath());
        // The remaining XMP comes back as text, checked below by namespace substring.
        String left = inserter.getXMPFromImageFile(file, file.getPath());
        assertTrue(left.contains("http://example.com/other/"));
        assertFalse(left.contains(PanoramaMetaDataInserter.ALRIZA_NAMESPACE));
    }
}
