/*
 * Lists the highlight entries of one service, filtered by the user's interests. onCreate reads the
 * "servicedata" extra and starts prepareHighlightsTask, which builds the navigation drawer and
 * loads the interest list in the background. If that list is null or empty the activity shows a
 * toast and finishes; otherwise setupSpinner fills a spinner with a blank entry for all interests
 * plus each interest the user has checked. Choosing an item clears the list, shows the loading
 * panel and asks DataComm.getNews for the first page. CommCall turns the "getnews" reply into
 * entries and posts updateEntries to the main looper. Tapping a row opens HighlightActivity.
 */
package com.belmelia.comunidade.activities.highlights;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belmelia.comunidade.R;
import com.belmelia.comunidade.activities.ChooseInterestsActivity;
import com.belmelia.comunidade.activities.NavigationDrawerActivityBase;
import com.belmelia.comunidade.connect.DataComm;
import com.belmelia.comunidade.connect.DataList;
import com.belmelia.comunidade.connect.ProcessXml;
import com.belmelia.comunidade.data.Interest;
import com.belmelia.comunidade.globals.Globals;
import com.belmelia.comunidade.listeners.ICommFeedback;
import com.belmelia.comunidade.services.HighlightsEntry;
import com.belmelia.comunidade.services.InterestEntry;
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

public class HighlightsActivity extends NavigationDrawerActivityBase implements ICommFeedback
{
	/**
	 * A spinner item that pairs an interest id with its title. ArrayAdapter displays toString, so
	 * the spinner shows the title, and the blank "all interests" entry carries a null id.
	 */
	private class myEntry
	{
		private String title;
		private Long id;

		public myEntry(Long id, String title)
		{
			this.id = id;
			this.title = title;
		}

		@Override
		public String toString()
		{
			return getTitle();
		}

		public String getTitle()
		{
			return title;
		}

		public void setTitle(String title)
		{
			this.title = title;
		}

		public Long getId()
		{
			return id;
		}

		public void setId(Long id)
		{
			this.id = id;
		}
	}

	/**
	 * Builds each row by inflating listhighlights and filling in the entry's title and synopsis.
	 * The icon is decoded from the entry's bytes only when it has some. The click listener opens
	 * HighlightActivity for the tapped position.
	 */
	private class myAdapter extends ArrayAdapter<HighlightsEntry>
	{
		private final Activity context;
		private List<HighlightsEntry> items = null;

		public myAdapter(Activity context, List<HighlightsEntry> items)
		{
			super(context, R.layout.listnews, items);
			this.context = context;
			setItems(items);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			View rowView = context.getLayoutInflater().inflate(R.layout.listhighlights, null, true);

			HighlightsEntry item = items.get(position);

			TextView title = (TextView)rowView.findViewById(R.id.txttitulo);
			TextView sinopse = (TextView)rowView.findViewById(R.id.txtsinopse);
			ImageView img = (ImageView)rowView.findViewById(R.id.imgicon);

			title.setText(item.getTitle());
			sinopse.setText(item.getSinopse());

			if (item.getIcon() != null)
			{
				img.setImageBitmap(BitmapFactory.decodeByteArray(item.getIcon(), 0, item.getIcon().length));
			}

			rowView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The adapter is read back from the row's ListView, so the click opens
					// whichever entry sits at this position in the adapter that is attached now.
					ListView lv = (ListView)v.getParent();
					myAdapter adapter = (myAdapter)lv.getAdapter();

					Intent myIntent = new Intent(act, HighlightActivity.class);
					myIntent.putExtra("edition", adapter.getItem(position));
					// The service colour is passed on together with the serialized entry.
					myIntent.putExtra("textcolor", father.getColor());
					startActivity(myIntent);
				}
			});

			return rowView;
		}

		public void refresh()
		{
			this.notifyDataSetChanged();
		}

		public List<HighlightsEntry> getItems()
		{
			return items;
		}

		public void setItems(List<HighlightsEntry> items)
		{
			this.items = items;
		}
	}
	
	/**
	 * mentry holds the spinner items in the spinner's position order; news is the list currently
	 * shown; entries is filled by prepareHighlightsTask.
	 */
	List<myEntry> mentry = new ArrayList<myEntry>();
    /**
     * Gives anonymous listeners and the row adapter the activity, because "this" inside them means
     * the inner object.
     */
    private Activity act = this;
	List<HighlightsEntry> news = new ArrayList<HighlightsEntry>();
	private myAdapter newsListAdapter;
	private ListView newsListView;
	private ServiceData father;
	List<InterestEntry> entries;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.activity_highlights);

		Bundle extras = getIntent().getExtras();
		father = (ServiceData)extras.getSerializable("servicedata");

		// onPostExecute runs on the main thread, so it can only run after onCreate returns. By
		// then newsListView is set below, and setupSpinner can use it.
		new prepareHighlightsTask().execute();

		Utils.setPageImages(this);

		TextView txtTitle = (TextView)findViewById(R.id.txtTitle);
		txtTitle.setText(father.getTitle());
		// The title stays hidden until updateEntries finds at least one entry.
		txtTitle.setVisibility(View.INVISIBLE);
		txtTitle.setTextColor(ColorUtils.getColor(father.getColor(), Color.WHITE));

		newsListView = (ListView)findViewById(R.id.list);
	}

	@Override
	protected void onResume()
	{
		Globals.setCurrentActivity(this);
		super.onResume();
	}

	private void setupSpinner()
	{
		// The blank first entry stands for all of the user's chosen interests
		mentry = new ArrayList<myEntry>();
		// The null id makes resetScreen fall back to the user's saved filtered interests.
		mentry.add(new myEntry(null, ""));
		List<Interest> aInts = PreferencesUtil.getInterests(this);

		for (InterestEntry entry : entries)
		{
			boolean exists = false;

			for (Interest i : aInts)
			{
				// A server interest is offered only when the user's preferences hold the same code
				// with checked equal to 1. For example, if the server lists ids 3, 5 and 7 and the
				// user checked only 5, the spinner holds the blank entry and the title of 5.
				if (i.getCodigo() == entry.getId().longValue() && i.getChecked() == 1)
				{
					exists = true;
					break;
				}
			}

			if (exists)
			{
				mentry.add(new myEntry(entry.getId(), entry.getTitle()));
			}
		}

		Spinner dropdown = (Spinner)findViewById(R.id.spinner);
		ArrayAdapter<myEntry> adapter = new ArrayAdapter<myEntry>(this, android.R.layout.simple_spinner_item, mentry);
		dropdown.setAdapter(adapter);
		// A Spinner also calls onItemSelected for its first selection, so setting the adapter
		// starts the first load, using the blank entry.
		dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, final int position, long id)
			{
				// The list is emptied and the panel shown before each request, so results from the
				// previous filter do not stay on screen while the new page loads.
				news = new ArrayList<HighlightsEntry>();
				newsListAdapter = new myAdapter(act, news);
				newsListView.setAdapter(newsListAdapter);
				LoadingPanelUtil.showPanel(act);

				// A null id becomes "" and an id of 5 becomes "5".
				resetScreen("" + (mentry.get(position).getId() == null ? "" : "" + mentry.get(position).getId()), mentry.get(position).getTitle());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
	}

	private void resetScreen(String custumerinterest, String title)
	{
		((TextView)findViewById(R.id.txtTitle)).setText(title == null || title.trim().length() == 0 ? father.getTitle() : title);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The page size comes from preferences, with 10 as the default. The request always starts
		// at offset 0, so only the first page is loaded.
		int nPageLen = prefs.getInt("key_pagelen", 10);
		String type = "D";
		// An empty or null interest means all of the user's filtered interests.
		String inte = "".equals(custumerinterest) || custumerinterest == null ? PreferencesUtil.getInterestsFiltered(this) : custumerinterest;
		DataComm.getNews(this, PreferencesUtil.getCustomer(this), String.valueOf(father.getId()), inte, 0, nPageLen, type);
	}

	private void updateEntries()
	{
		View noResults = findViewById(R.id.no_results_message);
		
		// Each non-empty result gets a new adapter. An empty result keeps the earlier, already
		// cleared list and shows the no-results message instead.
		if (news.size() > 0)
		{
			newsListAdapter = new myAdapter(this, news);
			newsListView.setAdapter(newsListAdapter);
			
			if (noResults.getVisibility() == View.VISIBLE)
			{
				noResults.setVisibility(View.GONE);
			}

			findViewById(R.id.txtTitle).setVisibility(View.VISIBLE);
		}
		else
		{
			if (noResults.getVisibility() == View.GONE)
			{
				noResults.setVisibility(View.VISIBLE);
			}
			
			findViewById(R.id.txtTitle).setVisibility(View.INVISIBLE);
		}
	}

	public void onChooseInterest(View v)
	{
		Intent intent = new Intent(this, ChooseInterestsActivity.class);
		// Request code 10 is the one checked in onActivityResult.
		startActivityForResult(intent, 10);
	}

	@Override
	public void CommCall(String action, boolean ok, Object args)
	{
		if (action.equals("getnews"))
		{
			// A failed call or an unreadable reply leaves the list empty, which shows the no-results message.
			Document xmlDoc = ok ? ProcessXml.getDocumentFromXmlString((String)args) : null;
			news = new ArrayList<HighlightsEntry>();
			
			if (xmlDoc != null)
			{
				// Each "new" child of /data/news becomes one entry, in the order of the reply.
				NodeList nl = ProcessXml.getNodeList(ProcessXml.getNode(xmlDoc, "/data/news"), "new");
				
				for (int i = 0; i < nl.getLength(); i++)
				{
					news.add(new HighlightsEntry(nl.item(i)));
				}
			}
			
			// Hiding the panel and updating the list touch views, so both steps are posted to the
			// main looper.
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				@Override
				public void run()
				{
					LoadingPanelUtil.hidePanel(act);
					
					updateEntries();
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Interests were changed in ChooseInterestsActivity: rebuild the filter list
		if (requestCode == 10)
		{
			// Any other result code, a cancel included, leaves the spinner as it was.
			if (resultCode == 10)
			{
				setupSpinner();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private class prepareHighlightsTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... args)
		{
			onCreateDrawer(father);
			// Stored in the field so that onPostExecute and every later setupSpinner call can read
			// it.
			entries = DataList.getInterests();

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// Without interests the spinner cannot be built and no news request is ever made, so
			// the activity closes after the toast.
			if (entries == null || entries.size() == 0)
			{
				CustomToastUtils.getInstance().makeToast(getApplicationContext(), getString(R.string.unable_to_comunicate_with_server_try_later), Toast.LENGTH_SHORT);
				finish();
				
				return;
			}

			setupSpinner();
		}
	}
}
