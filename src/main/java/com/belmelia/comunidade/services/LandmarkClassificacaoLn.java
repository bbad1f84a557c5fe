/*
 * Represents a landmark sub-class parsed from XML: id, title, description, the iconnumbered and
 * numbercolor strings, an icon file and the places that belong to it. The constructor loads the
 * first icon file that has an id, then builds one LandmarkData for each locais/local element.
 */
package com.belmelia.comunidade.services;

import com.belmelia.comunidade.connect.ProcessXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Encapsulamento de uma classe de dados referente ao landmark (marco turístico)
 */
public class LandmarkClassificacaoLn implements Serializable{
	private Long id;
	private String title;
	private String description;
	private String iconnumbered;
	private List<LandmarkData> data = new ArrayList<LandmarkData>();
	private String numbercolor;
	private ImageFile icon=null;

	public LandmarkClassificacaoLn(){}

	public LandmarkClassificacaoLn(Node node){
		// The id is set first because each LandmarkData built below copies it from this object.
		this.setId(Long.parseLong(ProcessXml.get(node,"id")));
		this.setTitle(ProcessXml.get(node,"title"));
		this.setDescription(ProcessXml.get(node, "description"));
		this.setIconnumbered(ProcessXml.get(node, "iconnumbered"));
		this.setNumbercolor(ProcessXml.get(node, "numbercolor"));
		NodeList nls=ProcessXml.getNodeList(node,"file");
		if(nls!=null && nls.getLength()>0){
			for(int i=0; i<nls.getLength(); i++){
				Node nl=nls.item(i);
				icon=new ImageFile(nl);
				// A file node with no id child is discarded and the next one tried; the first one
				// with an id is loaded at priority 0 and ends the search.
				if(icon.getId()==null){
					icon=null;
				}else{
					icon.load();
					break;
				}
			}
		}
		NodeList detail=ProcessXml.getNodeList(node,"locais/local");
		for(int i=0; i<detail.getLength();i++){
			// Passing this lets each place record its parent's id; the place keeps only that id,
			// not this object.
			LandmarkData ld = new LandmarkData(detail.item(i),this);
			this.data.add(ld);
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
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getIconnumbered() {
		return iconnumbered;
	}
	public void setIconnumbered(String iconnumbered) {
		this.iconnumbered = iconnumbered;
	}
	public List<LandmarkData> getData() {
		return data;
	}
	public void setData(List<LandmarkData> data) {
		this.data = data;
	}
	public String getNumbercolor() {
		return numbercolor;
	}
	public void setNumbercolor(String numbercolor) {
		this.numbercolor = numbercolor;
	}

	public ImageFile getIcon() {
		return icon;
	}

	public void setIcon(ImageFile icon) {
		this.icon = icon;
	}
}
