/*
 * Builds a bare ListView of bonded Bluetooth devices, each row showing name and address on two
 * lines, with a parallel list of device objects so a tap's position indexes both. A tap creates
 * the app-wide BluetoothChatService on first use, with a ChatHandler bound to the application,
 * connects it to the chosen device and closes the screen. The connection attempt outlives this
 * activity because App holds the service.
 */
package com.alriza.tourmonk.VRsales.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.alriza.tourmonk.VRsales.AlriZaPreferences;
import com.alriza.tourmonk.VRsales.App;

import java.util.ArrayList;

/**
 * Lists the paired devices; a tap connects to one through the app's BluetoothChatService.
 */
public class BluetoothActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        setContentView(list);

        final ArrayList<BluetoothDevice> devices = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth has no default adapter, and the list then stays empty.
        if (bluetoothAdapter != null) {
            for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
                devices.add(device);
                names.add(device.getName() + "\n" + device.getAddress());
            }
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                App app = App.getInstance();
                // The service is created once and reused; a later tap reconnects it, and connect
                // drops the current socket first.
                if (app.mChatService == null) {
                    // The handler gets the application, not this activity, because it must outlive
                    // the screen that finish() closes.
                    app.mChatService = new BluetoothChatService(app, new ChatHandler(app));
                }
                app.mChatService.connect(devices.get(position));
                finish();
            }
        });
    }

    /**
     * Keeps the connected device's name for the places screen and shows the service's messages.
     */
    static class ChatHandler extends Handler {
        private final Context context;

        ChatHandler(Context context) {
            // The main looper runs toasts and preference writes on the UI thread, whichever
            // service thread sent the message.
            super(Looper.getMainLooper());
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == Constants.MESSAGE_DEVICE_NAME) {
                // The name is stored under device_name, which the logout in PairingTest expects
                // cleared.
                AlriZaPreferences.getInstance(context).putString("device_name", msg.getData().getString(Constants.DEVICE_NAME));
            } else if (msg.what == Constants.MESSAGE_TOAST) {
                Toast.makeText(context, msg.getData().getString(Constants.TOAST), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
