/*
 * Provides a section header row for the question list. Each getView call shows a fixed title in
 * the separator TextView of the inflated or reused view.
 */
package com.belmelia.comunidade.objects;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmelia.comunidade.R;
import com.belmelia.comunidade.listeners.ParticipoQuestionsItem;

public class ParticipoQuestionHeader implements ParticipoQuestionsItem{

	/**
	 * Set once in the constructor and shown by every getView call.
	 */
	private final String title;

	private final static int TYPE_SEPARATOR=0;
	private final static int TYPE_ITEM=1;

	public ParticipoQuestionHeader(String title) {
		this.title = title;
	}

	@Override
	public int getViewType() {
		// 0 marks headers apart from question entries, which report 1.
		return TYPE_SEPARATOR;
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			view = inflater.inflate(R.layout.participo_questions_header , parent,false);
		} else {
			view = convertView;
		}

		TextView text = (TextView) view.findViewById(R.id.separator);
		text.setText(title);

		return view;
	}
	public String getTitle() {
        return title;
    }

}
