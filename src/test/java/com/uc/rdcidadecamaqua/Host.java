package com.uc.rdcidadecamaqua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Looper;

import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.Station;

/**
 * Starts the app as its launcher does, with the stand-in station on the air, doing only the host's
 * part that Robolectric leaves out: it creates RadioService for bindService and hands it the
 * intent of startService.
 */
final class Host {

    /**
     * Overwritten by every start, and read by the tests afterwards.
     */
    static RadioService service;
    static ActivityController<PlayerActivity> screen;

    /**
     * stubs.Station listens on the port of radio_stream_url, so the app's own stream address
     * reaches it.
     */
    static int port() {
        return URI.create(RuntimeEnvironment.getApplication().getString(R.string.radio_stream_url)).getPort();
    }

    static PlayerActivity start() throws Exception {
        // Clears cached decoder lookups so that the codec registered next is found.
        MediaCodecUtil.clearDecoderInfoCache();
        // A device decodes MP3; Robolectric has no decoder, so one that takes the frames and gives no
        // sound stands in.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("host.mp3.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createAudioFormat("audio/mpeg", 44100, 1)).build())
                .build());
        // 4096-byte input and 4608-byte output buffers. The callback writes nothing, so the frames
        // are consumed silently.
        ShadowMediaCodec.addDecoder("audio/mpeg",
                new ShadowMediaCodec.CodecConfig(4096, 4608, (in, out) -> { }));
        Application app = RuntimeEnvironment.getApplication();
        Station.start(port());
        Intent intent = new Intent(app, RadioService.class)
                .putExtra("Radio", new MetadataLoader(app).loadRadio());
        // The service must exist before the activity binds to it.
        service = Robolectric.buildService(RadioService.class, intent).create().get();
        // From here on, bindService for this component gets this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(intent));
        // setup runs create, start and resume, which is where the activity starts and binds the
        // service.
        screen = Robolectric.buildActivity(PlayerActivity.class).setup();
        PlayerActivity activity = screen.get();
        // Hands over the intent that the activity's startService queued, with startId 1.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        return activity;
    }

    /** Turns the main looper for about ms while the player and the timers run. */
    static void turn(long ms) throws InterruptedException {
        // Sleeping in real time lets the player's and timers' own threads advance while the looper
        // is turned. With ms = 500, that is about 10 rounds of 50 ms.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /**
     * Looks at every broadcast this application has sent so far, not only recent ones.
     */
    static boolean broadcast(String action) {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> action.equals(intent.getAction()));
    }

    /** Turns the main looper until condition holds, for 15 s at most. */
    static boolean until(BooleanSupplier condition) throws InterruptedException {
        // 150 rounds × 100 ms = 15 s.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            turn(100);
        }
        return condition.getAsBoolean();
    }
}
