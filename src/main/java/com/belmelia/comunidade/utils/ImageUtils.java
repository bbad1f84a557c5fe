/*
 * Builds callbacks that put asynchronously loaded drawables onto buttons, image views and view
 * groups, and starts image loads from config or XML. Each returned ImageSetter posts its work to a
 * Handler on the main looper, so setImage can be called from any thread while the view change
 * happens on the UI thread. When applying the drawable throws, the setter swaps in an error
 * drawable from the app resources. setDefaultButtonImage picks the button image source from the
 * global structure config, and getAllImagesFromXML walks a document to request every "file" node's
 * image.
 */
package com.belmelia.comunidade.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmelia.comunidade.R;
import com.belmelia.comunidade.application.App;
import com.belmelia.comunidade.connect.ProcessXml;
import com.belmelia.comunidade.globals.Config;
import com.belmelia.comunidade.globals.Globals;
import com.belmelia.comunidade.layouts.SquareButton;
import com.belmelia.comunidade.pools.setter.ImageSetter;
import com.belmelia.comunidade.services.ImageFile;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ImageUtils {

	/**
	 * Shorthand with no adapters and the image applied as the button background.
	 */
	public static void setDefaultButtonImage(Activity activity, Button btn){
		setDefaultButtonImage(activity,btn,null,null,true);
	}
	
	/**
	 * Source order: with no "button" config in the structure it falls back to the app image file
	 * named "button". Otherwise the config may be a file, loaded asynchronously through a setter,
	 * or a resource, applied at once. isFile and isResource are checked independently.
	 */
	public static void setDefaultButtonImage(Activity activity, Button btn, BaseAdapter adapter,
									  RecyclerView.Adapter recyclerAdapter, boolean background){
		Config button=null;
		// A null structure leaves button null, which sends control to the app-image fallback.
		if (Globals.getStructure()!=null) button=Globals.getStructure().getConfig("button");
		if (button==null){
			// When neither a config nor an app file exists, nothing is applied and the button
			// keeps its current look.
			if (Globals.getAppImageFile("button")!=null) new ImageFile(Globals.getAppImageFile("button")).load(ImageUtils.getButtonImageSetter(btn,background));
		}else{
			if (button.isFile()){
				button.getFile().load(ImageUtils.getButtonImageSetter(btn,background));
			}
			if (button.isResource()){
				Drawable btnDrawable=Utils.getDrawable(activity,button.getValue());
				// A resolved resource always goes to the background, whatever the background flag
				// says.
				if (btnDrawable!=null) btn.setBackground(btnDrawable);
			}
		}
	}

	//Procura dentro do XML os nodos file e pede as respetivas imagens
	public static void getAllImagesFromXML(Document xmlDoc){
		if (xmlDoc!=null){
			Node node=ProcessXml.getNode(xmlDoc,"/data");
			getFiles(node);
		}
	}
	
	/**
	 * Depth-first walk. A "file" node starts a load and its children are not visited; any other
	 * node recurses into every child. load(9, null) passes no setter, so nothing is shown on a
	 * view from here.
	 */
	private static void getFiles(Node n) {
		if (n.getNodeName().equals("file")){
			ImageFile f = new ImageFile(n);
			f.load(9, null);
		}else{
			NodeList list = n.getChildNodes();
			for (int i=0;i<list.getLength();i++){
				getFiles(list.item(i));
			}
		}
	}

	/**
	 * The SquareButton variant passes the image to the button's own setCompoundDrawables. On
	 * failure it uses a 40 dp error icon.
	 */
	public static ImageSetter getButtonImageSetter(final SquareButton btn){
		return new ImageSetter() {

			@Override
			public void setImage(final Drawable image) {
				// Binding to the main looper makes the runnable run on the UI thread even when a
				// background loader calls setImage.
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							btn.setCompoundDrawables(image);
						} catch (Exception e) {
							int dps=Utils.dpsToPixel(Globals.getCurrentActivity(),40);
							Drawable drawable=App.getAppContext().getResources().getDrawable(R.drawable.iconerror);
							drawable.setBounds(0,0,dps,dps);
							if (btn!=null) btn.setCompoundDrawables(drawable);
						}
					}
				});

			}
		};
	}

	/**
	 * isBackground chooses between setting the button background and placing the image as a 40x40
	 * dp top compound drawable.
	 */
	public static ImageSetter getButtonImageSetter(final Button btn, final boolean isBackground){
		return new ImageSetter() {

			@Override
			public void setImage(final Drawable image) {
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							if (isBackground) {
								if (btn!=null) btn.setBackground(image);
							} else {
								int dps=Utils.dpsToPixel(Globals.getCurrentActivity(),40);
								// setCompoundDrawables draws with the drawable's existing bounds,
								// so the bounds must be set first or the icon will not show at the
								// intended size.
								image.setBounds(0,0,dps,dps);
								if (btn!=null) btn.setCompoundDrawables(null,image,null,null);
							}
						} catch (Exception e) {
							// The fallback mirrors the success path: a buttonerror background, or
							// a 40 dp iconerror on top.
							if (btn!=null) {
								if (isBackground) {
									btn.setBackground(App.getAppContext().getResources().getDrawable(R.drawable.buttonerror));
								} else {
									int dps=Utils.dpsToPixel(Globals.getCurrentActivity(),40);
									Drawable drawable=App.getAppContext().getResources().getDrawable(R.drawable.iconerror);
									drawable.setBounds(0,0,dps,dps);
									btn.setCompoundDrawables(null,drawable,null,null);
								}
							}
						}
					}
				});

			}
		};
	}

	/**
	 * Places the image as a 30 dp left icon, sized with the given activity. The fallback instead
	 * puts a 40 dp error icon on top, sized with the current global activity.
	 */
	public static ImageSetter getButtonImageSetter(final Activity activity, final Button btn){
		return new ImageSetter() {

			@Override
			public void setImage(final Drawable image) {
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							int dps=Utils.dpsToPixel(activity,30);
							image.setBounds(0,0,dps,dps);
							btn.setCompoundDrawables(image,null,null,null);
						} catch (Exception e) {
							int dps=Utils.dpsToPixel(Globals.getCurrentActivity(),40);
							Drawable drawable=App.getAppContext().getResources().getDrawable(R.drawable.iconerror);
							drawable.setBounds(0,0,dps,dps);
							if (btn!=null) btn.setCompoundDrawables(null,drawable,null,null);
						}
					}
				});

			}
		};
	}

	/**
	 * Shorthand that also makes the view visible once the image is set.
	 */
	public static ImageSetter getImageViewSetter(final ImageView v){
		return getImageViewSetter(v,true);
	}

	public static ImageSetter getImageViewSetter(final ImageView v, final int width, final int height){
		return getImageViewSetter(v,true,width,height);
	}

	/**
	 * On failure, iconerror is set as the view background, not as its image, so any earlier image
	 * stays in place.
	 */
	public static ImageSetter getImageViewSetter(final ImageView v, final boolean setVisible){
		return new ImageSetter() {
			@Override
			public void setImage(final Drawable image) {
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							v.setImageDrawable(image);
							if (setVisible) v.setVisibility(View.VISIBLE);
						} catch (Exception e) {
							if (v!=null) v.setBackground(App.getAppContext().getResources().getDrawable(R.drawable.iconerror));
						}
					}
				});

			}
		};
	}

	/**
	 * Resizing runs inside the try, so a failing getResizeDrawable call sends control to the error
	 * background.
	 */
	public static ImageSetter getImageViewSetter(final ImageView v, final boolean setVisible,
												 final int width, final int height){
		return new ImageSetter() {
			@Override
			public void setImage(final Drawable image) {
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							Drawable dImage=getResizeDrawable(image,width,height);
							v.setImageDrawable(dImage);
							if (setVisible) v.setVisibility(View.VISIBLE);
						} catch (Exception e) {
							if (v!=null) v.setBackground(App.getAppContext().getResources().getDrawable(R.drawable.iconerror));
						}
					}
				});

			}
		};
	}

	//Redimencioná a imagem com dps-> se o valor for 0 mantêm o valor proporcional original da imagem
	public static Drawable getResizeDrawable(Drawable image, int dpsWidth, int dpsHeight){
		// Rule: both zero returns the image unchanged. A single zero is derived from the bitmap's
		// aspect ratio. Example: a 200x100 px bitmap with dpsWidth 50 and dpsHeight 0 gives
		// 100*50/200 = 25, truncated by integer division, and both values are then converted from
		// dp to pixels. The cast needs a BitmapDrawable.
		if ((dpsHeight==0) && (dpsWidth==0)) return image;
		BitmapDrawable bImage= (BitmapDrawable) image;
		Bitmap bitmap = bImage.getBitmap();
		if (dpsHeight==0) dpsHeight=(bitmap.getHeight()*dpsWidth)/bitmap.getWidth();
		else if (dpsWidth==0) dpsWidth=(bitmap.getWidth()*dpsHeight)/bitmap.getHeight();
		// Passing false as the filter flag scales without bilinear filtering.
		bitmap = Bitmap.createScaledBitmap(bitmap, Utils.dpsToPixel(App.getAppContext(),dpsWidth),
				Utils.dpsToPixel(App.getAppContext(),dpsHeight), false);
		return new BitmapDrawable(App.getAppContext().getResources(), bitmap);
	}

	/**
	 * Sets the image as the group background, falling back to backerror.
	 */
	public static ImageSetter getViewGroupBackgroudSetter(final ViewGroup v){
		return new ImageSetter() {
			@Override
			public void setImage(final Drawable image) {
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							v.setBackground(image);
						} catch (Exception e) {
							if (v!=null) v.setBackground(App.getAppContext().getResources().getDrawable(R.drawable.backerror));
						}
					}
				});
			}
		};
	}
}
