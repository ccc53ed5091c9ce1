package com.uc.rdcidadecamaqua;

import android.content.Context;
import android.content.Intent;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the title of what the stream plays from its ICY metadata, and reports whether the station's
 * stream answers.
 */
public class TrackInfoHelper {

    /**
     * The match is non-greedy, so a title stops at its first "';".
     */
    private static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';");

    private final Context context;
    /**
     * Set as soon as the stream's input opens, before any metadata is read. A stream that answers
     * without a title still counts as answered.
     */
    private boolean answered;

    public TrackInfoHelper(Context context) {
        this.context = context;
    }

    /**
     * Asks the stream for its metadata, skips the icy-metaint audio bytes before the first block
     * and returns that block's StreamTitle, or null when there is none or the read fails.
     */
    public String fetchTrackInfo(String streamUrl) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(streamUrl).openConnection();
            // Without this request header the server interleaves no metadata blocks.
            connection.setRequestProperty("Icy-MetaData", "1");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (DataInputStream in = new DataInputStream(connection.getInputStream())) {
                answered = true;
                // A missing icy-metaint header makes parseInt throw NumberFormatException, which
                // yields null. With metaint 16000, 16000 audio bytes are skipped.
                in.readFully(new byte[Integer.parseInt(connection.getHeaderField("icy-metaint"))]);
                // The length byte counts 16-byte units: 3 gives 48 bytes. 0 gives an empty block
                // with no title, so the result is null.
                byte[] metadata = new byte[in.readUnsignedByte() * 16];
                in.readFully(metadata);
                Matcher title = STREAM_TITLE.matcher(new String(metadata, StandardCharsets.UTF_8));
                return title.find() ? title.group(1) : null;
            } finally {
                // Runs after the stream is closed, whether or not the read succeeded.
                connection.disconnect();
            }
        } catch (IOException | NumberFormatException e) {
            return null;
        }
    }

    /** Reads the title of the station's stream, which tells whether the stream answers. */
    public void refresh() {
        fetchTrackInfo(context.getString(R.string.radio_stream_url));
    }

    /** Broadcasts what the last refresh found. */
    public void update() {
        context.sendBroadcast(new Intent(answered ? "conectado" : "Stream indisponível"));
    }
}
