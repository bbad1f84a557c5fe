/*
 * Downloads a card as a PDF and shows it full screen; an edit button passes the process data on to
 * ProcessActivity. onCreate asks DataComm for the file named by the "pdfid" extra. CommCall
 * decodes the Base64 payload of the reply and writes it to cartao.pdf in the app's files
 * directory, and resetScreen then loads that file into the viewer. Missing data, a failed call or
 * a viewer error all go through goBackError, which shows a toast and closes the screen. Before
 * starting the process screen, onEditClick waits for the image field's file to load, checking it
 * with a timer.
 */
package com.belmelia.comunidade.activities.process;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.belmelia.comunidade.R;
import com.belmelia.comunidade.activities.NavigationDrawerActivityBase;
import com.belmelia.comunidade.application.App;
import com.belmelia.comunidade.connect.DataComm;
import com.belmelia.comunidade.connect.ProcessXml;
import com.belmelia.comunidade.listeners.ICommFeedback;
import com.belmelia.comunidade.services.ImageFile;
import com.belmelia.comunidade.services.ProcessData;
import com.belmelia.comunidade.services.ProcessDataFields;
import com.belmelia.comunidade.services.ServiceData;
import com.belmelia.comunidade.utils.CustomToastUtils;
import com.belmelia.comunidade.utils.LoadingPanelUtil;
import com.belmelia.comunidade.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;

import org.w3c.dom.Document;

public class CardActivity extends NavigationDrawerActivityBase implements ICommFeedback {

	private File PDFFile;
	private ServiceData father;
	private ProcessData data;
	private CountDownTimer countDownTimer;
	private String pdfId;
	/**
	 * Counts the timer runs in onEditClick. It lives for the whole activity, and nothing shown
	 * resets it.
	 */
	private int times = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_card);
		
		Bundle extras = getIntent().getExtras();
		
		if (extras!=null)
		{
			father = (ServiceData) extras.getSerializable("servicedata");
			data = (ProcessData) extras.getSerializable("processdata") ;
			pdfId = extras.getString("pdfid");
		}
		
		Utils.setPageImages(this);
		TextView loadingMessageView = findViewById(R.id.loading_message);
		if(loadingMessageView != null) {
			loadingMessageView.setText("A carregar o seu cartão...");
		}
		getPDFFile();
	}
	
	private void getPDFFile()
	{
		// Without process data nothing is requested, and the screen closes with the error toast.
		if (data != null) {
			DataComm.getFile(this, pdfId);
		} else {
			goBackError();
		}
	}
	
	private void resetScreen()
	{
		// CommCall may run off the main thread, so the viewer is loaded on the UI thread.
		runOnUiThread(
			new Runnable()
			{
				@Override
				public void run()
				{
					final PDFView pdfView = findViewById(R.id.pdfViewer);
					pdfView
					.fromFile(PDFFile)
					.enableSwipe(false) // allows to block changing pages using swipe
					.onError(new OnErrorListener()
						{
							@Override
							public void onError(Throwable t)
							{
								goBackError();
							}
						}
					)
					.load();
					
					LoadingPanelUtil.hidePanel(CardActivity.this);
					
					pdfView.setVisibility(View.VISIBLE);
				}
			}
		);
	}
	
	private void goBackError()
	{
		// This is called from getPDFFile, from CommCall and from the viewer's error listener, so
		// the toast and finish are posted to the UI thread no matter which thread calls it.
		runOnUiThread(
			new Runnable() {
				
				@Override
				public void run()
				{
					CustomToastUtils.getInstance().makeToast(CardActivity.this, getString(R.string.error_found_call_entity), Toast.LENGTH_SHORT);
				
					finish();
				}
			}
		);
	}
	
	public void onEditClick(View v)
	{
		// Only the first field of type "I" is handled: the break ends the loop after it, whether
		// or not its value is empty.
		for (final ProcessDataFields pdf: data.getFields())
			
			if (pdf.getType().equals("I"))//if is an image
			{
				// An empty value does nothing, so in that case the tap has no effect.
				if(!pdf.getFieldValue().isEmpty()) {					
					final ImageFile imageFile = new ImageFile(pdf.getFieldValue(),"jpeg");
					
					if (imageFile.isLoaded())
					{
						pdf.setValue(imageFile.getFilePath());
						startProcess();
					}
					else
					{
						final AlertDialog progressDialog = getDefaultDialog(getString(R.string.wait_a_moment), false);
							
						// The timer checks every 2 s. With times starting at 0, the file is
						// checked at up to six finishes (times 0 to 5). The seventh finish, about
						// 14 s after the tap, gives up and shows the error dialog.
						countDownTimer = 
							new CountDownTimer(2000, 1000)
								{
								public void onTick(long millisUntilFinished) {}
								public void onFinish()
								{							
									if (times <= 5)
									{
										if (imageFile.isLoaded())
										{
											pdf.setValue(imageFile.getFilePath());
											startProcess();
											
											if (progressDialog.isShowing())
												progressDialog.dismiss();
											
											countDownTimer.cancel();
										}
										else
										{
											times++;
											countDownTimer.start();
										}
									}
									else
									{
										countDownTimer.cancel();
										
										if (progressDialog.isShowing())
											progressDialog.dismiss();
										
										getDefaultDialog(getString(R.string.error_found_call_entity), true).show();
									}
								}
							};
				
						progressDialog.show();
						countDownTimer.start();
					}
				}
				
				break;
			}
	}
	
	/**
	 * The dialog cannot be cancelled by the user. Without the button, as with the wait dialog,
	 * only code can dismiss it.
	 */
	private AlertDialog getDefaultDialog(String message, boolean showButton)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		
		alertDialogBuilder.setTitle(R.string.warning);
		alertDialogBuilder.setMessage(message);
		alertDialogBuilder.setCancelable(false);
		
		if (showButton)
			alertDialogBuilder.setNeutralButton(R.string.confirmation, new DialogInterface.OnClickListener() {
				 
		            @Override
		            public void onClick(DialogInterface dialog, int which)
		            {
		                dialog.dismiss();
		            }
		         });
		
		return alertDialogBuilder.create();
	}
	
	/**
	 * The image field now holds the local file path, so ProcessActivity receives the updated data,
	 * and this screen is closed.
	 */
	private void startProcess()
	{
		Intent i = new Intent(this,ProcessActivity.class);
		
		i.putExtra("processdata", data);
		i.putExtra("servicedata", father);
		
		startActivity(i);
		finish();
	}
	
	@Override
	public void CommCall(String callStamp, boolean success, Object feedbackForCall)
	{
		if (success && callStamp.equals("loadfile"))
			try
			{
				//save file
				String result = (String) feedbackForCall;
				// Drops everything up to and including the first space; with no space, indexOf
				// gives -1 and the whole string is kept.
				result = result.substring(result.indexOf(" ")+1);
				Document doc=ProcessXml.getDocumentFromXmlString(result);

				String data = ProcessXml.get(doc, "data");
				
				byte[] fileData = Base64.decode(data, Base64.DEFAULT);
				
				// Each download overwrites the same file name.
				PDFFile = new File(App.getAppContext().getFilesDir().getAbsolutePath(), "cartao.pdf");
				
				try (FileOutputStream outputStream = new FileOutputStream(PDFFile)) {
					outputStream.write(fileData);
				}
				
				resetScreen();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// A parse, decode or write failure ends the same way as a failed call.
				goBackError();
			}
		else
			goBackError();
	}
}
