/*
 * Base activity that ties screens to the app-wide timer on ControlApplication: creation stops a
 * running timer and calls timer(), and each user interaction reports touch("false") and then
 * restarts the timer.
 */
package com.brinevik.webtrac;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;

public class ControlActivity extends Activity {

    private static final String TAG = ControlActivity.class.getName();
    String running;
    private String idle = "true";
    public static CountDownTimer cdTimer;

    /**
     * Convenience method to cast application as ControlApplication
     */
    public ControlApplication getApp() {
        // The cast fails with ClassCastException unless the manifest declares ControlApplication
        // as the application class.
        return (ControlApplication) getApplication();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    running = getApp().isTimerRunning();
    // The timer state is text, compared to "true" ignoring case.
    if(running.equalsIgnoreCase("true")){
    	getApp().cancelTimer();
    }
    getApp().timer();
   }

    @Override
    public void onUserInteraction(){
        super.onUserInteraction();
        idle = "false";
        getApp().touch(idle);
        getApp().cancelTimer();
		getApp().startTimer();
	    Log.d(TAG, "User interaction to " + toString());
	    Log.d("idlestate::", idle.toString());

    }
}
