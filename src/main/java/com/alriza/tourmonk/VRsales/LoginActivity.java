/*
 * Pairs the device with the server. If SESSION_ID is already set, onCreate goes straight to
 * PlacesActivity without showing a layout. Otherwise the pair button sends the trimmed code to
 * pair. pair waits for OneSignal's ids and sends the code with the player id through
 * vrApi.getSession on an IO thread. A non-empty session key is stored in App.SESSION_ID and in
 * preferences before the places screen opens.
 */
package com.alriza.tourmonk.VRsales;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alriza.tourmonk.VRsales.api.PairBody;
import com.alriza.tourmonk.VRsales.api.SessionResponse;
import com.onesignal.OneSignal;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Pairs this device with the server by a pairing code. A kept session goes straight on to the
 * places screen.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText pairingCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before setContentView, so on this path no layout is shown and pairingCode stays
        // null.
        if (!TextUtils.isEmpty(App.SESSION_ID)) {
            openPlaces();
            return;
        }
        setContentView(R.layout.activity_login);
        pairingCode = findViewById(R.id.pairing_code);
        findViewById(R.id.pair).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pair(pairingCode.getText().toString().trim());
            }
        });
    }

    void pair(final String code) {
        // An empty code stops here with a toast and makes no network call.
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, R.string.enter_pairing_code, Toast.LENGTH_SHORT).show();
            return;
        }
        // The request is built inside this callback, so nothing is sent until OneSignal supplies
        // the ids; userId is sent as the player id.
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                PairBody body = new PairBody();
                body.setPairing_code(code);
                body.setOs_player_id(userId);
                App.getInstance().vrApi.getSession(body)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SessionResponse>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Any network or parsing error gets the same toast as a response
                                // without a key, and the user can try again.
                                Toast.makeText(LoginActivity.this, R.string.pairing_failed, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onNext(SessionResponse response) {
                                // A response whose session key is empty counts as a failed
                                // pairing.
                                if (TextUtils.isEmpty(response.getSession_key())) {
                                    Toast.makeText(LoginActivity.this, R.string.pairing_failed, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // The static field is set before saving, so the next screens see
                                // the key at once, and it is kept for later launches.
                                App.SESSION_ID = response.getSession_key();
                                AlriZaPreferences.getInstance(LoginActivity.this).putString("session_key", App.SESSION_ID);
                                openPlaces();
                            }
                        });
            }
        });
    }

    private void openPlaces() {
        startActivity(new Intent(this, PlacesActivity.class));
        // finish removes this screen, so pressing back on the places screen does not return to
        // pairing.
        finish();
    }
}
