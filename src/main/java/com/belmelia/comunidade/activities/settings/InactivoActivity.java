/*
 * Shows a full-screen notice to a user who is inactive or still waiting for email validation, with
 * buttons to resend the confirmation email, reconfigure the account or check validation again. The
 * "activo" and "validado" extras from the launching intent decide which message resetScreen shows,
 * and resetScreen runs on create and again on every resume. Server replies from the button
 * handlers arrive through CommCall, which posts its toasts to the main looper. A "customerinfo"
 * reply that shows the user both active and valid starts the areas and quizzes loads, saves the
 * reply and replaces the task with MainActivity. A "loadareas" reply turns the area nodes into
 * interest entries.
 */
package com.belmelia.comunidade.activities.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belmelia.comunidade.R;
import com.belmelia.comunidade.activities.MainActivity;
import com.belmelia.comunidade.application.App;
import com.belmelia.comunidade.connect.DataComm;
import com.belmelia.comunidade.connect.ProcessXml;
import com.belmelia.comunidade.globals.Config;
import com.belmelia.comunidade.globals.Globals;
import com.belmelia.comunidade.listeners.ICommFeedback;
import com.belmelia.comunidade.services.InterestEntry;
import com.belmelia.comunidade.utils.ColorUtils;
import com.belmelia.comunidade.utils.CustomToastUtils;
import com.belmelia.comunidade.utils.ImageUtils;
import com.belmelia.comunidade.utils.InterestUtils;
import com.belmelia.comunidade.utils.LoadingPanelUtil;
import com.belmelia.comunidade.utils.PreferencesUtil;
import com.belmelia.comunidade.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class InactivoActivity extends Activity implements ICommFeedback
{
	/**
	 * Both flags start true, so a launch with no extras runs neither warning branch in
	 * resetScreen.
	 */
	private boolean	activo		= true;
	private boolean	validado	= true;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN );
		setContentView( R.layout.activity_inactivo );
		Bundle extras = getIntent().getExtras();
		// If extras exist but one key is absent, getBoolean returns false, so that state's warning
		// is shown.
		if( extras != null )
		{
			activo = extras.getBoolean( "activo" );
			validado = extras.getBoolean( "validado" );
		}
		Globals.setCurrentActivity( this );
		resetScreen();
		Utils.setPageImages( this, true );
	}

	private void resetScreen()
	{
		TextView txtTitle;

		txtTitle = (TextView)findViewById( R.id.txtTitle );
		// Hiding all three buttons leaves an inactive user with no action on this screen except
		// leaving it.
		if( !activo )
		{
			txtTitle.setText( R.string.inactive_user );
			(( TextView )findViewById( R.id.txtValue )).setText( getString( R.string.status_is_invalid ) );
			(( Button )findViewById( R.id.btnReconfigure )).setVisibility( View.GONE );
			(( Button )findViewById( R.id.btnSendConfirmationEMail )).setVisibility( View.GONE );
			(( Button )findViewById( R.id.btnValidateUser )).setVisibility( View.GONE );
		}
		// If both flags are false, this branch runs second and overwrites the inactive title and
		// text, but the buttons stay hidden.
		if( !validado )
		{
			txtTitle.setText( R.string.user_waiting_validation );
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences( this );
			// With no stored email the message is formatted with an empty string.
			String strEmail = sharedPref.getString( "key_email", "" );
			(( TextView )findViewById( R.id.txtValue )).setText( getString( R.string.status_validate_email, strEmail ) );
		}
		ColorUtils.setTitleColor( txtTitle, null, "invalid" );
		ColorUtils.setLabelColorDeep( findViewById( R.id.secondRow ), null, "invalid" );
		ImageUtils.setDefaultButtonImage( this, ( Button )findViewById( R.id.btnValidateUser ) );
		ImageUtils.setDefaultButtonImage( this, ( Button )findViewById( R.id.btnSendConfirmationEMail ) );
		ImageUtils.setDefaultButtonImage( this, ( Button )findViewById( R.id.btnReconfigure ) );
		LoadingPanelUtil.hidePanel( this );
		// The size is applied only when the "invalid.fontsize" entry exists; for example "20"
		// gives 20sp, while "abc" fails to parse and falls back to 16sp.
		Config config = null;
		if( Globals.getStructure() != null )
			config = Globals.getStructure().getConfig( "invalid.fontsize" );
		if( config != null )
		{
			int fontSize = 16;
			try
			{
				fontSize = Integer.parseInt( config.getValue() );
			}
			catch( Exception e )
			{}
			(( TextView )findViewById( R.id.txtValue )).setTextSize( TypedValue.COMPLEX_UNIT_SP, fontSize );
		}
	}

	public void resendEmail( View v )
	{
		// The result comes back through CommCall as "resendconfirmationmail".
		DataComm.resendConfirmationEMail( this, PreferencesUtil.getCustomer( this ) );
	}

	/**
	 * This activity is not finished, so on return onResume calls resetScreen again to redraw the
	 * screen.
	 */
	public void reconfigureEmail( View v )
	{
		String serverName = PreferencesUtil.getServerName( this );
		String customerName = PreferencesUtil.getCustomerName( this );
		String customerSigla = PreferencesUtil.getCustomer( this );
		String domainName = PreferencesUtil.getDomainName( this );
		Intent intent = new Intent( this, ConfigActivity.class );
		intent.putExtra( "servername", serverName );
		intent.putExtra( "domainname", domainName );
		intent.putExtra( "customername", customerName );
		intent.putExtra( "customersigla", customerSigla );
		startActivity( intent );
	}

	public void validateEmail( View v )
	{
		String customer = PreferencesUtil.getCustomer( this );
		// The reply comes back through CommCall as "customerinfo".
		DataComm.getCustomerInfo( this, customer, "n" );
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Globals.setCurrentActivity( this );
		resetScreen();
	}

	@Override
	public void onBackPressed()
	{
		// Closes this activity and the ones below it in the task, so Back leaves the app instead
		// of going to an earlier screen.
		finishAffinity();
	}

	@Override
	public void CommCall( final String function, final boolean result, final Object objData )
	{
		Handler mainHandler = new Handler( Looper.getMainLooper() );
		if( "resendconfirmationmail".equals( function ) )
		{
			mainHandler.post( new Runnable()
			{
				@Override
				public void run()
				{
					if( result )
					{
						CustomToastUtils.getInstance().makeToast( App.getAppContext(), InactivoActivity.this.getString( R.string.email_sent_go_check ), Toast.LENGTH_LONG );
					}
					else
					{
						CustomToastUtils.getInstance().makeToast( App.getAppContext(), InactivoActivity.this.getString( R.string.invalid_data ), Toast.LENGTH_LONG );
					}
				}
			} );
		}
		// A failed call, an unparsable reply, or a user who is not both active and valid leaves
		// the screen unchanged with no message.
		if( "customerinfo".equals( function ) )
		{
			String xml = ( String )objData;
			if( result )
			{
				Document docLoc = ProcessXml.getDocumentFromXmlString( xml );
				if( docLoc != null )
				{
					String useractive = ProcessXml.get( docLoc, "/data/customer/*[@tag='useractive']" );
					String uservalid = ProcessXml.get( docLoc, "/data/customer/*[@tag='uservalid']" );
					// equalsIgnoreCase returns false for a null argument, so a missing tag counts
					// as not active or not valid.
					if( "s".equalsIgnoreCase( useractive ) && "s".equalsIgnoreCase( uservalid ) )
					{
						String customer = PreferencesUtil.getCustomer( getApplicationContext() );
						// Passes this activity as the listener for the areas request, which
						// matches the "loadareas" branch below.
						DataComm.getCustomerAreas( this, customer );
						DataComm.getServerData( Globals.getDataHolder(), "customerquizes", customer, "s" );
						Globals.saveApplication( xml );
						Intent intent = new Intent( App.getAppContext(), MainActivity.class );
						// CLEAR_TASK together with NEW_TASK empties the current task, so
						// MainActivity becomes its root and Back cannot return here.
						intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
						startActivity( intent );
						finish();
					}
				}
			}
		}
		if( "loadareas".equals( function ) )
		{
			String xml = ( String )objData;
			Document docLoc = ProcessXml.getDocumentFromXmlString( xml );
			if( docLoc != null )
			{
				Node areasListNode = ProcessXml.getNode( docLoc, "/data/areas" );
				NodeList areasList = ProcessXml.getNodeList( areasListNode, "area" );
				List<InterestEntry> entries = new ArrayList<>();
				// If the area list is null or one entry fails to build, the exception is printed
				// and setupEntrySet still receives the entries built before the failure, possibly
				// none.
				try
				{
					for( int i = 0; i < areasList.getLength(); i++ )
					{
						Node areaNode = areasList.item( i );
						InterestEntry interestEntry = new InterestEntry( areaNode );
						entries.add( interestEntry );
					}
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}
				InterestUtils.setupEntrySet( entries, this );
			}
		}
	}
}
