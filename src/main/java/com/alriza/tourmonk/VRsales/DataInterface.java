/*
 * Callbacks for when a first or later page load starts and ends.
 */
package com.alriza.tourmonk.VRsales;

public interface DataInterface {
    void onLoadEnd(boolean initial, boolean success);
    void onLoadStart(boolean initial);
}
