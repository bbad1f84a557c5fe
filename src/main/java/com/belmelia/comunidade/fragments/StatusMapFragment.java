/*
 * Shows the module's status requests as markers on a Google map, keeping only requests that have
 * coordinates and whose state is checked. onCreateView parses the argument JSON, then either shows
 * the empty message or requests the map asynchronously. onMapReady adds the markers, the info
 * window adapter and click handling, fits the camera to the markers, and then reveals the map and
 * hides the loading panel. The fragment forwards its lifecycle to the MapView, gated by
 * isReadyToGo. Tapping a marker's info window opens StatusDetailActivity for that request.
 */
package com.belmelia.comunidade.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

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
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.belmelia.comunidade.R;
import com.belmelia.comunidade.activities.status2.StatusDetailActivity;
import com.belmelia.comunidade.activities.status2.StatusMainActivity;
import com.belmelia.comunidade.layouts.StatusInfoWindow;
import com.belmelia.comunidade.objects.States;
import com.belmelia.comunidade.objects.StatusRequest;
import com.belmelia.comunidade.objects.StatusSettings;
import com.belmelia.comunidade.utils.ColorUtils;
import com.belmelia.comunidade.utils.LoadingPanelUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class StatusMapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener {

    /**
     * Requests with coordinates and a checked state, set by prepareList each time onCreateView
     * runs.
     */
    private List<StatusRequest> list;

    private StatusSettings statusSettings;

    private Context context;
    private View view;
    /**
     * Null until onMapReady; every method that uses it is called from there.
     */
    private GoogleMap map;
    private MapView mapView;
    /**
     * Replaced by getMarkers in onMapReady; setCameraZoom reads it to build the camera bounds.
     */
    private List<Marker> markers = new ArrayList<>();
    /**
     * True only when there are requests and the map was requested. With an empty list the MapView
     * receives only onCreate and onDestroy, and none of the calls between.
     */
    private boolean isReadyToGo = false;


    @Override
    public void onAttach(Context mContext) {
        super.onAttach(mContext);

        this.context = mContext;
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        view = inflater.inflate(R.layout.fragment_status_map, container, false);

        // Parsing happens here rather than in onCreate, so the list is rebuilt each time the view
        // is created.
        prepareList();

        mapView = view.findViewById(R.id.mapview);
        // The MapView receives onCreate whatever the list holds, which is why onDestroy is
        // forwarded unconditionally.
        mapView.onCreate(savedInstanceState);

        LoadingPanelUtil.showPanel(view);

        if(list.isEmpty()) {
            this.isReadyToGo = false;

            setEmptyVisible(true);
            mapView.setVisibility(View.GONE);
            // Nothing asynchronous follows in this branch, so the panel is hidden now; otherwise
            // mapIsVisible hides it once the map is ready.
            LoadingPanelUtil.hidePanel(view);
        } else {
            this.isReadyToGo = true;
            // Until onMapReady runs, the loading panel stays up and the map keeps the visibility
            // set by its layout.
            mapView.getMapAsync(StatusMapFragment.this);
            setEmptyVisible(false);

        }






        return view;
    }


    /**
     * Reads three JSON argument strings; each must parse to a non-null value, because the results
     * are used without checks.
     */
    private void prepareList() {
        Bundle bundle = this.getArguments();
        String jsonList = bundle.getString("statesListJson", ""); // get states
        String jsonRequestList = bundle.getString("requestListJson", ""); // get request list
        String settings = bundle.getString("statusSettingsJson", ""); // get settings

        List<StatusRequest> requestList = jsonToRequestList(jsonRequestList);
        List<States> states = jsonToStateList(jsonList);

        this.statusSettings = jsonToStatusSettings(settings);
        this.list = getOrderedList(requestList, states);
    }



    @Override
    public void onStart() {
        super.onStart();


        // The same guard appears in onResume, onPause and onStop, so the MapView gets these calls
        // only when the map was requested.
        if (mapView != null && this.isReadyToGo) {
            mapView.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mapView != null && this.isReadyToGo) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();


        if(mapView != null && this.isReadyToGo) {
            mapView.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();


        if (mapView != null && this.isReadyToGo) {
            mapView.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // onCreate was forwarded whatever the list, so onDestroy is too.
        if(mapView != null) {
            mapView.onDestroy();
        }
    }




    /**
     * Applies the same state filter as a plain list, but first drops requests whose latitude or
     * longitude is null, empty or the literal "null". For example, a request with latitude "null"
     * is skipped even if its state is checked. As in the other filter, a request with a null state
     * throws on equals.
     */
    private List<StatusRequest> getOrderedList(List<StatusRequest> requestList, List<States> states) {
        List<StatusRequest> orderedList = new ArrayList<>();
        for (StatusRequest request : requestList) {

            String state = request.getState();
            String latitude = request.getLatitude();
            String longitude = request.getLongitude();

            if(latitude == null || latitude.isEmpty() || latitude.equals("null") ||
                    longitude == null || longitude.isEmpty() || longitude.equals("null"))
                continue;

            for (States aState : states) {
                if (aState.getChecked() && state.equals(aState.getTitle())) {
                    orderedList.add(request);
                    break;
                }
            }
        }

        return orderedList;
    }




    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setMapToolbarEnabled(false);
        map.getUiSettings().setCompassEnabled(false);
        map.getUiSettings().setIndoorLevelPickerEnabled(false);


        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // populateMap fills markers before setCameraZoom reads them; with these calls reversed,
        // the bounds would see an empty list and the camera would not move.
        populateMap();
        setInfoWindowAdapter();

        setCameraZoom();

        // Called last, so the map and filter appear only after the markers and camera are set.
        mapIsVisible();

    }



    @Override
    public void onInfoWindowClick(Marker marker) {

        // The tag is set in getMarkersFromList, so every marker on this map carries its
        // StatusRequest.
        StatusRequest request = (StatusRequest)marker.getTag();

        Intent intent = new Intent(context, StatusDetailActivity.class);
        // The detail screen receives the request id and the module id as extras.
        intent.putExtra("rid", request.getRid());
        intent.putExtra("moduleid", statusSettings.getModuleid());

        startActivity(intent);
    }


    private void setCameraZoom() {
        //create LatLngBounds.Builder
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        // LatLngBounds.Builder.build throws when no point was included, so the empty case skips
        // the camera move entirely.
        if(!markers.isEmpty()) {
            for (Marker marker : markers) {
                //pass latlang to builder so all markers comes into views.
                builder.include(marker.getPosition());
            }

            //pass bounds and padding from edges to CameraUpdateFactory
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 100);

            //apply CameraUpdate object to GoogleMap
            map.animateCamera(cu);
        }
    }


    private void mapIsVisible() {



        LoadingPanelUtil.hidePanel(view);

        mapView.setVisibility(View.VISIBLE);

        ((StatusMainActivity)getActivity()).setFilterVisible(true);


    }


    private void populateMap() {
        getMarkers();

        map.setOnInfoWindowClickListener(this);
    }


    private void setInfoWindowAdapter() {


        StatusInfoWindow markerAdapter = new StatusInfoWindow(context);
        map.setInfoWindowAdapter(markerAdapter);
    }


    // The list only holds requests with stored latitude and longitude, so only those get a marker
    private void getMarkers() {
        markers = getMarkersFromList(list);
    }


    private List<Marker> getMarkersFromList(List<StatusRequest> requestList) {
        List<Marker> markers = new ArrayList<>();

        for (StatusRequest item : requestList) {
            String latitude = item.getLatitude();
            String longitude = item.getLongitude();

            // Both strings must be numeric, because Double.parseDouble throws
            // NumberFormatException otherwise; getOrderedList only rules out null, empty and
            // "null".
            LatLng location = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
            // The marker title is the request id, and its hue comes from the request's state
            // color.
            MarkerOptions markerOptions = new MarkerOptions().position(location).title(item.getRid()).icon(getMarkerIcon(item.getStatecolor()));

            Marker marker = map.addMarker(markerOptions);
            marker.setTag(item);    // this is used to get a reference to the request object on info window click
            markers.add(marker);
        }


        return markers;
    }


    // Converts the hex color string to a default marker with the matching hue
    public BitmapDescriptor getMarkerIcon(String color) {
        // Only the hue is kept, so saturation and brightness are lost. A color with hue 120 gives
        // defaultMarker(120), and white or grey gives hue 0.
        float[] hsv = new float[3];
        Color.colorToHSV(ColorUtils.getColor(color, Color.WHITE), hsv);

        return BitmapDescriptorFactory.defaultMarker(hsv[0]);
    }




    private StatusSettings jsonToStatusSettings(String jsonString) {
        StatusSettings settings = new StatusSettings();

        Gson gson = getGsonBuilder();

        Type collectionType = new TypeToken<StatusSettings>(){}.getType();
        settings = gson.fromJson(jsonString, collectionType);



        return settings;
    }


    private List<States> jsonToStateList(String jsonString) {
        List<States> statesList = new ArrayList<States>();

        Gson gson = getGsonBuilder();



        Type collectionType = new TypeToken<ArrayList<States>>(){}.getType();
        statesList = gson.fromJson(jsonString, collectionType);



        return statesList;
    }


    private List<StatusRequest> jsonToRequestList(String jsonString) {
        List<StatusRequest> requestList = new ArrayList<StatusRequest>();

        Gson gson = getGsonBuilder();

        Type collectionType = new TypeToken<ArrayList<StatusRequest>>(){}.getType();
        requestList = gson.fromJson(jsonString, collectionType);



        return requestList;
    }

    private Gson getGsonBuilder() {
        return new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    }




    /**
     * Needs view from onCreateView and statusSettings from prepareList. The message is replaced
     * only when the settings give a non-empty one.
     */
    public void setEmptyVisible(boolean visible) {
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.no_results_message);
        linearLayout.setVisibility(visible ? View.VISIBLE : View.GONE );


        TextView msgText = view.findViewById(R.id.txtNoResultsMsg);

        msgText.setText((statusSettings.getEmptymodulemsg() != null && !statusSettings.getEmptymodulemsg().isEmpty()) ? statusSettings.getEmptymodulemsg() : msgText.getText().toString());

    }

}
