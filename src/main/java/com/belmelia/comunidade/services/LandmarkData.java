/*
 * Represents one place of a landmark sub-class, parsed from XML: text fields, coordinates as
 * strings, the parent sub-class id and up to four files (icon, image, shortimage, locucao). The
 * constructor only records the files. A load is first requested when getIcon, getImage or
 * getShortimageFile is called, and a flag per file keeps that request to once per object. The
 * byte-array fields are filled only through their setters.
 */
package com.belmelia.comunidade.services;

import com.belmelia.comunidade.connect.ProcessXml;

import java.io.Serializable;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Encapsulamento de uma classe de dados referente ao landmark (marco turístico)
 */
public class LandmarkData implements Serializable{
    private Long id;
    private String title;
    private String subtitle;
    private String sinopse;
    private String description;
    private String latitude;
    private String longitude;
    private byte[] icon;
    private byte[] image;
    private ImageFile iconFile;
    private boolean iconLoaded = false;
    private ImageFile imageFile;
    private ImageFile locucao;
    private boolean imageLoaded = false;
    private Long classeId;
    private String classeTitle;
    private byte[] classeIcon;
    private ImageFile shortimageFile;
    private boolean shortLoaded = false;
    
    public LandmarkData(){}
    
    public LandmarkData(Node node,LandmarkClassificacaoLn ln){
        // The node must carry a numeric id, since Long.parseLong throws otherwise, and ln must be
        // non-null because its id is read.
        this.setId(Long.parseLong(ProcessXml.get(node,"id")));
        this.setTitle(ProcessXml.get(node,"title"));
        this.setSubtitle(ProcessXml.get(node, "subtitle"));
        this.setSinopse(ProcessXml.get(node, "sinopse"));
        this.setDescription(ProcessXml.get(node, "description"));
        this.setLatitude(ProcessXml.get(node, "latitude"));
        this.setLongitude(ProcessXml.get(node, "longitude"));
        this.setClasseId(ln.getId());
        
    	// Each file group keeps only its first file node; a missing group leaves that ImageFile
    	// null, which the lazy getters check before loading.
    	NodeList nls=ProcessXml.getNodeList(node,"icon/file");
		if(nls!=null && nls.getLength()>0){
			Node nl=nls.item(0);
			iconFile=new ImageFile(nl);
		}
		nls=ProcessXml.getNodeList(node,"image/file");
		if(nls!=null && nls.getLength()>0){
			Node nl=nls.item(0);
			imageFile=new ImageFile(nl);
		}
		
		nls=ProcessXml.getNodeList(node,"shortimage/file");
		if(nls!=null && nls.getLength()>0){
			Node nl=nls.item(0);
			shortimageFile=new ImageFile(nl);
		}
		
		nls=ProcessXml.getNodeList(node,"locucao/file");
		if(nls!=null && nls.getLength()>0){
			Node nl=nls.item(0);
			locucao=new ImageFile(nl);
		}
		// Read from this place's own node rather than taken from ln's title.
		this.setClasseTitle(ProcessXml.get(node, "classetitle"));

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

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getSinopse() {
		return sinopse;
	}

	public void setSinopse(String sinopse) {
		this.sinopse = sinopse;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public byte[] getIcon() {
		// The flag is set before load, so a second call never requests the file again, even while
		// the first request runs. The load passes no setter, so this method still returns whatever
		// setIcon stored.
		if(this.iconFile!=null && !iconLoaded){
			this.iconLoaded=true;
			this.iconFile.load();
		}
		return icon;
	}

	public void setIcon(byte[] icon) {
		this.icon = icon;
	}

	public byte[] getImage() {
		// Same once-only rule as getIcon, but the load is requested at priority 1.
		if(this.imageFile!=null && !imageLoaded){
			this.imageLoaded=true;
			this.imageFile.load(1);
		}
		return image;
	}

	public void setImage(byte[] image) {
		this.image = image;
	}

	public Long getClasseId() {
		return classeId;
	}

	public void setClasseId(Long classeId) {
		this.classeId = classeId;
	}

	public String getClasseTitle() {
		return classeTitle;
	}

	public void setClasseTitle(String classeTitle) {
		this.classeTitle = classeTitle;
	}

	public byte[] getClasseIcon() {
		return classeIcon;
	}

	public void setClasseIcon(byte[] classeIcon) {
		this.classeIcon = classeIcon;
	}

	public ImageFile getIconFile() {
		return iconFile;
	}

	public void setIconFile(ImageFile iconFile) {
		this.iconFile = iconFile;
	}

	public ImageFile getShortimageFile() {
		// Requests a load at priority 1 on the first call, then returns the ImageFile itself so
		// callers can read it from storage once it is on the device.
		if(this.shortimageFile!=null && !this.shortLoaded){
			this.shortLoaded=true;
			this.shortimageFile.load(1);
		}
		return shortimageFile;
	}

	public void setShortimageFile(ImageFile shortimageFile) {
		this.shortimageFile = shortimageFile;
	}

	public ImageFile getImageFile() {
		return imageFile;
	}

	public void setImageFile(ImageFile imageFile) {
		this.imageFile = imageFile;
	}

	public ImageFile getLocucao() {
		return locucao;
	}

	public void setLocucao(ImageFile locucao) {
		this.locucao = locucao;
	}
	
}
