/*
 * Shows two tabs, Emergency and Speeding, hosting EmergencyRecordActivity and SpeedRecordActivity.
 * onCreate copies the user, company, branch, role group and internal role extras from its own
 * intent into each tab's intent, so both tabs work on the same selection.
 */
package com.brinevik.webtrac;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;
import android.widget.TabHost;

public class VehicleMonitoringStatus extends TabActivity{

	private static String BranchID = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_vehicle_monitoring_status);

		// The intent must carry extras, since getExtras is used without a check. A key absent from
		// the bundle makes getString return null, and that null is passed on to the tabs.
		Bundle recdData = getIntent().getExtras();
		String userid = recdData.getString("my.package.Vuserid");
		String CompanyID = recdData.getString("my.package.Vcompanyid"); 
		String BranchID = recdData.getString("my.package.Vbranchid");
		String RoleGroupID  = recdData.getString("my.package.VRoleGroupID");
		String InternalRole  = recdData.getString("my.package.VInternalRole");

		Resources res = getResources();
		Drawable icon1 = res.getDrawable(R.drawable.emergencyicon);
		Drawable icon2 = res.getDrawable(R.drawable.speedingicon);

		TabHost tabHost = getTabHost();

		// The indicators carry only icons, so the empty label leaves the tab text blank.
		TabHost.TabSpec emerspec = tabHost.newTabSpec("Emergency");
		emerspec.setIndicator("", icon1);
		Intent emerIntent = new Intent(this, EmergencyRecordActivity.class);
		emerIntent.putExtra("my.package.Vuserid",userid);
		emerIntent.putExtra("my.package.Vcompanyid",CompanyID);
		emerIntent.putExtra("my.package.Vbranchid",BranchID);
		emerIntent.putExtra("my.package.VRoleGroupID",RoleGroupID);
		emerIntent.putExtra("my.package.VInternalRole",InternalRole);
		emerspec.setContent(emerIntent);

		TabHost.TabSpec spdspec = tabHost.newTabSpec("Speeding");
		spdspec.setIndicator("", icon2);
		Intent spdIntent = new Intent(this, SpeedRecordActivity.class);
		spdIntent.putExtra("my.package.Vuserid",userid);
		spdIntent.putExtra("my.package.Vcompanyid",CompanyID);
		spdIntent.putExtra("my.package.Vbranchid",BranchID);
		spdIntent.putExtra("my.package.VRoleGroupID",RoleGroupID);
		spdIntent.putExtra("my.package.VInternalRole",InternalRole);
		spdspec.setContent(spdIntent);
		
		tabHost.addTab(emerspec);
		tabHost.addTab(spdspec);

		// Runs after both tabs are added, so it covers both: it removes their padding and gives
		// each tab a minimum height of 100 pixels.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) { 
			tabHost.getTabWidget().getChildAt(i).setPadding(0, 0, 0, 0);
			tabHost.getTabWidget().getChildAt(i).setMinimumHeight(100);  
		}
		
	}

	/**
	 * Inflates the activity's menu resource; returning true lets the menu be shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_vehicle_monitoring_status, menu);
		return true;
	}

}
