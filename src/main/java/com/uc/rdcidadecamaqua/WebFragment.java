/*
 * Chooses one of the station's web links by the navigation destination now showing and returns a
 * WebView that loads it with JavaScript enabled. Video, song request and news map to their own
 * links, and any other destination gets the chat page.
 */
package com.uc.rdcidadecamaqua;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import data.RadioStation;

/**
 * The video, song request, news and chat destinations: shows the station's page for the
 * destination it stands for.
 */
public class WebFragment extends Fragment {

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // The arguments must carry the RadioStation under the key "Radio", since a missing bundle
        // or entry fails here.
        RadioStation radio = (RadioStation) getArguments().getSerializable("Radio");
        int destination = NavHostFragment.findNavController(this).getCurrentDestination().getId();
        String url = destination == R.id.navigation_video ? radio.getVideo()
                : destination == R.id.navigation_pedir_musica ? radio.getSongRequest()
                : destination == R.id.navigation_noticias ? radio.getNews()
                : radio.getChat();
        WebView web = new WebView(inflater.getContext());
        // A WebViewClient keeps followed links inside this view instead of handing them to a
        // browser.
        web.setWebViewClient(new WebViewClient());
        web.getSettings().setJavaScriptEnabled(true);
        web.loadUrl(url);
        return web;
    }
}
