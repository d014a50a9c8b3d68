package com.brinevik.webtrac;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

/**
 * Shows a fixed layout and the options menu, with no other logic.
 */
public class TroubleTicketingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trouble_ticketing);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_trouble_ticketing, menu);
		return true;
	}

}
