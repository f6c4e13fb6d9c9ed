// Stand-in for Play services maps' BitmapDescriptor: holds the drawable resource id a marker icon names.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
