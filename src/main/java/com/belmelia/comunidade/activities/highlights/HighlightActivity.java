/*
 * Shows one highlight entry full screen: a title, an optional synopsis, an HTML description in a
 * WebView and an image. The entry either comes as a serialized "edition" extra and is drawn at
 * once, or only an "editionid" extra is given and the entry is requested through DataComm.getNew
 * on an AsyncTask, with this activity as the listener. CommCall parses a successful "getnew" reply
 * into a new HighlightsEntry and posts resetScreen to the main looper, since resetScreen changes
 * views. Each resume registers the activity as current in Globals.
 */
package com.belmelia.comunidade.activities.highlights;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmelia.comunidade.R;
import com.belmelia.comunidade.connect.DataComm;
import com.belmelia.comunidade.connect.ProcessXml;
import com.belmelia.comunidade.globals.Globals;
import com.belmelia.comunidade.listeners.ICommFeedback;
import com.belmelia.comunidade.services.HighlightsEntry;
import com.belmelia.comunidade.utils.ColorUtils;
import com.belmelia.comunidade.utils.HtmlUtils;
import com.belmelia.comunidade.utils.ImageUtils;
import com.belmelia.comunidade.utils.LoadingPanelUtil;
import com.belmelia.comunidade.utils.Utils;

import org.w3c.dom.Document;

public class HighlightActivity extends Activity implements ICommFeedback
{
	private HighlightsEntry edition;
	/**
	 * Holds this activity so the anonymous AsyncTask, where "this" means the task, can hand it to
	 * DataComm as the listener.
	 */
	private ICommFeedback feedback;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.activity_highlight);
		Utils.setPageImages(this);
		
		feedback = this;
		
		Bundle extras = getIntent().getExtras();
		edition = (HighlightsEntry)extras.getSerializable("edition");
		
		if (edition != null)
		{
			resetScreen();
		}
		else
		{
			// Only the id was passed: fetch the entry from the server
			final String editionId = (String)extras.getSerializable("editionid");
			
			// With no id or an empty id nothing is requested, so resetScreen never runs and the
			// screen keeps its layout's first state.
			if (editionId != null && !"".equals(editionId))
			{
				new AsyncTask<Void, Void, Void>()
				{
					@Override
					protected Void doInBackground(Void... args)
					{
						DataComm.getNew(feedback, editionId);
						
						return null;
					}
				}.execute();
			}
		}
	}
	
	private void resetScreen()
	{
		((TextView)findViewById(R.id.txtTitle)).setText(edition.getTitle());

		// The synopsis view is made visible only when the text is not empty; otherwise it keeps
		// the visibility set in the layout.
		if (!"".equals(edition.getSinopse()))
		{
			TextView txtSinopse = (TextView)findViewById(R.id.txtsinopse);
			txtSinopse.setText(edition.getSinopse());
			txtSinopse.setVisibility(View.VISIBLE);
		}
		
		ImageView imgIcon = (ImageView)findViewById(R.id.imgicon);
		
		WebView webview = (WebView)findViewById(R.id.webview);
		webview.getSettings().setDefaultTextEncodingName("utf-8");
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setBuiltInZoomControls(false);
		webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setUseWideViewPort(true);
		
		webview.setBackgroundColor(ColorUtils.getColor("#00000000"));
		webview.setPadding(0, 0, 0, 0);
		
		if (edition.getDescription() != null && !edition.getDescription().equals(""))
		{
			// The wrapped HTML is Base64-encoded and loaded with the "base64" encoding so that
			// loadData does not read characters such as '#' or '%' as URL syntax. The top divider
			// appears only when there is a description.
			webview.loadData(Base64.encodeToString(HtmlUtils.wrap(edition.getDescription()).getBytes(), Base64.DEFAULT), "text/html; charset=utf-8", "base64");
			findViewById(R.id.divider_top).setVisibility(View.VISIBLE);
		}

		// The bottom divider is shown in every case, with or without a description.
		findViewById(R.id.divider_bottom).setVisibility(View.VISIBLE);

		// Prefer the second image when there is one, else the first
		if (edition.getImageFiles() != null)
		{
			// Two or more images with a non-null second one load index 1; one image, or a null at
			// index 1, falls back to index 0; an empty list leaves the icon unset.
			if (edition.getImageFiles().size() > 1 && edition.getImageFiles().get(1) != null)
			{
				edition.getImageFiles().get(1).load(ImageUtils.getImageViewSetter(imgIcon));
			}
			else if (edition.getImageFiles().size() > 0 && edition.getImageFiles().get(0) != null)
			{
				edition.getImageFiles().get(0).load(ImageUtils.getImageViewSetter(imgIcon));
			}
		}
		
		// The loading panel is hidden only once every view has been filled.
		LoadingPanelUtil.hidePanel(this);
		
		View editionContent = findViewById(R.id.edition_content);
		
		if (editionContent.getVisibility() != View.VISIBLE)
		{
			editionContent.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		Globals.setCurrentActivity(this);
	}
	
	@Override
	public void CommCall(String action, boolean ok, Object args)
	{
		// Failed calls and other actions are ignored, so the screen is not redrawn.
		if (ok && action.equals("getnew"))
		{
			Document xmlDoc = ProcessXml.getDocumentFromXmlString((String)args);
			
			if (xmlDoc != null)
			{
				edition = new HighlightsEntry(ProcessXml.getNode(xmlDoc, "/data/new"));
				
				// The request was started from doInBackground, so this callback may run off the UI
				// thread; resetScreen touches views and is therefore posted to the main looper.
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					@Override
					public void run()
					{
						resetScreen();
					}
				});
			}
		}
	}
}
