/*
 * A named device whose nested OnesignalRegistration holds a player_id; both classes offer getters
 * only, with no setters.
 */
package com.alriza.tourmonk.VRsales.api;

public class Device {
    String name;
    OnesignalRegistration onesignal_registration;

    public String getName() {
        return name;
    }

    public OnesignalRegistration getOnesignal_registration() {
        return onesignal_registration;
    }

    public static class OnesignalRegistration {
        String player_id;

        public String getPlayer_id() {
            return player_id;
        }
    }
}
