/*
 * Stand-in for the Cardboard SDK's CardboardActivity. The SDK is a device SDK that no registry
 * serves; this keeps only the members the app calls. A tap on the Cardboard view becomes a trigger
 * when that is turned on; the magnet trigger of a real viewer is not simulated.
 */
package com.google.vrtoolkit.cardboard;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

public class CardboardActivity extends Activity {
    private boolean convertTapIntoTrigger = true;

    public void setConvertTapIntoTrigger(boolean enabled) {
        convertTapIntoTrigger = enabled;
    }

    public void setCardboardView(CardboardView cardboardView) {
        cardboardView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (convertTapIntoTrigger && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    onCardboardTrigger();
                }
                return convertTapIntoTrigger;
            }
        });
    }

    public void onCardboardTrigger() {
    }
}
