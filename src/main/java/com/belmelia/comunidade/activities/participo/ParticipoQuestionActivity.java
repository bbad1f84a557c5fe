/*
 * Loads the user's poll questions from the server and shows them grouped by sondagem. onCreate
 * sends the quiz-list request through DataComm with this activity as the ICommFeedback. CommCall
 * parses the reply and posts to the main thread, where updateEntries builds headers and questions
 * into a ListWithSeparatorsAdapter or showNoResults fills in the message. A tapped question starts
 * ParticipoAnswerActivity for a result, and onActivityResult marks that question answered in the
 * same adapter.
 */
package com.belmelia.comunidade.activities.participo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.belmelia.comunidade.R;
import com.belmelia.comunidade.connect.DataComm;
import com.belmelia.comunidade.connect.ProcessXml;
import com.belmelia.comunidade.globals.Globals;
import com.belmelia.comunidade.listadapters.ListWithSeparatorsAdapter;
import com.belmelia.comunidade.listeners.ICommFeedback;
import com.belmelia.comunidade.listeners.ParticipoQuestionsItem;
import com.belmelia.comunidade.objects.ParticipoQuestionEntry;
import com.belmelia.comunidade.objects.ParticipoQuestionHeader;
import com.belmelia.comunidade.utils.LoadingPanelUtil;
import com.belmelia.comunidade.utils.PreferencesUtil;
import com.belmelia.comunidade.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Poll questions of the user's interest areas, most recent ("MR") or oldest ("MA") first, as
 * chosen in ParticipoActivity (extra "mode"). Questions are grouped under a header per sondagem;
 * tapping one opens ParticipoAnswerActivity.
 */
public class ParticipoQuestionActivity extends Activity implements ICommFeedback {

	/**
	 * Stays null until a reply with at least one question has been shown; onActivityResult checks
	 * for that.
	 */
	private ListWithSeparatorsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_participo_question_by_category);

		Utils.setPageImages(this);

		String mode = getIntent().getStringExtra("mode");

		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		// Any mode other than "MA", including a missing extra, shows the "Mais Recentes" title.
		txtTitle.setText("MA".equals(mode) ? "Mais Antigas" : "Mais Recentes");

		// The layout's side menu is not used here: this screen has no service.
		findViewById(R.id.open_drawer).setVisibility(View.INVISIBLE);
		((DrawerLayout) findViewById(R.id.drawer_layout)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		// The server filters by the user's chosen interests and orders by mode.
		DataComm.getQuizList(this, PreferencesUtil.getCustomer(this), mode);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this screen with Globals each time it comes to the foreground.
		Globals.setCurrentActivity(this);
	}

	/**
	 * Keeps the server's order of the sondagens (first appearance) and of the questions in each.
	 */
	private void updateEntries(Document doc) {
		// Questions of one sondagem join one group even when not adjacent: the order A1, B1, A2
		// becomes header A, A1, A2, header B, B1.
		Map<String, List<ParticipoQuestionEntry>> groups = new LinkedHashMap<>();
		try {
			NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath()
					.compile("//data/questions/question").evaluate(doc, XPathConstants.NODESET);
			for (int i = 0; i < nodes.getLength(); i++) {
				ParticipoQuestionEntry entry = new ParticipoQuestionEntry(nodes.item(i), null);
				List<ParticipoQuestionEntry> group = groups.get(entry.getSondagem());
				if (group == null) {
					group = new ArrayList<>();
					groups.put(entry.getSondagem(), group);
				}
				group.add(entry);
			}
		} catch (Exception e) {
			// A failing query keeps the groups built so far; with none, the empty case below
			// applies.
			e.printStackTrace();
		}

		List<ParticipoQuestionsItem> entries = new ArrayList<>();
		for (Map.Entry<String, List<ParticipoQuestionEntry>> group : groups.entrySet()) {
			entries.add(new ParticipoQuestionHeader(group.getKey()));
			entries.addAll(group.getValue());
		}

		// Empty only when no question node was read, because every group holds at least one
		// question.
		if (entries.isEmpty()) {
			showNoResults();
			return;
		}

		adapter = new ListWithSeparatorsAdapter(this, entries, null);
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the adapter's combined list, where headers and questions
				// both count as rows.
				ParticipoQuestionEntry question = (ParticipoQuestionEntry) parent.getAdapter().getItem(position);
				Intent intent = new Intent(ParticipoQuestionActivity.this, ParticipoAnswerActivity.class);
				// The same id string goes as the "quid" extra and, parsed to int below, as the
				// request code; a non-numeric id makes parseInt throw.
				intent.putExtra("quid", question.getId());
				// The question id is the request code, so onActivityResult finds the question.
				startActivityForResult(intent, Integer.parseInt(question.getId()));
				overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
			}
		});
	}

	private void showNoResults() {
		TextView messageView = (TextView) findViewById(R.id.no_results_message);
		messageView.setText("Sem perguntas para mostrar de momento.");
		messageView.setVisibility(View.VISIBLE);
	}

	/**
	 * An answered question gets its answered mark (also stored in the local database).
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result can arrive with no adapter when the list was never shown.
		if (resultCode == RESULT_OK && adapter != null) {
			ParticipoQuestionEntry question = adapter.getQuestionById(requestCode);
			// A question already marked answered is left as it is.
			if (question != null && !question.isAnswered()) {
				adapter.setQuestionAsAnswered(question);
			}
		}
	}

	@Override
	public void CommCall(String callStamp, boolean success, Object data) {
		// Parsing runs on the calling thread before the post. Only a successful "loadquizlist"
		// reply is parsed; any other stamp, a failure or XML that does not parse gives null and
		// ends in the no-results message.
		final Document doc = success && "loadquizlist".equals(callStamp)
				? ProcessXml.getDocumentFromXmlString((String) data) : null;

		// Views are changed only on the main thread, hence the post; the loading panel is hidden
		// whatever the outcome.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				LoadingPanelUtil.hidePanel(ParticipoQuestionActivity.this);
				if (doc != null) {
					updateEntries(doc);
				} else {
					showNoResults();
				}
			}
		});
	}
}
