/*
 * Describes a stored file by id and extension and locates it in device storage as <storage
 * path>/<id>.<extension>. It can be filled from an XML node's child elements, and its load methods
 * pass it to ImageLoader, which fetches it when it is missing. Presence checks and Drawable and
 * Bitmap reads all go through Utils with the same id and extension, so both must be set before
 * they are used.
 */
package com.belmelia.comunidade.services;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.belmelia.comunidade.pools.setter.ImageSetter;
import com.belmelia.comunidade.service.ImageLoader;
import com.belmelia.comunidade.utils.ImageUtils;
import com.belmelia.comunidade.utils.Utils;

import java.io.File;
import java.io.Serializable;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ImageFile implements Serializable{

	private String id;
	private String mime;
	private String extension;
	private String name;
	private boolean cache;
	private boolean correct=false;
	
	public ImageFile(){}
	
	public ImageFile(String id, String extension){
		this.id=id;
		this.extension=extension;
	}
	
	/**
	 * Only direct children named id, mime, extension or name that have content are read, each from
	 * the text of its first child; other children are skipped, and a null node leaves every field
	 * null.
	 */
	public ImageFile(Node node) {
		if(node==null){
			return;
		}
		NodeList nol = node.getChildNodes();
		for(int i=0; i<nol.getLength(); i++){
			Node no= nol.item(i);
			if(no!=null && no.getChildNodes()!=null && no.getChildNodes().getLength()>0){
				if("id".equals(no.getNodeName())){
					setId( no.getChildNodes().item(0).getNodeValue() );
				}else if("mime".equals(no.getNodeName())){
					setMime( no.getChildNodes().item(0).getNodeValue() );
				}else if("extension".equals(no.getNodeName())){
					setExtension( no.getChildNodes().item(0).getNodeValue() );
				}else if("name".equals(no.getNodeName())){
					setName( no.getChildNodes().item(0).getNodeValue() );
				}
			}
		}
	}

	public void load(int priority, ImageSetter setter){
		ImageLoader.loadImageFile(this, priority, setter);
	}

	/**
	 * Overloads without a priority pass 0 to ImageLoader.
	 */
	public void load(ImageSetter setter){
		ImageLoader.loadImageFile(this, 0, setter);
	}

	public void load(ImageSetter setter, int width, int height){
		ImageLoader.loadImageFile(this, 0, setter, width, height);
	}

	public void load(int priority){
		ImageLoader.loadImageFile(this, priority);
	}
	
	public void load(){
		ImageLoader.loadImageFile(this, 0);
	}
	
	public boolean onDevice(){
		return Utils.fileExists(this.getId(), this.getExtension());
	}

	public File getFile(){
		return Utils.getFile(this.getId(), this.getExtension());
	}

	public Drawable getDrawable(){
		return Utils.getDrawableImageFromStorage(this.getId(),this.getExtension(),this.isCorrect());
	}

	public Drawable getDrawable(int width, int height){
		// The cast needs the stored Drawable to be a BitmapDrawable; a width and height of 0
		// return it unscaled, and any other pair goes to ImageUtils for resizing.
		Drawable dw=Utils.getDrawableImageFromStorage2(this.getId(),this.getExtension());
		Bitmap tmp = ((BitmapDrawable) dw).getBitmap();
		if(height==0 && width==0){
			return dw;
		}
		return ImageUtils.getResizeDrawable(dw,width,height);
	}

	public String getFilePath(){
		// For example, id "42" with extension "jpg" gives "<storage path>/42.jpg".
		return Utils.getImageStoragePath() + "/" + this.getId() + "." + this.getExtension();		
	}

	public Bitmap getBitmap(){
		// Returns null instead of decoding when the file is not on the device.
		if(!Utils.fileExists(this.getId(), this.getExtension())){
			return null;
		}
		return BitmapFactory.decodeFile(this.getFilePath());
	}
	
	@Override
	public String toString(){
		// Prints as id-extension, e.g. "42-jpg".
		return this.getId()+"-"+this.getExtension();
	}

	public boolean isLoaded() {
		return onDevice();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMime() {
		return mime;
	}

	public void setMime(String mime) {
		this.mime = mime;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isCache() {
		return cache;
	}

	public void setCache(boolean cache) {
		this.cache = cache;
	}

	public boolean isCorrect() {
		return correct;
	}

	public void setCorrect(boolean correct) {
		this.correct = correct;
	}
}
