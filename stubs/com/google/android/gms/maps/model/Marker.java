// Stand-in for Play services maps' Marker: a marker placed on the stand-in map from its options.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng mPosition;
    private final String mTitle;
    private final boolean mVisible;

    public Marker(MarkerOptions options) {
        mPosition = options.position;
        mTitle = options.title;
        mVisible = options.visible;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isVisible() {
        return mVisible;
    }
}
