/*
 * Wraps the list of Content panoramas returned as a contents response.
 */
package com.alriza.tourmonk.VRsales.api;

import java.util.List;

public class ContentsResponse {
    List<Content> results;

    public List<Content> getResults() {
        return results;
    }
}
