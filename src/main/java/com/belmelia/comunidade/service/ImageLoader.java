/*
 * Entry point for image loading. A file already on the device goes straight to the setter;
 * otherwise one ImageLoadingTask per file id is queued on a shared pool. A repeat request for the
 * same id reuses the queued task, updates its priority and adds the setter, so one download can
 * serve many views.
 */
package com.belmelia.comunidade.service;

import com.belmelia.comunidade.pools.HbTask;
import com.belmelia.comunidade.pools.HbThreadPool;
import com.belmelia.comunidade.pools.setter.ImageSetter;
import com.belmelia.comunidade.pools.tasks.ImageLoadingTask;
import com.belmelia.comunidade.services.ImageFile;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ImageLoader {

	private static HbThreadPool pool=new HbThreadPool(10);
	public static ConcurrentMap<String, HbTask> tasks=new ConcurrentHashMap<String, HbTask>();
	
	public static void loadImageFile(ImageFile file, int priority){
		loadImageFile(file,priority,null);
	}

	
	public static void loadImageFile(ImageFile file, int priority, ImageSetter setter){
		try{
			if(file.onDevice()){
				if(setter!=null){
					setter.setImage(file.getDrawable());
				}
			}else{
				ImageLoadingTask task=(ImageLoadingTask)tasks.get(file.getId());
				if(task==null){
					task=new ImageLoadingTask(file, setter);
					tasks.put(file.getId(), task);
					pool.addTask(task, priority);
				}else{
					pool.changePriority(task, priority);
					task.addSetter(setter);
				}
			}
		}catch(Exception e){
		  e.printStackTrace();
		}
	}

	
	/**
	 * Width and height only shape the on-device path; a download delivers the image through the
	 * task, like the three-argument overload.
	 */
	public static void loadImageFile(ImageFile file, int priority, ImageSetter setter, int width, int height){
		try{
			if(file.onDevice()){
				if(setter!=null){
					setter.setImage(file.getDrawable(width, height));
				}
			}else{
				ImageLoadingTask task=(ImageLoadingTask)tasks.get(file.getId());
				if(task==null){
					task=new ImageLoadingTask(file, setter);
					tasks.put(file.getId(), task);
					pool.addTask(task, priority);
				}else{
					pool.changePriority(task, priority);
					task.addSetter(setter);
				}
			}
		}catch(Exception e){
		  e.printStackTrace();
		}
	}
	
}
