package com.belmelia.comunidade.services;

import android.widget.EditText;

import java.io.Serializable;

/**
 * Classe auxiliar para guardar o valor digitado pelo usuário em algum campo personalizado
 */
public class FieldData implements Serializable{
	private ProcessDataFields field;
	private EditText view;
	private String value; 
	
	/**
	 * @param field ProcessDataFields
	 * @param view EditText
	 */
	public FieldData(ProcessDataFields field, EditText view){
		// value stays null until setValue; nothing here reads text from the EditText.
		this.field=field;
		this.view=view;
	}
	/**
	 * @return EditText
	 */
	public EditText getView() {
		return view;
	}
	/**
	 * @param view EditText
	 */
	public void setView(EditText view) {
		this.view = view;
	}
	/**
	 * @return String
	 */
	public String getValue() {
		return value;
	}
	/**
	 * @param value String
	 */
	public void setValue(String value) {
		this.value = value;
	}
	/**
	 * @return ProcessDataFields
	 */
	public ProcessDataFields getField() {
		return field;
	}

	/**
	 * @param field ProcessDataFields
	 */
	public void setField(ProcessDataFields field) {
		this.field = field;
	} 
}
