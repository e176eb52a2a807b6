/*
 * Shows reported issues as map markers, which three toggle buttons filter into the logged user's
 * own issues, other citizens' issues and council issues. Once the view is inflated, init() asks
 * for the map asynchronously, and onMapReady() then sets up location, zoom, icons and the info
 * window adapter before refresh() starts FindMapIssuesTask, whose onCompleted() stores the
 * collection and draws it. Each drawn marker is recorded in mMapData (marker to issue) and mImages
 * (marker id to thumbnail URI), and PopupAdapter reads both to fill the info window. The zoom
 * level is persisted in shared preferences as the camera moves and restored when the map opens.
 */
package es.renretro.attendciudadano.fragment;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import es.renretro.attendciudadano.R;
import es.renretro.attendciudadano.async.BaseAsyncTask;
import es.renretro.attendciudadano.async.FindMapIssuesTask;
import es.renretro.attendciudadano.manager.IssueManager;
import es.renretro.attendciudadano.manager.PreferencesManager;
import es.renretro.attendciudadano.model.Issue;
import es.renretro.attendciudadano.model.IssueCollection;
import es.renretro.attendciudadano.model.LoggedUser;
import es.renretro.attendciudadano.model.Settings;

import java.util.HashMap;
import java.util.Map;

/**
 * Displays a map of issues that can be filtered
 */

public class IssueMapFragment extends BaseIssueCollectionFragment implements OnMapReadyCallback, BaseAsyncTask.BaseAsyncTaskCallback<IssueCollection> {

    private final static String TAG = "IssueMapFragment";

    @Bind(R.id.btn_zone) TextView mMyIssuesButton;
    @Bind(R.id.btn_others) TextView mOthersButton;
    @Bind(R.id.btn_councils) TextView mCouncilButton;
    @Bind(R.id.button_bar_container) View mBtnContainer;

    private GoogleMap mMap;
    /**
     * Becomes true after the first location fix has centred the camera, so later fixes only save
     * the zoom instead of moving the view.
     */
    private boolean mInitialLocationSet = false;
    /**
     * Last non-empty result of the fetch task; marker redraws and filter toggles rebuild from this
     * instead of fetching again.
     */
    private IssueCollection mLoadedCollection;
    private BitmapDescriptor mBitmapMyPoi,mBitmapOthersPoi,mBitmapCouncilPoi;
    /**
     * Keyed by marker id, holding the thumbnail URI built in addIssueMarker; PopupAdapter checks
     * it to decide between a placeholder and a network load.
     */
    private Map<String,Uri> mImages;
    private View mInfoMapWindow;
    /**
     * Links each drawn marker back to its issue so info windows can show that issue's fields;
     * cleared together with the map.
     */
    private Map<Marker,Issue> mMapData;

    /**
     * Request code that onRequestPermissionsResult matches to recognise the answer to the location
     * permission request.
     */
    private static final int REQUEST_PERMISSION_LOCATION = 101;

    public static IssueMapFragment newInstance() {
        return new IssueMapFragment();
    }

    /**
     * Both maps are created here rather than in onMapReady, because PopupAdapter receives the
     * mImages reference and must share the same instance that addIssueMarker fills.
     */
    public IssueMapFragment() {
        super();
        mImages = new HashMap<>();
        mMapData = new HashMap<>();
    }

    @Override
    public void onLocationChanged(Location location) {
        // The first fix with a ready map animates to the user's position at the stored zoom,
        // defaulting to 16, and every later fix writes the camera's current zoom back, so the next
        // session opens at the last zoom used.
        if (!mInitialLocationSet && mMap != null) {
            LatLng currentPosition = new LatLng(location.getLatitude(), location.getLongitude());
            SharedPreferences prefs = getBaseActivity().getSharedPreferences(
                    PreferencesManager.PREFS_FILE, Context.MODE_PRIVATE);
            float zoom = prefs.getFloat(PreferencesManager.PREF_ZOOM,
                    16.0F);
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentPosition, zoom));
            mInitialLocationSet = true;
        }
        else if (mMap != null) {
            SharedPreferences prefs = getBaseActivity().getSharedPreferences(
                    PreferencesManager.PREFS_FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putFloat(PreferencesManager.PREF_ZOOM, mMap.getCameraPosition().zoom);
            // commit() writes synchronously, so the stored zoom is in place before the next read
            // in onMapReady or the first-fix branch.
            prefsEditor.commit();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Each time the fragment becomes visible with a ready map, the old markers are wiped and
        // the issues are fetched again; before the map is ready, onMapReady performs the first
        // fetch instead.
        if (isVisibleToUser && mMap != null) {
            clearMapData();
            refresh();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_issue_map, container, false);
        ButterKnife.bind(this, v);
        init();
        return v;
    }

    @OnClick(R.id.btn_zone)
    protected void onMyIssuesClicked(View v) {
        // Each filter toggle flips its selected flag and redraws from the cached collection;
        // getIssueIcon reads these flags to decide which markers get an icon.
        mMyIssuesButton.setSelected(!mMyIssuesButton.isSelected());
        drawMarkers();
    }

    @OnClick(R.id.btn_others)
    protected void onOthersClicked(View view) {
        mOthersButton.setSelected(!mOthersButton.isSelected());
        drawMarkers();
    }

    @OnClick(R.id.btn_councils)
    protected void onCouncilClicked(View view) {
        mCouncilButton.setSelected(!mCouncilButton.isSelected());
        drawMarkers();
    }

    private void init() {
        Settings settings = getBaseApplication().getSettings();

        // Every category starts selected, and settings then hide the ones that are switched off.
        mMyIssuesButton.setSelected(true);
        mOthersButton.setSelected(true);
        mCouncilButton.setSelected(true);
        
        if (!settings.isMapViewMyTickets()) {
            // Only visibility and clickability change, and the selected flag set above stays true,
            // so getIssueIcon still returns an icon for this category.
            disableButton(mMyIssuesButton);
        }
        if (!settings.isMapViewOthers()) {
            disableButton(mOthersButton);
        }
        if (!settings.isMapViewCouncil()) {
            disableButton(mCouncilButton);
        }
        
        if (!settings.isMapViewMyTickets() && !settings.isMapViewOthers() && !settings.isMapViewCouncil()) {
            // INVISIBLE keeps each button's space in the layout, so when all three are off, the
            // whole bar is removed with GONE.
            mBtnContainer.setVisibility(View.GONE);
        }
        
        // The map is a child fragment declared in the inflated layout; getMapAsync delivers the
        // GoogleMap later through onMapReady.
        SupportMapFragment mapFragment = (SupportMapFragment)
                getChildFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
        else {
            Log.e(TAG, "SupportMapFragment not found in layout");
        }
    }

    private void disableButton(TextView button) {
        button.setVisibility(View.INVISIBLE);
        button.setClickable(false);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map callback can arrive after the fragment is detached, when getBaseActivity() and
        // resources are no longer usable, so all setup is skipped then.
        if (isAdded()) {
            Log.v(TAG, "onMapReady");
            mMap = googleMap;
            // From Android M, location permissions are granted at runtime, so the my-location
            // layer is enabled only when both are already held; otherwise it waits for
            // onRequestPermissionsResult. Earlier versions grant them at install.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(getBaseActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(getBaseActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    mMap.setMyLocationEnabled(true);
                }
                else {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION }, REQUEST_PERMISSION_LOCATION);
                }
            }
            else {
                mMap.setMyLocationEnabled(true);
            }
            SharedPreferences prefs = getBaseActivity().getSharedPreferences(
                    PreferencesManager.PREFS_FILE, Context.MODE_PRIVATE);
            float zoom = prefs.getFloat(PreferencesManager.PREF_ZOOM, 16.0F);
            Log.d(TAG, "onMapReady... ZOOM default: " + zoom);
            mMap.animateCamera(CameraUpdateFactory.zoomTo(zoom));
            // The adapter shares mImages by reference, so markers added later are visible to it
            // without re-registering.
            mMap.setInfoWindowAdapter(new PopupAdapter(getBaseActivity(), LayoutInflater.from(getBaseActivity()), mImages));
            mBitmapMyPoi = BitmapDescriptorFactory.fromResource(R.drawable.pin_1);
            mBitmapOthersPoi = BitmapDescriptorFactory.fromResource(R.drawable.pin_2);
            mBitmapCouncilPoi = BitmapDescriptorFactory.fromResource(R.drawable.pin_3);
            mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    Log.d(TAG, "Marker click " + marker);
                    // Returning false keeps the map's default click behaviour, which centres on
                    // the marker and opens its info window through PopupAdapter.
                    return false;
                }
            });
            // The first fetch starts only here, because drawing markers needs mMap and the three
            // icons created just above.
            refresh();
        }
    }

    @Override
    public void onCompleted(IssueCollection issueCollection) {
        Log.d(TAG, "onCompleted. Collection: " + issueCollection);
        // The dialog is hidden whatever the result, matching the showProgressDialog in refresh().
        hideProgressDialog();
        // A null or empty result, or a map that is gone, leaves the previous collection and
        // markers untouched rather than clearing them.
        if (isAdded() && mMap != null && issueCollection != null && issueCollection.size() > 0) {
            Log.v(TAG, "onCompleted. Downloaded " + issueCollection.size() + " issues");
            mLoadedCollection = issueCollection;
            drawMarkers();
        }
    }

    @Override
    public void addIssue(Issue issue) {
        // The issue is also added to the cached collection so it survives the next full redraw.
        // addIssueMarker uses mMap, so this expects onMapReady to have run.
        if (mLoadedCollection != null) {
            mLoadedCollection.add(issue);
        }
        addIssueMarker(issue);
    }

    /**
     * Removes every marker and the marker-to-issue links; the thumbnail URIs in mImages are kept.
     */
    private void clearMapData() {
        mMap.clear();
        mMapData.clear();
    }
    
    /**
     * Redraws everything from the cached collection, so current toggle states take effect; with
     * nothing loaded yet, it does nothing.
     */
    private void drawMarkers() {
        if (mLoadedCollection != null && mMap != null) {
            clearMapData();
            mMap.clear();
            for (Issue issue: mLoadedCollection.getIssues()) {
                addIssueMarker(issue);
            }
        }
    }

    private void addIssueMarker(Issue issue) {
        Log.v(TAG, "Adding marker for issue: " + issue.getSubject());
        // Issues without coordinates, and those whose category is filtered out (null icon), get no
        // marker and no entries in mImages or mMapData.
        if (issue.hasCoordinates()) {
            BitmapDescriptor icon = getIssueIcon(issue);
            if (icon != null) {
                Marker marker = mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(issue.getLatitude(), issue.getLongitude()))
                        .title(issue.getSubject())
                        .icon(icon));

                String imageUrl = getBaseApplication().getManagerLocator().getIssueManager().getImageUrl(issue);
                // The suffix starts with '&', so it reads as an extra parameter only when the URL
                // from getImageUrl already has a query part.
                imageUrl = imageUrl + "&thumbnail=true";
                Log.d(TAG, "Adding Marker url: " + imageUrl);
                mImages.put(marker.getId(), Uri.parse(imageUrl));
                mMapData.put(marker, issue);
            }
        }
    }

    /**
     * Returns the icon for the issue's category, or null when that category's button is
     * deselected. For example, an issue with a null source owned by the logged user gets
     * mBitmapMyPoi only if the own-issues button is selected, and null otherwise, without falling
     * back to the others icon. An issue with a null source and another owner, or with no logged
     * user, gets mBitmapOthersPoi. Any source other than null or "06" is treated as a council
     * issue.
     */
    private BitmapDescriptor getIssueIcon(Issue issue) {
        Log.v(TAG, "Getting issue icon. Subject: " + issue.getSubject() +
                " owner: " + issue.getOwner() + " source: " + issue.getSource());
        if (issue.getSource() == null || issue.getSource().equals("06")) {
            /* comparem amb l'usuari logat */
            LoggedUser user = LoggedUser.getInstance();
            if (user.hasUserId()) {
                String userId = user.getUserId();
                Log.v(TAG, "Logged user id " + userId);
                if (issue.getOwner() != null && issue.getOwner().equals(userId)) {
                    if (mMyIssuesButton != null && mMyIssuesButton.isSelected()) {
                        Log.v(TAG, "Same user Id");
                        return mBitmapMyPoi;
                    }
                    return null;
                }

            }
            if (mOthersButton != null && mOthersButton.isSelected()) {
                return mBitmapOthersPoi;
            }
        }
        else if(mCouncilButton != null && mCouncilButton.isSelected()) {
            return mBitmapCouncilPoi;
        }

            return null;
    }

    /**
     * The task reports back through onCompleted, which hides the dialog shown here.
     */
    private void refresh() {
        showProgressDialog();
        FindMapIssuesTask task = new FindMapIssuesTask(getBaseActivity(), this);
        task.execute();
    }

    /**
     * Fills a single reused info window view with the issue behind the marker, inflating it on
     * first use; a marker with no recorded issue yields null.
     */
    private View createInfoWindow(Marker marker) {
        Issue issue = mMapData.get(marker);
        if (issue != null) {
            if (mInfoMapWindow == null) {
                LayoutInflater inflater = LayoutInflater.from(getBaseActivity());
                mInfoMapWindow = inflater.inflate(R.layout.adapter_infowindow, null);
                Log.d(TAG, "CREATING info window...");
            }
            else {
                Log.d(TAG, "LOADING info window...");
            }
            /* populate view elements with data */
            TextView issueStatus = mInfoMapWindow.findViewById(R.id.issue_status);
            issueStatus.setText(issue.getStatus());
            TextView issueSubject = mInfoMapWindow.findViewById(R.id.issue_subject);
            issueSubject.setText(issue.getSubject());
            ImageView issueImage = mInfoMapWindow.findViewById(R.id.issue_image);
            getBaseApplication().getManagerLocator().getIssueManager().loadIssueImage(issue, issueImage, false, true, true);
            TextView issueType = mInfoMapWindow.findViewById(R.id.issue_type);
            issueType.setText(issue.getType());
            TextView issueDate = mInfoMapWindow.findViewById(R.id.issue_date);
            issueDate.setText(issue.getDate());

            return mInfoMapWindow;
        }
        else {
            return null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the first result is tested; both permissions are checked again before enabling the
        // layer, and mMap may still be null if the answer comes back before the map is ready.
        if (requestCode == REQUEST_PERMISSION_LOCATION && grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (mMap != null && ContextCompat.checkSelfPermission(getBaseActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(getBaseActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mMap.setMyLocationEnabled(true);
            }
        }
    }

    /**
     * Supplies the info window contents for markers, reusing one inflated view and loading the
     * issue thumbnail through Picasso.
     */
    class PopupAdapter implements GoogleMap.InfoWindowAdapter {
        LayoutInflater inflater=null;
        private Map<String,Uri> images;
        private Context ctxt;
        /**
         * Marker whose data was last bound into popup; a repeat request for the same marker
         * returns the popup unchanged.
         */
        private Marker lastMarker = null;

        PopupAdapter(Context ctxt, LayoutInflater inflater, Map<String,Uri> images) {
            this.ctxt=ctxt;
            this.inflater=inflater;
            this.images = images;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null here makes the map draw its default window frame and call
            // getInfoContents for the inner view.
            return(null);
        }

        View popup=null;

        @Override
        public View getInfoContents(final Marker marker) {
            if (popup == null) {
                popup=inflater.inflate(R.layout.adapter_infowindow, null);
            }
            Issue issue = mMapData.get(marker);
            IssueManager issueManager = getBaseApplication().getManagerLocator().getIssueManager();
            String imageUrl = issueManager.getImageUrl(issue);
            imageUrl = imageUrl + "&thumbnail=true";
            Log.d(TAG, "Loading issue image with url: " + imageUrl);
            // The map renders info windows as static images, so MarkerCallback calls
            // showInfoWindow again once the thumbnail arrives. That call lands here for the same
            // marker and returns the already-filled popup, instead of rebinding it and starting
            // another load.
            if (lastMarker != null && lastMarker.getId().equals(marker.getId())) {
                Log.d(TAG, "Skipping url " + imageUrl);
                return popup;
            }
            lastMarker = marker;
            TextView issueStatus = popup.findViewById(R.id.issue_status);
            issueStatus.setText(issue.getStatus());
            TextView issueSubject = popup.findViewById(R.id.issue_subject);
            issueSubject.setText(issue.getSubject());
            TextView issueType = popup.findViewById(R.id.issue_type);
            issueType.setText(issue.getType());
            TextView issueDate = popup.findViewById(R.id.issue_date);
            issueDate.setText(issue.getDate());
            ImageView issueImage = popup.findViewById(R.id.issue_image);
            // The stored URI only decides whether a load is attempted; the request itself uses the
            // imageUrl rebuilt above.
            Uri uri = images.get(marker.getId());
            if (uri == null) {
                issueImage.setImageDrawable(getResources().getDrawable(R.drawable.sin_imagen));
            }
            else {
                Picasso pic = issueManager.getPicasso(ctxt);
                pic.setIndicatorsEnabled(false);
                RequestCreator imageRequest = pic.load(imageUrl).placeholder(R.drawable.sin_imagen).error(R.drawable.sin_imagen);
                imageRequest.centerCrop();
                imageRequest.fit();
                imageRequest.noFade();
                Transformation transformation = new RoundedTransformationBuilder()
                        .borderColor(ContextCompat.getColor(ctxt, R.color.accent))
                        .borderWidthDp(2)
                        .cornerRadiusDp(30)
                        .oval(false)
                        .build();
                imageRequest.transform(transformation);
                // The callback lets a finished download refresh the window, which otherwise would
                // keep showing the placeholder captured at first render.
                imageRequest.into(issueImage, new MarkerCallback(marker));
            }
            return(popup);
        }

        public class MarkerCallback implements Callback {
            Marker marker = null;

            MarkerCallback(Marker marker) {
                this.marker=marker;
            }

            @Override
            public void onError() {
                Log.e(TAG, "Error loading thumbnail!");
            }

            @Override
            public void onSuccess() {
                Log.d(TAG, "loaded thumbnail!");
                // The window is re-rendered only if it is still open for this marker, so a late
                // download does not reopen a window the user has closed.
                if (marker != null && marker.isInfoWindowShown()) {
                    marker.showInfoWindow();
                }
            }
        }
    }




}
