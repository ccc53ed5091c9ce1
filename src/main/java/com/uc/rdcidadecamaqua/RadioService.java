/*
 * Plays the station stream through RadioRepository as a foreground service, and gives
 * PlayerActivity start, stop and isStreaming through LocalBinder. The station arrives as the
 * "Radio" extra both in onBind and in onStartCommand. onStartCommand starts playback and, the
 * first time, posts the ongoing notification and enters the foreground. A timer started in
 * onCreate refreshes track info every 90 seconds while connected. onDestroy stops playback,
 * cancels the timer, releases the repository and removes the notification.
 */
package com.uc.rdcidadecamaqua;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

import data.ConnectivityChecker;
import data.RadioRepository;
import data.RadioStation;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.exoplayer2.ExoPlayer;

public class RadioService extends Service {

        public final IBinder binder = new LocalBinder();

        private RadioRepository radioRepository;
        private RadioStation radio;
        private String CHANNEL_ID = "RadioPlayer";
        private int notificationId = 12221;
        private NotificationManagerCompat notificationManager;
        private ExoPlayer player;
        private Timer statusChecksTimer;


        public class LocalBinder extends Binder {
            RadioService getService() {
                // Return this instance of RadioService so clients can call public methods
                return RadioService.this;
            }
        }


     /**
      * True only when the player is READY and set to play when ready, so buffering, idle or paused
      * all return false.
      */
     public boolean isStreaming() {
         return (player.getPlaybackState()== ExoPlayer.STATE_READY  && player.getPlayWhenReady());
     }

      public void startPlayback() {

        // Replaces the player reference with the one play returns, which isStreaming then reads.
        player = radioRepository.play(radio.getStreamUrl());

      }

      public void stopPlayback() {
        radioRepository.stop();
      }

     public IBinder onBind(Intent intent) {
        // Reading the station here gives a bound client's startPlayback a stream URL even when
        // onStartCommand has not run.
        radio = (RadioStation)intent.getSerializableExtra("Radio");
      return binder;
     }

        public void onCreate() {
            // Creates the repository here, before any bind or start callback can use it.
            sendBroadcast(new Intent("Conectando..."));
            radioRepository = new RadioRepository(this);
            scheduleStatusChecks();// initialize statusChecker

          super.onCreate();

       }

        public int onStartCommand(Intent intent, int flags, int startId) {
            radio = (RadioStation)intent.getSerializableExtra("Radio");
            player = radioRepository.play(radio.getStreamUrl());
            // showForegroundNotification sets notificationManager, so the notification is built
            // only once per service instance. START_NOT_STICKY tells the system not to recreate
            // the service after killing it unless a new start arrives.
            if (notificationManager == null) {
                    showForegroundNotification();
                   }


                    return Service.START_NOT_STICKY;

                  }

      private void showForegroundNotification() {
        BitmapDrawable bitmapdrawable = (BitmapDrawable)getResources().getDrawable(R.mipmap.logo);

          Intent mainActivityIntent = new Intent(this, PlayerActivity.class);
          mainActivityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
          // CLEAR_TOP with SINGLE_TOP brings back an existing PlayerActivity instead of stacking a
          // new one on top.
          mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
          PendingIntent pendingintent;
          // FLAG_IMMUTABLE was added in API 23, so older versions get only FLAG_UPDATE_CURRENT.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
              pendingintent = PendingIntent.getActivity(getApplicationContext(),
                      0, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
          }else {  pendingintent = PendingIntent.getActivity(getApplicationContext(),
                  0, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);}
              Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                     .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                      .setSmallIcon(R.drawable.ic_launcher)
                      .setContentTitle(getString(R.string.app_name))
                      .setContentText(radio.getMessage())
                      .setLargeIcon(bitmapdrawable.getBitmap())
                      .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmapdrawable.getBitmap()))
                    .setContentIntent(pendingintent)
                     .setOngoing(true)
                            .build();


          this.notificationManager =NotificationManagerCompat.from(this);

        // Notification channels exist only from API 26. Creating a channel that already exists
        // does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         NotificationChannel notificationchannel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
               notificationManager.createNotificationChannel(notificationchannel);
        }
         notificationManager.notify(notificationId,notification);

        // Uses the same id as notify, so one notification serves as the foreground notification.
        this.startForeground(notificationId,notification);

    }


    public void onDestroy() {
          // Playback is stopped before the repository is released.
          this.stopPlayback();
          statusChecksTimer.cancel();
          radioRepository.release();
            if (this.notificationManager != null) {
             this.notificationManager.cancel(notificationId);

            }
          this.stopForeground(true);
           super.onDestroy();
         }

     /**
      * The first check runs immediately, then every 90000 ms, on the timer's own thread. Track
      * info is refreshed only while ConnectivityChecker reports a connection.
      */
     private void scheduleStatusChecks() {
       statusChecksTimer = new Timer();
         TimerTask stat = new TimerTask() {
               @Override
                  public void run() {
                   ConnectivityChecker connCheck = new ConnectivityChecker(RadioService.this);
                     if (connCheck.isConnected()) {
                       TrackInfoHelper trackhelper = new TrackInfoHelper(RadioService.this);
                              trackhelper.refresh();
                            trackhelper.update();
                            }

             }
        };
       statusChecksTimer.schedule(stat,0,90000);


  }
}
