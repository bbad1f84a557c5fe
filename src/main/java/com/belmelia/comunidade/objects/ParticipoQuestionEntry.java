/*
 * Represents one question row in a list that mixes headers and questions, built from an XML node.
 * The Node constructor copies the text fields and deserializes the icon. It then asks the database
 * whether the question is already answered, and flags the entry as new when its id equals the
 * given last question id. getView inflates or reuses the row view and shows the title, the
 * answered mark and the new-question colour.
 */
package com.belmelia.comunidade.objects;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmelia.comunidade.R;
import com.belmelia.comunidade.connect.ProcessXml;
import com.belmelia.comunidade.connect.XmlUtils;
import com.belmelia.comunidade.data.DBHelper;
import com.belmelia.comunidade.listeners.ParticipoQuestionsItem;

import java.util.Calendar;
import java.util.Date;

import org.w3c.dom.Node;

public class ParticipoQuestionEntry implements ParticipoQuestionsItem {

	private final static int TYPE_SEPARATOR = 0;
	private final static int TYPE_ITEM = 1;

	private String id;
	private String title;
	private String description;
	private byte[] icon;
	private String area;
	private String sondagem;
	private String sondagemId;
	private boolean answered;

	private boolean newQuestion;

	/**
	 * Starts as neither new nor answered, and every other field stays null until it is set.
	 */
	public ParticipoQuestionEntry() {
		this.newQuestion = false;
		this.answered = false;
	}

	public ParticipoQuestionEntry(Node structure, Long lastQuestion) {
		this.newQuestion = false;
		this.answered = false;

		setId(ProcessXml.get(structure, "id"));
		setTitle(ProcessXml.get(structure, "title"));
		setDescription(ProcessXml.get(structure, "description"));
		setArea(ProcessXml.get(structure, "area"));
		setSondagem(ProcessXml.get(structure, "sondagem"));
		setSondagemId(ProcessXml.get(structure, "sondagemid"));

		String val;
		// A null or blank icon value leaves icon null.
		if (null != (val = ProcessXml.get(structure, "icon")) && val.trim().length() > 0) {
			setIcon(XmlUtils.deserialize(val));
		}
		// The lookup reads sondagemId and id, so both setters must run before it. The date passed
		// is the current time plus 1,000,000 ms.
		boolean answered = DBHelper.get().isQuestionAnswered(this.sondagemId, this.id, new Date(Calendar.getInstance().getTimeInMillis() + 1000000));

		if (answered) {
			setAnswered(true);
		}

		// lastQuestion is unboxed, so the check compares values: with lastQuestion 57 and id "57"
		// the entry is new. A non-numeric id throws NumberFormatException.
		if (lastQuestion != null) {
			this.setNewQuestion(lastQuestion == Long.parseLong(this.getId()) ? true : false);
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

	public String getSondagemId() {
		return sondagemId;
	}

	public void setSondagemId(String sondagemId) {
		this.sondagemId = sondagemId;
	}

	public boolean isAnswered() {
		return answered;
	}

	public void setAnswered(boolean answered) {
		this.answered = answered;
	}

	public boolean isNewQuestion() {
		return newQuestion;
	}

	public void setNewQuestion(boolean newQuestion) {
		this.newQuestion = newQuestion;
	}

	@Override
	public int getViewType() {
		return TYPE_ITEM;
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
		View view;
		// A non-null convertView is reused instead of inflating a new row.
		if (convertView == null) {
			view = inflater.inflate(R.layout.participo_questions_entry, parent, false);
		} else {
			view = convertView;
		}

		TextView textView = (TextView) view.findViewById(R.id.txtTitle);
		textView.setText(getTitle());

		if (isAnswered()) {
			View answeredImageView = view.findViewById(R.id.answered_icon);
			answeredImageView.setVisibility(View.VISIBLE);
		}

		if (isNewQuestion()) {
			textView.setTextColor(Color.GREEN);
		}

		return view;
	}
}
