/*
 * Place id, name and thumbnail name; PlaceAdapter sends the id to PlaceActivity and builds a
 * thumbnail URL from the name.
 */
package com.alriza.tourmonk.VRsales.api;

/**
 * A place: one collection of panoramas.
 */
public class Result {
    long id;
    String name;
    String thumbnail;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
