// Stand-in for Google Maps' CameraUpdate (Google Play services can't run on this host);
// a plain target/zoom pair where a null target or null zoom means "keep the current one".
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
