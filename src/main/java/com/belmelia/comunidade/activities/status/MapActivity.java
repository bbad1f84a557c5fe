/*
 * Shows requests that carry coordinates as coloured pins on a map, lets the user filter them by
 * state, and opens a request's detail screen from a pin's info window. onCreate starts a
 * background task that sets up the drawer and asks the server for the requests and the state list.
 * CommCall parses the XML replies, keeping requests in lstreq and states in the static
 * StatusActivity.statesList. getMap checks that at least one pin would be drawn before loading the
 * map; onMapReady and populateMap then add markers. The filter dialog edits the shared checked
 * flags, and resetMap redraws the pins.
 */
package com.belmelia.comunidade.activities.status;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapLoadedCallback;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.belmelia.comunidade.R;
import com.belmelia.comunidade.activities.NavigationDrawerActivityBase;
import com.belmelia.comunidade.application.App;
import com.belmelia.comunidade.connect.DataComm;
import com.belmelia.comunidade.connect.ProcessXml;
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
import org.w3c.dom.NodeList;

/**
 * Class used to display a google maps instance containing pins of all
 * locations on the grouping filters
 * 
 */
@Deprecated
public class MapActivity extends NavigationDrawerActivityBase implements OnMapReadyCallback, OnInfoWindowClickListener, ICommFeedback {
	/**
	 * Requests parsed from the listrequests reply; it is set only in CommCall, so getMap and
	 * populateMap can run only after that reply.
	 */
	private List<ProcessSinopse> lstreq;
	private MapView mapView;
	private GoogleMap map;
	/**
	 * Markers now on the map; index i here matches index i in markerRequests, which
	 * onInfoWindowClick relies on.
	 */
	private ArrayList<Marker> markers = new ArrayList<>();
	// Requests shown on the map, in the same order as the markers
	private ArrayList<ProcessSinopse> markerRequests = new ArrayList<>();
	/**
	 * Set true in onCreate and false in onDestroy.
	 */
	volatile boolean running;
	/**
	 * Read from the launching intent; used for drawer setup and for the close button colour in the
	 * filter dialog.
	 */
	private ServiceData serviceData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		running = true;
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // Hiding Title
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); // Removing Notification Bar
 		setContentView(R.layout.activity_map);
		// *** Google Maps Mapview ***
		mapView = (MapView) findViewById(R.id.mapview);
		// MapView needs its activity's lifecycle calls forwarded to it; onResume, onDestroy and
		// onLowMemory below do the same.
		mapView.onCreate(savedInstanceState);
		// The launching intent must carry extras holding a Serializable under "servicedata".
		serviceData = (ServiceData) getIntent().getExtras().getSerializable("servicedata");
		// The server calls start off the main thread; their replies arrive in CommCall.
		new prepareMapTask().execute();
		Utils.setPageImages(this);
		setupScreen();
	}
	private void setupScreen(){
		Utils.setImageViewerImage(this, (ImageView)findViewById(R.id.open_chart_button), "status.graph");
		Utils.setImageViewerImage(this, (ImageView)findViewById(R.id.open_list_button), "status.listing");
	}
	/**
	 * Method used to get a XML string of the list of tasks
	 */
	private void getListRequests() {
		DataComm.listRequests(this, PreferencesUtil.getCustomer(this));
	}
	/**
	 * Method used to get a XML string of the list of status
	 */
	private void getStatusList() {
		DataComm.getStatusList(this);
	}
	/**
	 * Method used to override the back button click, closing the activity
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
	/**
	 * Method used to open the chart view
	 * @param v the clicked view
	 */
	public void openChartView(View v){
		if(v.getId()==R.id.open_chart_button){
			// Finishes with no result set, unlike openListView.
			finish();
		}
		 
	}
	public void openListView(View v){
		if(v.getId()==R.id.open_list_button){
			// Result code 456 lets the launching activity tell this exit apart from the chart
			// button's.
			setResult(456);
			finish();
		}
		 
	}
	/**
	 * THis method is overrided from the base interface to be an async method
	 * which will be called when discrete calls to the server are made, in this
	 * activity it is used to read the list of requests and the list of states
	 * used by the filter
	 * 
	 * @param method
	 *            the method that was called in the server and that originated
	 *            this callback
	 * @param success
	 *            if the call succeeded or not
	 * @param returnObject
	 *            the object containing the data from the server
	 */
	@Override
	public void CommCall(String method, boolean success, Object returnObject) {
		// A listrequests reply is parsed if it succeeded and closes the activity if it failed;
		// methods other than the two handled here are ignored.
		if(success && method.equals("listrequests"))
		{
			Document xmldoc = ProcessXml
					.getDocumentFromXmlString((String) returnObject);
			if (xmldoc != null) {
				// Obtenho a lista de sinasopses
				final NodeList lst = ProcessXml.getNodeList(
						ProcessXml.getNode(xmldoc, "/data/requests"), "request");
				// Each "request" node under /data/requests becomes one ProcessSinopse, replacing
				// any earlier list.
				lstreq = new ArrayList<ProcessSinopse>();
				for (int i = 0; i < lst.getLength(); i++) 
					lstreq.add(new ProcessSinopse(lst.item(i)));
				
				// getMap touches views and the MapView, so it is posted to the main looper rather
				// than run on the callback's thread.
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					public void run() {
						getMap();
					}
				});
			} else {
				// A reply that is not parseable XML closes the activity, the same as a failed
				// call.
				Utils.finishAndClose(this, getString(R.string.unable_comunicate_with_server), true);
			}
		}
		else if(method.equals("listrequests")){
			Utils.finishAndClose(this, getString(R.string.unable_comunicate_with_server), true);
		}
		else if(method.equals("getcustomerstates")){
			if (success) {
				Document xmldoc = ProcessXml
						.getDocumentFromXmlString((String) returnObject);

				if (xmldoc != null) {

					NodeList states = ProcessXml
							.getNodeList(ProcessXml.getNode(xmldoc, "/states"),
									"state");
					if (states != null) {
						// The states go into the static list shared with StatusActivity; their
						// checked flags are the filter used by getMap and populateMap.
						StatusActivity.statesList = new ArrayList<States>();
						for (int i = 0; i < states.getLength(); i++)
							StatusActivity.statesList.add(new States(states
									.item(i)));

						// The filter button is shown only once states exist; onMapReady also shows
						// it if states arrived before the map.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								View filterButton = findViewById(R.id.filter_chart_button);
								filterButton.setVisibility(View.VISIBLE);
 							}
						});
					}
				}
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// On failure the filter button is left as it is, so no filter dialog can
						// be opened from this reply.
						CustomToastUtils.getInstance().makeToast(MapActivity.this, getString(R.string.filter_not_created), Toast.LENGTH_SHORT);
					}
				});
			}
		}
	}
	/**
	 * Method that checks whether any request can be shown as a pin and, if so,
	 * loads the map; otherwise closes the activity
	 */
	private void getMap() {
		// Stays true unless some request has coordinates and passes the state filter. Example:
		// with three requests, one with latitude "null" and two in unchecked states, it stays
		// true, so a toast is shown and the activity finishes.
		boolean onlySkippedPins = true; 
		for (ProcessSinopse ps : lstreq) {
			// A coordinate is rejected if it is the text "null", null, or blank.
			// "null".equalsIgnoreCase(null) returns false, so a null value still reaches the null
			// test without throwing.
			if (!"null".equalsIgnoreCase(ps.getLatitude())
					&& ps.getLatitude() != null
					&& ps.getLatitude().trim().length() != 0
					&& !"null".equalsIgnoreCase(ps.getLongitude())
					&& ps.getLongitude() != null
					&& ps.getLongitude().trim().length() != 0) {
				// The two replies can arrive in either order, so the filter uses whatever
				// statesList holds at this moment; a null or empty list means every request with
				// coordinates counts.
				if(StatusActivity.statesList==null||StatusActivity.statesList.isEmpty()){
					onlySkippedPins=false;
				}else{
					boolean skipThis = false;
					for(States s : StatusActivity.statesList){
						// A request is skipped only when its state title matches an unchecked
						// state. A state missing from the list never hides a request.
						if(ps.getState().equals(s.getTitle()) && !s.isChecked()){
							skipThis=true;
							break;
						}
					}
					if(!skipThis){
						onlySkippedPins=false;
					}
				}
			}
		}
		if(onlySkippedPins){
			CustomToastUtils.getInstance().makeToast(App.getAppContext(), getString(R.string.no_geo_local), Toast.LENGTH_LONG);
			finish();
			return;
		}
		// The map is loaded only when at least one pin will be drawn; onMapReady continues the
		// flow.
		mapView.getMapAsync(this);
	}
	@Override
	public void onMapReady(GoogleMap map) {
		this.map = map;
		if(StatusActivity.statesList!=null && !StatusActivity.statesList.isEmpty()){
			View filterButton = findViewById(R.id.filter_chart_button);
			filterButton.setVisibility(View.VISIBLE);
		}
		populateMap();
 	}
	
	private void populateMap(){
		
		// Applies the same coordinate and state rules as getMap. If the two differ, the map could
		// open with no markers, and only the no-results message would show.
		for (ProcessSinopse ps : lstreq) {
			if (!"null".equalsIgnoreCase(ps.getLatitude())
					&& ps.getLatitude() != null
					&& ps.getLatitude().trim().length() != 0
					&& !"null".equalsIgnoreCase(ps.getLongitude())
					&& ps.getLongitude() != null
					&& ps.getLongitude().trim().length() != 0) {
				if(StatusActivity.statesList==null||StatusActivity.statesList.isEmpty()){
					// Coordinates arrive as text and are parsed as decimal degrees.
					LatLng markerPOS = new LatLng(Double.parseDouble(ps.getLatitude()),
							Double.parseDouble(ps.getLongitude()));
					markers.add(map.addMarker(new MarkerOptions().position(markerPOS)
							.title(ps.getTitle())
							.icon(getMarkerIcon(ps.getColor()))));
					// Added right after its marker to keep the two lists index-aligned.
					markerRequests.add(ps);
					
				}else{
					boolean skipThis = false;
					for(States s : StatusActivity.statesList){
						if(ps.getState().equals(s.getTitle()) && !s.isChecked()){
							skipThis=true;
							break;
						}
					}
					if(!skipThis){
						LatLng markerPOS = new LatLng(Double.parseDouble(ps.getLatitude()),
								Double.parseDouble(ps.getLongitude()));

						markers.add(map.addMarker(new MarkerOptions().position(markerPOS)
								.title(ps.getTitle())
								.icon(getMarkerIcon(ps.getColor()))));
						markerRequests.add(ps);
					}
				}
			}
		}
		// Camera fitting waits until the map has loaded, because bounds-based camera updates need
		// the map's size on screen.
		map.setOnMapLoadedCallback(new OnMapLoadedCallback() {

			@Override
			public void onMapLoaded() {
				// Loop para percorrer todas as markers do mapa
				LatLngBounds.Builder builder = new LatLngBounds.Builder();

				if (!markers.isEmpty()) {
					for (Marker marker : markers) {
						builder.include(marker.getPosition());
					}

					LatLngBounds bounds = builder.build();
					// Pixels kept clear between the outermost pins and the map edge.
					int padding = 100; // Margem
					CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(
							bounds, padding);
					map.animateCamera(cu);
				}
			}
		});

		// Escondo o progress
		LoadingPanelUtil.hidePanel(this);
		// Shows the map when any marker was added, otherwise hides it and shows the no-results
		// message.
		if (!markers.isEmpty()) {
			if (mapView.getVisibility() != View.VISIBLE)
				mapView.setVisibility(View.VISIBLE);

			View lv = findViewById(R.id.no_results_message);
			if (lv.getVisibility() == View.VISIBLE)
				lv.setVisibility(View.GONE);
		} else {
			if (mapView.getVisibility() != View.INVISIBLE)
				mapView.setVisibility(View.INVISIBLE);

			View lv = findViewById(R.id.no_results_message);
			if (lv.getVisibility() == View.GONE)
				lv.setVisibility(View.VISIBLE);
		}
		map.setOnInfoWindowClickListener(this);
 
	}
	public BitmapDescriptor getMarkerIcon(String color) {
		float[] hsv = new float[3];
		// Only the hue is kept, so saturation and brightness of the request's colour are lost. For
		// example, pure blue has hue 240 and gives a blue pin, while -1 (opaque white) has hue 0
		// and gives a red pin.
		Color.colorToHSV(ColorUtils.getColor(color,-1), hsv);
		return BitmapDescriptorFactory.defaultMarker(hsv[0]);
	}
	public void filterMap(View v){
		if(v.getId()==R.id.filter_chart_button){
			// Opened only from the filter button, which is made visible only after statesList is
			// filled.
			final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(MapActivity.this).create();
			LayoutInflater inflater = getLayoutInflater();
			View dialogView = inflater.inflate(R.layout.alertdialog_filter, null);
			Drawable background = Utils.getBackground(this);
			LinearLayout lnrChecks = (LinearLayout)dialogView.findViewById(R.id.lnrChecksList);
			if(background!=null)
				dialogView.findViewById(R.id.alertdialog_background).setBackground(background);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Margins are in pixels: left, top, right, bottom.
			params.setMargins(35, 20, 0, 10);
 			for(States s : StatusActivity.statesList){
				CheckBox chekBox = new CheckBox(MapActivity.this);
				chekBox.setChecked(s.isChecked());
				chekBox.setId((int)s.getId());
				chekBox.setText(s.getTitle());
				chekBox.setTextColor(ColorUtils.getColor(s.getColor()));
				chekBox.setPadding(15, 10, 15, 10);
				chekBox.setLayoutParams(params);
				chekBox.setTextSize(16);
				//This listener stores the checkbox selection in the global states list
				chekBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Matches the state by checkbox text, not id, and writes the flag into the
						// shared list at once.
						for(States s: StatusActivity.statesList){
							if(buttonView.getText().equals(s.getTitle())){
								s.setChecked(isChecked);
								break;
							}
						}
					}
				});
				lnrChecks.addView(chekBox);
			}

			Button btnClose = (Button) dialogView
					.findViewById(R.id.btnClose);
			
			// The close button is recoloured only when the service colour is not empty.
			if(!serviceData.getColor().equals("")){
				int color = ColorUtils.getColor(serviceData.getColor(),-1);
				btnClose.setTextColor(color);
			}
			btnClose.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					alertDialog.dismiss();

					resetMap();
				}	});

			// With cancelling turned off, Close is the only way out, so every filter change ends
			// in resetMap.
			alertDialog.setCancelable(false);
			alertDialog.setView(dialogView);
			alertDialog.show();
		}
	}
	/**
	 * This method clears the map and calls the populate map method to reset the screen with the pins of the selected states
	 */
	private void resetMap() {
 		// Clears the pins, and the fresh lists restart the marker-to-request pairing at index zero
 		// before populateMap redraws with the current filter.
 		map.clear();
		markers = new ArrayList<>();
		markerRequests = new ArrayList<>();

		populateMap(); 
	}
	@Override
	public void onInfoWindowClick(Marker markerClicked) {
		// The clicked marker's index in markers is the index of its request in markerRequests.
		int posi = markers.indexOf(markerClicked);

		Intent r = new Intent(getApplicationContext(), DetailActivity.class);
		// DetailActivity receives the request's rid under the "request" key.
		r.putExtra("request", markerRequests.get(posi).getRid());
		startActivity(r);
	}
	@Override
	public void onResume() {
		mapView.onResume();
		super.onResume();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		running = false;
		// The MapView is destroyed after the activity's own teardown.
		mapView.onDestroy();
	}
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mapView.onLowMemory();
	}
	private class prepareMapTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... voids) {
			// Drawer setup and both server requests run on the task's background thread.
			onCreateDrawer(serviceData);
			getListRequests();
			getStatusList();
			return null;
		}
 	}
}
