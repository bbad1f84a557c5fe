/*
 * Fetches one image that is not yet on the device and saves it to storage. execute stores the
 * executor and asks DataComm for the file, passing this object as the feedback. CommCall decodes
 * and saves the reply, then tells the executor the task is done. finish marks the task finished
 * and passes the Drawable read from storage to each setter.
 */
package com.belmelia.comunidade.pools.tasks;

import android.util.Base64;

import com.belmelia.comunidade.connect.DataComm;
import com.belmelia.comunidade.connect.ProcessXml;
import com.belmelia.comunidade.listeners.ICommFeedback;
import com.belmelia.comunidade.pools.HbExecutionThread;
import com.belmelia.comunidade.pools.HbTask;
import com.belmelia.comunidade.pools.setter.ImageSetter;
import com.belmelia.comunidade.services.ImageFile;
import com.belmelia.comunidade.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

public class ImageLoadingTask implements HbTask, ICommFeedback {

	private ImageFile file;
	private List<ImageSetter> setters=new ArrayList<ImageSetter>();
	private boolean finished=false;
	private HbExecutionThread executor=null;

	public ImageLoadingTask(ImageFile file, ImageSetter setter) {
		this.setFile(file);
		if(setter!=null)
			this.setters.add(setter);
	}

	/**
	 * Synchronized with finish, so a setter is either added before the notification loop or
	 * refused with false; a null setter is ignored but still returns true.
	 */
	public synchronized boolean addSetter(ImageSetter setter){
		if(this.finished){
			return false;
		}
		if(setter!=null){
			this.setters.add(setter);
		}
		return true;
	}
	

	@Override
	public boolean execute(HbExecutionThread executor) {
		this.executor=executor;
		DataComm.getFile(this, getFile().getId());
		return true;
	}

	@Override
	public synchronized boolean finish() {
		this.finished=true;
		for(ImageSetter setter:setters){
			setter.setImage(Utils.getDrawableImageFromStorage(this.getFile().getId(),this.getFile().getExtension()));
		}
		return true;
	}

	@Override
	public void CommCall(String f, boolean success, Object data) {
		if(f.equals("loadfile") && success){
			try {
				String xml=(String)data;
				// The reply is the id, a space, then the XML, e.g. "42 <x>..</x>" gives id "42";
				// with no space indexOf is -1 and substring throws into the catch.
				int first=xml.indexOf(" ");
				String id=xml.substring(0,first);
				xml=xml.substring(first+1);
				Document doc=ProcessXml.getDocumentFromXmlString(xml);
				String valor=ProcessXml.get(doc, "data");
				byte decodedByte[] = Base64.decode(valor, Base64.DEFAULT);
				Utils.saveImage(id,this.getFile().getExtension(), decodedByte);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Reached whether or not the reply succeeded, so the executor is always told the task has
		// ended.
		this.executor.finish();
	}
	public ImageFile getFile() {
		return file;
	}

	public void setFile(ImageFile file) {
		this.file = file;
	}
}
