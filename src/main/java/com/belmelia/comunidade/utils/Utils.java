/*
 * Static helpers for an Android app. They convert dp units, load and orient bitmaps, and apply
 * configured images to header, footer, background and drawer views. They also pick the activity to
 * open for a service or a notification bundle, and check customer codes against a hierarchy JSON
 * kept in preferences. Stored images share one cache subdirectory from getImageStoragePath, and
 * the file methods all build "<dir>/<fileId>.<extension>" paths from it. Notification routing runs
 * from startMainActivity through getIntentToStart, then getIntentMain and startMain. The hierarchy
 * checks are instance methods reached through the lazily created singleton.
 */
package com.belmelia.comunidade.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belmelia.comunidade.R;
import com.belmelia.comunidade.activities.DocumentActivity;
import com.belmelia.comunidade.activities.ListsActivity;
import com.belmelia.comunidade.activities.MainActivity;
import com.belmelia.comunidade.activities.contest.ContestActivity;
import com.belmelia.comunidade.activities.event.EventActivity;
import com.belmelia.comunidade.activities.event.EventsActivity;
import com.belmelia.comunidade.activities.highlights.HighlightActivity;
import com.belmelia.comunidade.activities.labels.AreasActivity;
import com.belmelia.comunidade.activities.landmark.LandmarksMapActivity;
import com.belmelia.comunidade.activities.news.NewActivity;
import com.belmelia.comunidade.activities.news.NewsActivity;
import com.belmelia.comunidade.activities.participo.ParticipoAnswerActivity;
import com.belmelia.comunidade.activities.participo.ParticipoByCategoryActivity;
import com.belmelia.comunidade.activities.process.ProcessesActivity;
import com.belmelia.comunidade.activities.programatico.CaptureActivity;
import com.belmelia.comunidade.activities.programatico.MoraquiListActivity;
import com.belmelia.comunidade.activities.settings.ConfigActivity;
import com.belmelia.comunidade.activities.settings.HierarchyActivity;
import com.belmelia.comunidade.activities.settings.InactivoActivity;
import com.belmelia.comunidade.activities.settings.StartupActivity;
import com.belmelia.comunidade.activities.status2.StatusDetailActivity;
import com.belmelia.comunidade.activities.status2.StatusMainActivity;
import com.belmelia.comunidade.application.App;
import com.belmelia.comunidade.connect.DataList;
import com.belmelia.comunidade.connect.XmlUtils;
import com.belmelia.comunidade.data.DBHelper;
import com.belmelia.comunidade.data.Descendant;
import com.belmelia.comunidade.data.response.HierarchyResponse;
import com.belmelia.comunidade.globals.Config;
import com.belmelia.comunidade.globals.Globals;
import com.belmelia.comunidade.services.ImageFile;
import com.belmelia.comunidade.services.ServiceData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Comment;
import org.w3c.dom.EntityReference;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Utils {

	private static int MAX_IMAGE_DIMENSION = 512;

	private static Utils instance;

	/**
	 * Creates the single instance on the first call and returns that same object afterwards;
	 * getIntentToStart and getIntentMain use it to reach the instance validity checks.
	 */
	public static Utils getInstance() {
		if (instance == null) {
			instance = new Utils();
		}
		return instance;
	}

	/**
	 * Multiplies dp by the display density and adds 0.5 so that the int overload's truncation
	 * rounds to the nearest pixel; for example, 7dp at density 1.5 gives 10.5 + 0.5 = 11.0.
	 * Without a context the scale is 1.
	 */
	public static float dpsToPixel(Context context, float dp) {

		// Get the screen's density scale
		final float scale = (context != null && context.getResources() != null
				&& context != null ? context.getResources().getDisplayMetrics().density
				: 1.0f);
		// Convert the dps to pixels, based on density scale
		return (dp * scale + 0.5f);
	}

	public static int dpsToPixel(Context context, int dpInt) {
		float dp = (float) dpInt;
		// The cast truncates the already half-shifted value, so positive results round half up;
		// for example, 10dp at density 2.0 gives 20.5 and then 20.
		return (int) (dpsToPixel(context, dp));
	}

	/**
	 * Both bounds are inclusive: with min 3 and max 5, nextInt(3) yields 0 to 2, and adding 3
	 * gives 3 to 5. When max is below min the bound passed to nextInt is not positive and nextInt
	 * throws IllegalArgumentException.
	 */
	public static int randInt(int min, int max) {
		Random rand = new Random();
		int randomNum = rand.nextInt((max - min) + 1) + min;

		return randomNum;
	}

	/**
	 * Returns the resource id of the drawable with this name in the app's own package, or 0 when
	 * no such drawable exists.
	 */
	public static int getDrawable(String name, Context context) {
		String packageName = context.getPackageName();
		int resourceId = context.getResources().getIdentifier(name, "drawable", packageName);
		return resourceId;
	}

	/**
	 * Reads the display's pixel size and divides it by the density to get dp; for example, 1080
	 * pixels at density 3 is 360dp. 'H' selects the height, and any other character selects the
	 * width.
	 */
	private static float screenSize(Activity act, char what) {

		Display display = act.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float density = act.getResources().getDisplayMetrics().density;
		float dpHeight = outMetrics.heightPixels / density;
		float dpWidth = outMetrics.widthPixels / density;
		switch (what) {
			case 'H':
				return dpHeight;
			default:
				return dpWidth;
		}
	}

	public static float screenHeight(Activity act) {
		return screenSize(act, 'H');
	}

	public static float screenWidth(Activity act) {
		return screenSize(act, 'W');
	}

	/**
	 * Reads the EXIF orientation tag from the file at path, using ORIENTATION_UNDEFINED when the
	 * tag is absent. rotateBitmap hands that undefined value back as the source bitmap unchanged.
	 */
	public static Bitmap getCorrectlyOrientedImage(Bitmap srcImage, String path)
			throws IOException {
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		int orientation = exif.getAttributeInt(
				ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_UNDEFINED);
		return rotateBitmap(srcImage, orientation);
	}

	/**
	 * Writes the bitmap to path as a JPEG at quality 100, then saves the attributes held by exif.
	 * Returns false only when opening or compressing fails; a failed attribute save is logged and
	 * the result is still true.
	 */
	public static boolean saveBitmap(Bitmap srcImage, String path, ExifInterface exif) {
		// save the corrected image
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			// JPEG because of better quality
			srcImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// set the orientation back to normal and save it.
		try {
			// The caller is expected to have adjusted the orientation on exif already; this call
			// only writes back whatever the object holds.
			exif.saveAttributes();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Turns an EXIF orientation into a transform matrix. ORIENTATION_NORMAL and any unrecognised
	 * value return the same source object. Every other case builds a new bitmap and recycles the
	 * source, so the caller must not use srcImage afterwards. For example, ROTATE_90 on a 400x300
	 * image yields a 300x400 one.
	 */
	public static Bitmap rotateBitmap(Bitmap srcImage, int orientation) {
		Matrix matrix = new Matrix();
		switch (orientation) {
			case ExifInterface.ORIENTATION_NORMAL:
				return srcImage;
			case ExifInterface.ORIENTATION_ROTATE_90:
				matrix.setRotate(90);
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				matrix.setRotate(180);
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				// A rotation of -90 degrees equals 270 degrees clockwise, which is what ROTATE_270
				// asks for.
				matrix.setRotate(-90);
				break;
			case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
				matrix.setScale(-1, 1);
				break;
			case ExifInterface.ORIENTATION_FLIP_VERTICAL:
				// A 180-degree turn followed by a horizontal mirror amounts to a vertical flip;
				// postScale applies the mirror after the rotation.
				matrix.setRotate(180);
				matrix.postScale(-1, 1);
				break;
			case ExifInterface.ORIENTATION_TRANSPOSE:
				// Transpose is built as a 90-degree rotation followed by a horizontal mirror;
				// transverse below uses -90 degrees with the same mirror.
				matrix.setRotate(90);
				matrix.postScale(-1, 1);
				break;
			case ExifInterface.ORIENTATION_TRANSVERSE:
				matrix.setRotate(-90);
				matrix.postScale(-1, 1);
				break;
			default:
				return srcImage;
		}
		Bitmap output = null;
		try {
			// The final argument enables filtering when the pixels are resampled under the matrix.
			output = Bitmap.createBitmap(srcImage, 0, 0, srcImage.getWidth(), srcImage.getHeight(),	matrix, true);
			srcImage.recycle();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			// When memory runs out the result is null, and the source is not recycled because
			// recycle() is only reached after a successful createBitmap.
			output = null;
		}
		return output;
	}

	public static Typeface getTypeface(Context context) {
		// A new Typeface is loaded from the asset on every call; no instance is cached here.
		Typeface myTypeface = Typeface.createFromAsset(context.getAssets(),
				"fonts/AlexBrush-Regular.ttf");
		return myTypeface;
	}

	public static Typeface getTypefaceBtn(Context context) {
		Typeface myTypeface = Typeface.createFromAsset(context.getAssets(),
				"fonts/Damion.ttf");
		return myTypeface;
	}

	/**
	 * A ByteArrayInputStream reports its full remaining size through available(), so it is read in
	 * a single call. Any other stream is copied in 1024-byte chunks until read returns -1; for
	 * example, a 2500-byte stream is read as 1024, 1024 and 452 bytes.
	 */
	public static byte[] getBytes(InputStream is) throws IOException {
		int len;
		int size = 1024;
		byte[] buf;

		if (is instanceof ByteArrayInputStream) {
			size = is.available();
			buf = new byte[size];
			len = is.read(buf, 0, size);
			return buf;
		} else {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			buf = new byte[size];
			while ((len = is.read(buf, 0, size)) != -1)
				bos.write(buf, 0, len);
			return bos.toByteArray();
		}
	}

	//Get the image bytes from configuration file string, that can be empty
	//Returns null if fieldImage is empty
	public static byte[] getImage(String fieldImage) {
		// A null or blank field skips deserialisation, so the result is null; otherwise the result
		// is whatever XmlUtils.deserialize returns.
		byte[] data = null;
		if (fieldImage != null) {
			if (fieldImage.trim().length() > 0) {
				data = XmlUtils.deserialize(fieldImage);
			}
		}
		if (data != null) {
			return data;
		} else {
			return null;
		}
	}

	// get a new drawable or resize an existing drawable with bytes, drawable
	// resource id and a size
	public static Drawable getDrawable(Activity act, byte[] bytes,
			int drawableId, int height, int width) {

		// Decoded bytes take priority over the resource id, and an id of 0 means no resource.
		// Bounds are set only when height is non-zero, and both sides are converted from dp; for
		// example, 24 by 24 at density 2 gives 48 by 48 pixels (24 × 2 + 0.5 = 48.5, truncated).
		Drawable drawable = null;
		if (bytes != null) {
			drawable = new BitmapDrawable(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
		} else {
			if (drawableId != 0) {
				drawable = act.getResources().getDrawable(drawableId);
			}
		}

		if (drawable != null) {
			if (height != 0) {
				drawable.setBounds(0, 0, dpsToPixel(act, width),
						dpsToPixel(act, height));
			}
			return drawable;
		} else {
			return null;
		}
	}

	/**
	 * Same as the two-argument form with the drawer button left visible.
	 */
	public static void setPageImages(final Activity act) {
		setPageImages(act, false);
	}

	/**
	 * Skins up to four views of the activity: the header, the footer, the background layout and
	 * the drawer button; any view missing from the layout is skipped. Each view first looks up a
	 * structure config under its own key. Header, footer and background fall back to the app image
	 * file of that key when no config exists. File and resource are checked separately, so when
	 * both flags are set the resource is applied after the file load is started.
	 */
	public static void setPageImages(final Activity act, boolean noDrawer) {
		ImageView image;
		//Header
		image = (ImageView) act.findViewById(R.id.imageheader);
		if (image != null) {
			Config config = null;
			if (Globals.getStructure() != null) {
				config = Globals.getStructure().getConfig("header");
			}
			if (config == null) {
				if (Globals.getAppImageFile("header") != null) {
					new ImageFile(Globals.getAppImageFile("header")).load(
							ImageUtils.getImageViewSetter(image));
				}
			} else {
				if (config.isFile()) {
					config.getFile().load(ImageUtils.getImageViewSetter(image));
				}
				if (config.isResource()) {
					Drawable draw = Utils.getDrawable(act, config.getValue());
					if (draw != null) {
						image.setBackground(draw);
					}
				}

			}
			// Header taps open the "webaddress" app string as a browsable view intent. A null or
			// blank value leaves the header with no listener, and any exception from startActivity
			// is caught and only logged.
			final String www = Globals.getAppString("webaddress");
			if (www != null && www.trim().length() > 0) {
				image.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							Intent i = new Intent();
							i.setAction(Intent.ACTION_VIEW);
							i.addCategory(Intent.CATEGORY_BROWSABLE);
							i.setData(Uri.parse(www));
							act.startActivity(i);
						} catch (Exception e) {
							Log.w("UNICORN", "Endereço http errado: " + www);
						}
					}
				});
			}
		}
		//Rodapé
		image = (ImageView) act.findViewById(R.id.imagefooter);
		if (image != null) {
			Config config = null;
			if (Globals.getStructure() != null) {
				config = Globals.getStructure().getConfig("logo");
			}
			if (config == null) {
				if (Globals.getAppImageFile("logo") != null) {
					new ImageFile(Globals.getAppImageFile("logo")).load(
							ImageUtils.getImageViewSetter(image));
				}
			} else {
				if (config.isFile()) {
					config.getFile().load(ImageUtils.getImageViewSetter(image));
				}
				if (config.isResource()) {
					Drawable draw = Utils.getDrawable(act, config.getValue());
					if (draw != null) {
						image.setBackground(draw);
					}
				}

			}
			// The footer does the same with its own address key.
			final String www = Globals.getAppString("webnovageoaddress");
			if (www != null && www.trim().length() > 0) {
				image.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							Intent i = new Intent();
							i.setAction(Intent.ACTION_VIEW);
							i.addCategory(Intent.CATEGORY_BROWSABLE);
							i.setData(Uri.parse(www));
							act.startActivity(i);
						} catch (Exception e) {
							Log.w("UNICORN", "Endereço http errado: " + www);
						}
					}
				});
			}
		}
		//background
		RelativeLayout layout = (RelativeLayout) act.findViewById(R.id.layout);
		if (layout != null) {
			Config config = null;
			if (Globals.getStructure() != null) {
				config = Globals.getStructure().getConfig("background");
			}
			if (config == null) {
				if (Globals.getAppImageFile("background") != null) {
					new ImageFile(Globals.getAppImageFile("background")).load(
							ImageUtils.getViewGroupBackgroudSetter(layout));
				}
			} else {
				if (config.isFile()) {
					config.getFile().load(ImageUtils.getViewGroupBackgroudSetter(layout));
				}
				if (config.isResource()) {
					Drawable draw = Utils.getDrawable(act, config.getValue());
					if (draw != null) {
						layout.setBackground(draw);
					}
				}
			}
		}
		//drawer
		image = (ImageView) act.findViewById(R.id.open_drawer);
		if (image != null) {
			if (noDrawer) {
				// INVISIBLE hides the button but keeps its space in the layout.
				image.setVisibility(View.INVISIBLE);
			} else {
				image.setVisibility(View.VISIBLE);
				// Unlike the other three views, the drawer button has no app image file fallback;
				// without a config it keeps its layout image.
				Config config = null;
				if (Globals.getStructure() != null) {
					config = Globals.getStructure().getConfig("hamburguer");
				}
				if (config != null) {
					if (config.isFile()) {
						config.getFile().load(ImageUtils.getImageViewSetter(image, false));
					}
					if (config.isResource()) {
						Drawable draw = Utils.getDrawable(act, config.getValue());
						if (draw != null) {
							image.setImageDrawable(draw);
						}
					}
				}
			}
		}
	}

	/**
	 * Uses the same "background" config key as setPageImages but without the app image file
	 * fallback. The file drawable is tried first, the resource only if the file gives null, and
	 * null is returned when neither yields a drawable.
	 */
	public static Drawable getBackground(Context context) {
		//background
		Drawable drawable = null;
		Config config = null;
		if (Globals.getStructure() != null) {
			config = Globals.getStructure().getConfig("background");
		}
		if (config != null) {
			if (config.isFile()) {
				drawable = config.getFile().getDrawable();
				if (drawable != null) {
					return drawable;
				}
			}
			if (config.isResource()) {
				drawable = Utils.getDrawable(context, config.getValue());
				if (drawable != null) {
					return drawable;
				}
			}
		}
		return null;
	}

	/**
	 * Applies the config stored under any key to the given image view. A null view, a missing
	 * structure or a missing config leaves the view untouched.
	 */
	public static void setImageViewerImage(Activity activity, ImageView image, String key) {
		if (image != null) {
			Config config = null;
			if (Globals.getStructure() != null) {
				config = Globals.getStructure().getConfig(key);
			}
			if (config != null) {
				if (config.isFile()) {
					config.getFile().load(ImageUtils.getImageViewSetter(image, false));
				}
				if (config.isResource()) {
					Drawable draw = Utils.getDrawable(activity, config.getValue());
					if (draw != null) {
						image.setImageDrawable(draw);
					}
				}
			}
		}
	}

	/**
	 * Only values of the form "drawable.<name>" resolve, so "drawable.logo" looks up the drawable
	 * named logo. Everything after the first dot is the name. Null, any other prefix or an unknown
	 * name returns null.
	 */
	public static Drawable getDrawable(Context context, String value) {
		// Get a drawable resource from a "drawable.<name>" value
		Drawable draw;
		if (value == null) {
			return null;
		}
		if (!value.startsWith("drawable.")) {
			return null;
		} else {
			String searchName = value.substring(value.indexOf(".") + 1);
			final int id = context.getResources().getIdentifier(searchName, "drawable", context.getPackageName());
			draw = id != 0 ? context.getResources().getDrawable(id) : null;
		}
		return draw;
	}

	/**
	 * Maps a service type to the screen that opens it. The checks are independent ifs, but each
	 * compares against a different literal, so at most one branch sets the intent. A null return
	 * means nothing should open: a "labels" service below level 0, participo surveys not yet
	 * updated, or an unknown type.
	 */
	public static Intent getNext(Activity act, int level, ServiceData service) {
		Intent intent = null;
		String toast = null;

		// For "labels" above the base level no intent is built; the toast is queued and shown at
		// the end of the method.
		if (level > 0 && "labels".equals(service.getType())) {
			toast = "Ainda não é possível criar sublista fora do nível base. Contacte o suporte por favor.";
		}

		if (level == 0 && "labels".equals(service.getType())) {
			intent = new Intent(act, AreasActivity.class);
		}

		if ("programatico".equals(service.getType())) {
			// The capture screen opens when no lists are saved, and the saved-lists screen opens
			// otherwise.
			if (DBHelper.get().isMoraquiSavedListsEmpty()) {
				intent = new Intent(act, CaptureActivity.class);
			}
			else {
				intent = new Intent(act, MoraquiListActivity.class);
			}
		}

		if ("guichet".equals(service.getType())) {
			intent = new Intent(act, ProcessesActivity.class);
		}

		if ("cartao".equals(service.getType())) {
			intent = new Intent(act, ProcessesActivity.class);
		}

		if ("comunica".equals(service.getType())) {
			intent = new Intent(act, NewsActivity.class);
		}

		if ("videos".equals(service.getType())) {
			// Several types share NewsActivity and are told apart only by the "tipo" extra: V, F,
			// S, K and D; "comunica" sends none.
			intent = new Intent(act, NewsActivity.class);
			intent.putExtra("tipo", "V");
		}

		if ("formacao".equals(service.getType())) {
			intent = new Intent(act, NewsActivity.class);
			intent.putExtra("tipo", "F");
		}

		if ("selecoes".equals(service.getType())) {
			intent = new Intent(act, NewsActivity.class);
			intent.putExtra("tipo", "S");
		}

		if ("kpt".equals(service.getType())) {
			intent = new Intent(act, NewsActivity.class);
			intent.putExtra("tipo", "K");
		}

		if ("pedidos".equals(service.getType())) {
			intent = new Intent(act, ProcessesActivity.class);
		}

		if ("listaicon".equals(service.getType()) || "listasimples".equals(service.getType())) {
			intent = new Intent(act, ListsActivity.class);
		}

		if ("settings".equals(service.getType())) {
			// The settings screen receives the stored server, domain and customer values as
			// extras, together with the pressed and fromMain flags.
			String serverName = PreferencesUtil.getServerName(act);
			String customerName = PreferencesUtil.getCustomerName(act);
			String customerShort = PreferencesUtil.getCustomer(act);
			String domainName = PreferencesUtil.getDomainName(act);
			intent = new Intent(act, ConfigActivity.class);
			intent.putExtra("pressed", true);
			intent.putExtra("fromMain", true);
			intent.putExtra("servername", serverName);
			intent.putExtra("domainname", domainName);
			intent.putExtra("customername", customerName);
			intent.putExtra("customersigla", customerShort);
		}

		if ("jogos".equals(service.getType())) {
			intent = new Intent(act, ContestActivity.class);
		}

		if ("agenda".equals(service.getType())) {
			intent = new Intent(act, EventsActivity.class);
		}

		if ("turismo".equals(service.getType())) {
			 intent = new Intent(act, LandmarksMapActivity.class);
		}

		if ("destaques".equals(service.getType())) {
			intent = new Intent(act, NewsActivity.class);
			intent.putExtra("tipo", "D");
		}

		if ("documentos".equals(service.getType())) {
			intent = new Intent(act, DocumentActivity.class);
			intent.putExtra("descid", "DOCUMENTS");
		}

		if ("participo".equals(service.getType())) {
			// While surveys are not updated the user gets a toast and the intent stays null.
			if (!Globals.isSurveysUpdated()) {
				CustomToastUtils.getInstance().makeToast(App.getAppContext(), act.getString(R.string.wait_lists_loading_try_again), Toast.LENGTH_SHORT);
			} else {
				intent = new Intent(act, ParticipoByCategoryActivity.class);
			}
		}

		if ("link".equals(service.getType())) {
			String url = service.getLink();
			if (!url.startsWith("http://") && !url.startsWith("https://"))
				url = "http://" + url;

			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

			//Para efectuar abertura no browser
			if(url.contains("instagram")) {
				intent.setPackage("com.android.chrome");
			}
			// A resolvable link is returned here without the servicedata extra that other targets
			// get. An unresolvable link continues down the method and is returned with that extra.
			if(intent.resolveActivity(act.getPackageManager()) != null) {
				return intent;
			}
		}

		if ("status".equals(service.getType())) {
			intent = new Intent(act, StatusMainActivity.class);
		}

		if(intent != null) {
			// Every non-null intent built above carries the ServiceData so the target screen knows
			// which service opened it.
			intent.putExtra("servicedata", service);
		}

		if(toast != null) {
			CustomToastUtils.getInstance().makeToast(act, toast, Toast.LENGTH_SHORT);
		}

		return intent;
	}

	/**
	 * Checks, in order: a non-empty "key_assentimento" preference; "usercanceled" not equal to
	 * "s"; a non-blank email and customer code; and customer data marked as updated. Failing any
	 * one of these gives false.
	 */
	public static boolean appConfigured() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
		String email = prefs.getString("key_email", "");
		String sigla = PreferencesUtil.getCustomer(App.getAppContext());
		String nuit = prefs.getString("key_assentimento", "");
		if (nuit == null || nuit.length() == 0) {
			return false;
		} else {
			if("s".equals(Globals.getAppString("usercanceled"))) {
				return false;
			}
			if (email.trim().length() > 0 && sigla.trim().length() > 0 && Globals.isCustomerUpdated()) {
				return true;
			}
		}
		return false;
	}


	public static boolean activeOk() {
		// A missing "useractive" value defaults to "s", so only an explicit "n" in any case counts
		// as inactive.
		return !"n".equalsIgnoreCase(Globals.getAppString("useractive", "s"));
	}

	public static boolean validatedOk() {
		// A missing "uservalid" value counts as valid, but any present value other than "s" or "S"
		// counts as invalid; this is stricter than activeOk.
		return "s".equalsIgnoreCase(Globals.getAppString("uservalid", "s"));
	}

	/**
	 * Compares the extension case-insensitively, so "PDF" and "pdf" both map to the PDF icon. A
	 * null file returns 0, meaning no resource, and any extension not listed, such as "png",
	 * returns the generic document icon.
	 */
	public static int getFileIcon(ImageFile file) {
		if (file == null) {
			return 0;
		}

		if ("doc".equalsIgnoreCase(file.getExtension())
				|| "docx".equalsIgnoreCase(file.getExtension())) {
			return R.drawable.ic_word_doc;
		}

		if ("pdf".equalsIgnoreCase(file.getExtension())) {
			return R.drawable.ic_pdf_doc;
		}

		if ("jpg".equalsIgnoreCase(file.getExtension())
				|| "jpeg".equalsIgnoreCase(file.getExtension())) {
			return R.drawable.ic_jpg;
		}

		if ("ppt".equalsIgnoreCase(file.getExtension())
				|| "pptx".equalsIgnoreCase(file.getExtension())
				|| "pps".equalsIgnoreCase(file.getExtension())) {
			return R.drawable.ic_powerpoint_doc;
		}

		if ("xls".equalsIgnoreCase(file.getExtension())
				|| "xlsx".equalsIgnoreCase(file.getExtension())) {
			return R.drawable.ic_excel_doc;
		}
		if("mpeg".equalsIgnoreCase(file.getExtension())
				|| "mkv".equalsIgnoreCase(file.getExtension())
				|| "mpg".equalsIgnoreCase(file.getExtension())
				|| "wmv".equalsIgnoreCase(file.getExtension())
				|| "mp4".equalsIgnoreCase(file.getExtension())
				|| "avi".equalsIgnoreCase(file.getExtension())) {
			return R.drawable.ic_video;
		}
		else{
			return R.drawable.ic_documento_geral;
		}


	}

	//Verificar se o serviço da localização está activado
	public static boolean isLocationEnabled(Context context) {
		// Returns true when either the GPS or the network provider is enabled. An exception from
		// either query counts as that provider being disabled.
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean gps_enabled = false;
		boolean network_enabled = false;

		try {
			gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch(Exception ex) {}

		try {
			network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch(Exception ex) {}

		if(!gps_enabled && !network_enabled) {
			return false;
		}
		else {
			return true;
		}
	}

	public static boolean fileExists(String fileId, String extension) {
		// Builds the same path as every other storage helper; for example, fileId "42" with
		// extension "jpg" becomes "<cache>/images/42.jpg".
		String filePathString = getImageStoragePath() + '/'
				+ fileId + '.' + extension;
		File f = new File(filePathString);

		return f.exists();
	}

	public static File getFile(String fileId, String extension) {
		String filePathString = getImageStoragePath() + '/'
				+ fileId + '.' + extension;
		// Returns a handle only and does not check whether the file exists.
		return new File(filePathString);
	}

	/**
	 * Creates the images directory on demand. mkdir makes only that last level, which relies on
	 * the cache directory already existing. An existing file with the same name is overwritten,
	 * and write errors are logged, not thrown.
	 */
	public static void saveImage(String fileId, String extension, byte[] imageBytes) {
		File dir = new File(getImageStoragePath());
		if (!dir.exists() || !dir.isDirectory()) {
			dir.mkdir();
		}

		try {
			FileOutputStream fileWriter = new FileOutputStream(new File(dir.getPath(),
					fileId + '.' + extension));

			fileWriter.write(imageBytes);
			fileWriter.flush();
			fileWriter.close();
		} catch (Exception e1) {
			e1.printStackTrace();
			Log.e("Downloader", e1.getMessage());
		}
	}

	/**
	 * The error icon replaces the result only when createFromPath throws an exception.
	 */
	public static Drawable getDrawableImageFromStorage(String fileId, String extension) {
		Drawable dImageFromFile = null;
		try {
			dImageFromFile = Drawable
					.createFromPath(getImageStoragePath() + '/'
							+ fileId + '.' + extension);
		} catch (Exception e) {
			dImageFromFile = App.getAppContext().getResources()
					.getDrawable(R.drawable.iconerror);
		}

		return dImageFromFile;
	}

	/**
	 * With correctOrientation set, the file is decoded and turned upright from its EXIF orientation before
	 * wrapping. Otherwise it is loaded as stored.
	 */
	public static Drawable getDrawableImageFromStorage(String fileId, String extension, boolean correctOrientation) {
		Drawable drawable = null;

		if(!correctOrientation) {
			drawable =  Drawable.createFromPath(getImageStoragePath() + '/' + fileId + '.' + extension);
		}
		else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The file is decoded at full size with default options before reorientation.
			Bitmap bitmap = BitmapFactory.decodeFile(getImageStoragePath() + '/' + fileId + '.' + extension, options);


			try {
				// If reorientation throws, the bitmap as decoded is wrapped instead.
				bitmap = getCorrectlyOrientedImage(bitmap, getImageStoragePath() + '/' + fileId + '.' + extension);

			} catch (Exception e) {
				e.printStackTrace();

			}
			drawable = new BitmapDrawable(App.getAppContext().getResources(), bitmap);
		}

		return drawable;
	}

	/**
	 * The returned drawable is created directly from the stored file's path.
	 */
	public static Drawable getDrawableImageFromStorage2(String fileId, String extension) {
		Bitmap dImageFromFile =
				BitmapFactory.decodeFile(getImageStoragePath() + '/'
						+ fileId + '.' + extension);

		return Drawable.createFromPath(getImageStoragePath() + '/' + fileId + '.' + extension);
	}

	/**
	 * Requests 32-bit ARGB decoding; decodeFile returns null when the file is missing or cannot be
	 * decoded.
	 */
	public static Bitmap getBitmapImageFromStorage(String fileId, String extension) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		return BitmapFactory.decodeFile(getImageStoragePath() + '/' + fileId + '.' + extension, options);
	}

	/**
	 * Every stored image lives in the "images" folder of the app cache, and Android may clear that
	 * folder.
	 */
	public static String getImageStoragePath() {
		return App.getAppContext().getCacheDir()
				.getAbsolutePath() + "/images";
	}

	public static void createApplicationDirs(Context context) {
		try {
			// Creates the same folder that getImageStoragePath points to; mkdir simply returns
			// false when the folder already exists.
			new File(context.getCacheDir(), "images").mkdir();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null or blank input gives null, and the value is trimmed before parsing. For example, " 3.5
	 * " gives 3.5, while "1,5" fails parseDouble and gives null.
	 */
	public static Double getDouble(String value) {
		if(value == null || value.trim().length() == 0){
			return null;
		}
		try {
			return Double.parseDouble(value.trim());
		} catch (Exception e){
			return null;
		}
	}

	//Refactor: Mudar o nome desta funçao
	public static void finishAndClose(final Activity act, final String msg, final boolean finish) {
		// A null activity is ignored. The work is posted to the UI thread, so this may be called
		// from a background thread; the toast is shown first and the activity is finished only
		// when finish is true.
		if(act == null) return;
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CustomToastUtils.getInstance().makeToast(act.getBaseContext(), msg,
						Toast.LENGTH_LONG);

				if (finish) {
					act.finish();
				}
			}
		});
	}

	/**
	 * Flattens the tree depth-first, listing each node before its subtree. For example, A with
	 * children B (which has child C) and D yields A, B, C, D. Null or empty input gives an empty
	 * list, never null.
	 */
	public static List<Descendant> getAllDescendants(List<Descendant> descendants) {
		List<Descendant> descendantList = new ArrayList<Descendant>();

		if(descendants != null && !descendants.isEmpty()) {
			for(Descendant descendant : descendants) {
				descendantList.add(descendant);
				descendantList.addAll(getAllDescendants(descendant.getDescendants()));
			}
		}

		return descendantList;
	}

	/**
	 * Counts nodes at every depth of the stored hierarchy, and returns 0 when no JSON is stored.
	 */
	public static int getDescendantsSize(Context context) {
		String json = PreferencesUtil.getHierarchyJson(context);

		if(json != null) {
			Gson gson = new Gson();
			HierarchyResponse auth = gson.fromJson(json, HierarchyResponse.class);
			List<Descendant> descendantList = Utils.getAllDescendants(auth.getHierarchies());
			return descendantList.size();
		}

		return 0;
	}

	/**
	 * True when the stored customer code exactly matches, case included, the sigla of any node at
	 * any depth of the stored hierarchy. Without stored JSON the result is false.
	 */
	public boolean isAppValid(Context context) {
		String shortname = PreferencesUtil.getCustomer(context);

		String json = PreferencesUtil.getHierarchyJson(context);

		if(json != null) {
			Gson gson = new Gson();
			HierarchyResponse auth = gson.fromJson(json, HierarchyResponse.class);
			List<Descendant> descendantList = Utils.getAllDescendants(auth.getHierarchies());

			for(Descendant descendant : descendantList) {
				if(shortname.equals(descendant.getSigla())) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Same search as isAppValid, but for the given code instead of the stored one.
	 * getIntentToStart passes "" when the bundle has no customer_shortname.
	 */
	public boolean isCustomerValid(Context context, String customerShortname) {
		String json = PreferencesUtil.getHierarchyJson(context);

		if(json != null) {
			Gson gson = new Gson();
			HierarchyResponse auth = gson.fromJson(json, HierarchyResponse.class);
			List<Descendant> descendantList = Utils.getAllDescendants(auth.getHierarchies());

			for(Descendant descendant : descendantList) {
				if(customerShortname.equals(descendant.getSigla())) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Routes a launch or notification intent. The target comes from the incoming extras with
	 * initialActivity false. A target flagged noMain starts alone; otherwise MainActivity is
	 * placed beneath it so Back returns to main. The calling activity is finished in both cases.
	 */
	public static void startMainActivity(Activity activity, Intent intentToCompare) {
		Intent intent = Utils.getIntentToStart(activity, intentToCompare.getExtras(), false);
		Log.wtf("intent", "" + intent);
		Intent[] intents = null;
		//Queremos sempre chamar uma das intents do Main se a opção "noMain " for falsa; isto no ambito de receber uma notificação
		// ir para a aplicação, sem querer voltar através do botão pra trás
		if(intent.getExtras() != null && intent.getExtras().getBoolean("noMain", false)) {
			activity.startActivity(intent);
		}
		else {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
			intents = new Intent[]{startMain(activity), intent};
			activity.startActivities(intents);
		}
		activity.finish();
	}

	/**
	 * Picks a target from a notification bundle. With initialActivity true and a valid customer,
	 * StartupActivity receives all the extras. Otherwise an empty "nottype" falls through to the
	 * main fallback, and "simple" takes the main route with the customer error flag. Any other
	 * type tries the specific branches below in order, and the first whose extras are all present
	 * and non-empty wins.
	 */
	public static Intent getIntentToStart(Context context, Bundle bundle, boolean initialActivity) {
		//Se existir intentToStart vai-se de acordo com esse intent, caso contrário vai-se para o main
		Intent intent = null;
		if(bundle != null) {
			final String customerShortname = bundle.getString("customer_shortname", "");
			boolean valid = Utils.getInstance().isCustomerValid(context, customerShortname);

			if(initialActivity && valid) {
				intent = new Intent(context, StartupActivity.class);
				intent.putExtras(bundle);
			}
			else {
				//Daqui sai apenas Intents que mostram alguma activity particular relativa a uma entrada
				String nottype = bundle.getString("nottype", "");
				if (!nottype.isEmpty()) {

					boolean nottypeIsSimpleMessage = nottype.equals("simple");
					//É só mostrada uma mensagem normal, de lista por baixo, ou do main
					if (nottypeIsSimpleMessage) {
						intent = getIntentMain(context, true);
					} else {
						//Buscar todas as variáveis necessárias para os tipos específicos de notificação
						String empty = "";

						// getString with a default returns the default for a missing key, so these
						// locals are never null. Several share a key: servicelabel_id and
						// descriptsid, servicelabel_details_id and descriptsdetailsid, editionid
						// and newid, nottype2 and type.
						String descriptsid = bundle.getString("descriptsid", empty);
						String descriptsdetailsid = bundle.getString("descriptsdetailsid", empty);
						String fileid = bundle.getString("fileid", empty);
						final String servicelabel_id = bundle.getString("descriptsid", empty);
						final String servicelabel_details_id = bundle.getString("descriptsdetailsid", empty);
						final String editionid = bundle.getString("newid", empty);
						final String nottype2 = bundle.getString("type", empty);
						String newid = bundle.getString("newid", empty);
						String type = bundle.getString("type", empty);
						final String stamp = bundle.getString("quid", empty);
						final String areaid = bundle.getString("areaid", empty);
						final String requestlabeltype = bundle.getString("labeltype", empty);
						final String status_id = bundle.getString("statusid", empty);
						final String requestid = bundle.getString("requestid", empty);
						final String pid = bundle.getString("pdfid", empty);
						final String requesttypeid = bundle.getString("requesttypeid", empty);
						final String target = bundle.getString("target", empty);
						final String rid = bundle.getString("visibleid", empty);
						final String message_result = bundle.getString("message_result", empty);
						final String labelid = bundle.getString("labelid", empty);
						String questionnaireid = bundle.getString("quizid", empty);
						String quid = bundle.getString("questionid", empty);

						//Notificação de documento
						//[ "descriptsid" : IDDESCRIPT , "descriptsdetailsid" : IDDESCRIPTSDETAILS, 'fileid' : IDFILE]
						if (labelid != null && servicelabel_id != null && servicelabel_details_id != null && fileid != null
								&& !labelid.isEmpty() && !servicelabel_id.isEmpty() && !servicelabel_details_id.isEmpty()
								&& !fileid.isEmpty()) {
							// The ServiceData whose id string equals labelid is found by a linear
							// scan; when none matches, a null ServiceData is still put as the
							// extra.
							List<ServiceData> services = DataList.get(null);
							ServiceData data = null;
							for (ServiceData service : services) {
								if (service.getId().toString().equals(labelid)) {
									data = service;
									break;
								}
							}
							intent = new Intent(context, DocumentActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							intent.putExtra("servicedata", data);
							intent.putExtra("labelid", labelid);
							intent.putExtra("descriptsid", servicelabel_id);
							intent.putExtra("descriptsdetailsid", servicelabel_details_id);
							intent.putExtra("fileid", fileid);
							intent.putExtra("descid", "DOCUMENTS");
						}
						//Ponto de entrada da mensagem do servidor quando se pretende mostrar o questionário a ser efectuado
						else if (questionnaireid != null && labelid != null && quid != null && areaid != null && !questionnaireid.isEmpty()
								&& !labelid.isEmpty() && !quid.isEmpty() && !areaid.isEmpty()) {
							//Obter o servicedata do labelid para enviar para a janela a acabar de responder o questionário
							List<ServiceData> services = DataList.get(null);
							ServiceData data = null;
							for (ServiceData service : services) {
								if (service.getId().toString().equals(labelid)) {
									data = service;
									break;
								}
							}
							//Abrir o ParticipoAnswerActivity juntamente com os dados complementais obtidos a partir da mensagem proveniente do servidor
							intent = new Intent(context, ParticipoAnswerActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							intent.putExtra("servicedata", data);
							intent.putExtra("quid", quid);
							intent.putExtra("questionid", questionnaireid);
							intent.putExtra("areaid", areaid);
						}
						//Ponto de entrada da mensagem do servidor quando se pretende mostrar a tela do status do pedido
						else if (requestlabeltype != null
								&& (requestlabeltype.equals("pedidos") || requestlabeltype.equals("guichet"))
								&& target != null && !target.isEmpty() && requestid != null && !requestid.isEmpty()) {
							intent = new Intent(context, StatusDetailActivity.class);
							intent.putExtra("requestid", requestid);
							intent.putExtra("target", target);
							intent.putExtra("rid", rid);
							intent.putExtra("type", "request");
							intent.putExtra("moduleid", labelid);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						}
						else if (requestlabeltype != null && requestlabeltype.equals("cartao") && labelid != null && !labelid.isEmpty()) {
							intent = new Intent(context, ProcessesActivity.class);
							intent.putExtra("pdfid", pid);
							intent.putExtra("requesttypeid", requesttypeid);
							intent.putExtra("requestid", requestid);
							intent.putExtra("message_result", message_result);
							intent.putExtra("fromNotify", true);
							//Obter o servicedata do labelid
							List<ServiceData> services = DataList.get(null);
							ServiceData data = null;
							for (ServiceData service : services) {
								if (service.getId().toString().equals(labelid)) {
									data = service;
									break;
								}
							}
							intent.putExtra("servicedata", data);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						}
						//Ponto de entrada para notícias, eventos e destaques
						else if (labelid != null && newid != null && type != null && areaid != null && !labelid.isEmpty()
								&& !newid.isEmpty() && !type.isEmpty() && !areaid.isEmpty()) {
								// "agenda" opens the event screen, "destaque" opens the highlight
								// screen, and any other type opens the news article screen.
								switch (type) {
									case "agenda":
										intent = new Intent(context, EventActivity.class);
										break;
									case "destaque":
										intent = new Intent(context, HighlightActivity.class);
										break;
									default:
										intent = new Intent(context, NewActivity.class);
										break;
								}

							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							// editionid holds the bundle's "newid" value.
							intent.putExtra("editionid", editionid);
						}
					}
				}
			}
		}

		// Reached when the bundle is null or no branch matched.
		if(intent == null) {
			intent = getIntentMain(context, false);
			intent.putExtra("noMain", true);
		}

		return intent;

	}

	/**
	 * Checks run in a set order. A customer code absent from the hierarchy shows a toast ending
	 * with the customer name and goes to HierarchyActivity. An inactive or invalidated user goes
	 * to StartupActivity when errorOnCustomer is set, or to InactivoActivity with both flags. Only
	 * after both checks pass is MainActivity returned.
	 */
	private static Intent getIntentMain(Context context, boolean errorOnCustomer) {

		if(!Utils.getInstance().isAppValid(context)) {
			CustomToastUtils.getInstance().makeToast(App.getAppContext(), context.getString(R.string.no_permission_to_access_app) +
					PreferencesUtil.getCustomerName(context), Toast.LENGTH_LONG);
			return new Intent(context, HierarchyActivity.class);
		}

		if (!activeOk() || !validatedOk()) {
			//Erro para mostrar a descrição no InactivoActivity
			Intent intent;
			if(errorOnCustomer) {
				intent = new Intent(context, StartupActivity.class);
			}
			else {
				intent = new Intent(context, InactivoActivity.class);
				intent.putExtra("activo", activeOk());
				intent.putExtra("validado", validatedOk());
			}
			return intent;
		} else {
			return startMain(context);
		}
	}

	/**
	 * Builds a dialog that cannot be cancelled; its only button dismisses it and finishes the
	 * activity. The caller must call show().
	 */
	public static AlertDialog getErrorMessage(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.warning);
		builder.setMessage(activity.getString(R.string.error_found_call_entity));
		builder.setCancelable(false);
		builder.setNeutralButton(R.string.confirmation, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
				activity.finish();
			}
		});

		AlertDialog alertDialog = builder.create();
		return alertDialog;

	}

	/**
	 * Each value is read with getString, so extras stored as another type come back as null
	 * values. A null bundle makes keySet throw; that is caught and an empty map is returned.
	 */
	public static Map<String, String> bundleToMap(Bundle extras) {
		Map<String, String> map = new HashMap<>();
		try {
			for (String key : extras.keySet()) {
				map.put(key, extras.getString(key));
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return map;
	}


	/**
	 * Reverses bundleToMap; a null map results in an empty bundle.
	 */
	public static Bundle MapToBundle(Map<String, String> map) {
		Bundle bundle = new Bundle();
		try {
			for (String key : map.keySet()) {
				bundle.putString(key, map.get(key));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bundle;
	}

	private static Intent startMain(Context context) {
		// TASK_ON_HOME, used together with NEW_TASK, makes Back from the root of the new task go
		// to the home screen.
		Intent main = new Intent(context, MainActivity.class);
		main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
		return main;
	}

	public Intent StartScreenSelecter(String json) {
		Intent intent = new Intent();

		if(json != null) {
			Gson gson = new Gson();
			HierarchyResponse auth = gson.fromJson(json, HierarchyResponse.class);
			List<Descendant> descendantList = Utils.getAllDescendants(auth.getHierarchies());

			if(!descendantList.isEmpty()) {
				int size = descendantList.size();
			}
		}

		return intent;
	}

    /**
     * Joins the text of character data and entity reference children, recursing into child
     * elements in document order and skipping comments. For example, <a>x<!--c--><b>y</b>z</a>
     * gives "xyz".
     */
    public static String getText(Node node) {
        StringBuffer result = new StringBuffer();
        NodeList list = node.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            Node subnode = list.item(i);
            if (subnode instanceof CharacterData && !(subnode instanceof Comment)
                    || subnode instanceof EntityReference) {
                result.append(subnode.getNodeValue());
            } else if (subnode.getNodeType() == Node.ELEMENT_NODE) {
                result.append(getText(subnode));
            }
        }
        return result.toString();
    }

	/**
	 * Reads the colour from the config key prefix + ".divider"; for example, prefix "news" reads
	 * "news.divider". Without that config a fixed default colour string is used. The colour goes
	 * to six known divider ids, and ids missing from the view are skipped.
	 */
	public static void setDividersColor(View view, String prefix){
		int colorCode;
		Config config = null;
		if (Globals.getStructure() != null) {
			config = Globals.getStructure().getConfig(prefix + ".divider" );
		}
		colorCode = ColorUtils.getColor(config != null ? config.getColorValue() : "#40FFFFFF");
		setDividerColor(view, R.id.divider0, colorCode);
		setDividerColor(view, R.id.divider1, colorCode);
		setDividerColor(view, R.id.divider_left, colorCode);
		setDividerColor(view, R.id.divider_middle, colorCode);
		setDividerColor(view, R.id.divider_right, colorCode);
		setDividerColor(view, R.id.bottom_divider, colorCode);
	}

	private static void setDividerColor(View view, int id, int colorCode) {
		View divider = view.findViewById(id);

		if(divider != null) {
			divider.setBackgroundColor(colorCode);
		}
	}

	/**
	 * Adds a leading "#" only when it is missing: "FF0000" becomes "#FF0000", and "#FF0000" is
	 * returned unchanged.
	 */
	public static String setCardinalInColor(String colorCode){
		return colorCode.startsWith("#") ? colorCode : "#" + colorCode;
	}

}
