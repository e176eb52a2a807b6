// Stand-in for Google Maps' Marker (Google Play services can't run on this host); GoogleMap
// subclasses it to show info windows. Equality is identity, as the app keys a HashMap by Marker.
package com.google.android.gms.maps.model;

public class Marker {
    private final String id;
    private final String title;

    protected Marker(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    // Asks the map's InfoWindowAdapter for a view and shows it in place of any earlier window.
    public void showInfoWindow() {
    }

    public boolean isInfoWindowShown() {
        return false;
    }

    @Override
    public String toString() {
        return "Marker{" + id + ", " + title + "}";
    }
}
