/*
 * Lets the user pick a point on a satellite map and returns it to the calling activity as a
 * Location. The map starts from a location and flag passed in the intent, or from latitude and
 * longitude 0 when there is none. getMapAsync leads to onMapReady, which registers the listeners,
 * and then to onMapLoaded, which shows the map and creates the marker; until then mMarker is null.
 * While the activity is resumed, location broadcasts move the marker and camera until the user
 * taps the map or drags the camera. saveConfig returns the marker position with RESULT_OK, and
 * goBack returns RESULT_CANCELED.
 */
package com.belmelia.comunidade.activities.process;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.belmelia.comunidade.R;
import com.belmelia.comunidade.utils.Utils;

public class ProcessMapActivity extends Activity {

    /**
     * Receives the activity lifecycle calls through the on* overrides below, as MapView requires.
     */
    private MapView mapView;
    /**
     * Null until onMapReady runs; moveMap and the listeners use it only after that.
     */
    private GoogleMap mMap;
    /**
     * Created in onMapLoaded; the tap handler and saveConfig check for null because taps and
     * button presses can come earlier.
     */
    private Marker mMarker;
    /**
     * Newest known fix, first from the intent and then from each broadcast; saveConfig copies it
     * so the result keeps its other fields.
     */
    private Location lastLocation;
    /**
     * True once the user has tapped a point, or when the caller passes true; it stops broadcasts
     * from moving the marker and is returned to the caller.
     */
    private boolean isLocationFromMap;
    /**
     * Set by a user gesture so broadcasts stop re-centring the camera; only resetMarker clears it.
     */
    private boolean isCameraMoving;

    private GoogleMap.OnMapClickListener mMapClicked = new GoogleMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng latLng) {
            // A tap before onMapLoaded has added the marker is ignored.
            if (mMarker == null)
                return;

            // Marks the position as chosen by hand so the next location broadcast leaves the
            // marker where it is.
            isLocationFromMap = true;
            mMarker.setPosition(latLng);
        }
    };

    private GoogleMap.OnMapLoadedCallback mMapLoaded = new GoogleMap.OnMapLoadedCallback() {
        @Override
        public void onMapLoaded() {
            FloatingActionButton fabCenter = findViewById(R.id.fabCenter);
            ProgressBar prgMapLoading = findViewById(R.id.prgMapLoading);

            LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            // The map stays MAP_TYPE_NONE from onMapReady until this point, so satellite tiles
            // start loading only after the first render.
            mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

            prgMapLoading.setVisibility(View.GONE);
            fabCenter.setVisibility(View.VISIBLE);

            // The camera is moved before the marker exists, and moveMap does not use the marker.
            moveMap(latLng);

            mMarker = mMap.addMarker(new MarkerOptions().draggable(false).position(latLng));
        }
    };

    private GoogleMap.OnCameraMoveStartedListener mMapMovedStarted = new GoogleMap.OnCameraMoveStartedListener() {
        @Override
        public void onCameraMoveStarted(int i) {
            // Only REASON_GESTURE counts, so camera moves started by moveMap's animateCamera don't
            // set the flag.
            if (i == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE)
                isCameraMoving = true;
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction() != null) {
                    if (intent.getAction().equals("com.belmelia.comunidade.LocationChanged")) {
                        // Uses the same extra key as the incoming intent and the returned result.
                        Location currentLocation = intent.getParcelableExtra("currentLocation");
                        if (currentLocation != null) {
                            // A marker placed by tapping is kept. lastLocation below is still
                            // updated, so resetMarker and saveConfig use the newest fix, and
                            // onMapLoaded places the marker there when the fix came before it.
                            if (!isLocationFromMap && mMarker != null) {
                                // Centra o mapa no user marker e move-o
                                LatLng latLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());

                                mMarker.setPosition(latLng);

                                // If the user has panned the map, the marker still follows the fix
                                // but the camera stays where the user left it.
                                if (!isCameraMoving)
                                    moveMap(latLng);
                            }

                            lastLocation = currentLocation;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_process_map);
        Utils.setPageImages(this);

        lastLocation = getIntent().getParcelableExtra("currentLocation");
        isLocationFromMap = getIntent().getBooleanExtra("isLocationFromMap", false);
        isCameraMoving = false;

        // With no fix, 0,0 is used; moveMap treats a zero coordinate as unknown and frames the
        // fixed bounds instead.
        if (lastLocation == null) {
            lastLocation = new Location("fake");
            lastLocation.setLatitude(0);
            lastLocation.setLongitude(0);
        }

        mapView = findViewById(R.id.mapView);
        // Passing null means the map view restores no saved state, such as the camera position.
        mapView.onCreate(null);
        mapView.getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(GoogleMap map) {
                mMap = map;
                mMap.getUiSettings().setMyLocationButtonEnabled(false);
                mMap.getUiSettings().setMapToolbarEnabled(false);
                mMap.getUiSettings().setCompassEnabled(false);
                mMap.getUiSettings().setIndoorLevelPickerEnabled(false);

                // Blank map type while loading; onMapLoaded switches to satellite.
                mMap.setMapType(GoogleMap.MAP_TYPE_NONE);
                mMap.setOnMapClickListener(mMapClicked);
                mMap.setOnMapLoadedCallback(mMapLoaded);
                mMap.setOnCameraMoveStartedListener(mMapMovedStarted);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        if (mapView != null)
            mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mapView != null)
            mapView.onResume();

        // The receiver is registered in onResume and unregistered in onPause, so location
        // broadcasts only arrive while the activity is in front.
        startReceivers();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mapView != null)
            mapView.onPause();

        stopReceivers();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mapView != null)
            mapView.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mapView != null)
            mapView.onDestroy();
    }

    /**
     * Zooms to level 16 only when both coordinates are non-zero; for example, (38.7, 0) has a zero
     * longitude and gets the bounds view.
     */
    private void moveMap(LatLng position) {
        // Centra o mapa no user marker e move-o
        if (position.latitude != 0 && position.longitude != 0) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 16f));
        } else {
            // Sem posição conhecida, enquadra Portugal continental.
            // Latitude de 36 a 42
            // Longitude de -10 a -5
            LatLng south = new LatLng(36.917102, -10.529958);
            LatLng north = new LatLng(42.486138, -5.256520);
            LatLngBounds bounds = new LatLngBounds(south, north);

            // The padding of 50 is in pixels, so the bounds are inset from the edges of the map
            // view.
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
        }
    }

    private void startReceivers() {
        IntentFilter intentFilter = new IntentFilter("com.belmelia.comunidade.LocationChanged");

        registerReceiver(receiver, intentFilter);
    }

    private void stopReceivers() {
        unregisterReceiver(receiver);
    }

    public void goBack(View view) {
        // No position is returned on cancel; the intent is empty.
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    public void saveConfig(View view) {
        // Before onMapLoaded there is no marker, so no point to save yet.
        if (mMarker == null)
            return;

        LatLng position = mMarker.getPosition();
        // The copy keeps the provider, time and accuracy of the last fix; only latitude and
        // longitude are replaced with the marker's.
        Location location = new Location(lastLocation);

        location.setLatitude(position.latitude);
        location.setLongitude(position.longitude);

        Intent intent = new Intent();

        intent.putExtra("isLocationFromMap", isLocationFromMap);
        intent.putExtra("currentLocation", location);

        setResult(RESULT_OK, intent);
        finish();
    }

    public void resetMarker(View view) {
        // Runs only for a known fix; clearing both flags lets later broadcasts move the marker and
        // the camera again.
        if (lastLocation.getLatitude() != 0 && lastLocation.getLongitude() != 0) {
            isLocationFromMap = false;
            isCameraMoving = false;

            LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());

            mMarker.setPosition(latLng);

            moveMap(latLng);
        }
    }
}
