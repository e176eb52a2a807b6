// Stand-in for Google Maps' BitmapDescriptor (Google Play services can't run on this host);
// just the drawable resource id that a marker's ImageView shows.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
