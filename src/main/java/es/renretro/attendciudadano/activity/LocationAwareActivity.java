/*
 * Gives subclasses location fixes while they are on screen. onResume registers this activity with
 * every enabled provider once fine location is granted, and onPause unregisters it. A granted
 * permission answer registers straight away. When permission is missing, it is requested at most
 * once per activity instance, so a refusal is not asked again on every resume.
 */
package es.renretro.attendciudadano.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

/**
 * Listens to Android's location providers while resumed and passes each fix to onLocationChanged.
 * The location permission is asked once per screen when it is missing.
 */
public abstract class LocationAwareActivity extends BaseNavigationUpActivity implements LocationListener {

    private static final String TAG = "LocationAwareActivity";
    private static final int REQUEST_PERMISSION_LOCATION = 100;
    /**
     * Each provider reports no sooner than 10 s after its last fix and only after at least 10 m of
     * movement.
     */
    private static final long MIN_TIME_MS = 10000;
    private static final float MIN_DISTANCE_M = 10;

    private LocationManager mLocationManager;
    private boolean mPermissionAsked = false;

    @Override
    protected void onResume() {
        super.onResume();
        startLocationUpdates();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The manager stays null until updates have started once, for example while permission has
        // never been granted.
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first entry is checked, and that entry is the fine location permission from the
        // request below.
        if (requestCode == REQUEST_PERMISSION_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        }
    }

    private void startLocationUpdates() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (!mPermissionAsked) {
                mPermissionAsked = true;
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSION_LOCATION);
            }
            return;
        }
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // getProviders(true) lists only the enabled providers. Each one is registered with this
        // listener, so fixes may come from several providers.
        for (String provider : mLocationManager.getProviders(true)) {
            Log.v(TAG, "Listening to " + provider);
            mLocationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this);
        }
    }

    @Override
    public abstract void onLocationChanged(Location location);
}
