/*
 * Runs the radio player screen. onCreate loads the station with MetadataLoader, binds to
 * RadioService with that station as an extra, and sets up a drawer menu and a bottom navigation
 * bar whose destinations all get the station as the "Radio" argument. Playback lives in the
 * service, which the activity reaches through the radioService field set by serviceConnection;
 * isplaying and the play/pause icon follow it. A Timer polls now-playing data off the main thread
 * and hands labels and artwork to updateNowPlaying. Wake and Wi-Fi locks, the call-state listener
 * and the status receiver are taken in onCreate and onResume and released in onDestroy.
 */
package com.uc.rdcidadecamaqua;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavArgument;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import data.NowPlaying;
import data.RadioStation;


public class PlayerActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener {
    private TextView stats1,stats2;
    /**
     * Null until onServiceConnected runs, and null again after onServiceDisconnected, so every use
     * checks it first.
     */
    protected RadioService radioService;
    private Bundle bundle1;
    /**
     * isplaying is the cached play state: setPlayButtonState and isPlaying write it, and
     * togglePlayback reads it to choose between stop and start.
     */
    private boolean is_service_bound = false,isplaying = false;
    private RadioStation radio;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private WifiManager wifiManager;
    private TelephonyManager telephonyManager;
    private NavigationView navigationView;
    private NavController navController;
    private AppBarConfiguration mAppBarConfiguration;
    private DrawerLayout drawerLayout;
    private ImageView chat,whats,playPauseButton,progressImage;
    private BottomNavigationView navView;
    private Intent my_service;
    private WifiManager.WifiLock wifiLock;
    private PhoneStateMonitor phoneMonitor;
    /**
     * Created by startNowPlayingTimer and cancelled in onDestroy; musicTask runs on this same
     * timer.
     */
    private Timer nowPlayingTimer;
    private TimerTask musicTask;

    private RadioStatusReceiver radioStatusReceiver;


    /**
     * Opens link1 through a chooser when some activity can view it. Otherwise, for each app_name
     * this method knows, it tries two package names in order and pins intent1 (the link2 view
     * intent) to the first one installed. If neither is installed it opens link2 in any app that
     * handles it.
     */
    void openLink(String link1, String link2, String app_name) {
        Toast.makeText(this, "aguarde... redirecionando...", Toast.LENGTH_LONG).show();
        Uri url0 = Uri.parse(link1);
        Uri url1 = Uri.parse(link2);
        Intent intent0 = new Intent(Intent.ACTION_VIEW, url0);
        Intent intent1 = new Intent(Intent.ACTION_VIEW, url1);
        PackageManager manager = getPackageManager();
        List<ResolveInfo> main = manager.queryIntentActivities(intent0, 0);
        List<ResolveInfo> list2 = manager.queryIntentActivities(intent1, 0);
        // queryIntentActivities returns an empty list when no installed activity can handle the
        // URI, so size > 0 means the link can be opened.
        boolean isIntentSafeMain = main.size() > 0;
        boolean isIntentSafeList = list2.size() > 0;

        if (isIntentSafeMain) {
            // The chooser wraps intent0 (link1) but is stored in intent1, so the single
            // startActivity at the end launches whichever intent was chosen.
            intent1 = Intent.createChooser(intent0, app_name);
        } else {
            String pck1 = null;
            String pck2 = null;
            if (app_name.equals("Facebook")) {
                pck1 = "com.facebook.katana";
                pck2 = "com.facebook.lite";
            }
            if (app_name.equals("Twitter")) {
                pck1 = "com.twitter.android";
                pck2 = "com.twitter.android.lite";
            }
            if (app_name.equals("Whatsapp")) {
                pck1 = "com.whatsapp";
                pck2 = "com.whatsapp.w4b";
            }

                // Only these three app_name values set pck1 and pck2; any other name leaves both
                // null before this check.
                if (isAppInstalled(pck1)) {
                    intent1.setPackage(pck1);
                } else if (isAppInstalled(pck2)) {
                    intent1.setPackage(pck2);

                } else {
                    intent1 = new Intent(Intent.ACTION_VIEW, url1);
                }
            }

        startActivity(intent1);
    }

        /**
         * getPackageInfo throws NameNotFoundException for a package that is not installed, and
         * that case returns false.
         */
        private boolean isAppInstalled(String uri) {
            PackageManager pm = getPackageManager();
            PackageInfo packageInfo = null;
            try {
                packageInfo = pm.getPackageInfo(uri, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            return String.valueOf(packageInfo.versionCode) != uri;

            }


    /**
     * The partial wake lock keeps the CPU running with the screen off, and the high-performance
     * Wi-Fi lock keeps Wi-Fi active while the stream plays. Both are acquired with no timeout and
     * are held until onDestroy releases them.
     */
    private void acquireWakeLock(){
            powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "myapp:MyWakeLock");

            wifiManager = (WifiManager) getApplicationContext()
               .getSystemService(Context.WIFI_SERVICE);
               wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "wifilock");
        wakeLock.acquire();
        wifiLock.acquire();
        }

        // método para gerenciar ligações a partir do aparelho
         private void listenPhoneState(){
           // The same null check guards the listener removal in onDestroy, so phoneMonitor is only
           // registered and removed when the telephony service exists.
           telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
          if (telephonyManager != null) {
           phoneMonitor = new PhoneStateMonitor(this);
              telephonyManager.listen(phoneMonitor,
                   PhoneStateListener.LISTEN_CALL_STATE);}
         }


    /**
     * Hides each drawer item, bottom-navigation tab or floating button whose station field is null
     * or empty. It has to run after onCreate has found navigationView, navView, whats and chat. If
     * any step throws a NullPointerException, for example when a menu item is not found, it is
     * logged and the checks after it are skipped.
     */
    private void hide_empty_menu_items()  {
           try {
             if (radio.getSite()==null || radio.getSite().isEmpty()) {
                    navigationView.getMenu().findItem(R.id.nav_item_site).setVisible(false);
                }
                if (radio.getFacebook()==null || radio.getFacebook().isEmpty()) {
                    navigationView.getMenu().findItem(R.id.nav_item_face).setVisible(false);
               }
                if (radio.getTwitter()==null || radio.getTwitter().isEmpty()) {
                    navigationView.getMenu().findItem(R.id.nav_item_twitter).setVisible(false);
                }
                if (radio.getInstagram()==null || radio.getInstagram().isEmpty()) {
                    navigationView.getMenu().findItem(R.id.nav_item_insta).setVisible(false);
                }
                if (radio.getWhatsapp()==null || radio.getWhatsapp().isEmpty()) {
                    whats.setVisibility(View.INVISIBLE);
                }
                if (radio.getMessenger()==null || radio.getMessenger().isEmpty()) {
                    navigationView.getMenu().findItem(R.id.nav_item_messenger).setVisible(false);
                }
                if (radio.getPhone()==null || radio.getPhone().isEmpty()) {
                    navigationView.getMenu().findItem(R.id.nav_item_tel).setVisible(false);
                }
                if (radio.getEmail()==null || radio.getEmail().isEmpty()) {
                    navigationView.getMenu().findItem(R.id.nav_item_mail).setVisible(false);
                }
                if (radio.getMaps()==null || radio.getMaps().isEmpty()) {
                    navigationView.getMenu().findItem(R.id.nav_item_maps).setVisible(false);
                }
                if (radio.getVideo()==null || radio.getVideo().isEmpty()) {
                    navView.getMenu().findItem(R.id.navigation_video).setVisible(false);
                }
                if (radio.getSongRequest()==null || radio.getSongRequest().isEmpty()) {
                    navView.getMenu().findItem(R.id.navigation_pedir_musica).setVisible(false);
                }
                if (radio.getNews()==null || radio.getNews().isEmpty()) {
                    navView.getMenu().findItem(R.id.navigation_noticias).setVisible(false);
                }
                if (radio.getChat()==null || radio.getChat().isEmpty()) {
                    chat.setVisibility(View.INVISIBLE);
                }
                if (radio.getNews().isEmpty()&& radio.getVideo().isEmpty()) {
                    radio.getSongRequest().isEmpty();
                }

            }
                catch (NullPointerException e) {
                    e.printStackTrace();
                }

    }

    /**
     * Uses the "Avaliar" preferences. The "NotAvaliable" flag defaults to true, so the dialog
     * shows on first launch. "Depois" keeps the flag true, so the prompt comes back on the next
     * launch. "Avaliar" and "Não Avaliar" set it to false, so it is never shown again.
     */
    private void showRatingPrompt(){
        SharedPreferences prefInstall = getSharedPreferences("Avaliar",MODE_PRIVATE);
        // All three button handlers share this one editor, taken before the dialog is built.
        SharedPreferences.Editor editor = prefInstall.edit();
        if(prefInstall.getBoolean("NotAvaliable",true)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyle);
            builder.setView(R.layout.layout_avalie);
            builder.setPositiveButton("Depois", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    editor.putBoolean("NotAvaliable", true);
                    editor.apply();
                }
            });

            builder.setNeutralButton("Avaliar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    editor.putBoolean("NotAvaliable", false);
                    editor.apply();
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(getString(R.string.compartilhar_part2) + getPackageName()));
                    startActivity(intent);
                }
            });

            builder.setNegativeButton("Não Avaliar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    editor.putBoolean("NotAvaliable", false);
                    editor.apply();
                }
            });
            builder.show();
        }


    }

    // símbolo de play/pausa
    public void setPlayButtonState(boolean state){
        // isplaying is updated here so the next togglePlayback call matches the icon the user
        // sees.
        isplaying = state;
        if(state ) {
              playPauseButton.setImageResource(R.mipmap.pause);
        }
        else{
               playPauseButton.setImageResource(R.mipmap.play);
        }
    }

// método para obter informções sobre a programação/musíca
    protected void startNowPlayingTimer(){
        // Creates a new Timer on each call, and each timer has its own background thread. Nothing
        // here touches views directly; all UI changes go through updateNowPlaying.
        nowPlayingTimer = new Timer();
        nowPlayingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // MetadataLoader runs on the timer thread, so a slow load only delays this
                    // tick and not the UI.
                    MetadataLoader metaLoader =new MetadataLoader(PlayerActivity.this);
                    NowPlaying nowPlaying = metaLoader.loadNowPlaying();
                    // Each tick replaces the stream title task of the tick before.
                    if (musicTask != null) musicTask.cancel();

                  if (nowPlaying!= null && nowPlaying.getType()!=null) {
                    // The type picks what is shown. "musica" starts a repeating track-title task,
                    // "site" shows title and subtitle, "Sem conexão" shows the status text, and
                    // "programacao" shows the program name and info.
                    switch (nowPlaying.getType()) {
                        case "musica":
                         // Captures this tick's nowPlaying, so the artwork stays fixed until the
                         // next 35-second tick. Only the track title is fetched again from the
                         // stream URL.
                         musicTask = new TimerTask() {
                             @Override
                               public void run() {
                                TrackInfoHelper helper =   new TrackInfoHelper(PlayerActivity.this);
                                    updateNowPlaying(nowPlaying.getImage(),
                                            helper.fetchTrackInfo(radio.getStreamUrl()), null);
                           }
                    };

            // Runs immediately, then every 15 seconds on the same timer thread, until the next
            // outer tick cancels it.
            nowPlayingTimer.schedule(musicTask, 0, 15000);

                          break;

                        case "site":

                         updateNowPlaying(nowPlaying.getImage(), nowPlaying.getTitle(), nowPlaying.getSubtitle());
                             break;

                             case "Sem conexão":

                                updateNowPlaying(nowPlaying.getImage(), nowPlaying.getStatusText(), null);
                             break;

                             case "programacao":
                                 // When the station's site string contains the program info, the
                                 // info is shown as is without the info_part2 prefix.
                                 if (radio.getSite().contains(nowPlaying.getProgramInfo()) ){
                                 updateNowPlaying(nowPlaying.getImage(),
                                         getString(R.string.info_part1)+" "+nowPlaying.getProgramName(),
                                         nowPlaying.getProgramInfo());}

                             else {
                                     // If either the program info or the program name is empty,
                                     // both labels are cleared and only the image is updated.
                                     if (nowPlaying.getProgramInfo().isEmpty()||nowPlaying.getProgramName().isEmpty()){
                                         updateNowPlaying(nowPlaying.getImage(), null,null);
                                     }
                                     else { updateNowPlaying(nowPlaying.getImage(),
                                        getString(R.string.info_part1)+" "+nowPlaying.getProgramName(),
                                        getString(R.string.info_part2)+" "+nowPlaying.getProgramInfo());}

                                             }
                               break;
                               }

                               }
                        }catch (StringIndexOutOfBoundsException e) {

                    e.printStackTrace();
        }
                catch (NullPointerException e1) {
                    e1.printStackTrace();
                }
   }
            }, 0, 35000); // every 35 seconds
    }


    /**
     * Refreshes the cached flag from the service. It reports false while no service is bound.
     */
    public boolean isPlaying() {
        if(radioService!=null) {
            isplaying = radioService.isStreaming();
        } else {
            isplaying = false;
        }
        return isplaying;
    }


    /**
     * Does nothing before the service connects. It decides from the cached isplaying flag, not
     * from isPlaying(), so the service is not queried here.
     */
    protected void togglePlayback() {
        if (radioService == null) {
            return;
        }
        if (isplaying) {
            radioService.stopPlayback();
        }else{
            radioService.startPlayback();
        }
    }

    protected void confirmExit()
    {
        // The dialog only shows the exit message and has no buttons; the delayed task below closes
        // it.
        AlertDialog alertDialog= new AlertDialog.Builder(this, R.style.DialogStyle).create();
        alertDialog.setMessage(getString(R.string.msg_saida));
        alertDialog.show();
        // The Handler is tied to the looper of the thread that creates it, here the main thread,
        // so the delayed exit runs on the UI thread.
        Handler handle = new Handler();
        // After 3000 ms it closes the dialog, finishes the activity, stops playback, takes the
        // service out of the foreground and stops it. stopService is needed because onStart also
        // started the service, so unbinding alone would leave it running.
        handle.postDelayed(new Runnable() {
            @Override
                 public void run() {
            alertDialog.cancel();
           PlayerActivity.this.finish();
           if (radioService != null) {
           radioService.stopPlayback();
           radioService.stopForeground(true);
           }
           stopService(my_service);

         }
        }, 3000 );

    }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
       // Inflate the menu; this adds items to the action bar if it is present.
       getMenuInflater().inflate(R.menu.menu_sair, menu);
       return true;
   }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the exit item is handled here; every other item goes to the default handling.
        switch (item.getItemId()){
            case R.id.menu_btn_sair:

                confirmExit();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Can be called from the timer threads because all view changes are posted to the UI thread. A
     * null image hides the artwork with GONE, so it takes no layout space. A null label clears
     * that text view.
     */
    protected void updateNowPlaying(final Bitmap imageLogo, final String PrimaryLabel, final String SubLabel) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(imageLogo!=null){
                    progressImage.setImageBitmap(imageLogo);
                    progressImage.setVisibility(View.VISIBLE);
                }
                else {
                    progressImage.setVisibility(View.GONE);
                }
                stats1.setText(PrimaryLabel);
                stats2.setText(SubLabel);

            }
        });
    }




   @Override
    protected void onCreate(Bundle savedInstanceState) {
       // The station is loaded first because the bundle, the service intent and the navigation
       // arguments below all carry it.
       radio = new MetadataLoader(this).loadRadio();// carregar dados estaticos referentes a radio

       bundle1 = new Bundle();
       bundle1.putSerializable("Radio",radio);
       my_service = new Intent(this,RadioService.class);
       my_service.putExtra("Radio",radio);
       // BIND_AUTO_CREATE creates the service if it is not running. onServiceConnected is called
       // later and asynchronously, so radioService is still null for the rest of onCreate.
       bindService(my_service, this.serviceConnection, BIND_AUTO_CREATE);
       super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


         whats= findViewById(R.id.fabWhats);
         playPauseButton = findViewById(R.id.btnPlayPause);
         chat = findViewById(R.id.fabChat);
         progressImage = findViewById(R.id.imgProg);
         stats1= findViewById(R.id.textostatus1);
         stats2= findViewById(R.id.textostatus2);
         final Toolbar toolbar =  findViewById(R.id.toolbar);
         setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawerLayout);
         final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawerLayout, toolbar, R.string.open_drawer, R.string.close_drawer);
        drawerLayout.addDrawerListener(toggle);
         toggle.syncState();
         navigationView = findViewById(R.id.navView);
         navigationView.setNavigationItemSelectedListener(this);
         navView = findViewById(R.id.nav_view);
         mAppBarConfiguration = new AppBarConfiguration.Builder(R.id.navigation_radio, R.id.navigation_video,
                 R.id.navigation_pedir_musica, R.id.navigation_noticias).build();
         navController = Navigation.findNavController(this, R.id.nav_host_fragment);
         // bundle1 supplies the "Radio" argument to the start destination of the graph.
         navController.setGraph(R.navigation.mobile_navigation, bundle1);
        // The same default is added to each of the five destinations, so one opened from the
        // bottom bar or abrirChat without explicit arguments still gets the station.
        NavArgument arguments = new NavArgument.Builder().setDefaultValue(radio).build();
         navController.getGraph().findNode(R.id.navigation_radio).addArgument("Radio",arguments);
         navController.getGraph().findNode(R.id.navigation_video).addArgument("Radio",arguments);
         navController.getGraph().findNode(R.id.navigation_pedir_musica).addArgument("Radio",arguments);
         navController.getGraph().findNode(R.id.navigation_noticias).addArgument("Radio",arguments);
         navController.getGraph().findNode(R.id.navigation_chat).addArgument("Radio",arguments);
         NavigationUI.setupActionBarWithNavController(this, navController, mAppBarConfiguration);
         NavigationUI.setupWithNavController(navView, navController);
         getSupportActionBar().setDisplayShowTitleEnabled(false);
         getSupportActionBar().setDisplayHomeAsUpEnabled(false);
         // Ordered last because hide_empty_menu_items needs the views found above, and the timer
         // reads radio.
         listenPhoneState();
         acquireWakeLock();
         startNowPlayingTimer();
         showRatingPrompt();
         hide_empty_menu_items();
    }


        /**
         * Receives the service's LocalBinder. The cast only works because the service runs in this
         * process and returns that class from onBind.
         */
        private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            RadioService.LocalBinder binder = (RadioService.LocalBinder)  service;
           radioService = binder.getService();
           // Starts the stream as soon as the binding completes, so playback begins without a tap.
           radioService.startPlayback();
           }


           @Override
             public void onServiceDisconnected(ComponentName name) {
               // Clearing the reference makes togglePlayback a no-op and makes isPlaying report
               // false until the service connects again.
               radioService=null;
               }
            };



    @Override
    protected void onDestroy() {
       // Releases in one place what onCreate and onResume set up: the binding, the receiver, the
       // timer, both locks and the call-state listener.
       unbindService(this.serviceConnection);
        unregisterReceiver(radioStatusReceiver);
        nowPlayingTimer.cancel();
        wakeLock.release();
        wifiLock.release();
        if (telephonyManager != null) {
            telephonyManager.listen(phoneMonitor, PhoneStateListener.LISTEN_NONE);
        }
            super.onDestroy();
        }



        @Override
       protected void onStart() {
            // Starting the service in addition to binding delivers onStartCommand with the
            // station. It also keeps the service alive after unbinding until stopService is called
            // in confirmExit.
            startService(my_service);
         super.onStart();

        }


          @Override
             protected void onResume() {
           // One receiver instance is kept and reused across resumes.
           if (radioStatusReceiver == null) {
             radioStatusReceiver = new RadioStatusReceiver(this);
             }
           // Each filter matches one status action, such as "Conectando..." which
           // RadioService.onCreate broadcasts. All of them go to the same receiver.
           registerReceiver(radioStatusReceiver, new IntentFilter("Conectando..."));
            registerReceiver(radioStatusReceiver, new IntentFilter("Carregando..."));
            registerReceiver(radioStatusReceiver, new IntentFilter("Tocando"));
            registerReceiver(radioStatusReceiver, new IntentFilter("play"));
            registerReceiver(radioStatusReceiver, new IntentFilter("Parado"));
            registerReceiver(radioStatusReceiver, new IntentFilter("Pausado"));
            registerReceiver(radioStatusReceiver, new IntentFilter("conectado"));
            registerReceiver(radioStatusReceiver, new IntentFilter("Sem conexão"));
            registerReceiver(radioStatusReceiver, new IntentFilter("Stream indisponível"));
            super.onResume();

        }



   @Override
    public boolean onNavigationItemSelected(MenuItem item) {
         // Drawer items are handled by NavigationMenuHandler with the current station. Returning
         // true marks the item as selected.
         new NavigationMenuHandler(this,radio).handleItem(item,this);
        // Handle view item clicks here.
         drawerLayout.closeDrawer(Gravity.START);
         return true;
      }


      /**
       * This public method takes a View, the signature the framework needs for a click handler
       * declared in a layout.
       */
      public void abrirChat(View view) {
        navController.navigate(R.id.navigation_chat);

    }

     public void abrirWhats(View view) {
        // The whatsapp field is the link tried first, and whatsappLink is the fallback link that
        // openLink uses.
        openLink(radio.getWhatsapp(),radio.getWhatsappLink(),getString(R.string.whats));
    }



  public void player(View view) {

       togglePlayback();
  }

}
