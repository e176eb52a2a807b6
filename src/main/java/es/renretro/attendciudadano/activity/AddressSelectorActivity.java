/*
 * Lets the user pick an address on a map and hands it back to the calling activity as a result.
 * Whenever the map camera stops moving, its target becomes the selected coordinates and
 * AddressUtils fills the text box with an address for them. Choosing an autocomplete suggestion
 * moves the camera, which triggers that same update. The pin button freezes the current text and
 * coordinates and draws a marker. The confirm button returns the frozen values only after a pin
 * exists. The first location fix centres the map at the saved zoom, and each later fix saves the
 * current zoom.
 */
package es.renretro.attendciudadano.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import es.renretro.attendciudadano.R;
import es.renretro.attendciudadano.adapter.AutoCompleteAdapter;
import es.renretro.attendciudadano.manager.PreferencesManager;
import es.renretro.attendciudadano.utils.AddressUtils;

public class AddressSelectorActivity extends LocationAwareActivity implements OnMapReadyCallback {

    /**
     * Intent extra keys for the result. The address is a String and the coordinates are a
     * Parcelable LatLng.
     */
    public static String EXTRA_ADDRESS = "address";
    public static String EXTRA_COORDINATES = "coordinates";
    private static final String TAG = "AddressSelectorActivity";

    @Bind(R.id.address_text) AppCompatAutoCompleteTextView mEdtAdress;
    private AutoCompleteAdapter mAdapter;
    private GoogleMap mMap;
    /**
     * Latest camera target. It stays null until the first camera change, and pinning is refused
     * until then.
     */
    private LatLng mSelectedCoords;
    /**
     * Becomes true once the camera has been centred on the first location fix that arrived after
     * the map was ready.
     */
    private boolean mInitialized = false;
    /**
     * Set by the first successful pin. Confirming is blocked until then, and it is never reset.
     */
    private boolean mPinned = false;
    private MarkerOptions mPin = null;
    /**
     * Address text and coordinates captured at pin time. These are the values returned on confirm,
     * even if the camera moves afterwards.
     */
    private String mPinAddress = null;
    private LatLng mPinCoords = null;

    /**
     * The caller receives the chosen address in its onActivityResult under the request code passed
     * as result.
     */
    public static void startForResult(BaseActivity ba, int result) {
        final Intent intent = new Intent(ba, AddressSelectorActivity.class);
        ba.startActivityForResult(intent, result);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_selector);
        ButterKnife.bind(this);
        init();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // mMap stays null until this callback, so onLocationChanged and moveToAddress do nothing
        // before it runs.
        mMap = map;
        // Enable the my-location layer, asking for the location permissions first when needed
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mMap.setMyLocationEnabled(true);
            } else {
                // Request code 101 must match the check in onRequestPermissionsResult, which
                // enables the location layer once access is granted.
                requestPermissions(new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                }, 101);
            }
        } else {
            mMap.setMyLocationEnabled(true);
        }

        // Every camera move overwrites both the selected coordinates and the text box, so anything
        // the user typed is replaced by the looked-up address.
        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                mSelectedCoords = new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude);

                String direccion = AddressUtils.getLocationAddress(AddressSelectorActivity.this, mSelectedCoords.latitude, mSelectedCoords.longitude);
                mEdtAdress.setText(direccion);
            }
        });
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d(TAG, "onLocationChanged...");
        // Only the first fix after the map is ready moves the camera. Later fixes leave the view
        // where the user put it.
        if (!mInitialized && mMap != null) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

            SharedPreferences preferences = getSharedPreferences(PreferencesManager.PREFS_FILE, MODE_PRIVATE);
            // Falls back to zoom 16 when no zoom has been saved yet.
            float zoom = preferences.getFloat(PreferencesManager.PREF_ZOOM, 16);

            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));

            Log.d(TAG, "onLocationChanged... ZOOM default: " + zoom);

            mInitialized = true;
        } else if (mMap != null) {
            SharedPreferences pref = getSharedPreferences(PreferencesManager.PREFS_FILE, MODE_PRIVATE);
            SharedPreferences.Editor edt = pref.edit();
            edt.putFloat(PreferencesManager.PREF_ZOOM, mMap.getCameraPosition().zoom);
            edt.commit();

            Log.d(TAG, "onLocationChanged... ZOOM: " + mMap.getCameraPosition().zoom);
        }
    }

    @OnClick(R.id.confirm_button)
    public void onConfirmClick() {
        // Without a pin, a dialog explains why. Both of its buttons only dismiss it.
        if (!mPinned) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.error)
                    .setMessage(R.string.issue_detail_pin_address)
                    .setPositiveButton(android.R.string.ok, null)
                    .setNegativeButton(android.R.string.no, null)
                    .show();
        } else {
            Intent data = new Intent();
            data.putExtra(EXTRA_ADDRESS, mPinAddress);
            data.putExtra(EXTRA_COORDINATES, mPinCoords);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @OnClick(R.id.pin_button)
    public void onPinClick() {
        // Pinning needs both non-empty address text and at least one camera change. Otherwise the
        // click is ignored.
        if (!TextUtils.isEmpty(mEdtAdress.getText()) &&
                mSelectedCoords != null) {
            mPinned = true;
            if (mPin != null) {
                // clear() removes every marker from the map, so only the newest pin stays visible.
                // On the first pin there is nothing to clear.
                mMap.clear();
            }
            mPin = new MarkerOptions()
                    .position(mSelectedCoords);
            // The stored address is whatever the text box holds now. That is normally the
            // looked-up address, but it can be text the user edited.
            mPinAddress = mEdtAdress.getText().toString();
            mPinCoords = mSelectedCoords;
            mMap.addMarker(mPin);
        }
    }

    private void init() {
        initializeToolbar();
        setActionBarTitle(R.string.issue_detail_modify_address);

        mAdapter = new AutoCompleteAdapter(this);
        mEdtAdress.setAdapter(mAdapter);

        mEdtAdress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                hideKeyboard();
                // Adapter items are cast to Address, so the adapter must return Address objects.
                Address a = (Address) mAdapter.getItem(i);
                moveToAddress(a);
            }
        });

        // Without this fragment onMapReady never runs, mMap stays null and the map-dependent
        // methods do nothing.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        } else {
            Log.e(TAG, "SupportMapFragment not found in layout");
        }
    }

    private void moveToAddress(Address a) {
        Log.d(TAG, "moveToAddress...");
        if (mMap != null) {
            LatLng latLng = new LatLng(a.getLatitude(), a.getLongitude());
            // LatLng equality compares latitude and longitude, so this skips animating to the spot
            // already selected. newLatLng keeps the current zoom.
            if (!latLng.equals(mSelectedCoords)) {
                mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
                Log.d(TAG, "moveToAddress... ZOOM: " + mMap.getCameraPosition().zoom);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result, fine location, is checked here.
        if (requestCode == 101 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (mMap != null) {
                // Both permissions are checked again because grantResults[0] only covers the first
                // one requested.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    mMap.setMyLocationEnabled(true);
                }
            }
        }
    }
}
