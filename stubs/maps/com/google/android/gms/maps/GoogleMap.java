// Stand-in for Google Maps' GoogleMap (Google Play services can't run on this host); a plain
// object keeping camera, markers and listeners, showing markers as ImageViews in the map's view.
package com.google.android.gms.maps;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private static final int MARKER_SPACING_PX = 56;
    private static final int MARKERS_PER_ROW = 8;

    private final List<MapMarker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private boolean myLocationEnabled;
    private int nextMarkerId;
    private FrameLayout container;
    private View infoWindow;
    private MapMarker infoWindowMarker;

    GoogleMap() {
    }

    // Called by SupportMapFragment when its view is (re)created: existing markers get new views.
    void attach(FrameLayout view) {
        container = view;
        infoWindow = null;
        infoWindowMarker = null;
        for (MapMarker marker : markers) {
            addMarkerView(marker);
        }
    }

    void detach() {
        container = null;
        infoWindow = null;
        infoWindowMarker = null;
    }

    // Remembered only: there is no location layer to draw.
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    // No animation: the camera moves at once and the change listener hears about it.
    public void animateCamera(CameraUpdate update) {
        LatLng target = update.target != null ? update.target : camera.target;
        float zoom = update.zoom != null ? update.zoom : camera.zoom;
        camera = new CameraPosition(target, zoom);
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Marker addMarker(MarkerOptions options) {
        MapMarker marker = new MapMarker("m" + nextMarkerId++, options);
        markers.add(marker);
        if (container != null) {
            addMarkerView(marker);
        }
        return marker;
    }

    public void clear() {
        hideInfoWindow();
        for (MapMarker marker : markers) {
            if (container != null && marker.view != null) {
                container.removeView(marker.view);
            }
            marker.view = null;
        }
        markers.clear();
    }

    // Markers sit in a simple grid in insertion order; there is no projection of positions.
    private void addMarkerView(final MapMarker marker) {
        int index = markers.indexOf(marker);
        ImageView view = new ImageView(container.getContext());
        BitmapDescriptor icon = marker.options.getIcon();
        view.setImageResource(icon != null ? icon.getResourceId() : android.R.drawable.star_on);
        view.setContentDescription(marker.options.getTitle());
        view.setTag(marker);
        view.setClickable(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the listener is absent or returns false, this stub only opens the info
                // window. Google Maps would also move the camera so that the marker is centered.
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                }
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.START);
        params.leftMargin = (index % MARKERS_PER_ROW) * MARKER_SPACING_PX;
        params.topMargin = (index / MARKERS_PER_ROW) * MARKER_SPACING_PX;
        // Marker views stay below the info window, which is always the last child.
        container.addView(view, index, params);
        marker.view = view;
    }

    private void showInfoWindow(MapMarker marker) {
        if (container == null || !markers.contains(marker)) {
            return;
        }
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        hideInfoWindow();
        // When there is no adapter, or both adapter methods return null, this stub shows no window
        // at all. Google Maps falls back to its default window with the marker's title and
        // snippet.
        if (window == null) {
            return;
        }
        if (window.getParent() instanceof ViewGroup) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        container.addView(window, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        infoWindow = window;
        infoWindowMarker = marker;
    }

    private void hideInfoWindow() {
        if (infoWindow != null && infoWindow.getParent() == container && container != null) {
            container.removeView(infoWindow);
        }
        infoWindow = null;
        infoWindowMarker = null;
    }

    private final class MapMarker extends Marker {
        final MarkerOptions options;
        View view;

        MapMarker(String id, MarkerOptions options) {
            super(id, options.getTitle());
            this.options = options;
        }

        @Override
        public void showInfoWindow() {
            GoogleMap.this.showInfoWindow(this);
        }

        @Override
        public boolean isInfoWindowShown() {
            return infoWindowMarker == this;
        }
    }
}
