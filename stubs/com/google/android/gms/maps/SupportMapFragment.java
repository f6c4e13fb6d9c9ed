// Stand-in for Play services maps' SupportMapFragment (only the members the app calls): an androidx Fragment
// whose view is a plain grey panel and whose GoogleMap is the plain stand-in map, handed to callbacks on the
// main thread once the fragment has its view.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private GoogleMap mMap;
    private final List<OnMapReadyCallback> mPending = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(Color.rgb(0xDD, 0xDD, 0xD0));
        mMap = new GoogleMap();
        for (OnMapReadyCallback callback : mPending) {
            post(callback);
        }
        mPending.clear();
        return view;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (mMap == null) {
            mPending.add(callback);
        } else {
            post(callback);
        }
    }

    /** The map, or null before the fragment has its view. */
    public GoogleMap getMap() {
        return mMap;
    }

    private void post(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mMap);
            }
        });
    }
}
