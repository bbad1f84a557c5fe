/*
 * Lists the survey areas from DataList as one button each and opens the chosen area's questions.
 * onCreate reads the ServiceData extra into father, sets the title and its colour, and starts a
 * background task that builds the side menu from father. onResume then rebuilds the list each time
 * the screen comes back, so the area list is read again from DataList. A row's click hands father,
 * its title and the area id to ParticipoQuestionByCategoryActivity.
 */
package com.belmelia.comunidade.activities.participo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belmelia.comunidade.R;
import com.belmelia.comunidade.activities.NavigationDrawerActivityBase;
import com.belmelia.comunidade.connect.DataList;
import com.belmelia.comunidade.globals.Globals;
import com.belmelia.comunidade.services.InterestEntry;
import com.belmelia.comunidade.services.ServiceData;
import com.belmelia.comunidade.utils.ColorUtils;
import com.belmelia.comunidade.utils.DrawableUtils;
import com.belmelia.comunidade.utils.LoadingPanelUtil;
import com.belmelia.comunidade.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Polls ("participo") entry screen: one button per survey area (category) of the surveys
 * document. A button opens that area's questions in ParticipoQuestionByCategoryActivity.
 */
public class ParticipoByCategoryActivity extends NavigationDrawerActivityBase {

	/**
	 * Service this screen belongs to, read from the "servicedata" extra; it gives the title and
	 * colour, feeds the drawer task and is passed on to every opened area.
	 */
	private ServiceData father;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_participo_question_by_category);

		// The starting intent must carry a "servicedata" extra; without any extras getExtras()
		// returns null and this line throws.
		father = (ServiceData) getIntent().getExtras().getSerializable("servicedata");

		Utils.setPageImages(this);

		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(father.getTitle());
		ColorUtils.setTitleColor(txtTitle, father, "participo");

		// onCreateDrawer runs on an AsyncTask worker thread, so onCreate returns without waiting
		// for the side menu.
		new prepareDrawerTask().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt on every resume, so surveys that finished loading meanwhile show up.
		resetScreen();
	}

	private void resetScreen() {
		LoadingPanelUtil.hidePanel(this);

		// Starts empty, so while Globals reports the surveys as not yet updated no rows are shown.
		List<InterestEntry> areas = new ArrayList<>();
		if (Globals.isSurveysUpdated()) {
			areas = DataList.getInterests();
		}

		TextView messageView = (TextView) findViewById(R.id.no_results_message);
		// Two empty cases: surveys loaded but no areas gives the fixed "no questions" text;
		// surveys not yet loaded gives the wait-and-try-again string.
		if (areas.isEmpty()) {
			messageView.setText(Globals.isSurveysUpdated() ? "Sem perguntas para mostrar de momento."
					: getString(R.string.wait_lists_loading_try_again));
			messageView.setVisibility(View.VISIBLE);
		} else {
			messageView.setVisibility(View.GONE);
		}

		ListView lv = (ListView) findViewById(R.id.list);
		// A new adapter on every call replaces the rows of the previous one.
		lv.setAdapter(new myAdapter(this, areas));
	}

	/**
	 * The area id goes as a String, as ParticipoQuestionByCategoryActivity parses it itself.
	 */
	private void openArea(InterestEntry area) {
		Intent intent = new Intent(this, ParticipoQuestionByCategoryActivity.class);
		intent.putExtra("servicedata", father);
		intent.putExtra("title", father.getTitle());
		intent.putExtra("areaid", String.valueOf(area.getId()));
		startActivity(intent);
		overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
	}

	private class prepareDrawerTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			onCreateDrawer(father);
			return null;
		}
	}

	/**
	 * Rows look like ParticipoActivity's menu buttons.
	 */
	private class myAdapter extends ArrayAdapter<InterestEntry> {

		private final Activity context;

		public myAdapter(Activity context, List<InterestEntry> areas) {
			super(context, R.layout.listparticipo, areas);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = context.getLayoutInflater();
			// A fresh row is inflated on each call, so each row gets its own click listener bound
			// to its own area.
			View rowView = inflater.inflate(R.layout.listparticipo, parent, false);

			final InterestEntry area = getItem(position);
			Button btnText = (Button) rowView.findViewById(R.id.btnText);
			btnText.setText(area.getTitle());

			// The background comes from the "button" drawable when DrawableUtils has one, else
			// from parsing with retanguloazul as the fallback resource; if both give null the
			// layout's own background stays.
			Drawable buttonImage = DrawableUtils.get(context, "button");
			if (buttonImage == null)
				buttonImage = DrawableUtils.parse(context, "button", R.drawable.retanguloazul, 0, 0);
			if (buttonImage != null)
				btnText.setBackground(buttonImage);

			btnText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openArea(area);
				}
			});
			// Dividers take the "participo" colour, as on the title.
			Utils.setDividersColor(rowView, "participo");
			return rowView;
		}
	}
}
