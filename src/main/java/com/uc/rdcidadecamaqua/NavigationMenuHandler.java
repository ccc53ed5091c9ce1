/*
 * Maps a drawer item id to an outside action built from the RadioStation. Most entries start an
 * intent directly, while the face and twitter entries go through PlayerActivity.openLink, with the
 * link passed twice plus a label. An id not listed in the switch does nothing.
 */
package com.uc.rdcidadecamaqua;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;

import data.RadioStation;

/**
 * Opens the station's link behind each drawer entry.
 */
public class NavigationMenuHandler {

    private final Context context;
    private final RadioStation radio;

    public NavigationMenuHandler(Context context, RadioStation radio) {
        this.context = context;
        this.radio = radio;
    }

    public void handleItem(MenuItem item, PlayerActivity activity) {
        switch (item.getItemId()) {
            case R.id.nav_item_site:
                open(Intent.ACTION_VIEW, radio.getSite());
                break;
            case R.id.nav_item_face:
                activity.openLink(radio.getFacebook(), radio.getFacebook(), "Facebook");
                break;
            case R.id.nav_item_twitter:
                activity.openLink(radio.getTwitter(), radio.getTwitter(), "Twitter");
                break;
            case R.id.nav_item_insta:
                open(Intent.ACTION_VIEW, radio.getInstagram());
                break;
            case R.id.nav_item_messenger:
                open(Intent.ACTION_VIEW, radio.getMessenger());
                break;
            case R.id.nav_item_tel:
                // The phone and email entries get their URI scheme prefixed here, so the station
                // fields hold only the bare number and address. For example, a phone of 5555
                // becomes tel:5555, which opens the dialer without calling.
                open(Intent.ACTION_DIAL, "tel:" + radio.getPhone());
                break;
            case R.id.nav_item_mail:
                open(Intent.ACTION_SENDTO, "mailto:" + radio.getEmail());
                break;
            case R.id.nav_item_maps:
                open(Intent.ACTION_VIEW, radio.getMaps());
                break;
        }
    }

    private void open(String action, String uri) {
        // If no installed app handles the intent, startActivity's ActivityNotFoundException
        // reaches the caller.
        context.startActivity(new Intent(action, Uri.parse(uri)));
    }
}
