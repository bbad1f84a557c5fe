/*
 * Shows the list entries of one service passed in the launching intent. onCreate reads the
 * service, styles the title and starts a background task. That task builds the side drawer and
 * fetches the entries, and its post-execute step calls resetScreen, which attaches a
 * ListsListAdapter to the list view and hides the loading panel. The adapter inflates one row per
 * entry and shows or hides each section (icon, description, address, link, email, phones, map)
 * depending on whether the entry has that field, with colors and icons taken from the global
 * structure's "listaicon" settings.
 */
package com.belmelia.comunidade.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.text.LineBreaker;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.belmelia.comunidade.R;
import com.belmelia.comunidade.connect.DataList;
import com.belmelia.comunidade.globals.Config;
import com.belmelia.comunidade.globals.Globals;
import com.belmelia.comunidade.services.ImageFile;
import com.belmelia.comunidade.services.ListEntry;
import com.belmelia.comunidade.services.ServiceData;
import com.belmelia.comunidade.utils.ColorUtils;
import com.belmelia.comunidade.utils.DocumentUtils;
import com.belmelia.comunidade.utils.ImageUtils;
import com.belmelia.comunidade.utils.LoadingPanelUtil;
import com.belmelia.comunidade.utils.TextUtils;
import com.belmelia.comunidade.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.List;

/*
 * Mostra a lista das Listas definidas para um servico
 */
public class ListsActivity extends NavigationDrawerActivityBase {
	
	/**
	 * Null until the background task fills it; resetScreen must only run after that, which is why
	 * it is called from onPostExecute.
	 */
	private List<ListEntry> entries;
	/**
	 * Kept so adapter rows can pass the activity to config.getDrawable.
	 */
	private Activity act = this;
	/**
	 * The service whose lists are shown; read from the "servicedata" extra in onCreate and used
	 * for the title, colors, the drawer selection and the entry lookup key.
	 */
	private ServiceData father;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		// The no-title feature is requested before setContentView, as the framework requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_lists);
		
		Bundle extras = getIntent().getExtras();		
		// The launching intent must carry a serializable ServiceData under "servicedata"; without
		// extras getExtras returns null and this line throws.
		father= (ServiceData) extras.getSerializable("servicedata");
		// Fetching runs off the UI thread; the list is filled later, when the task completes.
		new prepareListsTask().execute();
		Utils.setPageImages(this);
		
		TextView title = (TextView)findViewById(R.id.txtTitle);
		title.setText(father.getTitle());
		// setTitleColor sets the base color first; a non-default "listaicon.datatitle" setting
		// below overrides it.
		ColorUtils.setTitleColor(title, father, "listaicon");

		Config config = null;
		if (Globals.getStructure()!=null) { config = Globals.getStructure().getConfig("listaicon.datatitle");}
		
		if (config != null && !config.isDefault()){
			String textColor = config.getColorValue();
			if (textColor != null) {
				// A malformed color string is ignored, leaving the color set by setTitleColor.
				try {title.setTextColor(Color.parseColor(textColor.trim()));} catch (Exception e) { }
			}
		}
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        Globals.setCurrentActivity(this);
    }

	private void resetScreen() {
		
		// The adapter reads the entries the task stored and gets the service color for the first
		// row's top divider.
		ListsListAdapter listAdaptor = new ListsListAdapter(this, entries, father.getColor());
		
		ListView list = (ListView)findViewById(R.id.list);
		// Uses the service color, or "#0099ff" when it is null or empty; the first row's divider
		// uses the same fallback.
		list.setDivider(new ColorDrawable(ColorUtils.getColor(father.getColor()!=null && father.getColor().length()>0 ? father.getColor() : "#0099ff" )));
		// The height is in pixels.
		list.setDividerHeight(4);
		list.setAdapter(listAdaptor);
		LoadingPanelUtil.hidePanel(this);
	}
	
	private class prepareListsTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			// Builds the drawer with this service so its menu entry is marked as current.
			onCreateDrawer(father);
			// Entries are looked up by "id" followed by the service id, so service id 7 gives the
			// key "id7".
			entries = DataList.getListEntries("id"+father.getId());
			return null;
		}

		@Override
		protected void onPostExecute(Void arg0) {
			// Runs on the UI thread, so the views can be touched here.
			resetScreen();
		}		
	}
	

	/**
	 * Builds each row from scratch for one ListEntry; any section whose field is empty is set to
	 * GONE, so a row shows only what its entry has.
	 */
	public class ListsListAdapter extends ArrayAdapter<ListEntry> {
		
		private final Activity context;
		/**
		 * getView reads from this field, which holds the same list given to the ArrayAdapter
		 * constructor.
		 */
		private List<ListEntry> items = null;
		private String themeColor;

		public ListsListAdapter(Activity context, List<ListEntry> items, String themeCor) {
			super(context, R.layout.listlists , items);
			this.context = context;
			this.setItems(items);
			this.themeColor = themeCor;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = context.getLayoutInflater();
			// A new row is inflated on every call and convertView is not reused, so no leftover
			// state from another entry has to be cleared.
			View rowView = inflater.inflate(R.layout.listlists, parent, false);
			Config config = null;
			Integer textColor = null;
			// Optional text color for every label in the row; it stays null when the structure or
			// setting is missing, default or unparsable, and the ColorUtils colors then stand.
			if (Globals.getStructure()!=null) {config = Globals.getStructure().getConfig("listaicon.datalabel");}
			if (config!=null && !config.isDefault()){
				String colorValue = config.getColorValue();
				if (colorValue != null) {
					try {textColor = Color.parseColor(colorValue.trim());} catch (Exception e) { }
				}
			}
			// Only the first row shows its top divider, so the list has a line above the first
			// entry as well as between rows.
			if (position== 0) {
				View divider = rowView.findViewById(R.id.divider_top);
				divider.setBackgroundColor(ColorUtils.getColor(themeColor!=null && themeColor.length()>0?themeColor:"#0099ff", Color.WHITE));
				divider.setVisibility(View.VISIBLE);			
			}
			final ListEntry entry = items.get(position);
			if (entry.getIcon()!=null) {
				ImageView icon = (ImageView)rowView.findViewById(R.id.listImage);
				rowView.findViewById(R.id.layoutImage).setVisibility(View.VISIBLE);
				entry.getIcon().load(ImageUtils.getImageViewSetter(icon, 0, 120), 0, 120);
				
				// Tapping the icon opens its file through DocumentUtils; an IOException is only
				// printed.
				icon.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						ImageFile imageFile = null;
						if (entry.getIcon()!=null) { imageFile = entry.getIcon(); }
						if(imageFile!=null){
							File fileToOpen = imageFile.getFile();
							try{
								DocumentUtils.openFile(ListsActivity.this, fileToOpen);
							}catch(IOException ioe){
								ioe.printStackTrace();
							}
						}
					}
				});
			}
			else {
				// Entries without an icon hide the whole image area.
				rowView.findViewById(R.id.layoutImage).setVisibility(View.GONE);
			}
			TextView title = (TextView)rowView.findViewById(R.id.txttitulo);
			title.setText(entry.getTitle());
			// Each text view gets the ColorUtils label or link color first and is then overridden
			// by textColor when that is set; the same order repeats in every section below.
			ColorUtils.setLabelColor(title, father, "listaicon");
			if (textColor!=null) {title.setTextColor(textColor);}
			TextView description = (TextView)rowView.findViewById(R.id.txtdescricao);
			TextUtils.justify(description);
			// Inter-word justification exists only from API 26 (Android O), so older devices skip
			// it.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {		
				description.setJustificationMode(LineBreaker.JUSTIFICATION_MODE_INTER_WORD);
			}
			ColorUtils.setLabelColor(description, father, "listaicon");
			if (textColor!=null) {description.setTextColor(textColor);}
			// A description that is null or only whitespace hides the view.
			if (entry.getDescription() == null || entry.getDescription().trim().length() == 0) {
				description.setVisibility(View.GONE);
			}
			else {
				description.setVisibility(View.VISIBLE);
				description.setText(entry.getDescription());
			}

			if (entry.getAddress() != null && entry.getAddress().trim().length()>0) {
				TextView txtAddress = (TextView)rowView.findViewById(R.id.txtmorada);
				ColorUtils.setLabelColor(txtAddress, father, "listaicon");
				if (textColor!=null) {txtAddress.setTextColor(textColor);}
				txtAddress.setText(entry.getAddress());
				ImageView icon = (ImageView)rowView.findViewById(R.id.icon_sede);
				// The config variable is reused for each section's icon setting: a file setting is
				// loaded into the icon, a resource setting gives a drawable, and with neither the
				// layout's own image stays.
				if (Globals.getStructure()!=null) {config = Globals.getStructure().getConfig("listaicon.sede");} else {config = null;}
				if (config!=null && config.isFile()){
					config.getFile().load(ImageUtils.getImageViewSetter(icon));
				}
				if (config!=null && config.isResource()){
					icon.setImageDrawable(config.getDrawable(act));
				}
				rowView.findViewById(R.id.layoutAddress).setVisibility(View.VISIBLE);
			}
			else {
				rowView.findViewById(R.id.layoutAddress).setVisibility(View.GONE);
			}
			if (entry.getLink()!= null && entry.getLink().trim().length()>0) {
				TextView link = (TextView)rowView.findViewById(R.id.txtlink);
				ColorUtils.setLinkColor(link, father, "listaicon");
				if (textColor!=null) {link.setTextColor(textColor);}
				link.setText(entry.getLink());
				ImageView icon = (ImageView)rowView.findViewById(R.id.icon_website);
				if (Globals.getStructure()!=null) {config = Globals.getStructure().getConfig("listaicon.website");} else {config = null;}
				if (config!=null && config.isFile()){
						config.getFile().load(ImageUtils.getImageViewSetter(icon));
				}
				if (config!=null && config.isResource()){
					icon.setImageDrawable(config.getDrawable(act));
				}
				
				rowView.findViewById(R.id.layoutWeb).setVisibility(View.VISIBLE);
			}
			else {
				rowView.findViewById(R.id.layoutWeb).setVisibility(View.GONE);
			}
			if (entry.getEmail()!= null && entry.getEmail().trim().length()>0) {
				TextView email = (TextView)rowView.findViewById(R.id.txtmail);
				ColorUtils.setLinkColor(email, father, "listaicon");
				if (textColor!=null) {email.setTextColor(textColor);}
				email.setText(entry.getEmail());
				ImageView icon = (ImageView)rowView.findViewById(R.id.icon_email);
				if (Globals.getStructure()!=null) {config = Globals.getStructure().getConfig("listaicon.email");} else {config = null;}
				if (config!=null && config.isFile()){
					config.getFile().load(ImageUtils.getImageViewSetter(icon));
				}
				if (config!=null && config.isResource()){
					icon.setImageDrawable(config.getDrawable(act));
				}
				
				rowView.findViewById(R.id.layoutMail).setVisibility(View.VISIBLE);
			}
			else {
				rowView.findViewById(R.id.layoutMail).setVisibility(View.GONE);
			}
			if (entry.getPhone()!= null && entry.getPhone().trim().length()>0) { 
				LinearLayout lphones = (LinearLayout)rowView.findViewById(R.id.listtelefones);
				ImageView icon = (ImageView)rowView.findViewById(R.id.icon_telefone);
				if (Globals.getStructure()!=null) {config = Globals.getStructure().getConfig("listaicon.telefone");} else {config = null;}
				if (config!=null && config.isFile()){
					config.getFile().load(ImageUtils.getImageViewSetter(icon));
				}
				if (config!=null && config.isResource()){
					icon.setImageDrawable(config.getDrawable(act));
				}
				String strPhones = entry.getPhone();
				if (strPhones == null || strPhones.trim().length() == 0) {
					strPhones = null;
				}
				lphones.setVisibility(strPhones == null? View.GONE : View.VISIBLE);
				if (strPhones != null) {
					// Several numbers arrive as one comma-separated string; for "21-555,91-777"
					// the first fills the layout's txtphone view and the second becomes a new
					// TextView added to the phones layout.
					String[] phones = strPhones.split(",");
					TextView singlePhone = (TextView)rowView.findViewById(R.id.txtphone);
					ColorUtils.setLinkColor(singlePhone, father, "listaicon");
					if (textColor!=null) {singlePhone.setTextColor(textColor);}
					singlePhone.setText(phones[0]);
					singlePhone.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							// Hyphens are stripped before dialing, so "21-555" opens the dialer
							// with "tel:21555"; ACTION_DIAL only prefills the number, and the user
							// still places the call.
							String phone = ((TextView)arg0).getText().toString().replaceAll("-", ""); 
							Intent callIntent = new Intent(Intent.ACTION_DIAL);
						    callIntent.setData(Uri.parse("tel:"+phone));
						    context.startActivity(callIntent);
						}
					});
					CharSequence text = singlePhone.getText();
					Spannable spannableText = new SpannableString(text);
					// A URLSpan with an empty URL over the whole text gives the link styling; the
					// real action is the click listener set above.
					spannableText.setSpan(new URLSpan(""), 0, spannableText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					singlePhone.setText(spannableText, BufferType.SPANNABLE);

					for (int i=1; i<phones.length; i++) {
						// Each extra number gets a full-width view at 16sp with the same colors
						// and dial action as the first.
						TextView newPhone = new TextView(getContext());
						newPhone.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						newPhone.setText(phones[i]);
						ColorUtils.setLinkColor(newPhone, father, "listaicon");
						if (textColor!=null) {newPhone.setTextColor(textColor);}
						newPhone.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
						lphones.addView(newPhone);
						newPhone.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								String phone = ((TextView)arg0).getText().toString().replaceAll("-", ""); 
								Intent callIntent = new Intent(Intent.ACTION_DIAL);
							    callIntent.setData(Uri.parse("tel:"+phone));
							    context.startActivity(callIntent); 
							}
						});
						CharSequence text1 = newPhone.getText();
						Spannable spannableText1 = new SpannableString(text1);
						spannableText1.setSpan(new URLSpan(""), 0, spannableText1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						newPhone.setText(spannableText1, BufferType.SPANNABLE);
					}
					
				}
				rowView.findViewById(R.id.layoutTelefones).setVisibility(View.VISIBLE);
			}
			else {
				rowView.findViewById(R.id.layoutTelefones).setVisibility(View.GONE);
			}
			
			// The map section appears only when both coordinates are non-null and non-zero, so an
			// entry at latitude 0 counts as having no location.
			if (entry.getLatitude()!=null && entry.getLatitude() != 0d && entry.getLongitude()!=null && entry.getLongitude() != 0d) {
				TextView txtGps = (TextView)rowView.findViewById(R.id.txtgps);
				ImageView imgGps = (ImageView)rowView.findViewById(R.id.imggps);
				if (Globals.getStructure()!=null) {config = Globals.getStructure().getConfig("listaicon.localiza");} else {config = null;}
				if (config!=null && config.isFile()){
					config.getFile().load(ImageUtils.getImageViewSetter(imgGps));
				}
				if (config!=null && config.isResource()){
					imgGps.setImageDrawable(config.getDrawable(act));
				}
				
				ColorUtils.setLinkColor(txtGps, father, "listaicon");
				if (textColor!=null) {txtGps.setTextColor(textColor);}
				txtGps.setText(getString(R.string.go_to_map));
				View.OnClickListener clk = new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// Opens a Google Maps directions URL to the entry; latitude 38.7 and
						// longitude -9.1 give daddr=38.7,-9.1.
						String uri = "http://maps.google.com/maps?daddr=" + entry.getLatitude() + "," + entry.getLongitude();
			    		Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(uri));
			    		getContext().startActivity(i);
					}
				};
				txtGps.setOnClickListener(clk);
				// The text and the image share one listener, so either opens the map.
				imgGps.setOnClickListener(clk);

				CharSequence text = txtGps.getText();
				Spannable spannableText = new SpannableString(text);
				spannableText.setSpan(new URLSpan(""), 0, spannableText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				txtGps.setText(spannableText, BufferType.SPANNABLE);

				rowView.findViewById(R.id.layoutGps).setVisibility(View.VISIBLE);
			}
			else {
				rowView.findViewById(R.id.layoutGps).setVisibility(View.GONE);
			}
			
			return rowView;
		}
		
		public void refresh() {
			// Redraws the list after the items changed.
			this.notifyDataSetChanged();
		}

		public List<ListEntry> getItems() {
			return items;
		}

		public void setItems(List<ListEntry> items) {
			this.items = items;
		}
	}
}
