package com.uc.rdcidadecamaqua;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the player's status broadcasts and turns the play button to what the service plays.
 */
public class RadioStatusReceiver extends BroadcastReceiver {

    private final PlayerActivity activity;

    public RadioStatusReceiver(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's action is ignored. Any status broadcast resyncs the button with what the
        // service plays.
        activity.setPlayButtonState(activity.isPlaying());
    }
}
