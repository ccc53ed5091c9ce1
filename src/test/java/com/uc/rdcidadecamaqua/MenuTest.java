/*
 * Robolectric tests that start the app through Host, then drive the drawer, the floating buttons,
 * the bottom bar, the dialogs and the options menu. They check the intents, web pages, preferences
 * and service state that result. Helpers register a package with the shadow package manager, read
 * the drawer menu, and read the URL last loaded by the current navigation fragment's WebView. Each
 * test begins with its own Host.start, so the station and the service are running in every test.
 */
package com.uc.rdcidadecamaqua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.webkit.WebView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import data.RadioStation;

/** The drawer, the WhatsApp and chat buttons, the bottom bar, the rating prompt and the exit. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Only the package name is set, which is enough for code that looks up whether an app is
     * installed to find it.
     */
    private static void install(PlayerActivity activity, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private static Menu drawerMenu(PlayerActivity activity) {
        return ((NavigationView) activity.findViewById(R.id.navView)).getMenu();
    }

    /**
     * Idling the main looper first lets a pending navigation commit. The primary fragment under
     * the nav host is WebFragment, whose view is the WebView being read.
     */
    private static String shownPage(PlayerActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        WebView page = (WebView) host.getChildFragmentManager().getPrimaryNavigationFragment().getView();
        return shadowOf(page).getLastLoadedUrl();
    }

    @Test
    public void facebookEntryOpensTheFacebookAppAndClosesTheDrawer() throws Exception {
        PlayerActivity activity = Host.start();
        // With this package present, the entry is expected to target it directly, which the
        // getPackage assertion checks.
        install(activity, "com.facebook.katana");
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        drawer.openDrawer(Gravity.START);
        drawerMenu(activity).performIdentifierAction(R.id.nav_item_face, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.radio_facebook), intent.getDataString());
        assertEquals("com.facebook.katana", intent.getPackage());
        // Closing the drawer animates, so the looper is turned for half a second before checking
        // that it is shut.
        Host.turn(500);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    public void plainEntriesOpenTheirLinks() throws Exception {
        PlayerActivity activity = Host.start();
        // The three arrays are parallel: index i pairs an entry with the action and URI it must
        // produce. For example, index 1 pairs the tel entry with ACTION_DIAL and "tel:" plus the
        // phone string.
        int[] entries = {R.id.nav_item_site, R.id.nav_item_tel, R.id.nav_item_mail};
        String[] actions = {Intent.ACTION_VIEW, Intent.ACTION_DIAL, Intent.ACTION_SENDTO};
        String[] uris = {activity.getString(R.string.radio_site), "tel:" + activity.getString(R.string.radio_phone),
                "mailto:" + activity.getString(R.string.radio_email)};
        for (int i = 0; i < entries.length; i++) {
            // getNextStartedActivity removes one intent per call, so each pass of the loop reads
            // exactly the intent its own click started.
            drawerMenu(activity).performIdentifierAction(entries[i], 0);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(actions[i], intent.getAction());
            assertEquals(uris[i], intent.getDataString());
        }
    }

    @Test
    public void emptyStationFieldHidesItsEntry() throws Exception {
        PlayerActivity activity = Host.start();
        // Reflection reaches the activity's private radio field and its hide_empty_menu_items
        // method. The twitter field is blanked in place, so only that entry has an empty link.
        Field radio = PlayerActivity.class.getDeclaredField("radio");
        Field twitter = RadioStation.class.getDeclaredField("twitter");
        Method hide = PlayerActivity.class.getDeclaredMethod("hide_empty_menu_items");
        radio.setAccessible(true);
        twitter.setAccessible(true);
        hide.setAccessible(true);
        twitter.set(radio.get(activity), "");
        hide.invoke(activity);
        assertFalse(drawerMenu(activity).findItem(R.id.nav_item_twitter).isVisible());
        // A still-visible face entry shows that hiding works per field, not on the whole menu.
        assertTrue(drawerMenu(activity).findItem(R.id.nav_item_face).isVisible());
    }

    @Test
    public void whatsappButtonOpensTheWhatsappApp() throws Exception {
        PlayerActivity activity = Host.start();
        install(activity, "com.whatsapp");
        activity.findViewById(R.id.fabWhats).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.radio_whatsapp_link), intent.getDataString());
        assertEquals("com.whatsapp", intent.getPackage());
        // The toast text is compared literally, so any change to its wording fails this test.
        assertEquals("aguarde... redirecionando...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tabAndChatButtonShowTheirStationPages() throws Exception {
        PlayerActivity activity = Host.start();
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_video);
        // Selecting the video tab should navigate to the video destination, whose page is the
        // radio_video string.
        assertEquals(activity.getString(R.string.radio_video), shownPage(activity));
        activity.findViewById(R.id.fabChat).performClick();
        // The chat button is expected to end on the chat page, the fallback branch of
        // WebFragment's choice.
        assertEquals(activity.getString(R.string.radio_chat), shownPage(activity));
    }

    @Test
    public void ratingPromptRemembersTheChoice() throws Exception {
        PlayerActivity activity = Host.start();
        // The first start shows the rating dialog, and its positive button is expected to store a
        // flag that later starts read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSharedPreferences("Avaliar", 0).getBoolean("NotAvaliable", false));

        PlayerActivity again = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        // The neutral button is expected to open the app's store page, which is read from the
        // second activity's started intents.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.uc.rdcidadecamaqua",
                shadowOf(again).getNextStartedActivity().getDataString());

        // Resetting the dialog record makes the null check below see only dialogs from the third
        // start. With the flag stored, no dialog is expected.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(PlayerActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void exitStopsPlaybackAndTheServiceAfterItsMessage() throws Exception {
        PlayerActivity activity = Host.start();
        // Exit is tested only once the service is streaming, so stopping it has an effect that can
        // be observed.
        assertTrue(Host.until(Host.service::isStreaming));
        shadowOf(activity).clickMenuItem(R.id.menu_btn_sair);
        assertEquals(activity.getString(R.string.msg_saida),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(activity.isFinishing());
        // The exit message stays up for a while before the activity finishes. Turning the looper
        // for 3.5 s covers that delay, after which the stream, the foreground state and the
        // service must all be stopped.
        Host.turn(3500);
        assertTrue(activity.isFinishing());
        assertFalse(Host.service.isStreaming());
        assertTrue(shadowOf(Host.service).isForegroundStopped());
        assertEquals(RadioService.class.getName(),
                shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
    }
}
