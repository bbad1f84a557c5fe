/*
 * Shows one survey question with its answer options and sends the user's choice. onCreate reads
 * the question id quid and a ServiceData from the intent. resetScreen then binds an adapter over
 * an empty option list and requests the question. The loadquestion reply is parsed and posted to
 * the main thread as updateEntries. That method builds the question, appends options to the shared
 * list, fills titles and images, hides the loading panel and shows the submit button. Submit calls
 * saveAnswer for the chosen options and finishes with RESULT_OK, and each saveanswer reply shows a
 * toast.
 */
package com.belmelia.comunidade.activities.participo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.belmelia.comunidade.R;
import com.belmelia.comunidade.connect.DataComm;
import com.belmelia.comunidade.connect.ProcessXml;
import com.belmelia.comunidade.globals.Globals;
import com.belmelia.comunidade.listeners.ICommFeedback;
import com.belmelia.comunidade.services.ImageFile;
import com.belmelia.comunidade.services.ServiceData;
import com.belmelia.comunidade.utils.ColorUtils;
import com.belmelia.comunidade.utils.CustomToastUtils;
import com.belmelia.comunidade.utils.ImageUtils;
import com.belmelia.comunidade.utils.LoadingPanelUtil;
import com.belmelia.comunidade.utils.PreferencesUtil;
import com.belmelia.comunidade.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ParticipoAnswerActivity extends Activity implements ICommFeedback {

	private Activity context;

	/**
	 * Options of the loaded question. The adapter's items refer to this same list, so options
	 * appended in updateEntries appear once the adapter is refreshed.
	 */
	private List<myOption> entries;
	/**
	 * Server id of the question to load, taken from the intent extra quid.
	 */
	private String quid;
	private ServiceData father;
	/**
	 * Null until updateEntries parses the reply, and it stays null when no question node is found.
	 * getView and saveAnswer both read it.
	 */
	private myQuestion question;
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
		setContentView(R.layout.activity_participoanswer);

		Utils.setPageImages(this);

		Bundle b = getIntent().getExtras();
		quid = (String) b.getSerializable("quid");
		father = (ServiceData) b.getSerializable("servicedata");	

		resetScreen();
	}


	private void resetScreen() {
		populateEntries();

		// CommCall posts the reply to the main looper, so updateEntries runs only after this
		// method has set the adapter that it later refreshes.
		DataComm.getQuestion(this, PreferencesUtil.getCustomer(this), quid);

		myAdapter adapter = new myAdapter(this, entries);
		ListView lv = (ListView) findViewById(R.id.list);

		lv.setAdapter(adapter);

		ImageView btn = (ImageView) findViewById(R.id.submit_button);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean selected = false;

				ListView lstView = (ListView)findViewById(R.id.list);
				myAdapter adapter = (myAdapter)lstView.getAdapter();

				List<myOption> options = adapter.getItems();
				// at least one option must be checked
				for (myOption option : options) {
					if (option.isChecked()) {
						selected = true;
						break;
					}
				}

				// With nothing checked, a toast asks for an answer and the screen stays open.
				if (!selected)
					CustomToastUtils.getInstance().makeToast(getApplicationContext(), getString(R.string.select_answer), Toast.LENGTH_SHORT);

				else {
					for (myOption option : options) {
						// Type S saves only the checked option, as on. Any other type saves every
						// option, e.g. three options with the second ticked send off, on, off.
						if (question.getType().equals("S")) {
							if (option.isChecked())
								saveAnswer(option.getId(), "on");
						} else
							saveAnswer(option.getId(), option.isChecked() ? "on" : "off");
					}

					// finish follows right after the save calls are issued, without waiting for
					// their replies.
					setResult(RESULT_OK);
					finish();
				}
			}
		});


	}

	@Override
	protected void onResume() {
		super.onResume();

		Globals.setCurrentActivity(this);
	}

	/**
	 * Starts with an empty list so the adapter can be bound before the question arrives.
	 */
	private void populateEntries() {

		entries = new ArrayList<myOption>();
	}

	private void updateEntries(Document doc) {
		  // The question and its options are parsed in separate try blocks, so a failure in one
		  // does not stop the other.
		  XPath xPath =  XPathFactory.newInstance().newXPath();
		  try {
		        String expression = "//data/question";
		        NodeList nodes = (NodeList) xPath.compile(expression).evaluate(doc, XPathConstants.NODESET);
		        Node eNode = nodes.item(0);
		        // When no question node matches, item(0) is null and this call throws, so the
		        // catch leaves question null.
		        eNode.getNodeName();
		        question = new myQuestion(eNode);
		  } catch (Exception e) {
			  e.printStackTrace();
		  }
		
		  try {
			    String expression = "//data/question/options/option";
		        NodeList nodes = (NodeList) xPath.compile(expression).evaluate(doc, XPathConstants.NODESET);
		        // Options are appended in document order. A row's position in this list is the
		        // index its click handlers use.
		        for (int i = 0; i < nodes.getLength(); i++) {
		        	  Node eNode = nodes.item(i);
		        	  eNode.getNodeName();
		        	  myOption opt = new myOption(eNode);
		        	  Log.w("UNI", "Opt="+opt.getTitle());
		        	  entries.add(opt);
		        }
		  } catch (Exception e) {
			  e.printStackTrace();
		  }		
		
		// Icon and background are optional. Each is loaded only when the question had a matching
		// file node.
		if (question != null && question.getIcon() != null) {
			ImageView imgQuestion = (ImageView) findViewById(R.id.questionImage);
			question.getIcon().load(ImageUtils.getImageViewSetter(imgQuestion));
		}
		
		
		if (question != null && question.getBackground() != null) {
			LinearLayout rwQuestion = (LinearLayout) findViewById(R.id.rowQuestion);
			question.getBackground().load(ImageUtils.getViewGroupBackgroudSetter(rwQuestion));
		}
		
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(question != null ? question.getSondagem() : "Sondagem");
		ColorUtils.setTitleColor(txtTitle, father, "participo");

		TextView txtQuestion = (TextView) findViewById(R.id.txtQuestion);
		txtQuestion.setText(question != null ? question.getTitle() : "Erro no carregamento da questão");
		ColorUtils.setLabelColor(txtQuestion, father, "participo");
		TextView txtDescription = (TextView) findViewById(R.id.txtDescricao);
		// The description view is made visible, and can scroll, only for non-blank text.
		if (question != null && question.getDescription() != null && !question.getDescription().trim().equals("")) {
			txtDescription.setText(question != null ? question.getDescription() : "");
			txtDescription.setVisibility(View.VISIBLE);
			txtDescription.setMovementMethod(new ScrollingMovementMethod());
			ColorUtils.setLabelColor(txtDescription, father, "participo");		
		}
		
		myAdapter adapter = (myAdapter)((ListView) findViewById(R.id.list)).getAdapter();
		// Redraws the rows so the options just appended are shown.
		adapter.refresh();

		LoadingPanelUtil.hidePanel(this);
		
		View submitButton = findViewById(R.id.submit_button);
		// Submit becomes visible once a load attempt has been handled, whether or not a question
		// was found.
		if(submitButton.getVisibility()!=View.VISIBLE) {
			submitButton.setVisibility(View.VISIBLE);
		}

	}
	
	@Override
	public void CommCall(String commname, boolean success, Object data) {
		// A failed or unreadable load is drawn with no question, which shows the load error.
		if (commname.equals("loadquestion")) {
			final Document doc = success ? ProcessXml.getDocumentFromXmlString((String) data) : null;
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable(){
				public void run(){
					updateEntries(doc);
				}
			});
		}
		if (commname.equals("saveanswer")) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable(){
				public void run(){
					// Submit may already have finished this activity when a reply arrives, so the
					// toast is built on the application context.
					Context appContext = getApplicationContext();
					CustomToastUtils.getInstance().makeToast(appContext, success ? getString(R.string.option_saved) : getString(R.string.error_saving_try_again_later), Toast.LENGTH_SHORT);
				}
			});
		}

	}
	
	private void saveAnswer(String option, String value) {
		// Sends the current question's id with one option id and its on or off value, so question
		// must already be loaded.
		DataComm.saveAnswer(this, PreferencesUtil.getCustomer(this), question.getId(), option, value);
	}	

	/**
	 * One answer option parsed from an option node. checked holds the user's selection and starts
	 * false.
	 */
	private class myOption {
		private String id;
		private String title;
		private String description;
		private byte[] icon;
		private String accepted;
		private boolean checked;
		private ArrayList<ImageFile> imageFiles; 
		
		public myOption() {
			checked = false;
		}
		
		public myOption(Node option) {
			checked = false;
			setId(ProcessXml.get(option, "id"));
			setTitle(ProcessXml.get(option, "title"));
			setDescription(ProcessXml.get(option, "description"));
			setAccepted(ProcessXml.get(option, "accepted"));
			
			// Each file child becomes an ImageFile. imageFiles stays null when there are none, and
			// getView shows only the first.
			NodeList nodes = ProcessXml.getNodeList(option, "file");
			if (nodes != null && nodes.getLength() > 0) {
				if (imageFiles == null)
					imageFiles = new ArrayList<ImageFile>();							
				for (int i = 0; i < nodes.getLength(); i++) {
					Node node = nodes.item(i);
					ImageFile imgFile = new ImageFile(node);
					imageFiles.add(imgFile);
				}
			}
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

		public byte[] getIcon() {
			return icon;
		}

		public void setIcon(byte[] icon) {
			this.icon = icon;
		}

		public String getAccepted() {
			return accepted;
		}

		public void setAccepted(String accepted) {
			this.accepted = accepted;
		}

		public boolean isChecked() {
			return checked;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}
		
		public ArrayList<ImageFile> getImageFiles() {
			return imageFiles;
		}
	}
	
	/**
	 * The question parsed from the data/question node. Type S is drawn with radio buttons, so only
	 * one option can be chosen.
	 */
	private class myQuestion {
		private String id;
		private String title;
		private String description;
		private ImageFile icon;
		private String area;
		private String sondagem;
		private String type;
		private ImageFile background;

		public myQuestion(Node question) {
			setId(ProcessXml.get(question, "id"));
			setTitle(ProcessXml.get(question, "title"));
			setDescription(ProcessXml.get(question, "description"));
			setArea(ProcessXml.get(question, "area"));
			setType(ProcessXml.get(question, "type"));
			setSondagem(ProcessXml.get(question, "sondagem"));
			// Only the first file under icon and the first under background are used; each stays
			// null when absent.
			NodeList l = ProcessXml.getNodeList(question, "icon/file");
			if (l != null && l.getLength() > 0) {
				Node d = l.item(0);
				icon = new ImageFile(d);
			}

			l = ProcessXml.getNodeList(question, "background/file");
			if (l != null && l.getLength() > 0) {
				Node d = l.item(0);
				background = new ImageFile(d);
			}
		}
		
		public myQuestion() {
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

		public ImageFile getIcon() {
			return icon;
		}

		public void setIcon(ImageFile icon) {
			this.icon = icon;
		}

		public String getArea() {
			return area;
		}

		public void setArea(String area) {
			this.area = area;
		}

		public String getSondagem() {
			return sondagem;
		}

		public void setSondagem(String sondagem) {
			this.sondagem = sondagem;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public ImageFile getBackground() {
			return background;
		}

		public void setBackground(ImageFile background) {
			this.background = background;
		}
	}

	/**
	 * Draws each option as a row with a checkbox or a radio button, chosen by question type, plus
	 * a title, an optional picture and a description.
	 */
	private class myAdapter extends ArrayAdapter<myOption>  {

		private List<myOption> items = null;
		private final Activity context;

		public myAdapter(Activity context, List<myOption> entries) {
			super(context, R.layout.listparticipoanswer, entries);
			this.context = context;
			setItems(entries);
		}

		@SuppressLint("InflateParams") @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = context.getLayoutInflater();
			View rowView = inflater.inflate(R.layout.listparticipoanswer, null, true);

			myOption entry = items.get(position);
			CheckBox chkBtn = (CheckBox) rowView.findViewById(R.id.chkBtn);
			RadioButton radBtn = (RadioButton) rowView.findViewById(R.id.radBtn);

			chkBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox chk = (CheckBox)v;
					myAdapter adapter = (myAdapter)((ListView)chk.getParent().getParent()).getAdapter();
					// Copies the checkbox state into the option so submit can read it. The rows
					// are not redrawn.
					adapter.getItems().get(position).setChecked(chk.isChecked());
				}
			});			
			radBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ListView lstView = ((ListView)v.getParent().getParent());
					myAdapter adapter = (myAdapter)lstView.getAdapter();

					// Marks only the tapped option. refresh then redraws every row, so the other
					// radio buttons appear unchecked.
					for (int i = 0; i < adapter.getItems().size(); i++) {
						myOption m = adapter.getItems().get(i);
						if (i == position)
							m.setChecked(true);
						else
							m.setChecked(false);
					}
					adapter.refresh();
				}
			});
			
			// Relies on question having been set by updateEntries; only the control that matches
			// the type gets the option's state.
			if (!"S".equals(question.getType())) {
				chkBtn.setChecked(entry.isChecked());
			}
			if ("S".equals(question.getType())) {
				radBtn.setChecked(entry.isChecked());
			}

			chkBtn.setVisibility("S".equals(question.getType()) ? View.GONE : View.VISIBLE);
			radBtn.setVisibility("S".equals(question.getType()) ? View.VISIBLE : View.GONE);

			ImageView imgIcon = (ImageView) rowView.findViewById(R.id.icon);
			TextView txtTitle = (TextView) rowView.findViewById(R.id.txtTitle);
			ColorUtils.setLabelColor(txtTitle, father, "participo");
			// A server picture takes priority. Otherwise an emoticon in the title picks a built-in
			// image and is removed from the text.
			if (entry.getImageFiles() != null && entry.getImageFiles().size() > 0) {
				ImageFile im = entry.getImageFiles().get(0);
				im.load(ImageUtils.getImageViewSetter(imgIcon));
				imgIcon.setVisibility(View.VISIBLE);
			}
			else {
				// Longer marks are tested first because ':)' is inside ':))' and ':(' is inside
				// ':(('. For example, 'Muito bom :))' shows the very happy image with the text
				// 'Muito bom'.
				if (entry.getTitle().contains(":))")) {
					imgIcon.setImageResource(R.drawable.emoji_very_happy);
					imgIcon.setVisibility(View.VISIBLE);
					txtTitle.setText(entry.getTitle().replace(":))", "").trim());
				}				
				else if (entry.getTitle().contains(":)")) {
					imgIcon.setImageResource(R.drawable.emoji_happy);
					imgIcon.setVisibility(View.VISIBLE);
					txtTitle.setText(entry.getTitle().replace(":)", "").trim());
				}				
				else if (entry.getTitle().contains(":|")) {
					imgIcon.setImageResource(R.drawable.emoji_neutral);
					imgIcon.setVisibility(View.VISIBLE);
					txtTitle.setText(entry.getTitle().replace(":|", "").trim());
				}
				else if (entry.getTitle().contains(":((")) {
					imgIcon.setImageResource(R.drawable.emoji_very_sad);
					imgIcon.setVisibility(View.VISIBLE);
					txtTitle.setText(entry.getTitle().replace(":((", "").trim());
				}				
				else if (entry.getTitle().contains(":(")) {
					imgIcon.setImageResource(R.drawable.emoji_sad);
					imgIcon.setVisibility(View.VISIBLE);
					txtTitle.setText(entry.getTitle().replace(":(", "").trim());
				}				
				else
					txtTitle.setText(entry.getTitle());
			}
			// The description text is shown only when it is non-empty; otherwise the view keeps
			// its layout visibility.
			if (!entry.getDescription().equals("")) {
				TextView txtDescricao = (TextView) rowView.findViewById(R.id.txtDescricao);
				txtDescricao.setText(entry.getDescription());
				txtDescricao.setVisibility(View.VISIBLE);
			}

			return rowView;
		}
		
		public void refresh() {
			notifyDataSetChanged();
		}

		public List<myOption> getItems() {
			return items;
		}

		public void setItems(List<myOption> items) {
			this.items = items;
		}
	}

}
