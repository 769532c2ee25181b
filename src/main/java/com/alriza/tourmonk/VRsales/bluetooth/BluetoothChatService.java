package com.alriza.tourmonk.VRsales.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alriza.tourmonk.VRsales.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Keeps one RFCOMM connection to the headset phone. Its state, the connected device's name and
 * failures go to the handler as Constants messages.
 */
public class BluetoothChatService {
    private static final UUID SERVICE_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private final Context context;
    private final Handler handler;
    private int state = STATE_NONE;
    private BluetoothSocket socket;

    public BluetoothChatService(Context context, Handler handler) {
        this.context = context.getApplicationContext();
        this.handler = handler;
    }

    public synchronized int getState() {
        return state;
    }

    private synchronized void setState(int state) {
        this.state = state;
        handler.obtainMessage(Constants.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    /**
     * Drops any current connection and connects to the device on a new thread.
     */
    public synchronized void connect(final BluetoothDevice device) {
        closeSocket();
        setState(STATE_CONNECTING);
        new Thread() {
            @Override
            public void run() {
                BluetoothSocket s = null;
                try {
                    s = device.createRfcommSocketToServiceRecord(SERVICE_UUID);
                    s.connect();
                } catch (IOException e) {
                    close(s);
                    failed(null, R.string.unable_to_connect);
                    return;
                }
                connected(s, device);
            }
        }.start();
    }

    private void connected(final BluetoothSocket s, BluetoothDevice device) {
        synchronized (this) {
            socket = s;
        }
        report(Constants.MESSAGE_DEVICE_NAME, Constants.DEVICE_NAME, device.getName());
        setState(STATE_CONNECTED);

        // Reading until the stream fails tells when the connection is lost.
        new Thread() {
            @Override
            public void run() {
                byte[] buffer = new byte[1024];
                try {
                    InputStream in = s.getInputStream();
                    while (in.read(buffer) >= 0) {
                        // The headset sends nothing the app uses.
                    }
                } catch (IOException e) {
                    // handled below
                }
                failed(s, R.string.connection_lost);
            }
        }.start();
    }

    /**
     * Writes to the connected device; does nothing when not connected.
     */
    public void write(byte[] out) {
        BluetoothSocket s;
        synchronized (this) {
            if (state != STATE_CONNECTED) {
                return;
            }
            s = socket;
        }
        try {
            OutputStream stream = s.getOutputStream();
            stream.write(out);
            stream.flush();
        } catch (IOException e) {
            failed(s, R.string.connection_lost);
        }
    }

    public synchronized void stop() {
        closeSocket();
        setState(STATE_NONE);
    }

    /**
     * Reports a failure of the given connection, or of a connection attempt when it is null, unless
     * another connection has replaced it since.
     */
    private void failed(BluetoothSocket s, int messageId) {
        synchronized (this) {
            if (s != socket) {
                return;
            }
            closeSocket();
            setState(STATE_NONE);
        }
        report(Constants.MESSAGE_TOAST, Constants.TOAST, context.getString(messageId));
    }

    /** Sends the handler a message of the given type holding one string under the key. */
    private void report(int what, String key, String value) {
        Message msg = handler.obtainMessage(what);
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    private synchronized void closeSocket() {
        close(socket);
        socket = null;
    }

    private static void close(BluetoothSocket s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
