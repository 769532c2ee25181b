package com.alriza.tourmonk.VRsales.api;

import java.util.List;

/**
 * A place: one collection of panoramas.
 */
public class Result {
    long id;
    String name;
    String thumbnail;
    List<Content> contents;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public List<Content> getContents() {
        return contents;
    }
}
