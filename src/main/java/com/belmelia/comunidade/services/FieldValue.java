/*
 * Holds one field's answer: id, title, tag, type and one or more string values. It is built from
 * plain arguments or from an XML node, where values/value elements give several values and a
 * single value element is the fallback.
 */
package com.belmelia.comunidade.services;

import com.belmelia.comunidade.connect.ProcessXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FieldValue implements Serializable{
	
	private Long id;
	private String title;
	private List<String> values = new ArrayList<String>();
	private String tag;
	private String type;
	
	
	public FieldValue(Long id, String title,String tag, String value, String type){
		this.id=id;
		this.title=title;
		this.tag=tag;
		this.type=type;
		// Adds to the list created at the field declaration, giving a one-element list even for a
		// null value.
		this.getValues().add(value);
	}
	
	public FieldValue(Long id, String title,String tag, List<String> values, String type){
		this.id=id;
		this.title=title;
		this.tag=tag;
		this.type=type;
		// Stores the caller's list itself, so later changes on either side are shared.
		this.setValues(values);
	}
	
	public FieldValue(Node fieldnode) {
		
		this.setId(Long.parseLong(ProcessXml.get(fieldnode,"id")));
		this.setTitle(ProcessXml.get(fieldnode,"title"));
		this.setTag(ProcessXml.get(fieldnode,"tag"));
		this.setType(ProcessXml.get(fieldnode,"type"));
		//parse múltiplos <values><value>...</value></values>
		NodeList nol=ProcessXml.getNodeList(fieldnode, "values/value");
		values = new ArrayList<String>();
		for(int i=0; i<nol.getLength(); i++){
			String valor = "";
			// An empty value element keeps "", e.g. <values><value>a</value><value/></values>
			// gives ["a", ""]; a first child with no node value, such as a nested element, is
			// skipped.
			if(nol.item(i).getChildNodes().getLength()>0){
			    valor=nol.item(i).getChildNodes().item(0).getNodeValue();
			}
			if(valor!=null){
				values.add(valor);
			}
		}
		//se não houver <values>, usa um único <value>
		if(nol.getLength()==0){
			// Added even when null, so this case always yields exactly one entry.
			String toadd=ProcessXml.get(fieldnode,"value");
			values.add(toadd);
		}
	}

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public List<String> getValues() {
		return values;
	}
	public void setValues(List<String> values) {
		this.values = values;
	}

	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	
}
