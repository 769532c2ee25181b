/*
 * Wraps the list of Device entries in a devices response.
 */
package com.alriza.tourmonk.VRsales.api;

import java.util.List;

public class DevicesResponse {
    List<Device> results;

    public List<Device> getResults() {
        return results;
    }
}
