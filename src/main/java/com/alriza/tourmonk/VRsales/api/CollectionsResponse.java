/*
 * Wraps the list of places, as Result objects, in a collections response.
 */
package com.alriza.tourmonk.VRsales.api;

import java.util.List;

public class CollectionsResponse {
    List<Result> results;

    public List<Result> getResults() {
        return results;
    }
}
