/*
 * Fragment that inflates a page with two tappable rows, each of which opens a fixed web address in
 * whatever activity can view it. It calls the application's changeScaleFont before inflating the
 * layout.
 */
package com.zalsalin.dax2appUI.exploreDolby;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zalsalin.dax2appUI.DAXApplication;
import com.zalsalin.dax2appUI.R;

public class FragExploreDolbyAtmos extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        DAXApplication app = (DAXApplication) getActivity().getApplication();
        app.changeScaleFont();
        View v = inflater.inflate(R.layout.explore_dolby_atmos, container, false);
        RelativeLayout btnupgotodolbyatmos = v.findViewById(R.id.btnupgotodolbyatmos);
        // Builds an ACTION_VIEW intent for the page. If no installed activity can handle it, the
        // exception is only printed and the tap does nothing else.
        btnupgotodolbyatmos.setOnClickListener( view -> {
            final Uri uri = Uri.parse ("http://www.audio-vendor.example/technologies/surround.html");
            final Intent it = new Intent (Intent.ACTION_VIEW, uri);
            try {
                startActivity (it);
            } catch (final ActivityNotFoundException e) {
                e.printStackTrace();
            }
        });
        RelativeLayout btndowngotoaccess = v.findViewById(R.id.btndowngotoaccess);
        // Follows the same flow as the upper row, but with a different address.
        btndowngotoaccess.setOnClickListener( view -> {
            final Uri uri = Uri.parse ("http://www.audio-vendor.example/androidapps");
            final Intent it = new Intent (Intent.ACTION_VIEW, uri);
            try {
                startActivity (it);
            } catch (final ActivityNotFoundException e) {
                e.printStackTrace();
            }
        });
        // Since inflate was given attachToRoot false, the caller attaches the returned view.
        return v;
    }
}
