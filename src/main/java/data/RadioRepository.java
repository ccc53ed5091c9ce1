package data;

import android.content.Context;
import android.content.Intent;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;

/**
 * Owns the one ExoPlayer of RadioService. Every change of the player's state is sent as a status
 * broadcast whose action is the status text that PlayerActivity registers for.
 */
public class RadioRepository {

    private final Context context;
    private final ExoPlayer player;

    public RadioRepository(Context context) {
        this.context = context;
        player = new ExoPlayer.Builder(context).build();
        // Both callbacks are needed. A pause keeps the state READY and only flips playWhenReady,
        // which must give "Pausado".
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                sendStatus();
            }

            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                sendStatus();
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                // Only these two connection codes count as no network. Every other error reports
                // "Stream indisponível".
                boolean network = error.errorCode == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED
                        || error.errorCode == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT;
                send(network ? "Sem conexão" : "Stream indisponível");
            }
        });
    }

    /**
     * Starts the stream at url from its beginning and returns the player, which plays as soon as
     * it is ready.
     */
    public ExoPlayer play(String url) {
        // Sent before prepare, so receivers hear "play" before "Carregando...".
        send("play");
        // Replaces any current item, so the stream restarts from its live point.
        player.setMediaItem(MediaItem.fromUri(url));
        player.prepare();
        player.play();
        return player;
    }

    public void stop() {
        player.stop();
    }

    public void release() {
        // After release the player cannot play again.
        player.release();
    }

    private void sendStatus() {
        switch (player.getPlaybackState()) {
            case Player.STATE_BUFFERING:
                send("Carregando...");
                break;
            case Player.STATE_READY:
                send(player.getPlayWhenReady() ? "Tocando" : "Pausado");
                break;
            // Covers the idle and ended states.
            default:
                send("Parado");
        }
    }

    private void send(String status) {
        context.sendBroadcast(new Intent(status));
    }
}
