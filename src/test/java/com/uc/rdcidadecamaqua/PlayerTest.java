/*
 * Robolectric tests of playback through RadioService: starting with its notification and wake
 * lock, the play button, pausing for a call, and the service's check of whether the stream
 * answers. Assertions poll with Host.until, because the player and the timers work on other
 * threads and on the looper.
 */
package com.uc.rdcidadecamaqua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

import stubs.Station;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Returns the resource id the drawable was created from, so the button's icon can be compared
     * with R.mipmap ids.
     */
    private static int image(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startPlaysTheStreamWithItsNotificationAndMessage() throws Exception {
        PlayerActivity activity = Host.start();
        String message = activity.getString(R.string.radio_message);
        assertTrue(Host.until(Host.service::isStreaming));
        Notification notification = shadowOf(Host.service).getLastForegroundNotification();
        assertEquals(message, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(PlayerActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The wake lock is expected to be held while streaming and released by onDestroy below.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        TextView scrolling = activity.findViewById(R.id.msgrolando);
        assertEquals(message, scrolling.getText().toString());
        // The message must be selected, because marquee text in a TextView scrolls only while its
        // view is selected.
        assertTrue(scrolling.isSelected());
        // Timer threads are counted before teardown. After the activity and the service are
        // destroyed, at least two must be gone, so both are expected to cancel their timers.
        long timers = timers();
        Host.screen.pause().stop().destroy();
        Host.service.onDestroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(Host.until(() -> timers() <= timers - 2));
    }

    private static long timers() {
        // java.util.Timer names its threads "Timer-" plus a number by default, so this counts
        // every live timer thread in the JVM, including any that other code started.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void playButtonStopsAndRestartsTheStream() throws Exception {
        ImageView button = Host.start().findViewById(R.id.btnPlayPause);
        assertTrue(Host.until(() -> Host.service.isStreaming() && image(button) == R.mipmap.pause));
        button.performClick();
        assertTrue(Host.until(() -> !Host.service.isStreaming() && image(button) == R.mipmap.play));
        button.performClick();
        assertTrue(Host.until(() -> Host.service.isStreaming() && image(button) == R.mipmap.pause));
        // Clearing radioService mimics a lost binding. The click after it has no assertion, so the
        // test passes as long as that click does not throw.
        Host.screen.get().radioService = null; // the binding is lost
        button.performClick();
    }

    @Test
    public void callPausesAndItsEndResumes() throws Exception {
        PlayerActivity activity = Host.start();
        assertTrue(Host.until(Host.service::isStreaming));
        // A ringing call is expected to pause playback. Going idle afterwards resumes it only
        // because that call caused the pause.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(Host.until(() -> !Host.service.isStreaming()));
        shadowOf(activity.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(Host.until(Host.service::isStreaming));
    }

    @Test
    public void statusCheckTellsWhetherTheStationAnswers() throws Exception {
        // The station must be up before the service is created, because creating the service is
        // what starts the check that broadcasts "conectado".
        Station.start(Host.port());
        Robolectric.buildService(RadioService.class).create();
        assertTrue(Host.until(() -> Host.broadcast("conectado")));
        // With the station stopped, a newly created service is expected to broadcast "Stream
        // indisponível". The finally block restarts the station so that later tests find it on its
        // port.
        Station.stop();
        try {
            Robolectric.buildService(RadioService.class).create();
            assertTrue(Host.until(() -> Host.broadcast("Stream indisponível")));
        } finally {
            Station.start(Host.port());
        }
    }
}
