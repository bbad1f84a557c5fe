/*
 * Runs the registration and settings form for a chosen customer. It fills the fields from default
 * shared preferences, asks DataComm for the customer's field rules, then validates and stores the
 * entries before handing off to the main screen. Control leaves through DataComm requests and
 * comes back through CommCall: its "configinfo" branch sets the uses, manda and label fields that
 * saveConfig later checks, and its "customerinfo" branch opens the main activity and finishes this
 * one. The validated flag, the customer identifiers and the cached policy document are shared
 * between these callbacks and the click handlers. HierarchyActivity is started for a result to
 * switch customer, and onActivityResult reloads the form for the new one.
 */
package com.belmelia.comunidade.activities.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.Patterns;
import android.util.StateSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.belmelia.comunidade.R;
import com.belmelia.comunidade.application.App;
import com.belmelia.comunidade.connect.DataComm;
import com.belmelia.comunidade.connect.ProcessXml;
import com.belmelia.comunidade.fileexplorer.FileExplorerActivity;
import com.belmelia.comunidade.globals.Config;
import com.belmelia.comunidade.globals.Globals;
import com.belmelia.comunidade.listeners.ICommFeedback;
import com.belmelia.comunidade.services.InterestEntry;
import com.belmelia.comunidade.services.ServiceData;
import com.belmelia.comunidade.utils.ColorUtils;
import com.belmelia.comunidade.utils.CustomToastUtils;
import com.belmelia.comunidade.utils.HtmlUtils;
import com.belmelia.comunidade.utils.ImageUtils;
import com.belmelia.comunidade.utils.InterestUtils;
import com.belmelia.comunidade.utils.LoadingPanelUtil;
import com.belmelia.comunidade.utils.PreferencesUtil;
import com.belmelia.comunidade.utils.StoreUtils;
import com.belmelia.comunidade.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class ConfigActivity extends Activity implements ICommFeedback {

    /**
     * Request code that tags the HierarchyActivity launch, so onActivityResult can tell its reply
     * from any other result.
     */
    private int REQUEST_CODE_HIERARCHY = 1001;
    /**
     * Alias of this activity used inside the anonymous listeners and runnables, both for
     * findViewById and as the target of DataComm callbacks.
     */
    private Activity act = this;
    private SharedPreferences prefs;
    /**
     * Becomes true once a "configinfo" reply succeeds. saveConfig refuses to store anything while
     * it is false, but only after the email and phone checks have passed.
     */
    private boolean validated = false;
    /**
     * Service data taken from the launch extras under "servicedata". It drives the title and label
     * colors and is handed back to HierarchyActivity. It stays null when the launch carries no
     * extras.
     */
    private ServiceData father = null;
    
    /**
     * Customer identifiers from the launching or returning intent. customersigla and domainname
     * drive the DataComm requests, and servername, customername and customersigla are stored by
     * saveConfig.
     */
    private String domainname;
    private String servername;
    private String customername;
    private String customersigla;
    /**
     * Which optional fields the customer shows. Each successful "configinfo" reply overwrites all
     * of them, and these defaults apply until the first reply arrives.
     */
    private boolean usesphone = true;
    private boolean usesaddress = true;
    private boolean usesdatan = true;
    private boolean usessocio = false;
    private boolean usesmilitante = false;
    private boolean usesestrutura = false;
    private boolean usesfield1 = false;
    private boolean usesfield2 = false;
    private boolean usesfield3 = false;
    private boolean usesfield4 = false;
    /**
     * Which fields are mandatory. Each manda flag that has a matching uses flag is forced false
     * when that uses flag is false, so a hidden field cannot block saving. mandaemail and
     * mandaname have no uses flag.
     */
    private boolean mandaemail = false;
    private boolean mandaphone = false;
    private boolean mandaname = false;
    private boolean mandadatan = false;
    private boolean mandaaddress = false;
    private boolean mandasocio = false;
    private boolean mandamilitante = false;
    private boolean mandaestrutura = false;
    private boolean mandafield1 = false;
    private boolean mandafield2 = false;
    private boolean mandafield3 = false;
    private boolean mandafield4 = false;
    /**
     * Captions for the custom fields, read from the server reply. They are prefixed to the
     * is_mandatory and is_invalid messages in saveConfig and stay empty until a reply sets them.
     */
    private String labelsocio = "";
    private String labelmilitante = "";
    private String labelestrutura = "";
    private String labelfield1 = "";
    private String labelfield2 = "";
    private String labelfield3 = "";
    private String labelfield4 = "";
    /**
     * Display format for dfDatan, shared by the parse of the current text and by the picker
     * callback. For example, 5 March 1990 shows as 05-03-1990.
     */
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * Consent document cached from the "getconsent" reply. While it is null, the next tap on the
     * consent link requests it again.
     */
    private Document policy;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	super.onActivityResult(requestCode, resultCode, intent);
        // Make sure the request was successful
        if (resultCode != RESULT_OK) return;

        // Check which request we're responding to
        if (requestCode == REQUEST_CODE_HIERARCHY) {
        	// Hides the form and makes submit unclickable while the rules for the newly chosen
        	// customer are loaded.
        	loadField(false);
        	if (intent.getExtras() != null) {
        		// The returned extras replace all four customer identifiers, and a missing key
        		// becomes an empty string.
        		servername = intent.getExtras().getString("servername", "");
        		customername = intent.getExtras().getString("customername", "");
        		customersigla = intent.getExtras().getString("customersigla", "");
            	domainname = intent.getExtras().getString("domainname", "");
            	// The consent text is the customer's own, so the new one is fetched on the next tap.
            	policy = null;

        		TextView changeHierarchy = (TextView) findViewById(R.id.changeHierarchy);
        		changeHierarchy.setText(customername);
        		changeHierarchy.setOnClickListener(new View.OnClickListener() {
        			@Override
        			public void onClick(View view) {
        				goBackToHierarchy();
        			}
        		});

        		// The switch link only appears when there is more than one descendant to choose
        		// from.
        		if (Utils.getDescendantsSize(getApplicationContext()) > 1) {
        			changeHierarchy.setVisibility(View.VISIBLE);
        		}else{
        			changeHierarchy.setVisibility(View.GONE);
        		}
        	}
        	
        	// An empty but non-null customersigla still triggers the request, because only null is
        	// tested here.
        	if (customersigla != null) {
        		DataComm.getConfigInfo((ConfigActivity) act, domainname, customersigla);
        	}
        	
        	// Refills the fields from preferences and builds fresh listeners, which also resets
        	// the version and consent tap counters to zero.
        	setupScreen();
        	LoadingPanelUtil.hidePanel(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so these calls
        // come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_config);

	    prefs = PreferenceManager.getDefaultSharedPreferences(this);

    	// Without extras, the customer identifiers stay null, so no configuration request is made
    	// below, and the hierarchy link keeps the visibility the layout gave it.
    	if (getIntent().getExtras() != null) {
    		servername = getIntent().getExtras().getString("servername", "");
    		customername = getIntent().getExtras().getString("customername", "");
    		customersigla = getIntent().getExtras().getString("customersigla", "");
        	domainname = getIntent().getExtras().getString("domainname", "");
        	Log.wtf("DOMAIN NAME", domainname);

    		final TextView changeHierarchy = (TextView) findViewById(R.id.changeHierarchy);
    		changeHierarchy.setText(customername);
    		changeHierarchy.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View view) {
    				goBackToHierarchy();
    			}
    		});

    		if (Utils.getDescendantsSize(getApplicationContext()) > 1) {
    			changeHierarchy.setVisibility(View.VISIBLE);
    		}else{
    			changeHierarchy.setVisibility(View.GONE);
    		}
    	}
    	
    	if (customersigla != null) {
    		DataComm.getConfigInfo((ConfigActivity) act, domainname, customersigla);
    	}
    	
    	// The explorer button starts hidden; the version label's tap counter in setupScreen
    	// reveals it.
    	findViewById(R.id.btnShowExplorer).setVisibility(View.GONE);

	    TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
	    // The "pressed" extra selects settings mode, with page images, instead of first
	    // registration, which uses the fixed landscape header. saveConfig also reads this extra to
	    // decide whether to send the registration.
	    if (getIntent().getBooleanExtra("pressed", false)) {
	    	txtTitle.setText("Configuração");
            Utils.setPageImages(this);
        } else {
        	txtTitle.setText("Registo");
            ImageView imageHeader = (ImageView) this.findViewById(R.id.imageheader);
            imageHeader.setImageResource(R.drawable.comunidade_global_landscape_v2);
        }

        if (getIntent().getExtras() != null) {
            // Stays null when there are no extras, and the color helpers below then receive null.
            father = (ServiceData) getIntent().getExtras().getSerializable("servicedata");
        }
        ColorUtils.setTitleColor(txtTitle, father, "settings");

        // The drawer opener is hidden and the drawer is locked closed, so it cannot be swiped open
        // on this screen.
        View openDrawer = findViewById(R.id.open_drawer);
        openDrawer.setVisibility(View.GONE);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        ImageUtils.setDefaultButtonImage(this, (Button) findViewById(R.id.changeHierarchy));
        setupScreen();
    	LoadingPanelUtil.hidePanel(this);

    	StoreUtils.deleteOldApp(this);
    }
    
    /**
     * Reopens HierarchyActivity for a result. It forwards this launch's notReady, pressed and
     * fromMain flags, which default to true, false and false when there are no extras, and marks
     * that a configuration already exists.
     */
    private void goBackToHierarchy() {
    	boolean notReady = true;
    	boolean pressed = false;
    	boolean fromMain = false;
    	if (getIntent().getExtras() != null) {
    		notReady = getIntent().getExtras().getBoolean("notReady", true);
    		pressed = getIntent().getExtras().getBoolean("pressed", false);
    		fromMain = getIntent().getExtras().getBoolean("fromMain", false);
    	}
    	Intent intent = new Intent(this, HierarchyActivity.class);
    	intent.putExtra("notReady", notReady);
    	intent.putExtra("pressed", pressed);
    	intent.putExtra("fromMain", fromMain);
    	intent.putExtra("configExists", true);
    	intent.putExtra("servicedata", father);
    	startActivityForResult(intent, REQUEST_CODE_HIERARCHY);
    }
    
    /**
     * Fills the form from default shared preferences and wires the date picker, the consent link
     * caption, the themed checkboxes, keyboard hiding and the two tap counters. Runs from onCreate
     * and again after a customer change.
     */
    private void setupScreen() {
        // Line breaks are removed from the stored name; for example, "Ana\r\nSilva" shows as
        // "AnaSilva".
        setField(R.id.dfNome, stripNewLine(prefs.getString("key_nome", "")));
        setField(R.id.dfMorada, prefs.getString("key_morada", ""));
        setField(R.id.dfphone, prefs.getString("key_telefone", ""));
        setField(R.id.dfCodPostal, prefs.getString("key_codpostal", ""));
        setField(R.id.dfLocPostal, prefs.getString("key_locpostal", ""));
        setField(R.id.dfNumSocio, prefs.getString("key_socio", ""));
        setField(R.id.dfNumMilitante, prefs.getString("key_militante", ""));
        setField(R.id.dfEstrutura, prefs.getString("key_estrutura", ""));
        setField(R.id.dfField1, prefs.getString("key_field1", ""));
        setField(R.id.dfField2, prefs.getString("key_field2", ""));
        setField(R.id.dfField3, prefs.getString("key_field3", ""));
        setField(R.id.dfField4, prefs.getString("key_field4", ""));
        
        // A stored email is shown only when it looks like an address. A random UUID that
        // saveConfig stores in place of an optional email has no "@", so it stays out of the
        // field.
        String eMail =  prefs.getString("key_email", "");
        if (Patterns.EMAIL_ADDRESS.matcher(eMail).matches()) {
            setField(R.id.dfEmail,  prefs.getString("key_email", ""));
        }

        // dfDatan is filled as a TextView here rather than through setField, which casts to
        // EditText, and a tap on it opens a date picker.
        final TextView datan = (TextView) findViewById(R.id.dfDatan);
        datan.setText(prefs.getString("key_datan", ""));

        datan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The picker starts on the shown date when that text parses; empty or unparseable
				// text leaves it on today's date.
				final String currentValue = ((TextView) v).getText().toString();
				Calendar newCalendar = Calendar.getInstance();
				if ((currentValue != null) && (currentValue.trim().length() > 0)) {
					try {
						newCalendar.setTime(dateFormatter.parse(currentValue));
					} catch (Exception ex) {
				}
			}
				int year = newCalendar.get(Calendar.YEAR);
				// Calendar months are zero-based, and DatePickerDialog expects that too, so
				// "05-03-1990" opens the picker on month 2.
				int month = newCalendar.get(Calendar.MONTH);
				int day = newCalendar.get(Calendar.DAY_OF_MONTH);

				DatePickerDialog datePickerDialog = new DatePickerDialog(act, new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						Calendar newDate = Calendar.getInstance();
						// newDate starts from the current time and only its year, month and day
						// are replaced; the time part does not matter, because only the date is
						// formatted.
						newDate.set(year, monthOfYear, dayOfMonth);
						((TextView) v).setText(dateFormatter.format(newDate.getTime()));
					}
				}, year, month, day);
				datePickerDialog.show();
			}
		});
        
        final TextView txtLink = (TextView) findViewById(R.id.txtLinkPriv);
        // The caption is underlined over its whole length, from index 0 to content.length().
        SpannableString content = new SpannableString("Consentimento Informado");
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        txtLink.setText(content);
        
        final CheckBox cbConsent = (CheckBox) findViewById(R.id.cbAssentimento);
        final CheckBox cbNotification = (CheckBox) findViewById(R.id.cbNotificacao);
        
        // Custom check icons come from the global structure's "settings.checked" and
        // "settings.unchecked" configs. The bundled icons stay when there is no structure, no
        // config, no file, or when the config is the default one.
        Config checked = null;
        Config unchecked = null;
        if(Globals.getStructure() != null) {
        	checked = Globals.getStructure().getConfig("settings.checked");
        }
        if(Globals.getStructure() != null) {
        	unchecked = Globals.getStructure().getConfig("settings.unchecked");
        }
        
        // Each checkbox gets its own drawable objects for the checked and unchecked states.
        Drawable db_checked = getResources().getDrawable(R.drawable.ic_checked);
        Drawable dg_checked = getResources().getDrawable(R.drawable.ic_checked);
        Drawable db_unchecked = getResources().getDrawable(R.drawable.ic_unchecked);
        Drawable dg_unchecked = getResources().getDrawable(R.drawable.ic_unchecked);
        
        if (checked != null) {
            if ((checked.getFile() != null) && (!checked.isDefault())) {
                db_checked = checked.getFile().getDrawable(15, 15);
                dg_checked = checked.getFile().getDrawable(15, 15);
            }
        }
        
        if (unchecked != null) {
            if ((unchecked.getFile() != null) && (!unchecked.isDefault())) {
                db_unchecked = unchecked.getFile().getDrawable(15, 15);
                dg_unchecked = unchecked.getFile().getDrawable(15, 15);
            }
        }

        // The checked entry is added before the wildcard, because a StateListDrawable uses the
        // first entry that matches and WILD_CARD matches every state.
        StateListDrawable drawableAssentimento = new StateListDrawable();
        drawableAssentimento.addState(new int[]{android.R.attr.state_checked}, db_checked);
        drawableAssentimento.addState(StateSet.WILD_CARD, db_unchecked);
        
        StateListDrawable drawableNotificacao = new StateListDrawable();
        drawableNotificacao.addState(new int[]{android.R.attr.state_checked}, dg_checked);
        drawableNotificacao.addState(StateSet.WILD_CARD, dg_unchecked);
        
        cbConsent.setButtonDrawable(drawableAssentimento);
        cbNotification.setButtonDrawable(drawableNotificacao);
        
        // Attaches keyboard-hiding touch listeners to the whole form tree, starting at its root
        // layout.
        setupUI(findViewById(R.id.layout));
        
        TextView txtVersao = (TextView) findViewById(R.id.txtVersao);
        txtVersao.setText("Versão: 1.6.118");
        
        ColorUtils.setLabelColorDeep(findViewById(R.id.layout), father, "settings");
        ColorUtils.setTitleColor((TextView) findViewById(R.id.txtTitle), father, "settings");
        
        // Tapping the version label more than five times reveals the file explorer button
        txtVersao.setOnClickListener(new View.OnClickListener() {
        	// The counter lives inside this listener, so it restarts at zero whenever setupScreen
        	// runs again. The sixth tap and every tap after it show the button.
        	int n_click = 0;

        	@Override
        	public void onClick(View view) {
        		n_click++;
        		if (n_click > 5) {
        			findViewById(R.id.btnShowExplorer).setVisibility(View.VISIBLE);
        		}
        	}
        });

        // The tenth tap on the consent checkbox toggles the test identifier and restarts the app
        cbConsent.setOnClickListener(new View.OnClickListener() {
        	// Only the exact tenth tap acts; taps after it do nothing until setupScreen creates a
        	// new listener. Each tap still toggles the checkbox as usual, because the click
        	// listener runs after the toggle.
        	int n_click = 0;
        	@Override
        	public void onClick(View view) {
        		n_click++;
        		if (n_click == 10) {
        			// Flips the stored test identifier to the opposite of its current value before
        			// the restart.
        			if(PreferencesUtil.getTestIdentifier(getApplicationContext())) {
        				PreferencesUtil.setTestIdentifier(ConfigActivity.this, false);
        			}else{
        				PreferencesUtil.setTestIdentifier(ConfigActivity.this, true);
        			}
        			restartApp();
        		}
        	}
        });
    }
    
    /**
     * Returns null unchanged and otherwise removes every \n and \r. replaceAll takes these as
     * regular expressions that match the literal characters.
     */
    private String stripNewLine(String text) {
    	if (text == null) {
    		return text;
    	}
    	return text.replaceAll("\n","").replaceAll("\r","");
    }
    
    public void ShowPolitica(View v) {
    	// The policy document is fetched once for each customer chosen. Its "getconsent" reply
    	// caches it in policy, and later taps open the dialog straight from that cache.
    	if (policy == null) {
    		DataComm.getPolicy(this, domainname, customersigla);
    	} else {
    		createDialogPolicy();
    	}
    }
    
    public void ShowExplorer_Click(View v)
    { 
        // Opens FileExplorerActivity on top of this screen, leaving this activity in the back
        // stack.
        Intent intent = new Intent(this,FileExplorerActivity.class);
		startActivity(intent);
    }
    
    /**
     * Walks the view tree depth-first. Every view that is not an EditText gets a touch listener
     * that hides the keyboard, and every ViewGroup's children are visited in turn, including
     * nested groups.
     */
    public void setupUI(View view) {
        if(!(view instanceof EditText)) {

            view.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                	hideSoftKeyboard();
                	// Returning false leaves the touch unconsumed, so buttons, checkboxes and
                	// scrolling still receive it.
                	return false;
                }
            });
        }

        if (view instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUI(innerView);
            }
        }
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		// Registers this screen as the current activity each time it comes to the foreground.
		Globals.setCurrentActivity(this);
	}

    /**
     * Puts text into an EditText by id and skips an id the layout does not contain. The cast means
     * the id must name an EditText.
     */
    private void setField(int id, String value) {
        EditText view = (EditText) findViewById(id);
        if (view != null) {
            view.setText(value);
        }
    }

    /**
     * Returns the view's text, or the given default when the view is missing or its text is blank;
     * a null default is treated as "". For example, "  " gives "", while non-blank text is
     * returned untrimmed.
     */
    private String getValue(int id, String empty) {
        if (empty == null) {
            empty = "";
        }
        View view = findViewById(id);
        if (view == null) {
            return empty;
        }
        String value = "";
        if (view instanceof EditText) {
            value = ((EditText) view).getText().toString();
        } else {
            value = ((TextView) view).getText().toString();
        }
        if ((value == null) || (value.trim().length() == 0)) {
            return empty;
        }
        return value;
    }

    /**
     * Validates the form in a fixed order and stops at the first failure, showing a toast and
     * focusing the field. On success it stores every value, asks for the customer info and shows
     * the loading state. The "customerinfo" reply in CommCall completes the flow.
     */
    public void saveConfig(View view) {
        String customer = "";
        String server = "";
        String cname = "";
        try {
            customer = customersigla;
            server = servername;
            cname = customername;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        String email = getValue(R.id.dfEmail, "");
        String telefone = getValue(R.id.dfphone, "");
        String nome = getValue(R.id.dfNome, "");
        String morada = getValue(R.id.dfMorada, "");
        String codpostal = getValue(R.id.dfCodPostal, "");
        String locpostal = getValue(R.id.dfLocPostal, "");
        String datan = getValue(R.id.dfDatan, "");
        String socio = getValue(R.id.dfNumSocio, "");
        String militante = getValue(R.id.dfNumMilitante, "");
        String estrutura = getValue(R.id.dfEstrutura, "");
        String field1 = getValue(R.id.dfField1, "");
        String field2 = getValue(R.id.dfField2, "");
        String field3 = getValue(R.id.dfField3, "");
        String field4 = getValue(R.id.dfField4, "");
	    CheckBox cbConsent = (CheckBox) findViewById(R.id.cbAssentimento);
	    CheckBox cbNotification = (CheckBox) findViewById(R.id.cbNotificacao);

        // A mandatory email must be present, at most 255 characters long and a valid address. An
        // optional email is checked for format only when it is filled in.
        if (mandaemail && email.isEmpty()) {
            CustomToastUtils.getInstance().makeToast(this, getString(R.string.email_mandatory), Toast.LENGTH_SHORT);
            findViewById(R.id.dfEmail).requestFocus();
            return;
        }
        if (mandaemail && email.length() > 255) {
            CustomToastUtils.getInstance().makeToast(this, getString(R.string.email_invalid), Toast.LENGTH_SHORT);
            findViewById(R.id.dfEmail).requestFocus();
            return;
        }
        if (mandaemail && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            CustomToastUtils.getInstance().makeToast(this, getString(R.string.email_invalid), Toast.LENGTH_SHORT);
            findViewById(R.id.dfEmail).requestFocus();
            return;
        }

        if (!email.isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            CustomToastUtils.getInstance().makeToast(this, getString(R.string.email_invalid), Toast.LENGTH_SHORT);
            findViewById(R.id.dfEmail).requestFocus();
            return;
        }
        
        // The phone must be exactly 9 characters whenever it is present, and it must be present
        // when mandatory. For example, "912345678" passes and "12345" gives tele_invalid; only the
        // length is checked.
        if (mandaphone && telefone.isEmpty()) {
            CustomToastUtils.getInstance().makeToast(this, getString(R.string.tele_mandatory), Toast.LENGTH_SHORT);
            findViewById(R.id.dfphone).requestFocus();
            return;
        }
        if (mandaphone && telefone.length() != 9) {
            CustomToastUtils.getInstance().makeToast(this, getString(R.string.tele_invalid), Toast.LENGTH_SHORT);
            findViewById(R.id.dfphone).requestFocus();
            return;
        }

        if (!telefone.isEmpty() && telefone.length() != 9) {
            CustomToastUtils.getInstance().makeToast(this, getString(R.string.tele_invalid), Toast.LENGTH_SHORT);
            findViewById(R.id.dfphone).requestFocus();
            return;
        }
        
        // Saving needs a successful "configinfo" reply. This check comes after the email and phone
        // checks, so their messages are shown first.
        if (!validated) {
            CustomToastUtils.getInstance().makeToast(this, getString(R.string.no_entity_found), Toast.LENGTH_SHORT);
            return;
        }
        
        // The length limits for name, address, postal code (20) and locality (80) apply only when
        // those fields are mandatory.
        if (mandaname && nome.isEmpty()) {
            CustomToastUtils.getInstance().makeToast(this, getString(R.string.name_mandatory), Toast.LENGTH_SHORT);
            findViewById(R.id.dfNome).requestFocus();
            return;
        }

        if (mandaname && nome.length() > 255) {
            CustomToastUtils.getInstance().makeToast(this, getString(R.string.nome_invalid), Toast.LENGTH_SHORT);
            findViewById(R.id.dfNome).requestFocus();
            return;
        }
        
        if (mandaaddress && morada.isEmpty()) {
            CustomToastUtils.getInstance().makeToast(this, getString(R.string.address_mandatory), Toast.LENGTH_SHORT);
            findViewById(R.id.dfMorada).requestFocus();
            return;
        }

        if (mandaaddress && morada.length() > 255) {
            CustomToastUtils.getInstance().makeToast(this, getString(R.string.morada_invalid), Toast.LENGTH_SHORT);
            findViewById(R.id.dfMorada).requestFocus();
            return;
        }
        
        if (mandaaddress && codpostal.isEmpty()) {
            CustomToastUtils.getInstance().makeToast(this, getString(R.string.postal_code_mandatory), Toast.LENGTH_SHORT);
            findViewById(R.id.dfCodPostal).requestFocus();
            return;
        }
        if (mandaaddress && codpostal.length() > 20) {
            CustomToastUtils.getInstance().makeToast(this, getString(R.string.codpostal_invalid), Toast.LENGTH_SHORT);
            findViewById(R.id.dfCodPostal).requestFocus();
            return;
        }
        if (mandaaddress && locpostal.isEmpty()) {
            CustomToastUtils.getInstance().makeToast(this, getString(R.string.local_mandatory), Toast.LENGTH_SHORT);
            findViewById(R.id.dfLocPostal).requestFocus();
            return;
        }
        if (mandaaddress && locpostal.length() > 80) {
            CustomToastUtils.getInstance().makeToast(this, getString(R.string.locpostal_invalid), Toast.LENGTH_SHORT);
            findViewById(R.id.dfLocPostal).requestFocus();
            return;
        }
        
        // A non-empty datan must parse as dd-MM-yyyy, and an empty one fails only when mandatory.
        // When usesdatan is false nothing is checked, but the text is still saved.
        if (usesdatan) {
        	if ((datan != null) && (datan.trim().length() > 0)) {
        		try {
        			final SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                    df.parse(datan);
                } catch (Exception ex) {
                    CustomToastUtils.getInstance().makeToast(this, getString(R.string.date_invalid), Toast.LENGTH_LONG);
                    findViewById(R.id.dfDatan).requestFocus();
                    return;
                }
        	} else {
                if (mandadatan) {
                    CustomToastUtils.getInstance().makeToast(this, getString(R.string.date_mandatory), Toast.LENGTH_LONG);
                    findViewById(R.id.dfDatan).requestFocus();
                    return;
                }
        	}
        }

        // The socio, militante, estrutura and custom fields all follow one pattern: when mandatory
        // they must be non-empty and at most 100 characters long, and the message starts with the
        // server's label.
        if (mandasocio && socio.isEmpty()) {
            CustomToastUtils.getInstance().makeToast(this, labelsocio + getString(R.string.is_mandatory), Toast.LENGTH_SHORT);
            findViewById(R.id.dfNumSocio).requestFocus();
            return;
        }

        if (mandasocio && socio.length() > 100) {
            CustomToastUtils.getInstance().makeToast(this, labelsocio + getString(R.string.is_invalid), Toast.LENGTH_SHORT);
            findViewById(R.id.dfNumSocio).requestFocus();
            return;
        }

        if (mandamilitante && militante.isEmpty()) {
            CustomToastUtils.getInstance().makeToast(this, labelmilitante + getString(R.string.is_mandatory), Toast.LENGTH_SHORT);
            findViewById(R.id.dfNumMilitante).requestFocus();
            return;
        }

        if (mandamilitante && militante.length() > 100) {
            CustomToastUtils.getInstance().makeToast(this, labelmilitante + getString(R.string.is_invalid), Toast.LENGTH_SHORT);
            findViewById(R.id.dfNumMilitante).requestFocus();
            return;
        }
        
        if (mandaestrutura && estrutura.isEmpty()) {
            CustomToastUtils.getInstance().makeToast(this, labelestrutura + getString(R.string.is_mandatory), Toast.LENGTH_SHORT);
            findViewById(R.id.dfEstrutura).requestFocus();
            return;
        }

        if (mandaestrutura && estrutura.length() > 100) {
            CustomToastUtils.getInstance().makeToast(this, labelestrutura + getString(R.string.is_invalid), Toast.LENGTH_SHORT);
            findViewById(R.id.dfEstrutura).requestFocus();
            return;
        }
        
        if (mandafield1 && field1.isEmpty()) {
            CustomToastUtils.getInstance().makeToast(this, labelfield1 + getString(R.string.is_mandatory), Toast.LENGTH_SHORT);
            findViewById(R.id.dfField1).requestFocus();
            return;
        }
        if (mandafield1 && field1.length() > 100) {
            CustomToastUtils.getInstance().makeToast(this, labelfield1 + getString(R.string.is_invalid), Toast.LENGTH_SHORT); 
            findViewById(R.id.dfField1).requestFocus();
            return;
        }

        if (mandafield2 && field2.isEmpty()) {
            CustomToastUtils.getInstance().makeToast(this, labelfield2 + getString(R.string.is_mandatory), Toast.LENGTH_SHORT); 
            findViewById(R.id.dfField2).requestFocus();
            return;
        }
        if (mandafield2 && field2.length() > 100) {
            CustomToastUtils.getInstance().makeToast(this, labelfield2 + getString(R.string.is_invalid), Toast.LENGTH_SHORT); 
            findViewById(R.id.dfField2).requestFocus();
            return;
        }

        if (mandafield3 && field3.isEmpty()) {
            CustomToastUtils.getInstance().makeToast(this, labelfield3 + getString(R.string.is_mandatory), Toast.LENGTH_SHORT); 
            findViewById(R.id.dfField3).requestFocus();
            return;
        }
        if (mandafield3 && field3.length() > 100) {
            CustomToastUtils.getInstance().makeToast(this, labelfield3 + getString(R.string.is_invalid), Toast.LENGTH_SHORT); 
            findViewById(R.id.dfField3).requestFocus();
            return;
        }

        if (mandafield4 && field4.isEmpty()) {
            CustomToastUtils.getInstance().makeToast(this, labelfield4 + getString(R.string.is_mandatory), Toast.LENGTH_SHORT); 
            findViewById(R.id.dfField4).requestFocus();
            return;
        }
        if (mandafield4 && field4.length() > 100) {
            CustomToastUtils.getInstance().makeToast(this, labelfield4 + getString(R.string.is_invalid), Toast.LENGTH_SHORT); 
            findViewById(R.id.dfField4).requestFocus();
            return;
        }

        // Both the consent box and the notification box must be checked before anything is stored.
        if (!cbConsent.isChecked()) {
            findViewById(R.id.cbAssentimento).requestFocus();
            CustomToastUtils.getInstance().makeToast(this, getString(R.string.accept_privacy_mandatory), Toast.LENGTH_SHORT);
            return;
        }

        if (!cbNotification.isChecked()) {
            findViewById(R.id.cbNotificacao).requestFocus();
            CustomToastUtils.getInstance().makeToast(this, getString(R.string.accept_comunication_mandatory), Toast.LENGTH_SHORT);
            return;
        }

        // Writes to the same default preferences that prefs reads.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // An optional email left empty reuses whatever key_email already holds, or a fresh random
        // UUID when the key is absent.
        if (!mandaemail && email.isEmpty()) {
            email = prefs.getString("key_email", null);
            if (email == null) {
            	email = UUID.randomUUID().toString();
            }
        }
        
        editor.putString("key_customer", customer);
        editor.putString("key_server", server);
        editor.putString("key_customername", cname);
        
        editor.putString("key_email", email);
        editor.putString("key_nome", nome);
        editor.putString("key_morada", morada);
        editor.putString("key_telefone", telefone);
        editor.putString("key_codpostal", codpostal);
        editor.putString("key_locpostal", locpostal);
        editor.putString("key_datan", datan);
        editor.putString("key_socio", socio);
        editor.putString("key_militante", militante);
        editor.putString("key_estrutura", estrutura);
        editor.putString("key_field1", field1);
        editor.putString("key_field2", field2);
        editor.putString("key_field3", field3);
        editor.putString("key_field4", field4);

        PreferencesUtil.setDomainName(this, domainname);
        
        // Records consent as given. apply() writes to disk in the background but updates the
        // in-memory values at once.
        editor.putString("key_assentimento", "s");
        editor.apply();

        // Drops the cached application and surveys before requesting the customer info.
        Globals.dropApplication();
        Globals.dropSurveys();
        
        DataComm.getCustomerInfo(this, customer, "s");
        // Shows the loading view and makes submit unclickable until the reply arrives.
        loadField(false);
        
        // Only settings mode sends the registration from here.
        if (getIntent().getBooleanExtra("pressed", false)) {
        	sendConfig();
        }
        
    }
    
    private void sendConfig() {
    	DataComm.sendAppReg(this);
    }
    
    /**
     * true shows the form and makes submit clickable; false hides the form behind the loading view
     * and makes submit unclickable.
     */
    private void loadField(boolean mode) {
    	findViewById(R.id.submit_button).setClickable(mode);
        act.findViewById(R.id.loadingConfig).setVisibility(!mode ? View.VISIBLE : View.GONE);
        act.findViewById(R.id.lnrConfig).setVisibility(mode ? View.VISIBLE : View.GONE);
    }

    @Override
    public void CommCall(final String Name, final boolean ok, final Object result) {
    	if ("configinfo".equals(Name)) {
    		new Handler(Looper.getMainLooper()).post(new Runnable() {
    			@Override
    			public void run() {
    				if (ok) {
    					try {
    						// Set before parsing, so it stays true even if the parse or a view
    						// lookup below throws.
    						validated = true;
    						Document doc = ProcessXml.getDocumentFromXmlString((String) result);
    						// Each flag is true only when the element's text equals "s"; any other
    						// value gives false.
    						usesphone = "s".equals(ProcessXml.get(doc, "/data/customer/usesphone"));
    						usesaddress = "s".equals(ProcessXml.get(doc, "/data/customer/usesaddress"));
    						usesdatan = "s".equals(ProcessXml.get(doc, "/data/customer/usesdatan"));
    						usessocio = "s".equals(ProcessXml.get(doc, "/data/customer/usessocio"));
    						usesmilitante = "s".equals(ProcessXml.get(doc, "/data/customer/usesmilitante"));
    						usesestrutura = "s".equals(ProcessXml.get(doc, "/data/customer/usesestrutura"));
    						usesfield1 = "s".equals(ProcessXml.get(doc, "/data/customer/usesfield1"));
    						usesfield2 = "s".equals(ProcessXml.get(doc, "/data/customer/usesfield2"));
    						usesfield3 = "s".equals(ProcessXml.get(doc, "/data/customer/usesfield3"));
    						usesfield4 = "s".equals(ProcessXml.get(doc, "/data/customer/usesfield4"));
    						
    						// Labels and inputs are shown or hidden in pairs. usesaddress covers
    						// dfMorada, dfCodPostal and dfLocPostal together with their labels.
    						act.findViewById(R.id.lblphone).setVisibility(usesphone ? View.VISIBLE : View.GONE);
    						act.findViewById(R.id.dfphone).setVisibility(usesphone ? View.VISIBLE : View.GONE);
    						act.findViewById(R.id.lblMorada).setVisibility(usesaddress ? View.VISIBLE : View.GONE);
    						act.findViewById(R.id.dfMorada).setVisibility(usesaddress ? View.VISIBLE : View.GONE);
    						act.findViewById(R.id.lblCodPostal).setVisibility(usesaddress ? View.VISIBLE : View.GONE);
    						act.findViewById(R.id.dfCodPostal).setVisibility(usesaddress ? View.VISIBLE : View.GONE);
    						act.findViewById(R.id.lblLocPostal).setVisibility(usesaddress ? View.VISIBLE : View.GONE);
    						act.findViewById(R.id.dfLocPostal).setVisibility(usesaddress ? View.VISIBLE : View.GONE);
    						act.findViewById(R.id.lblDatan).setVisibility(usesdatan ? View.VISIBLE : View.GONE);
    						act.findViewById(R.id.dfDatan).setVisibility(usesdatan ? View.VISIBLE : View.GONE);
    						act.findViewById(R.id.lblNumSocio).setVisibility(usessocio ? View.VISIBLE : View.GONE);
    						act.findViewById(R.id.dfNumSocio).setVisibility(usessocio ? View.VISIBLE : View.GONE);
    						act.findViewById(R.id.lblNumMilitante).setVisibility(usesmilitante ? View.VISIBLE : View.GONE);
    						act.findViewById(R.id.dfNumMilitante).setVisibility(usesmilitante ? View.VISIBLE : View.GONE);
    						act.findViewById(R.id.lblEstrutura).setVisibility(usesestrutura ? View.VISIBLE : View.GONE);
    						act.findViewById(R.id.dfEstrutura).setVisibility(usesestrutura ? View.VISIBLE : View.GONE);
    						act.findViewById(R.id.lblField1).setVisibility(usesfield1 ? View.VISIBLE : View.GONE);
    						act.findViewById(R.id.dfField1).setVisibility(usesfield1 ? View.VISIBLE : View.GONE);
    						act.findViewById(R.id.lblField2).setVisibility(usesfield2 ? View.VISIBLE : View.GONE);
    						act.findViewById(R.id.dfField2).setVisibility(usesfield2 ? View.VISIBLE : View.GONE);
    						act.findViewById(R.id.lblField3).setVisibility(usesfield3 ? View.VISIBLE : View.GONE);
    						act.findViewById(R.id.dfField3).setVisibility(usesfield3 ? View.VISIBLE : View.GONE);
    						act.findViewById(R.id.lblField4).setVisibility(usesfield4 ? View.VISIBLE : View.GONE);
    						act.findViewById(R.id.dfField4).setVisibility(usesfield4 ? View.VISIBLE : View.GONE);

    						mandaemail = "s".equals(ProcessXml.get(doc, "/data/customer/mandatoryemail"));
    						mandaphone = "s".equals(ProcessXml.get(doc, "/data/customer/mandatoryphone"));
    						mandaname = "s".equals(ProcessXml.get(doc, "/data/customer/mandatoryname"));
    						mandaaddress = "s".equals(ProcessXml.get(doc, "/data/customer/mandatoryaddress"));
    						mandadatan = "s".equals(ProcessXml.get(doc, "/data/customer/mandatorydatan"));
    						mandasocio = "s".equals(ProcessXml.get(doc, "/data/customer/mandatorysocio"));
    						mandamilitante = "s".equals(ProcessXml.get(doc, "/data/customer/mandatorymilitante"));
    						mandaestrutura = "s".equals(ProcessXml.get(doc, "/data/customer/mandatoryestrutura"));
    						mandafield1 = "s".equals(ProcessXml.get(doc, "/data/customer/mandatoryfield1"));
    						mandafield2 = "s".equals(ProcessXml.get(doc, "/data/customer/mandatoryfield2"));
    						mandafield3 = "s".equals(ProcessXml.get(doc, "/data/customer/mandatoryfield3"));
    						mandafield4 = "s".equals(ProcessXml.get(doc, "/data/customer/mandatoryfield4"));

    						// A field that is not used cannot be mandatory, so saveConfig never
    						// blocks on a hidden field.
    						if (!usesphone) {
    							mandaphone = false;
    						}
    						if (!usesaddress) {
    							mandaaddress = false;
    						}
    						if (!usesdatan) {
    							mandadatan = false;
    						}
    						if (!usessocio) {
    							mandasocio = false;
    						}
    						if (!usesmilitante) {
    							mandamilitante = false;
    						}
    						if (!usesestrutura) {
    							mandaestrutura = false;
    						}
    						if (!usesfield1) {
    							mandafield1 = false;
    						}
    						if (!usesfield2) {
    							mandafield2 = false;
    						}
    						if (!usesfield3) {
    							mandafield3 = false;
    						}
    						if (!usesfield4) {
    							mandafield4 = false;
    						}

    						// Mandatory fields get a trailing asterisk on their label; for
    						// example, a mandatory socio field labelled "Number" shows as
    						// "Number*".
    						if (usesphone) {
    							String lblPhone = getResources().getText(R.string.config_text_telefone).toString();
    							((TextView) act.findViewById(R.id.lblphone)).setText(mandaphone ? lblPhone + "*" : lblPhone);
    						}

    						// Labels are read only for used fields, so a custom label keeps its
    						// earlier value when its field is not used.
    						if (usessocio) {
    							labelsocio = ProcessXml.get(doc, "/data/customer/socio");
    							((TextView) act.findViewById(R.id.lblNumSocio)).setText(mandasocio ? labelsocio + "*" : labelsocio);
    						}

    						if (usesmilitante) {
    							labelmilitante = ProcessXml.get(doc, "/data/customer/militante");
    							((TextView) act.findViewById(R.id.lblNumMilitante)).setText(mandamilitante ? labelmilitante + "*" : labelmilitante);
    						}

    						if (usesestrutura) {
    							labelestrutura = ProcessXml.get(doc, "/data/customer/estrutura");
    							((TextView) act.findViewById(R.id.lblEstrutura)).setText(mandaestrutura ? labelestrutura + "*" : labelestrutura);
    						}

    						if (usesfield1) {
    							labelfield1 = ProcessXml.get(doc, "/data/customer/field1");
    							((TextView) act.findViewById(R.id.lblField1)).setText(mandafield1 ? labelfield1 + "*" : labelfield1);
    						}

    						if (usesfield2) {
    							labelfield2 = ProcessXml.get(doc, "/data/customer/field2");
    							((TextView) act.findViewById(R.id.lblField2)).setText(mandafield2 ? labelfield2 + "*" : labelfield2);
    						}

    						if (usesfield3) {
    							labelfield3 = ProcessXml.get(doc, "/data/customer/field3");
    							((TextView) act.findViewById(R.id.lblField3)).setText(mandafield3 ? labelfield3 + "*" : labelfield3);
    						}

    						if (usesfield4) {
    							labelfield4 = ProcessXml.get(doc, "/data/customer/field4");
    							((TextView) act.findViewById(R.id.lblField4)).setText(mandafield4 ? labelfield4 + "*" : labelfield4);
    						}

    						// The captions for these mandatory fields come from string resources
    						// rather than from the reply.
    						if (mandaemail) {
    							((TextView) act.findViewById(R.id.lblemail)).setText(getResources().getText(R.string.config_text_email_mad));
    						}
    						if (mandaname) {
    							((TextView) act.findViewById(R.id.lblNome)).setText(getResources().getText(R.string.config_text_nome_mand));
    						}
    						if (mandaaddress) {
    							((TextView) act.findViewById(R.id.lblMorada)).setText(getResources().getText(R.string.config_text_morada_mad));
    							((TextView) act.findViewById(R.id.lblCodPostal)).setText(getResources().getText(R.string.config_text_codpostal_mad));
    							((TextView) act.findViewById(R.id.lblLocPostal)).setText(getResources().getText(R.string.config_text_locpostal_mad));
    						}
    						if (mandadatan) {
    							((TextView) act.findViewById(R.id.lblDatan)).setText(getResources().getText(R.string.config_text_datan_mad));
    						}
    						// Shows the form only after every rule and label has been applied. An
    						// exception skips this line and leaves the form as it was.
    						loadField(true);
    					} catch (Exception ex) {
    						ex.printStackTrace();
    					}
    				} else {
    					// On failure submit becomes clickable again, but validated keeps its
    					// previous value, so saving still stops at no_entity_found for a customer
    					// that was never validated.
    					CustomToastUtils.getInstance().makeToast(ConfigActivity.this, getString(R.string.error_found_call_entity), Toast.LENGTH_SHORT);
    					findViewById(R.id.submit_button).setClickable(true);
    				}
    				// Hides the loading view after both success and failure.
    				act.findViewById(R.id.loadingConfig).setVisibility(View.GONE);
    			}
    		});
    	}
    	
	    // Runs only for a successful reply that parses, and builds one InterestEntry for each
	    // "area" element under /data/areas. If an entry fails, the loop stops and the entries
	    // built so far are still passed to InterestUtils.setupEntrySet.
	    if ((ok) && ("loadareas".equals(Name))) {
	        Document area = ProcessXml.getDocumentFromXmlString((String) result);
	        if (area != null) {
	            NodeList list = ProcessXml.getNodeList(ProcessXml.getNode(area, "/data/areas"), "area");
	            List<InterestEntry> entries = new ArrayList<>();

	            try {
	                for (int i = 0; i < list.getLength(); i++) {
	                	InterestEntry entry = new InterestEntry(list.item(i));
	                    entries.add(entry);
	                }
	            } catch (Exception ex) {
	                ex.printStackTrace();
	            }
	            InterestUtils.setupEntrySet(entries, this);
	        }
	    }
	    
    	if ("getconsent".equals(Name)) {
    		runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				// A failed reply shows a message and leaves policy unset for the next tap.
    				if (!ok) {
    					CustomToastUtils.getInstance().makeToast(App.getAppContext(), getString(R.string.unable_comunicate_with_server), Toast.LENGTH_SHORT);
    					return;
    				}
    				// The parsed document is cached, so later taps open the dialog without a
    				// request.
    				policy = ProcessXml.getDocumentFromXmlString((String) result);
    				createDialogPolicy();
    			}
    		});
    	}
    	
    	if ("customerinfo".equals(Name)) {
    		if (ok == true) {
    			String resultxml = (String) result;
    			// Stores the raw customer XML and loads its images before the main screen opens.
    			Globals.saveApplication(resultxml);
                ImageUtils.getAllImagesFromXML(ProcessXml.getDocumentFromXmlString(resultxml));
                
                SharedPreferences shared_prefs = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
                SharedPreferences.Editor editor = shared_prefs.edit();
    			// Sets first_time_setting_interests to true after each successful customer fetch.
    			editor.putBoolean("first_time_setting_interests", true);
    			editor.apply();
    			
    			// Areas and quizzes are requested only when both Utils checks pass.
    			if (Utils.activeOk() && Utils.validatedOk()) {
    				DataComm.getCustomerAreas(this, customersigla);
				    DataComm.getServerData(Globals.getDataHolder(), "customerquizes", customersigla, "s");
    			}
    			
    			// Opens the main activity and finishes this one, so going back does not return to
    			// the form.
    			Intent intent = new Intent();
    			Utils.startMainActivity(this, intent);
    			finish();
    		}else{
    			
    			// The error toast and the re-enabled form are posted to the main thread.
    			new Handler(Looper.getMainLooper()).post(new Runnable() {
    				@Override
    				public void run() {
    					CustomToastUtils.getInstance().makeToast(App.getAppContext(), getString(R.string.connection_error_try_again), Toast.LENGTH_LONG);
    			        loadField(true);
    				}
    			});
    		}
    	}
    }
    
    /**
     * Starts StartupActivity in a fresh task. FLAG_ACTIVITY_CLEAR_TASK together with
     * FLAG_ACTIVITY_NEW_TASK removes this activity and the rest of the old task.
     */
    private void restartApp() {
    	Intent intent = new Intent(this, StartupActivity.class);
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
    			| Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        startActivity(intent);
    }
    
    /**
     * Builds the consent dialog from the cached policy's /data/title and /data/description, and
     * needs policy to be set first. The description is rendered as HTML, and LinkMovementMethod
     * makes its links tappable.
     */
    private void createDialogPolicy() {
    	String title = ProcessXml.get(policy, "/data/title");
		String page = ProcessXml.get(policy, "/data/description");
    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setNeutralButton("Fechar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();
            }
        });

        AlertDialog dialog = alertDialog.create();
		dialog.setTitle(title);
		TextView txtDrop = new TextView(this);
		txtDrop.setPadding(30, 20, 30, 0);
		txtDrop.setMovementMethod(LinkMovementMethod.getInstance());
		txtDrop.setText(Html.fromHtml(HtmlUtils.wrap(page)));
		dialog.setView(txtDrop);
        dialog.show();
        // Dialog buttons exist only after show(), so the close button's color is set afterwards.
        Button btn = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        btn.setTextColor(Color.BLACK);
    }
    
    /**
     * Hides the keyboard using the focused view's window token; with no focused view, nothing
     * happens.
     */
    private void hideSoftKeyboard() {
    	try {
    		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
    		if (inputMethodManager != null) {
				if (getCurrentFocus() != null) {
					inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				}
    		}
    	} catch (NullPointerException e) {
    		e.printStackTrace();
    	}
    }
}
