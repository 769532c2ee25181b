package com.alriza.tourmonk.VRsales.bluetooth;

/**
 * Handler message types and the keys of their data.
 */
public interface Constants {

    // Message types
    public static final int MESSAGE_STATE_CHANGE = 1;
    /**
     * Each type needs its own value, since a Handler tells messages apart only by what.
     */
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;

    // Key names of message data
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";
}
