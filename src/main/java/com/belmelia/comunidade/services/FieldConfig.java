/*
 * Builds one form field's configuration from an XML node: label, type, a mandatory flag and an
 * optional list of Option objects, each read through ProcessXml paths relative to that node.
 */
package com.belmelia.comunidade.services;

import com.belmelia.comunidade.connect.ProcessXml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Encapsula a configuração de um determinado Campo utilizado em algum formulário
 */
public class FieldConfig{
	private String label;
	private String type;
	private boolean mandatory;
	private Object options;
	
	public FieldConfig(Node node) {
		setLabel(ProcessXml.get(node,"data/customer/Field/label"));
		setType(ProcessXml.get(node,"data/customer/Field/type"));
		setMandatory(ProcessXml.get(node,"data/customer/Field/mandatory"));
		Node nos=ProcessXml.getNode(node,"data/customer/Field/options");
		if(nos!=null){
			NodeList nol=ProcessXml.getNodeList(nos,"options/option");
			// Options are stored only when at least one option element exists; otherwise the field
			// stays null until getOptions supplies an empty list.
			if(nol!=null && nol.getLength()>0){
				List<Option> opts=new ArrayList<Option>();
				for(int i=0; i<nol.getLength();i++){
					//adiciona cada option a opts
					opts.add(new Option(nol.item(i)));
				}
				setOptions(opts);
			}
		}
	}
	
	
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public boolean isMandatory() {
		return mandatory;
	}

	public void setMandatory(String mandatory) {
		// Only the exact text "s" makes the field mandatory; any other text, including "S", leaves
		// it optional.
		this.mandatory = mandatory.equals("s");
	}

	/**
	 * @return List<Option>, empty if no options were set
	 */
	public Object getOptions() {
		// The empty list is kept in the field, so callers that add to it change this config.
		if(this.options==null) this.options=new ArrayList<Option>();
		return options;
	}
	/**
	 * @param options List<Option>
	 */
	public void setOptions(Object options) {
		this.options = options;
	}
	
}
