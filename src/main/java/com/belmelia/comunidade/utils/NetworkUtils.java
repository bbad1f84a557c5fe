/*
 * Checks for network connectivity and shows a blocking dialog when it is missing. The check
 * methods query ConnectivityManager directly and hold no state. The dialog method keeps one static
 * AlertDialog so repeated calls do not stack dialogs; either button clears it, which lets the
 * dialog be shown again.
 */
package com.belmelia.comunidade.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.Button;

import com.belmelia.comunidade.application.App;

public class NetworkUtils {

	/**
	 * Non-null while a no-network dialog exists; the guard in showNoNetworkDialog relies on it,
	 * and each button handler resets it.
	 */
	private static AlertDialog alert;

	//return true if network avalable
	public static boolean networkAvailable() {
		// Uses the application context and looks only at the currently active network.
		ConnectivityManager cm = (ConnectivityManager) App.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return (activeNetwork != null && activeNetwork.isConnected());
	}

	//return true if network avalable
	public static boolean haveNetworkConnection(Context c){
		// Scans every network reported and counts only connected ones whose type name is WIFI or
		// MOBILE; other types are ignored.
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;
		ConnectivityManager connMan = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connMan!=null){
			NetworkInfo[] netInfo = connMan.getAllNetworkInfo();
			for (NetworkInfo ni : netInfo) {
				if (ni.getTypeName().equalsIgnoreCase("WIFI"))
					if (ni.isConnected())
						haveConnectedWifi = true;
				if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
					if (ni.isConnected())
						haveConnectedMobile = true;
			}
			return haveConnectedWifi || haveConnectedMobile;
		}else{
			return false;
		}
	}

	@Deprecated
	public static void showNoNetworkDialog(final Activity activity){
		//show dialog if no network and not already shown
		if (alert==null){
            // The dialog cannot be cancelled, so a button press is the only path that resets
            // alert.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("A aplica\u00e7\u00e3o precisa de liga\u00e7\u00e3o \u00e0 internet para funcionar correctamente.")
                    .setCancelable(false)
                    .setPositiveButton("Ir para as defini\u00e7\u00f5es", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            // Opens the system settings screen and leaves the activity running.
                            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
                            alert.dismiss();
                            alert=null;
                        }
                    })
                    .setNegativeButton("Sair", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            // Finishes the calling activity before the dialog is dismissed.
                            activity.finish();
                            alert.dismiss();
                            alert=null;
                        }
                    });
            alert = builder.create();
            alert.show();
            // getButton returns the buttons only after show(), so the colouring must come after
            // it.
            Button bPositive = alert.getButton(AlertDialog.BUTTON_POSITIVE);
            bPositive.setTextColor(Color.BLACK);
            Button bNegative = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
            bNegative.setTextColor(Color.BLACK);
		}
	}

}
