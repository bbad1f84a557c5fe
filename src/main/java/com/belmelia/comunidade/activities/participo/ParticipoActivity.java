/*
 * Shows a service's participation menu as four button rows: recent surveys, older surveys, a
 * separator and interest selection. onCreate keeps the ServiceData passed in the intent. Each
 * onResume rebuilds the rows, binds them to the list and asks the server for quiz counts for the
 * customer id stored in default preferences. The reply reaches CommCall, which stores the urgent
 * and longrun numbers and posts updateEntries to the main thread. updateEntries shows those
 * numbers on the MR and MA rows.
 */
package com.belmelia.comunidade.activities.participo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belmelia.comunidade.R;
import com.belmelia.comunidade.activities.ChooseInterestsActivity;
import com.belmelia.comunidade.connect.DataComm;
import com.belmelia.comunidade.connect.ProcessXml;
import com.belmelia.comunidade.globals.Globals;
import com.belmelia.comunidade.listeners.ICommFeedback;
import com.belmelia.comunidade.services.ServiceData;
import com.belmelia.comunidade.utils.ColorUtils;
import com.belmelia.comunidade.utils.DrawableUtils;
import com.belmelia.comunidade.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

public class ParticipoActivity extends Activity implements ICommFeedback {

	private Activity context;

	/**
	 * Rows for the list. The adapter is built over this same list, so counts written through its
	 * items change these objects.
	 */
	private List<myData> entries;
	private ServiceData father;
	/**
	 * Counts from the last loadquizinfo reply. They are zero until a reply arrives, and a zero
	 * count leaves the row title without a number.
	 */
	private int urgent = 0;
	private int longrun = 0;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_participo);

		Utils.setPageImages(this);

		Bundle b = getIntent().getExtras();
		// father supplies the title text and title colour in resetScreen, so the intent must carry
		// it under servicedata.
		father = (ServiceData) b.getSerializable("servicedata");
	}

	
	@Override
	protected void onResume() {
		// Runs on every resume, so the rows start again with zero counts and the counts are
		// fetched anew after returning from another screen.
		resetScreen();
		Globals.setCurrentActivity(this);
		super.onResume();
	}

	private void resetScreen() {
		populateEntries();

		myAdapter adapter = new myAdapter(this, entries);
		ListView lv = (ListView) findViewById(R.id.list);

		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(father.getTitle());
		ColorUtils.setTitleColor(txtTitle, father, "participo");

		lv.setAdapter(adapter);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String customerId = prefs.getString("key_customer", "");

		// The reply comes back through CommCall under the name loadquizinfo. An empty customer id
		// is sent when none is stored.
		DataComm.getQuizInfo(this, customerId);
	}

	private void populateEntries() {
		entries = new ArrayList<myData>();
		entries.add(new myData("MR", "Mais Recentes", "Sondagens mais recentes", R.drawable.hourglass, 0, this));
		entries.add(new myData("MA", "Mais Antigas", "Sondagens mais antigas", R.drawable.sleep, 0, this));
		// SEP is a separator row: it has empty text and icon id 0, so no icon is parsed and
		// getView hides its button.
		entries.add(new myData("SEP", "", "", 0, 0, this));
		entries.add(new myData("EA", "Áreas de Interesse", "Escolher as áreas de interesse", R.drawable.choose, 0, this));
	}

	private void updateEntries() {
		// Counts are written to the adapter's items, which are the same objects as in entries.
		// notifyDataSetChanged then redraws the rows, e.g. urgent 3 shows 'Mais Recentes ( 3 )'.
		myAdapter adapter = (myAdapter)((ListView) findViewById(R.id.list)).getAdapter();
		for (int i = 0; i < adapter.getItems().size(); i++) {
			myData m = adapter.getItems().get(i);

			if (m.getId().equals("MR"))
				m.setCount(urgent);

			if (m.getId().equals("MA"))
				m.setCount(longrun);
		}

		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void CommCall(String commname, boolean success, Object data) {
		// Failed calls and other call names are ignored, so the counts keep their previous values.
		if (success && commname.equals("loadquizinfo")) {
			Document doc = ProcessXml.getDocumentFromXmlString((String) data);
			if (doc != null) {
				String node = "/data/urgent";
				// Each node must hold integer text; otherwise Integer.parseInt throws
				// NumberFormatException.
				urgent = Integer.parseInt(ProcessXml.get(doc, node));
				node = "/data/longrun";
				longrun = Integer.parseInt(ProcessXml.get(doc, node));

				// View changes must run on the main thread, so the update is posted to the main
				// looper instead of running inside this callback.
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable(){
					public void run(){
						updateEntries();
					}
				});
			}
		}
	}


	/**
	 * One menu row. Its id selects the click action, and it also holds label text, an optional
	 * icon and a count shown after the title.
	 */
	private class myData {
		private String id;
		private String title;
		private String description;
		private Drawable icon;
		private int count;

		public myData() {

		}

		/**
		 * The icon is scaled to 40 by 40 and is skipped for resource id 0, which leaves it null.
		 */
		public myData(String id, String title, String description, int icon, int count, Activity context) {
			this.id = id;
			this.title = title;
			this.description = description;
			if (icon != 0)
				this.icon = DrawableUtils.parse(context, icon, 40, 40);
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}


		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}


		public Drawable getIcon() {
			return icon;
		}

		public void setIcon(Drawable icon) {
			this.icon = icon;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}	
	}

	/**
	 * Draws each row as a single button bound to one myData entry.
	 */
	private class myAdapter extends ArrayAdapter<myData>  {

		private List<myData> items = null;
		private final Activity context;

		public myAdapter(Activity context, List<myData> entries) {
			super(context, R.layout.listparticipo, entries);
			this.context = context;
			setItems(entries);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = context.getLayoutInflater();
			View rowView = inflater.inflate(R.layout.listparticipo, null, true);

			myData entry = items.get(position);
			Button btnText = (Button) rowView.findViewById(R.id.btnText);
			btnText.setVisibility("SEP".equals(entry.getId()) ? View.GONE : View.VISIBLE);

			String btnTxt = entry.getTitle();
			// The count is appended only when positive, so a zero count shows the bare title.
			if (entry.getCount() > 0)
				btnTxt = btnTxt + " ( " + entry.getCount()  + " )";

			btnText.setText(btnTxt);

			if (entry.getIcon() != null) 
				btnText.setCompoundDrawables(entry.getIcon(), null, null, null);

			// The background is a drawable looked up under the name button. When none is found, it
			// falls back to parsing R.drawable.retanguloazul.
			Drawable buttonImage = DrawableUtils.get(context, "button");
			if (buttonImage == null)
				buttonImage = DrawableUtils.parse(context, "button", R.drawable.retanguloazul, 0, 0);
			if (buttonImage != null)
				btnText.setBackground(buttonImage);

			btnText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The button sits directly in the row view, which sits in the ListView, so two
					// getParent calls reach the list.
					ListView lstView = ((ListView)v.getParent().getParent());
					myAdapter adapter = (myAdapter)lstView.getAdapter();

					// The row id picks the target: EA opens the interest chooser, and MR and MA
					// open the question screen with that id passed as mode.
					if ("EA".equals(adapter.getItem(position).getId())) {
						Intent myIntent = new Intent(context, ChooseInterestsActivity.class);
						startActivity(myIntent);
					}

					if ("MR".equals(adapter.getItem(position).getId())
							|| "MA".equals(adapter.getItem(position).getId())) {
						Intent myIntent = new Intent(context, ParticipoQuestionActivity.class);
						myIntent.putExtra("mode", adapter.getItem(position).getId());
						startActivity(myIntent);
					}
				}
			});
			Utils.setDividersColor(rowView, "participo");
			return rowView;
		}
		
		public void refresh() {
			notifyDataSetChanged();
		}

		public List<myData> getItems() {
			return items;
		}

		public void setItems(List<myData> items) {
			this.items = items;
		}

	}

}
