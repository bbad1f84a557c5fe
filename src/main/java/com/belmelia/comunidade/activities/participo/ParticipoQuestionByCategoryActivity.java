/*
 * Shows the questions of one category as a list grouped by survey and leads the user through the
 * questions they have not answered. onCreate reads the extras and starts prepareQuestionTask,
 * which sets up the drawer in the background and then requests the quiz list. The reply arrives in
 * CommCall, which passes the parsed XML to updateEntries on the main thread. updateEntries builds
 * the grouped list, the adapter and a list of unanswered question ids for each survey. Each
 * question screen is started with the question id as its request code, so onActivityResult can
 * find that question again, mark it answered and open the next unanswered one of the same survey.
 */
package com.belmelia.comunidade.activities.participo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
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
import com.belmelia.comunidade.activities.MainActivity;
import com.belmelia.comunidade.activities.NavigationDrawerActivityBase;
import com.belmelia.comunidade.connect.DataComm;
import com.belmelia.comunidade.connect.ProcessXml;
import com.belmelia.comunidade.globals.Globals;
import com.belmelia.comunidade.listadapters.ListWithSeparatorsAdapter;
import com.belmelia.comunidade.listeners.ICommFeedback;
import com.belmelia.comunidade.listeners.ParticipoQuestionsItem;
import com.belmelia.comunidade.objects.ParticipoQuestionEntry;
import com.belmelia.comunidade.objects.ParticipoQuestionHeader;
import com.belmelia.comunidade.services.ServiceData;
import com.belmelia.comunidade.utils.ColorUtils;
import com.belmelia.comunidade.utils.LoadingPanelUtil;
import com.belmelia.comunidade.utils.PreferencesUtil;
import com.belmelia.comunidade.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ParticipoQuestionByCategoryActivity  extends NavigationDrawerActivityBase implements ICommFeedback {
	
	private List<ParticipoQuestionsItem> entries;
	private ListWithSeparatorsAdapter adapter;
	private Activity context;
	private ServiceData father;
	/**
	 * Passed to each ParticipoQuestionEntry as it is built; it stays 0 when neither extra gives an
	 * id.
	 */
	private Long questionId = null;
	private String quizId = null;
	private boolean appLaunchedFromNotification;
	/**
	 * Maps each survey name to the index in entries just past its last question, which is where
	 * the next question of that survey is inserted.
	 */
	HashMap<String, Integer> entryPoints;
	/**
	 * Survey names in the order they are first seen. updateEntryPoints uses this order to shift
	 * the insert points of one survey and of every survey after it.
	 */
	ArrayList<String> sondagens;
	private String areaId;
	/**
	 * Keyed by survey id; each value holds the ids of that survey's unanswered questions in XML
	 * order. onActivityResult removes ids from it and opens the first one left.
	 */
	HashMap<String,ArrayList<String>> questionsNotAnsweredYet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context=this;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_participo_question_by_category);
		
		Bundle extras = getIntent().getExtras();
				
		father=(ServiceData) extras.getSerializable("servicedata");
		String title = extras.getString("title");
		appLaunchedFromNotification = extras.getBoolean("from_notification",false);
		// getLong gives 0 when the extra is absent, so the boxed value is never null here and only
		// the 0 test below decides the fallback.
		questionId = extras.getLong("quid");
		areaId = extras.getString("areaid");
		quizId = extras.getString("quizid");
		
		if (questionId == null || questionId == 0l) {
			String questionIdStr = extras.getString("questionid");
			// A missing string extra leaves the id at 0; a non-numeric one makes parseLong throw.
			questionId = questionIdStr != null ? Long.parseLong(questionIdStr) : 0l;
		}
		// The list request is only sent once this task finishes, from its onPostExecute.
		new prepareQuestionTask().execute();
		
		Utils.setPageImages(this);
		
		TextView txtTitle = findViewById(R.id.txtTitle);
		txtTitle.setText(title);
		ColorUtils.setTitleColor(txtTitle, father, "participo");
		
		// The drawer is only built when a parent service is given, so without one the menu button
		// is hidden and the drawer is locked shut.
		if (father==null) {
			View openMenuImage=findViewById(R.id.open_drawer);
			openMenuImage.setVisibility(View.INVISIBLE);
			
			DrawerLayout drawer = findViewById(R.id.drawer_layout);
			drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
	}
	
	private void getQuizList()
	{
		// areaId comes from the "areaid" extra and must parse as a decimal number. The reply comes
		// back through CommCall.
		DataComm.getQuizListByCategory(this, PreferencesUtil.getCustomer(this),Long.valueOf(areaId));
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		Globals.setCurrentActivity(this);
	}
	
	private void updateEntries(Document doc)
	{
		// All list state is rebuilt from scratch, so a repeated reply replaces the previous list
		// instead of adding to it.
		entries=new ArrayList<ParticipoQuestionsItem>();
		entryPoints=new HashMap<String, Integer>(); 
		sondagens=new ArrayList<String>();
		questionsNotAnsweredYet = new HashMap<String, ArrayList<String>>();
		ListView listView=findViewById(R.id.list);
		
		XPath xpath = XPathFactory.newInstance().newXPath();
		String expression = "//data/questions/question";
		
		try
		{
			ParticipoQuestionEntry entry;
			
			NodeList nodes = (NodeList) xpath.compile(expression).evaluate(doc, XPathConstants.NODESET);
			
			for (int i=0;i<nodes.getLength();i++)
			{
				Node item=nodes.item(i);
				
				entry=new ParticipoQuestionEntry(item, questionId);
					
				if (entryPoints.get(entry.getSondagem())==null)
				{
					entries.add(new ParticipoQuestionHeader(entry.getSondagem()));
					sondagens.add(entry.getSondagem());
					
					entries.add(entry);
					// The stored index points just past this first question. For example, with
					// questions A1, B1, A2: after A1, entries is [header A, A1] and A maps to 2;
					// after B1, B maps to 4; A2 is then inserted at 2, and A and B become 3 and 5.
					entryPoints.put(entry.getSondagem(), entries.size());
					if(!entry.isAnswered()) {
						ArrayList<String> qToAnswer = new ArrayList<String>();
						qToAnswer.add(entry.getId());
						questionsNotAnsweredYet.put(entry.getSondagemId(), qToAnswer);
					}
				}
				else {
					int point=entryPoints.get(entry.getSondagem());
					
					entries.add(point, entry);
					
					int index=sondagens.indexOf(entry.getSondagem());
					
					// The insertion shifts every later survey block down by one, so this survey
					// and each survey after it in sondagens get their insert point raised by one.
					updateEntryPoints(index);
					if(!entry.isAnswered()) {
						ArrayList<String> qToAnswer = questionsNotAnsweredYet.get(entry.getSondagemId());
						if(qToAnswer == null) {
							qToAnswer = new ArrayList<String>();
						}
						qToAnswer.add(entry.getId());
						questionsNotAnsweredYet.put(entry.getSondagemId(), qToAnswer);
					}
				}
			}			
		}
		catch(Exception e)
		{
			// If parsing fails, the entries added before the failure are kept, and the empty-list
			// branch below still runs if there were none.
			e.printStackTrace();
		}
		if (entries.size() > 0)
		{
			adapter = new ListWithSeparatorsAdapter(context,entries,father);
			
			listView.setAdapter(adapter);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			    @Override
			    public void onItemClick(AdapterView<?> parent, View view,
			            int position, long id) {
				        	ParticipoQuestionEntry question=(ParticipoQuestionEntry) parent.getAdapter().getItem(position);
				        	Intent i=new Intent(context,ParticipoAnswerActivity.class);
							i.putExtra("quid", question.getId());
							
							if (father!=null)
							{
								i.putExtra("textcolor",father.getColor());
								i.putExtra("servicedata", father);
							}
				        
							// The request code is the question id, which onActivityResult uses to
							// look the question up in the adapter, so the id must be numeric.
							startActivityForResult(i,Integer.parseInt(question.getId()));
						
							ParticipoQuestionByCategoryActivity.this.overridePendingTransition(R.anim.move_right_in_activity,R.anim.move_left_out_activity);
			    }
			});	
			
			TextView txtTitle = findViewById(R.id.txtTitle);
			
			ColorUtils.setTitleColor(txtTitle, father, "participo");
			
			// Index 1 holds the first question, because index 0 is always the header of the first
			// survey.
			if (entries.size()>1 && txtTitle.getText().equals("Sondagens"))
				txtTitle.setText(((ParticipoQuestionEntry) entries.get(1)).getArea());
		}
		else
			runOnUiThread(
				new Runnable() {
					@Override
					public void run()
					{
						LoadingPanelUtil.hidePanel(context);
						
						View messageView = findViewById(R.id.no_results_message);
						
						if (messageView!=null)
						{
							if (messageView.getVisibility()!=View.VISIBLE)
							{
								((TextView)messageView).setText("Sem perguntas para mostrar de momento.");
								messageView.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only a RESULT_OK for a list that has been built moves the flow on; the request code
		// identifies the question just answered.
		if(resultCode == RESULT_OK && this.adapter != null) {
			ParticipoQuestionEntry q = this.adapter.getQuestionById(requestCode);
			ArrayList<String> qToAnswer = questionsNotAnsweredYet.get(q.getSondagemId());
			// For a question already marked answered the list stays as it is, but the checks below
			// still run, so the survey's next open question is opened or the thanks are shown.
			if(!q.isAnswered()) {				
				qToAnswer.remove(qToAnswer.indexOf(q.getId()));
				this.adapter.setQuestionAsAnswered(q);
				this.adapter.notifyDataSetChanged();
				questionsNotAnsweredYet.put(q.getSondagemId(), qToAnswer);
			}
			if(qToAnswer!=null && qToAnswer.size() == 0) {
				this.adapter.notifyDataSetChanged(); 
				
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		        dialog.setMessage("Respondeu a todas as perguntas do questionário "+"\""+ q.getSondagem() +"\""
											+".\nObrigado pela sua colaboração.");
		        dialog.setPositiveButton("Ok",null);
		        
		        dialog.show();
			}
			else if(qToAnswer!=null && qToAnswer.size() > 0) {
				// The next screen gets the first id still unanswered in this survey, again used as
				// the request code. Each answer therefore chains on to the next until the survey's
				// list is empty.
				Intent intent = new Intent(context, ParticipoAnswerActivity.class);
				
				intent.putExtra("quid", qToAnswer.get(0)); //send the first question to answer
		
				if (this.father!=null)
					intent.putExtra("textcolor",this.father.getColor());
		
				startActivityForResult(intent,Integer.parseInt(qToAnswer.get(0)));
				
				ParticipoQuestionByCategoryActivity.this.overridePendingTransition(R.anim.move_right_in_activity,R.anim.move_left_out_activity);
			}
		}
		else if (resultCode == RESULT_CANCELED) {
			if(this.adapter != null)
				this.adapter.notifyDataSetChanged();
		}
	}
	
	private void updateEntryPoints(int start)
	{
		// start is this survey's position in sondagens; each survey from there to the end moves
		// one slot down.
		for (String s:sondagens.subList(start, sondagens.size()))
			entryPoints.put(s, entryPoints.get(s)+1);
	}
	
	@Override
	public void CommCall(String callStamp, boolean success, Object feedbackForCall)
	{
		// This may run off the main thread, so the view work is posted to the main looper. A
		// failure, a reply that can't be parsed or any other stamp shows the empty message instead.
		final Document doc = success && callStamp.equals("loadquizlist") ? ProcessXml.getDocumentFromXmlString((String)feedbackForCall) : null;

		if (doc!=null)
		{
			// updateEntries runs before the panel is hidden, so the list is already in place when
			// the loading panel goes away.
			new Handler(Looper.getMainLooper()).post(
				new Runnable() {
					@Override
					public void run()
					{
						updateEntries(doc);
						LoadingPanelUtil.hidePanel(context);
					}
				}
			);
		}
	
		else
			runOnUiThread(
				new Runnable() {
					@Override
					public void run()
					{
						LoadingPanelUtil.hidePanel(context);
						
						View messageView = findViewById(R.id.no_results_message);
						
						if (messageView!=null && messageView.getVisibility()!=View.VISIBLE)
							messageView.setVisibility(View.VISIBLE);
					}
				}
			);
	}
	
	private class prepareQuestionTask extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... params) {
			// onCreateDrawer needs the parent service; without it the drawer stays locked, as set
			// in onCreate.
			if (father!=null)
				onCreateDrawer(father);
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// get questions by category, using api
			getQuizList();
		}	
	}

	@Override
	public void onBackPressed() {
		// When the screen was opened from a notification, back opens MainActivity in a new task
		// placed over the home screen and then closes this screen.
		if (appLaunchedFromNotification)
		{
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
			startActivity(intent);
			finish();
		}
		else 
			super.onBackPressed();
	}
	
}
