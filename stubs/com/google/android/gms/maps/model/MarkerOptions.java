// Stand-in for Play services maps' MarkerOptions (only the members the app calls).
package com.google.android.gms.maps.model;

/**
 * Each setter stores its value and returns this for chaining; a marker is visible unless told
 * otherwise.
 */
public final class MarkerOptions {
    LatLng position;
    String title;
    boolean visible = true;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
