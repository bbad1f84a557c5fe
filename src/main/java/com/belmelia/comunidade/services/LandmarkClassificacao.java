/*
 * Represents a landmark category parsed from XML: id, title, description, its sub-classes and an
 * icon file. Only sub-classes that list at least one place are kept. The first icon file with an
 * id is loaded during construction, which queues a download when it is not on the device.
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
public class LandmarkClassificacao implements Serializable{
    private Long id;
    private String title;
    private String description;
    private List<LandmarkClassificacaoLn> detail = new ArrayList<LandmarkClassificacaoLn>();
    private ImageFile icon=null;
    
	
    public LandmarkClassificacao(){}
    
    public LandmarkClassificacao(Node node){
        // Long.parseLong throws when the id text is not a number, so the node must carry a numeric
        // id.
        this.setId(Long.parseLong(ProcessXml.get(node,"id")));
        this.setTitle(ProcessXml.get(node,"title"));
        this.setDescription(ProcessXml.get(node, "description"));
        NodeList detail=ProcessXml.getNodeList(node,"details/detail");
        List<LandmarkClassificacaoLn> classe = new ArrayList<LandmarkClassificacaoLn>();
        for(int i=0; i<detail.getLength();i++){
        	LandmarkClassificacaoLn lcl = new LandmarkClassificacaoLn(detail.item(i));
        	
        	classe.add(lcl);
        }
        //Procura apenas as classes, dentro das categorias, que possuem dados cadastrados, para armazená-las
        for(LandmarkClassificacaoLn lcl: classe){
        	int total = lcl.getData().size();
        	if(total > 0){
        		this.detail.add(lcl);
        	}
        }
    	NodeList nls=ProcessXml.getNodeList(node,"file");
		if(nls!=null && nls.getLength()>0){
			for(int i=0; i<nls.getLength(); i++){
				Node nl=nls.item(i);
				icon=new ImageFile(nl);
				// A file node without an id child yields an ImageFile with a null id; it is
				// dropped and the next node tried, so icon stays null if none has an id.
				if(icon.getId()==null){
					icon=null;
				}else{
					icon.load();
					break;
				}
			}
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

	public ImageFile getIcon() {
		return icon;
	}

	public void setIcon(ImageFile icon) {
		this.icon = icon;
	}

	public List<LandmarkClassificacaoLn> getDetail() {
		return detail;
	}

	public void setDetail(List<LandmarkClassificacaoLn> detail) {
		this.detail = detail;
	}
	
}
