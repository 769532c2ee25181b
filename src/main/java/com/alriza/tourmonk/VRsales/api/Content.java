package com.alriza.tourmonk.VRsales.api;

import android.text.TextUtils;

import com.alriza.tourmonk.VRsales.App;
import com.alriza.tourmonk.VRsales.R;

/**
 * One panorama of a place.
 */
public class Content {
    String name;
    String left_content_url;
    String thumb_file_name;

    public String getName() {
        return name;
    }

    public String getLeft_content_url() {
        return left_content_url;
    }

    public String getThumb_file_name() {
        return thumb_file_name;
    }

    /**
     * The server's thumbnail of the named image at the given size, or null when there is no name.
     */
    public static String getThumbUrl(String name, int width, int height) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        return App.getInstance().getString(R.string.server_url) + "thumbs/" + name + "?width=" + width + "&height=" + height;
    }
}
