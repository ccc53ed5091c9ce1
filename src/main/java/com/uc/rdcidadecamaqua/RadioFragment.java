/*
 * Shows the station's message in a scrolling text view. The fragment reads the RadioStation from
 * the "Radio" argument that PlayerActivity adds to this navigation destination.
 */
package com.uc.rdcidadecamaqua;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import data.RadioStation;


public class RadioFragment extends Fragment {

    private View root;
    private TextView roleta;
    private RadioStation radio;
    private Bundle args;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        args =  getArguments();
        // Expects a "Radio" argument to be present. It is supplied by the graph default that
        // PlayerActivity sets.
        radio = (RadioStation) args.getSerializable("Radio");
        root = inflater.inflate(R.layout.radio_fragment, container, false);
        roleta = root.findViewById(R.id.msgrolando);
        // Selecting the view lets a marquee TextView scroll its text.
        roleta.setSelected(true);
        roleta.setText(radio.getMessage());
        return root;
    }


}
