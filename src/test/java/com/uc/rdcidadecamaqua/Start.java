/*
 * Launches the player activity through Host, lets it run, then prints the two status texts, the
 * service's streaming flag and the foreground notification text, and saves a PNG of the window;
 * the Host calls must come first, as every later read depends on the activity and service they set
 * up.
 */
package com.uc.rdcidadecamaqua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start on its host here: mvn test -Dtest=Start. Runs the app for about 40 s, prints
 * what it shows and saves a screenshot to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        PlayerActivity activity = Host.start();
        Host.turn(40000);
        Notification notification = shadowOf(Host.service).getLastForegroundNotification();
        System.out.println("status 1: " + ((TextView) activity.findViewById(R.id.textostatus1)).getText());
        System.out.println("status 2: " + ((TextView) activity.findViewById(R.id.textostatus2)).getText());
        System.out.println("streaming: " + Host.service.isStreaming());
        System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        View window = activity.getWindow().getDecorView();
        // Android rejects a zero width or height, so the window must already be laid out.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new android.graphics.Canvas(screen));
        try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }
}
