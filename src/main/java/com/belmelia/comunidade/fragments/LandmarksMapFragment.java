/*
 * Fetches the landmark classes for the service, publishes a flat list of their landmarks through
 * App, and draws one map marker for each landmark with a usable position. onCreateView starts the
 * request. CommCall parses the reply and moves to the main thread, where it stores classes and the
 * flat list and only then asks the MapView for its map, so onMapReady always finds classes set.
 * onMapReady rebuilds the markers, tags each with its LandmarkData, and frames them once the map
 * has loaded. Marker taps go to the detail fragment given through setFragDet, info-window taps
 * open the detail activity, and the MapView receives the fragment's lifecycle calls.
 */
package com.belmelia.comunidade.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.belmelia.comunidade.R;
import com.belmelia.comunidade.activities.landmark.LandmarkDetailActivity;
import com.belmelia.comunidade.application.App;
import com.belmelia.comunidade.connect.DataComm;
import com.belmelia.comunidade.listeners.ICommFeedback;
import com.belmelia.comunidade.services.LandmarkClassificacao;
import com.belmelia.comunidade.services.LandmarkClassificacaoLn;
import com.belmelia.comunidade.services.LandmarkData;
import com.belmelia.comunidade.services.ServiceData;
import com.belmelia.comunidade.utils.ColorUtils;
import com.belmelia.comunidade.utils.CustomToastUtils;
import com.belmelia.comunidade.utils.LoadingPanelUtil;
import com.belmelia.comunidade.utils.PreferencesUtil;
import com.belmelia.comunidade.utils.XmlParserUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the landmarks of the service's classes ("loadlocais"), keeps them in App for
 * MosaicoActivity and shows them as markers, coloured by their class. Tapping a marker shows the
 * landmark in the detail fragment; tapping its info window opens LandmarkDetailActivity.
 */
public class LandmarksMapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener,
        GoogleMap.OnInfoWindowClickListener, ICommFeedback {

    private MapView mapView;
    /**
     * Set in onMapReady and read again by the map-loaded callback to move the camera.
     */
    private GoogleMap map;
    private View view;
    private ServiceData serviceData;
    /**
     * May stay null. Marker taps then only centre the map and open the info window.
     */
    private LandmarksDetailFragment fragDet;
    /**
     * Filled from the server reply before the map is requested.
     */
    private List<LandmarkClassificacao> classes;
    /**
     * Cleared and refilled on every onMapReady. The map-loaded callback reads it to choose the
     * camera.
     */
    private List<Marker> markers = new ArrayList<>();

    public void setFragDet(LandmarksDetailFragment fragDet) {
        this.fragDet = fragDet;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_landmarks_map, container, false);
        mapView = (MapView) view.findViewById(R.id.mapview);
        // MapView must get onCreate with the saved state before any of the lifecycle calls
        // forwarded below.
        mapView.onCreate(savedInstanceState);

        // The service is read before the request, because the locales sent to DataComm come from
        // it. A missing service sends null locales.
        serviceData = getServiceData(this);

        // The service's "locales" holds the comma-separated ids of the landmark classes to show.
        DataComm.getLandmarks(this, PreferencesUtil.getCustomer(getActivity()),
                serviceData != null ? serviceData.getLocales() : null);

        return view;
    }

    /**
     * The service from the fragment's arguments.
     */
    static ServiceData getServiceData(Fragment fragment) {
        // Returns null when there are no arguments or no "servicedata" entry. The cast throws
        // ClassCastException if that entry holds another Serializable type.
        ServiceData service = null;
        if (fragment.getArguments() != null) {
            service = (ServiceData) fragment.getArguments().getSerializable("servicedata");
        }
        return service;
    }

    @Override
    public void CommCall(String function, boolean result, Object data) {
        // Replies to any other function are ignored.
        if (!"loadlocais".equals(function)) {
            return;
        }
        // Parsed here, on the DataComm thread; the screen is updated on the main thread.
        final List<LandmarkClassificacao> parsed = result
                ? XmlParserUtils.getInstance().parseLandmarksListXML((String) data) : null;

        // The block is posted to the main looper, because views, Toasts and the MapView must be
        // used on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been detached while the request ran. getString on a
                // detached fragment throws, so the update is dropped.
                if (!isAdded()) {
                    return;
                }
                // A failed request leaves parsed null. The loading panel is hidden, a toast is
                // shown, and no map is requested.
                if (parsed == null) {
                    LoadingPanelUtil.hidePanel(view);
                    CustomToastUtils.getInstance().makeToast(getActivity(), getString(R.string.unable_to_comunicate_with_server_try_later), Toast.LENGTH_LONG);
                    return;
                }
                classes = parsed;
                // The class, line and landmark levels are flattened into one list. For example,
                // two classes whose lines hold 3 and 2 landmarks give 5 entries, including
                // landmarks without coordinates.
                List<LandmarkData> landmarks = new ArrayList<>();
                for (LandmarkClassificacao classe : classes) {
                    for (LandmarkClassificacaoLn ln : classe.getDetail()) {
                        landmarks.addAll(ln.getData());
                    }
                }
                App.setLandmarkData(landmarks);
                // The map is requested only after classes is set, because onMapReady iterates it
                // without a null check.
                mapView.getMapAsync(LandmarksMapFragment.this);
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // The map and list are cleared first, so a repeated onMapReady does not stack duplicate
        // markers.
        map.clear();
        markers.clear();

        for (LandmarkClassificacao classe : classes) {
            for (LandmarkClassificacaoLn ln : classe.getDetail()) {
                // One icon is built per line, and all of that line's landmarks share it.
                BitmapDescriptor icon = getMarkerIcon(ln.getNumbercolor());
                for (LandmarkData landmark : ln.getData()) {
                    LatLng position = getPosition(landmark);
                    // Landmarks without a usable position are left off the map but stay in the
                    // list stored in App.
                    if (position == null) {
                        continue;
                    }
                    Marker marker = map.addMarker(new MarkerOptions().position(position).title(landmark.getTitle()).icon(icon));
                    // The tag is what onMarkerClick and onInfoWindowClick cast back to
                    // LandmarkData.
                    marker.setTag(landmark);
                    markers.add(marker);
                }
            }
        }

        LoadingPanelUtil.hidePanel(view);

        // With no positioned marker, a toast is shown and the camera is left where it is.
        if (markers.isEmpty()) {
            CustomToastUtils.getInstance().makeToast(getActivity(), getString(R.string.no_geo_local), Toast.LENGTH_LONG);
        } else {
            // Bounds-based camera updates need the map laid out, hence the wait for map load.
            map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    CameraUpdate cameraUpdate;
                    // A single point would give bounds of zero size, so one marker is shown at
                    // zoom 15 instead.
                    if (markers.size() == 1) {
                        cameraUpdate = CameraUpdateFactory.newLatLngZoom(markers.get(0).getPosition(), 15);
                    } else {
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        for (Marker marker : markers) {
                            builder.include(marker.getPosition());
                        }
                        // 100 is the padding in pixels kept between the bounds and the map edges.
                        cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 100);
                    }
                    map.animateCamera(cameraUpdate);
                }
            });
        }

        map.setOnMarkerClickListener(this);
        map.setOnInfoWindowClickListener(this);
    }

    /**
     * Null when a coordinate is missing, "null" or not a number.
     */
    private static LatLng getPosition(LandmarkData landmark) {
        // Coordinates are text and are trimmed before parsing, so " -8.6 " parses. Text such as
        // "null" or "" throws NumberFormatException and gives null.
        if (landmark.getLatitude() == null || landmark.getLongitude() == null) {
            return null;
        }
        try {
            return new LatLng(Double.parseDouble(landmark.getLatitude().trim()), Double.parseDouble(landmark.getLongitude().trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The default marker tinted with the hue of the class colour (white or no colour gives hue 0).
     */
    private static BitmapDescriptor getMarkerIcon(String color) {
        float[] hsv = new float[3];
        // Only the hue is kept, so saturation and brightness are lost. Pure green gives hue 120,
        // while white and grey give 0, which is the red default marker.
        Color.colorToHSV(ColorUtils.getColor(color, Color.WHITE), hsv);
        return BitmapDescriptorFactory.defaultMarker(hsv[0]);
    }

    /**
     * Returns false so the map still centres on the marker and opens its info window.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (fragDet != null) {
            // The tag was set to the landmark in onMapReady.
            fragDet.setLandmark((LandmarkData) marker.getTag());
        }
        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // This opens the same screen as tapping the entry in the detail fragment, with the
        // landmark taken from the marker's tag.
        Intent intent = new Intent(getActivity(), LandmarkDetailActivity.class);
        intent.putExtra("landmark", (LandmarkData) marker.getTag());
        intent.putExtra("servicedata", serviceData);
        startActivity(intent);
    }

    // MapView needs the host's lifecycle calls forwarded to it.

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        // The MapView is paused and stopped before the fragment's own super call, the reverse of
        // the order used in onStart and onResume.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mapView is null if onCreateView never ran.
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }
}
