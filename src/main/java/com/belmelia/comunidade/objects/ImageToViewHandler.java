/*
 * Ties an ImageFile to the place where it will be shown and applies image bytes there once they
 * are available. The constructor stores the image file, an optional BaseAdapter or
 * RecyclerView.Adapter, a container type string and a weak reference to the container object.
 * refreshViewHandler posts work to the main looper. There it either tells an adapter to refresh,
 * or decodes the bytes into a bitmap and sets it on the referenced Button, LinearLayout,
 * RelativeLayout, ImageView or map Marker, chosen by the type string.
 */
package com.belmelia.comunidade.objects;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.belmelia.comunidade.services.ImageFile;

import java.lang.ref.WeakReference;

public class ImageToViewHandler {
	private ImageFile imageFile;
	/**
	 * Held weakly so that a pending image does not keep a view or marker from being garbage
	 * collected. Once the object has been collected, the refresh is skipped.
	 */
	private WeakReference<Object>containerReference;
	/**
	 * One of "squarebutton", "button", "linearlayout", "imageview", "relativelayout" or "marker";
	 * any other value makes refreshViewHandler do nothing. The object behind the reference must be
	 * of the matching class, or the cast fails.
	 */
	private String containerType;
	private BaseAdapter baseAdapter;
	private RecyclerView.Adapter recyclerViewAdapter;

	public ImageToViewHandler(ImageFile imageFile,Object ref,String type,BaseAdapter baseAdapter, RecyclerView.Adapter recyclerViewAdapter){
		this.baseAdapter = baseAdapter;
		this.recyclerViewAdapter = recyclerViewAdapter;
		setImageFile(imageFile);
		setContainerReference(new WeakReference<>(ref));
		setContainerType(type);
	}

	/**
	 * Matches by the image file's id; a null argument throws NullPointerException.
	 */
	public boolean contains(String id){
		return id.equals(getImageFile().getId());
	}
	public ImageFile getImageFile() {
		return imageFile;
	}
	public void setImageFile(ImageFile imageFile) {
		this.imageFile = imageFile;
	}
	public WeakReference<Object> getContainerReference() {
		return containerReference;
	}
	public void setContainerReference(WeakReference<Object> containerReference) {
		this.containerReference = containerReference;
	}
	public String getContainerType() {
		return containerType;
	}
	public void setContainerType(String containerType) {
		this.containerType = containerType;
	}
	/**
	 * Can be called from any thread, because the posted Runnable runs on the main thread, where
	 * Android views, markers and adapters must be changed.
	 */
	public void refreshViewHandler(final byte[] image){
		
		Handler main = new Handler(Looper.getMainLooper());
		
		main.post(new Runnable(){

			@Override
			public void run() {
				// Adapter-backed containers only get notifyDataSetChanged, which leaves the
				// adapter to rebind its rows; the image bytes are not used there. For "button" and
				// "imageview" the BaseAdapter is tried before the RecyclerView.Adapter.
				if("squarebutton".equals(getContainerType())){
					baseAdapter.notifyDataSetChanged();
				} else if("button".equals(getContainerType()) && (baseAdapter != null || recyclerViewAdapter != null)){
					if(baseAdapter != null){
						baseAdapter.notifyDataSetChanged();
					}else{
						recyclerViewAdapter.notifyDataSetChanged();
					}
				} else if("button".equals(getContainerType()) && baseAdapter == null && recyclerViewAdapter == null){
					if(getContainerReference() == null || getContainerReference().get() == null){
						return;
					}
					// Null or empty bytes leave the current background unchanged; the
					// image-setting branches below use the same check.
					if(image != null && image.length != 0){
						((Button)getContainerReference().get()).setBackground(new BitmapDrawable(BitmapFactory.decodeByteArray(image, 0, image.length)));
					}
				} else if("linearlayout".equals(getContainerType())){
					if(getContainerReference() == null || getContainerReference().get() == null){
						return;
					}
					if(image != null && image.length != 0){
						((LinearLayout)getContainerReference().get()).setBackground(new BitmapDrawable(BitmapFactory.decodeByteArray(image, 0, image.length)));
					}
				} else if("imageview".equals(getContainerType()) && (baseAdapter == null && recyclerViewAdapter == null)){
					if(getContainerReference() == null || getContainerReference().get() == null){
						return;
					}
					if(image != null && image.length > 0){
						((ImageView)getContainerReference().get()).setImageDrawable(new BitmapDrawable(BitmapFactory.decodeByteArray(image,0,image.length)));
						((ImageView)getContainerReference().get()).setVisibility(View.VISIBLE);
					}
				} else if("imageview".equals(getContainerType()) && (baseAdapter != null || recyclerViewAdapter != null)){
					if(baseAdapter != null){
						baseAdapter.notifyDataSetChanged();
					}else{
						recyclerViewAdapter.notifyDataSetChanged();
					}
				} else if("relativelayout".equals(getContainerType())){
					if(getContainerReference() == null || getContainerReference().get() == null){
						return;
					}
					if(image != null && image.length != 0){
						((RelativeLayout)getContainerReference().get()).setBackground(new BitmapDrawable(BitmapFactory.decodeByteArray(image, 0, image.length)));
					}
				} else if("marker".equals(getContainerType())){
					if(getContainerReference() == null || getContainerReference().get() == null){
						return;
					}
					if(image != null && image.length != 0){
						((Marker)getContainerReference().get()).setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeByteArray(image, 0, image.length)));
					}
				}
			}

		});
	}
}
