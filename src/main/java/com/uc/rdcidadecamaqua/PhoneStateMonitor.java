package com.uc.rdcidadecamaqua;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Pauses the radio while a call rings or is answered, and resumes it when that call ends.
 */
public class PhoneStateMonitor extends PhoneStateListener {

    private final PlayerActivity activity;
    /**
     * Set only when this monitor paused the radio, so the end of a call never starts a radio the
     * user had stopped.
     */
    private boolean pausedByCall;

    public PhoneStateMonitor(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        if (state == TelephonyManager.CALL_STATE_IDLE) {
            // isPlaying() refreshes the flag that togglePlayback branches on.
            if (pausedByCall && !activity.isPlaying()) {
                activity.togglePlayback();
            }
            pausedByCall = false;
        } else if (activity.isPlaying()) {
            pausedByCall = true;
            activity.togglePlayback();
        }
    }
}
