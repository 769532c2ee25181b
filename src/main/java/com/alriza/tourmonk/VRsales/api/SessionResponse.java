/*
 * Holds one session key string, read through getSession_key.
 */
package com.alriza.tourmonk.VRsales.api;

public class SessionResponse {
    String session_key;

    public String getSession_key() {
        return session_key;
    }
}
