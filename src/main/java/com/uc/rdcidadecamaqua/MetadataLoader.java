/*
 * Builds the station's fixed data from string resources and fetches what is on air now over the
 * network. loadRadio copies sixteen resource strings into a RadioStation in constructor order.
 * loadNowPlaying checks connectivity first, then downloads the now-playing JSON, then downloads
 * the image its "image" field names and decodes it into the NowPlaying bitmap. Both downloads go
 * through read, which holds a whole response in memory.
 */
package com.uc.rdcidadecamaqua;

import android.content.Context;
import android.graphics.BitmapFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import data.ConnectivityChecker;
import data.NowPlaying;
import data.RadioStation;

/**
 * Loads the station's static data from the app's resources and what it airs now from its
 * now-playing address (R.string.now_playing_url).
 */
public class MetadataLoader {

    private final Context context;

    public MetadataLoader(Context context) {
        this.context = context;
    }

    public RadioStation loadRadio() {
        // The argument order must match the RadioStation constructor exactly: all sixteen are
        // Strings, so a swapped pair would compile but mix up two links.
        return new RadioStation(context.getString(R.string.radio_stream_url),
                context.getString(R.string.radio_message), context.getString(R.string.radio_site),
                context.getString(R.string.radio_facebook), context.getString(R.string.radio_twitter),
                context.getString(R.string.radio_instagram), context.getString(R.string.radio_messenger),
                context.getString(R.string.radio_whatsapp), context.getString(R.string.radio_whatsapp_link),
                context.getString(R.string.radio_phone), context.getString(R.string.radio_email),
                context.getString(R.string.radio_maps), context.getString(R.string.radio_video),
                context.getString(R.string.radio_song_request), context.getString(R.string.radio_news),
                context.getString(R.string.radio_chat));
    }

    /**
     * Blocks on the network, so it is called off the UI thread. Without a network the type is
     * "Sem conexão"; a failed read gives null.
     */
    public NowPlaying loadNowPlaying() {
        // When offline, no request is made. The type and the status text carry the same message,
        // and every other field is null, so callers must cope with a null image.
        if (!new ConnectivityChecker(context).isConnected()) {
            return new NowPlaying("Sem conexão", null, null, "Sem conexão", null, null, null);
        }
        try {
            // The whole body is read and decoded as UTF-8 before parsing. A body that is not a
            // JSON object throws JSONException.
            JSONObject json = new JSONObject(
                    new String(read(context.getString(R.string.now_playing_url)), StandardCharsets.UTF_8));
            // Only "type" and "image" are required, because getString throws JSONException when
            // either is absent. The other fields use optString and fall back to an empty string.
            byte[] image = read(json.getString("image"));
            return new NowPlaying(json.getString("type"), json.optString("title"),
                    json.optString("subtitle"), null, json.optString("programName"),
                    json.optString("programInfo"), BitmapFactory.decodeByteArray(image, 0, image.length));
        } catch (IOException | JSONException e) {
            // Network and parse failures both end here and yield null, which callers must tell
            // apart from the offline NowPlaying.
            e.printStackTrace();
            return null;
        }
    }

    private static byte[] read(String url) throws IOException {
        // Reads to end of stream 8 KB at a time. Try-with-resources closes the stream even when a
        // read throws, and the IOException reaches the caller.
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
