/*
 * Turns a released media play/pause key into a toggle on the shared PlayerController, pausing
 * while audio plays and resuming otherwise; other actions and keys are ignored.
 */
package com.ixvavel.gapp.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

public class PlayerButtonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!Intent.ACTION_MEDIA_BUTTON.equals(action))
            return;
        Bundle b = intent.getExtras();
        KeyEvent key = (KeyEvent) b.get(Intent.EXTRA_KEY_EVENT);
        // Only the key release counts, so one press delivered as down then up toggles once.
        if (key.getAction() != KeyEvent.ACTION_UP)
            return;
        int keycode = key.getKeyCode();
        if (keycode != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
            return;
        // The application context is passed because the controller singleton keeps whichever
        // context first creates it.
        PlayerController controller = PlayerController.getInstance(context.getApplicationContext());
        if (controller.isPlaying()) {
            controller.pause();
        } else {
            controller.resume();
        }
    }
}
