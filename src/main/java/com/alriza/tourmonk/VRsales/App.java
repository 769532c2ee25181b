/*
 * Sets up process-wide state when the app starts: the mode from resources, the saved session key,
 * and a Retrofit client for VrApiInterface that uses the RxJava call adapter and Gson. The static
 * instance lets activities reach vrApi through getInstance. SESSION_ID is a static field that
 * LoginActivity sets and PlaceActivity clears.
 */
package com.alriza.tourmonk.VRsales;

import android.app.Application;
import android.content.Context;

import com.alriza.tourmonk.VRsales.api.VrApiInterface;
import com.alriza.tourmonk.VRsales.bluetooth.BluetoothChatService;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class App extends Application {
    /**
     * 0 shows panoramas on this device, 1 sends them by push, 2 by Bluetooth.
     */
    public static int MODE = 0;
    /**
     * Empty means not paired; LoginActivity shows the pairing form only in that case.
     */
    public static String SESSION_ID = "";

    /**
     * Set in onCreate, so getInstance returns null before the application has been created.
     */
    private static App instance;

    public VrApiInterface vrApi;
    public BluetoothChatService mChatService;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The resource value replaces the default of 0 before any activity reads MODE.
        MODE = getResources().getInteger(R.integer.mode);
        // Restores the key that LoginActivity saves under "session_key", so a paired device skips
        // pairing after a restart.
        SESSION_ID = AlriZaPreferences.getInstance(this).getString("session_key", "");
        // Calls return RxJava Observables and parse JSON bodies with Gson, against the server URL
        // from resources.
        vrApi = new Retrofit.Builder()
                .baseUrl(getString(R.string.server_url))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(VrApiInterface.class);
    }

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
