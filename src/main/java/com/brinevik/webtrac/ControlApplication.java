/*
 * Runs an application-wide five-minute countdown that calls logout when it expires, reopening
 * MainActivity. timer() builds and starts it and must run first, since cancelTimer and startTimer
 * use the static cdTimer it sets. isTimerRunning returns "true" from the first tick on, and
 * nothing sets it back.
 */
package com.brinevik.webtrac;

import android.app.Application;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;

public class ControlApplication extends Application {

	private static final String TAG = ControlApplication.class.getName();
	private static CountDownTimer cdTimer;
	
	private String finish = "false";
	private String isRunning = "false";
	
	private static String idle = "true";
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "Starting Application" + this.toString());
	
	}

	public void timer()
	{
		 cdTimer = new CountDownTimer(300000, 1000) { //5 min
			
		     public void onTick(long millisUntilFinished) {
		     	
		     	isRunning = "true";
				  
		     }
		
		     public void onFinish() {
		    	ControlApplication.this.logout();
	    		Log.v("Timer::", "Stopped");
		    }
			
		 }.start();
		
	}
	
	public String isTimerRunning()
	{
		return isRunning;
	}
	
	public void cancelTimer()
	{
		cdTimer.cancel();
	}
	
	public void startTimer()
	{
		cdTimer.start();
		
	}
	
	public void logout()
	{
		Intent logoutintent = new Intent(getApplicationContext(), MainActivity.class);
    	// CLEAR_TOP drops any activities above an existing MainActivity; NEW_TASK is required to
    	// start an activity from the application context.
    	logoutintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	logoutintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.startActivity(logoutintent);  
		
	}
	public void touch(String status)
	{
		idle = status;
		
	}

}
