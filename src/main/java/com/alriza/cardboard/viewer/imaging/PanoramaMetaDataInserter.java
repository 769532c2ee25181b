package com.alriza.cardboard.viewer.imaging;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.ImageWriteException;
import org.apache.sanselan.common.byteSources.ByteSourceInputStream;
import org.apache.sanselan.formats.jpeg.JpegImageParser;
import org.apache.sanselan.formats.jpeg.xmp.JpegXmpRewriter;

public class PanoramaMetaDataInserter {
    public static final String TAG = "PanoramaMetaData";
    protected static final String ALRIZA_NAMESPACE = "http://ns.panorama-maker.example/panorama/1.0/";
    /**
     * A zero-width lookbehind: split() cuts just after the given text and leaves that text at the
     * end of the preceding piece.
     */
    public static String WITH_DELIMITER = "(?<=%1$s)";

    /**
     * Reads the xmpxml from an image file
     *
     * @param infile               Input file
     * @param inputFileAbsoluteUrl Filename with Full PATH name of file
     * @return xmpxml content, or an empty string if it could not be read
     */
    public String getXMPFromImageFile(File infile, String inputFileAbsoluteUrl) {
        try (FileInputStream inFileStream = new FileInputStream(infile)) {
            JpegImageParser parser = new JpegImageParser();
            ByteSourceInputStream bis = new ByteSourceInputStream(inFileStream, inputFileAbsoluteUrl);
            return parser.getXmpXml(bis, new HashMap());
        } catch (ImageReadException e) {
        } catch (IOException e) {
        }
        // Read or I/O failures return the empty string, which getNonAlrizaXMP passes through
        // as empty.
        return "";
    }

    /**
     * Drops the XMP packets in this app's own namespace and keeps the others
     *
     * @param inputXMP XMP data, possibly holding several packets
     * @return the remaining packets, or an empty string for empty input
     */
    public String getNonAlrizaXMP(String inputXMP) {
        if (TextUtils.isEmpty(inputXMP)) {
            return "";
        }

        StringBuilder resultBuilder = new StringBuilder();

        // Splitting after each "xmpmeta>" keeps every closing tag with its own packet, so kept
        // pieces join back unchanged.
        String[] xmpPackets = inputXMP.split(String.format(WITH_DELIMITER, "xmpmeta>"));
        for (int i = 0; i < xmpPackets.length; i++) {
            // A packet that mentions the namespace anywhere is dropped whole.
            if (!xmpPackets[i].contains(ALRIZA_NAMESPACE))
                resultBuilder.append(xmpPackets[i]);
        }

        return resultBuilder.toString();
    }

    /**
     * Removes this app's XMP packets from the JPEG at the given path by writing a temporary copy
     * and renaming it over the input.
     */
    public void cleanUpXmp(String inputFileAbsoluteUrl) {

        File inputFile = new File(inputFileAbsoluteUrl);
        //Getting existing xMP
        String inputXMPData = getXMPFromImageFile(inputFile, inputFileAbsoluteUrl);
        String existingXMP = getNonAlrizaXMP(inputXMPData);

        //Temporary output file next to the input
        String tempFilePath = inputFileAbsoluteUrl;
        // Assumes a four-character extension: "/pics/a.jpg" gives "/pics/a_temp.jpg".
        tempFilePath = tempFilePath.substring(0, tempFilePath.length() -4);
        tempFilePath = tempFilePath.concat("_temp.jpg");
        File outputFile = new File(tempFilePath);
        try (InputStream inputJpeg = new BufferedInputStream(new FileInputStream(inputFile));
             OutputStream outputJpeg = new BufferedOutputStream(new FileOutputStream(outputFile))) {
            JpegXmpRewriter rewriter = new JpegXmpRewriter();

            // The rename runs only if this rewrite returns, so any failure caught below leaves the
            // input file as it was.
            rewriter.updateXmpXml(inputJpeg, outputJpeg, existingXMP);

            //Replace the input file with the rewritten one
            outputFile.renameTo(inputFile);

        } catch (FileNotFoundException e) {
            Log.d(TAG," FileNotFoundException  " + e.getMessage());
        } catch (ImageReadException e) {
            Log.d(TAG," ImageReadException " + e.getMessage());
        } catch (ImageWriteException e) {
            Log.d(TAG," ImageWriteException " + e.getMessage());
        } catch (IOException e) {
            Log.d(TAG," IOException " + e.getMessage());
        }catch (OutOfMemoryError e){
            Log.d(TAG,"OutOfMemoryError " + e.getMessage());
        }
    }
}
