/*
 * Shows a customer's requests as colored markers on a Google map, with a dialog that filters them
 * by state. onCreateView reads the service data from the activity's intent and requests the list
 * in the background, and CommCall parses the XML reply into lstreq and posts getMap to the main
 * thread. getMap finishes the activity when no request is both located and visible; otherwise it
 * asks for the map, and onMapReady places the markers through populateMap. The checked flags in
 * StatusActivity.statesList are read by getMap and populateMap and written by the filter dialog,
 * whose close button redraws the map through resetMap.
 */
package com.belmelia.comunidade.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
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
import com.belmelia.comunidade.activities.status.DetailActivity;
import com.belmelia.comunidade.activities.status.StatusActivity;
import com.belmelia.comunidade.application.App;
import com.belmelia.comunidade.connect.DataComm;
import com.belmelia.comunidade.connect.ProcessXml;
import com.belmelia.comunidade.data.Request;
import com.belmelia.comunidade.data.States;
import com.belmelia.comunidade.listeners.ICommFeedback;
import com.belmelia.comunidade.services.ProcessSinopse;
import com.belmelia.comunidade.services.ServiceData;
import com.belmelia.comunidade.utils.ColorUtils;
import com.belmelia.comunidade.utils.CustomToastUtils;
import com.belmelia.comunidade.utils.LoadingPanelUtil;
import com.belmelia.comunidade.utils.PreferencesUtil;
import com.belmelia.comunidade.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener, ICommFeedback {
    /**
     * Set in onMapReady; populateMap and resetMap need it, so they must not run before the map is
     * ready.
     */
    public static GoogleMap map;
    /**
     * Requests parsed from the last listrequests reply; null until CommCall has filled it.
     */
    private List<ProcessSinopse> lstreq;
    /**
     * Markers currently on the map, used to fit the camera and cleared together with the map in
     * resetMap.
     */
    private ArrayList<Marker> markers = new ArrayList<>();
    private ArrayList<String> requestIDs = new ArrayList<>();
    private List<Request> requests;
    MapView mapView;
    private ServiceData serviceData;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        mapView = (MapView) view.findViewById(R.id.mapview);
        mapView.onCreate(savedInstanceState);
        // The hosting activity's intent must carry a ServiceData extra under servicedata; its
        // color is used later for the dialog's close button.
        serviceData = (ServiceData) getActivity().getIntent().getExtras().getSerializable("servicedata");
        // This fragment is passed along as the feedback receiver, and CommCall handles the
        // listrequests reply.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                getListRequests();
                return null;
            }
        }.execute();
        return view;
    }

    private void getMap(){
        // Counts requests that would get a marker, using the same test as populateMap; the two
        // must stay in step so the count matches what is drawn.
        int numLocations = 0;

        /*
         * verify if requests have GPS data and a state that is not filtered out
         */
        requests:
        for (ProcessSinopse ps : lstreq) {
            // Coordinates count as missing when they are null, blank, or the literal text null in
            // any case. The equalsIgnoreCase check comes first but tolerates null, since it is
            // called on the constant.
            if (!"null".equalsIgnoreCase(ps.getLatitude()) && ps.getLatitude() != null && ps.getLatitude().trim().length() != 0
                 && !"null".equalsIgnoreCase(ps.getLongitude()) && ps.getLongitude() != null && ps.getLongitude().trim().length() != 0) {

                // A request is hidden only if a state with exactly its title is unchecked, so
                // states absent from the list leave it shown. The labeled continue jumps to the
                // next request without counting it.
                for (States state : StatusActivity.statesList) {
                    if (ps.getState().equals(state.getTitle()) && !state.isChecked()) {
                        continue requests;
                    }
                }
                numLocations++;
            }
        }

        // With nothing to show, the user gets a toast and the whole activity closes instead of
        // showing an empty map.
        if (numLocations == 0){
            CustomToastUtils.getInstance().makeToast(App.getAppContext(), getString(R.string.no_geo_local), Toast.LENGTH_LONG);
            getActivity().finish();
            return;
        }

        // Calls back onMapReady once the map is available.
        mapView.getMapAsync(this);
    }

    private void getListRequests(){
        DataComm.listRequests(this, PreferencesUtil.getCustomer(getActivity()));
    }

    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        populateMap();
    }

    /**
     * Places one marker per located, unfiltered request and only then shows the map and the filter
     * button. Info window taps are routed to onInfoWindowClick.
     */
    private void populateMap() {
        requests:
        for (ProcessSinopse ps : lstreq) {
            if (!"null".equalsIgnoreCase(ps.getLatitude()) && ps.getLatitude() != null
                    && ps.getLatitude().trim().length() != 0 && !"null".equalsIgnoreCase(ps.getLongitude())
                    && ps.getLongitude() != null && ps.getLongitude().trim().length() != 0) {
                // skip requests whose state is filtered out
                for (States state : StatusActivity.statesList) {
                    if (ps.getState().equals(state.getTitle()) && !state.isChecked()) {
                        continue requests;
                    }
                }
                // Coordinates must be numeric text such as -8.61; other text throws
                // NumberFormatException here.
                LatLng latLng = new LatLng(Double.parseDouble(ps.getLatitude()),
                        Double.parseDouble(ps.getLongitude()));
                Marker marker = map.addMarker(new MarkerOptions().position(latLng).title(ps.getTitle()).icon(getMarkerIcon(ps.getColor())));
                // The request is kept on the marker so onInfoWindowClick can read its rid.
                marker.setTag(ps);
                markers.add(marker);
            }
        }

        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // The camera fits every placed marker with 100 px padding. It waits for map load,
                // because bounds-based camera updates need the map laid out. With no marker (every
                // state filtered out) the camera stays, as bounds need at least one point.
                if (markers.isEmpty()) {
                    return;
                }
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (Marker marker : markers) {
                    builder.include(marker.getPosition());
                }
                LatLngBounds bounds = builder.build();
                int padding = 100;
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                map.animateCamera(cameraUpdate);
            }
        });

        LoadingPanelUtil.hidePanel(getActivity());
        View mapContainer = getActivity().findViewById(R.id.map);
        if( mapContainer.getVisibility() != View.VISIBLE ) {
            mapContainer.setVisibility(View.VISIBLE);
        }
        // The filter button is shown only once the map has been drawn.
        getActivity().findViewById(R.id.filter_chart_button).setVisibility(View.VISIBLE);

        map.setOnInfoWindowClickListener(this);
    }

    private void resetMap() {
        // The map markers and the markers list are both cleared before repopulating; otherwise the
        // camera would also fit markers of requests that are now filtered out.
        map.clear();
        markers.clear();
        populateMap();
    }

    /**
     * Default markers are tinted by hue only, so the color is converted to HSV and its saturation
     * and brightness are dropped. White is passed as the fallback to ColorUtils.getColor; if it is
     * used, its hue is 0 and the marker gets the hue-0 tint.
     */
    public BitmapDescriptor getMarkerIcon(String color) {
        float[] hsv = new float[3];
        int c = ColorUtils.getColor(color, Color.WHITE);
        Color.colorToHSV(c, hsv);

        return BitmapDescriptorFactory.defaultMarker( hsv[0] );
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // The tag was set in populateMap; the detail screen receives the request id under the
        // extra named request.
        ProcessSinopse ps = (ProcessSinopse) marker.getTag();
        Intent intent = new Intent(getActivity().getApplicationContext(), DetailActivity.class);
        intent.putExtra("request", ps.getRid());
        startActivity(intent);
    }

    @Override
    public void onResume() {
        // The MapView must get the fragment's lifecycle calls forwarded, or it does not render or
        // release its resources.
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }
    @Override
    public void CommCall(String function, boolean result, final Object feedback) {
        // Only a successful listrequests reply is handled; failures and other functions are
        // ignored, so lstreq keeps its earlier value.
        if ((result == true) && (function.equals("listrequests"))) {
           // The feedback is expected to be XML text; requests are read as the request children of
           // /data/requests.
           final Document document = ProcessXml.getDocumentFromXmlString((String)feedback);
            if (document != null) {
                Node requestsNode = ProcessXml.getNode(document, "/data/requests");
                NodeList requestList = ProcessXml.getNodeList(requestsNode,"request");
                // A new list replaces the old one, so a repeated reply does not add the same
                // requests twice.
                lstreq = new ArrayList<>();
                for (int i = 0; i < requestList.getLength(); i++) {
                    lstreq.add(new ProcessSinopse(requestList.item(i)));
                }

                // getMap touches views and the MapView, so it is posted to the main thread. It is
                // skipped when the user left the screen before the reply came.
                Handler uiHandler = new Handler(Looper.getMainLooper());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            getMap();
                        }
                    }
                });
            }
        }
    }

    public void filterMap(View view) {
        // Only a click from the filter button opens the dialog; other views are ignored.
        if (view.getId() == R.id.filter_chart_button) {
            final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View inflate = inflater.inflate(R.layout.alertdialog_filter, null);

            // set app background
            Drawable appBackground = Utils.getBackground(getActivity());
            LinearLayout lnr = (LinearLayout) inflate.findViewById(R.id.lnrChecksList);
            if (appBackground != null) {
                inflate.findViewById(R.id.alertdialog_background).setBackground(appBackground);
            }

            // One LayoutParams object is shared by all checkboxes; the margins are in pixels.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(35, 20, 00, 10);

            // Adds one checkbox per state, starting from its current checked flag, with the
            // state's id narrowed to int as the view id.
            for (States state : StatusActivity.statesList) {
                CheckBox chk = new CheckBox(getActivity());
                chk.setChecked(state.isChecked());
                chk.setId((int) state.getId());
                chk.setText(state.getTitle());
                chk.setTextColor(ColorUtils.getColor(state.getColor()));
                chk.setPadding(15, 10, 15, 10);
                chk.setLayoutParams(params);
                chk.setTextSize(16);
                // Toggling writes straight into the shared statesList, matched by title, so the
                // change holds even before the map is redrawn.
                chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        for (States state : StatusActivity.statesList) {
                            if (buttonView.getText().equals(state.getTitle())) {
                                state.setChecked(isChecked);
                                break;
                            }
                        }
                    }
                });
                lnr.addView(chk);
            }

            Button button = (Button) inflate.findViewById(R.id.btnClose);
            // The close button takes the service color only when one is set, with white passed as
            // the fallback.
            if (!serviceData.getColor().equals("")){
                button.setTextColor(ColorUtils.getColor(serviceData.getColor(), Color.WHITE));
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    resetMap();
                }
            });
            // Not cancelable, so leaving the dialog goes through the close button and its
            // resetMap.
            alertDialog.setCancelable(false);
            alertDialog.setView(inflate);

            alertDialog.show();
        }
    }
}
