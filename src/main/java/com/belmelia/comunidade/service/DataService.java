package com.belmelia.comunidade.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belmelia.comunidade.data.DBHelper;
import com.belmelia.comunidade.data.Request;

/**
 * Service que, periodicamente, envia ao servidor as requisições pendentes gravadas no banco.
 */
public class DataService extends Service {

    // base interval in milliseconds; each cycle pauses for twice this value
    private final long interval = 3*1000;
    
    /**
     * True while a send pass runs; a pass is skipped if another one is still in progress.
     */
    private boolean isExecuting = false;
    
    
    /**
     * The polling thread loops while this is true, and stopSelf is reached only after it turns
     * false.
     */
    private volatile boolean isRunning = false;  

    /** Set once the polling thread is started; a later start finds it running. */
    private boolean started = false;
    
  public DataService(){
    super();  
  
  }
  
  @Override
  public void onCreate(){
    isRunning = true;

  }
  
  int mStartMode;       // indicates how to behave if the service is killed
  IBinder mBinder;      // interface for clients that bind
  boolean mAllowRebind; // indicates whether onRebind should be used
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
	  
	  // One polling thread for the service's life: each activity that starts the service calls this again.
	  if (started)
		  return mStartMode;
	  started = true;
	  new Thread(new Runnable(){
		  public void run(){
			  do{
				  try{
					  // With interval 3000 this is 6000 ms, so a send pass starts at most every 6
					  // seconds per thread.
					  Thread.sleep(interval*2);
				  }catch(Exception e){}
				  
				  if(!isExecuting){
					  executeThread();
				  }
			  }while(isRunning==true );
			  stopSelf();
		  }
	  }).start();
	  
	  return mStartMode;
  }
  
  /**
   * Processa thread dos dados
   */
  private void executeThread() {
	  this.isExecuting = true;
	  // Requests are sent one after another on the polling thread, not on the main thread.
	  for(Request req:DBHelper.get().getRequests(true)){
		  req.send();
	  }
	  this.isExecuting = false;
  }

  @Override
  public IBinder onBind(Intent intent) {
      return mBinder;
  }
  
  @Override
  public boolean onUnbind(Intent intent) {
      return mAllowRebind;
  }
  
  @Override
  public void onRebind(Intent intent) {
  
  }
  
  @Override
  public void onDestroy(){
    isRunning = false;

    	  }

}
