/*
 * Lets the user pick a company and branch, then opens VehicleMonitoringStatus with the chosen IDs.
 * onCreate reads the user, company and role from the launching intent. Internal-role users get the
 * full company list from the GetCompanyList SOAP call through CompanyAsyncTask; other users get a
 * one-entry spinner holding their own company. Choosing a company starts BranchAsyncTask, which
 * calls GetBranchList for CompanyID and fills the branch spinner with an "ALL" entry followed by
 * the returned branches. The static CompanyID and BranchID fields carry the current choice from
 * the spinner listeners to the search button.
 */
package com.brinevik.webtrac;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class VehMonitorActivity extends ControlActivity implements AdapterView.OnItemSelectedListener{

	private static final String URL = "https://tracking-service.example/main.asmx";

	private static final String NAMESPACE = "http://tempuri.org/";
	private static final String METHOD_COMPANY = "GetCompanyList";
	private static final String SOAP_ACTION_COMPANY = NAMESPACE + METHOD_COMPANY;
	private static final String METHOD_BRANCH = "GetBranchList";
	private static final String SOAP_ACTION_BRANCH = NAMESPACE + METHOD_BRANCH;
	/**
	 * Static, so every instance of the activity shares these values; onCreate overwrites them from
	 * each launching intent.
	 */
	private static String CompanyID = null, CompanyName = null, BranchID = null,userid = null;
	private String InternalRole,RoleGroupID;

	Spinner spinnercomp,spinnerbranch;

	/**
	 * Company names shown in the spinner; companyitemArr holds the matching IDs at the same
	 * positions, so one spinner position indexes both.
	 */
	public ArrayList<String> companyitems = new ArrayList<String>();
	public String[] companyitemArr = new String[0];

	/**
	 * Filled by BranchAsyncTask: index 0 of each is "ALL", followed by the service's branches in
	 * response order.
	 */
	public ArrayList<String> branchitems;
	public String[] branchItemArr;
	/**
	 * Dialog of the lookup in progress; onDestroy dismisses it if it is still set.
	 */
	ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_veh_monitor);

		// The launching intent must carry extras, including the internal-role string, because both
		// are dereferenced below without a check.
		Bundle recdData = getIntent().getExtras();
		userid = recdData.getString("my.package.Vuserid");
		CompanyID = recdData.getString("my.package.Vcompanyid");
		CompanyName = recdData.getString("my.package.Vcompanyname");
		RoleGroupID = recdData.getString("my.package.VRoleGroupID");
		InternalRole  = recdData.getString("my.package.VInternalRole");
		// No branch from an earlier visit, until this visit's branch spinner reports one.
		BranchID = "";

		spinnercomp = (Spinner) findViewById(R.id.spinnerCompany);
		spinnercomp.setOnItemSelectedListener(this);
		spinnerbranch = (Spinner) findViewById(R.id.spinnerBranch);
		spinnerbranch.setOnItemSelectedListener(this);
		// Only the exact string "true" selects the network company list; any other value, such as
		// "True" or "false", shows just the user's own company.
		if (InternalRole.contentEquals("true")){
			Log.d("yes","yes");
			new CompanyAsyncTask().execute("");
		}
		else {
			Log.d("No","No");
			BuildCompanySpinner();
		}

		Button btnSearch = (Button) findViewById(R.id.button1);
		// Sends whatever CompanyID and BranchID hold at click time: BranchID is "" until a branch
		// is reported, and "ALL" when the first entry is selected.
		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				try{
					Log.d("companyid",String.valueOf(CompanyID));
					Log.d("branchid",String.valueOf(BranchID));
					Intent anotherActivityIntent = new Intent(view.getContext(),VehicleMonitoringStatus.class);
					anotherActivityIntent.putExtra("my.package.Vuserid",userid);
					anotherActivityIntent.putExtra("my.package.Vcompanyid",CompanyID);
					anotherActivityIntent.putExtra("my.package.Vbranchid",BranchID);
					startActivity(anotherActivityIntent);
				}catch(Exception e){
					e.printStackTrace();
				}

			}

		});

	}

	/**
	 * Both spinners are registered with this no-op listener in onCreate, and it stays in effect
	 * until an adapter-building step installs its own listener.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Builds a one-item company spinner from CompanyName for users without the internal role.
	 * Setting an adapter normally makes the spinner report its first item as selected, so the
	 * listener below starts the branch lookup without any user action.
	 */
	private void BuildCompanySpinner(){

		Log.d("start","Spinner");
		ArrayList<String> company = new ArrayList<String>();
		
		company.add(CompanyName);

		// Set Spinner
		Spinner spinner = (Spinner) findViewById(R.id.spinnerCompany);

		//==========common typeface
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, company) {
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				// The cast assumes each simple_list_item_1 row is a TextView; the asset font is
				// applied to every row that is shown.
				Typeface externalFont = Typeface.createFromAsset(getAssets(), "Fonts/Sansation_Regular.ttf");
				((TextView) v).setTypeface(externalFont);

				return v;
			}
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View v =super.getDropDownView(position, convertView, parent);
				Typeface externalFont = Typeface.createFromAsset(getAssets(), "Fonts/Sansation_Regular.ttf");
				((TextView) v).setTypeface(externalFont);
				
				return v;
			}

		};
		//----------------------
		spinner.setAdapter(spinnerArrayAdapter);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// CompanyID stays as read from the intent, since the only entry is the user's own
				// company.
				new BranchAsyncTask().execute("");

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {				

			}



		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Closes a dialog left open by a lookup that is still running when the activity ends.
		if(progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}


	}

	/**
	 * Fetches the branches of CompanyID for userid in the background, then rebuilds the branch
	 * spinner and its listener on the UI thread.
	 */
	public class BranchAsyncTask extends AsyncTask<String, String, String> {

		/**
		 * This field hides the activity's progressDialog; onPreExecute hands its dialog to that
		 * field too, so onDestroy dismisses it.
		 */
		ProgressDialog progressDialog = new ProgressDialog(VehMonitorActivity.this);

		@Override
		protected String doInBackground(String... params) {

			//=================================================
			try {

				// The request names the source data IDNAME and the source type COMPANYUSER,
				// followed by the company and user IDs.
				SoapObject request = new SoapObject(NAMESPACE,METHOD_BRANCH);
				request.addProperty("srcData", "IDNAME");
				request.addProperty("srcType", "COMPANYUSER");
				request.addProperty("idName", CompanyID);
				request.addProperty("userId", userid);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.dotNet=true;
				envelope.setOutputSoapObject(request);

				HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

				androidHttpTransport.call(SOAP_ACTION_BRANCH, envelope);

				SoapObject response1 = (SoapObject)envelope.getResponse();
				// The first property of the result holds the branch records, and each child record
				// supplies BranchName and BranchID.
				SoapObject branch = (SoapObject)response1.getProperty(0);

				String ALL = "ALL";
				ArrayList<String> branchname =  new ArrayList<String>();
				ArrayList<String> branchid =  new ArrayList<String>();

				// ALL goes first in both lists, so position 0 means every branch and position i+1
				// is the i-th returned branch. For example, two returned branches give the names
				// [ALL, A, B] and the IDs [ALL, idA, idB].
				branchname.add(ALL);
				branchid.add(ALL);

				try {
					for (int i = 0; i < branch.getPropertyCount(); i++){


						SoapObject branch1 = (SoapObject) branch.getProperty(i);

						String bName = branch1.getPropertyAsString("BranchName");
						String bID = branch1.getPropertyAsString("BranchID");

						branchname.add(bName.substring(0));
						branchid.add(bID.substring(0));

					}


					// The fields are set only after the whole loop completes. If parsing throws,
					// they are emptied instead.
					branchitems = branchname;
					Log.d("branchitems",String.valueOf(branchitems));
					Log.d("branchitems",String.valueOf(branchid));

					// convert arraylist to array
					branchItemArr = new String[branchid.size()];
					branchItemArr = branchid.toArray(branchItemArr);
					Log.d("branchitemarr",String.valueOf(branchItemArr));


				} catch(Exception e9){
					branchitems = new ArrayList<String>(); branchItemArr = new String[0];
					e9.printStackTrace();
				} 


			} catch (Exception e) {
				// A network error or an unexpected response shape leaves empty lists, so
				// onPostExecute builds an empty spinner instead of showing branches from an
				// earlier company.
				branchitems = new ArrayList<String>(); branchItemArr = new String[0];
				e.printStackTrace();
			}		

			// onPostExecute never reads this result; the lists reach it through the activity's
			// fields.
			return "Yes";
		}

		protected void onPreExecute(){

			// Also handed to the activity's field, so onDestroy dismisses it.
			VehMonitorActivity.this.progressDialog = progressDialog = new ProgressDialog(VehMonitorActivity.this);
			progressDialog.setTitle("Data Loading..");
			progressDialog.setMessage("Please Wait..");
			progressDialog.show();
		}

		/**
		 * Installs a fresh adapter over branchitems and a listener that maps each position into
		 * branchItemArr, then closes the dialog.
		 */
		@Override
		protected void onPostExecute(String result) {

			Log.d("start","branchSpinner");
			// Set Spinner
			Spinner spinner = (Spinner) findViewById(R.id.spinnerBranch);


			//==========common typeface
			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(VehMonitorActivity.this,
					android.R.layout.simple_list_item_1, branchitems) {
				public View getView(int position, View convertView, ViewGroup parent) {
					View v = super.getView(position, convertView, parent);
					Typeface externalFont = Typeface.createFromAsset(getAssets(), "Fonts/Sansation_Regular.ttf");
					((TextView) v).setTypeface(externalFont);

					return v;
				}
				public View getDropDownView(int position, View convertView, ViewGroup parent) {
					View v =super.getDropDownView(position, convertView, parent);
					Typeface externalFont = Typeface.createFromAsset(getAssets(), "Fonts/Sansation_Regular.ttf");
					((TextView) v).setTypeface(externalFont);
					
					return v;
				}

			};
			//----------------------
			// Set again when the spinner reports its first branch; an empty list leaves none.
			BranchID = "";
			spinner.setAdapter(spinnerArrayAdapter);

			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


					Spinner spinner = (Spinner) findViewById(R.id.spinnerBranch);
					spinner.getSelectedItemPosition();
					// Positions in branchitems and branchItemArr line up, so position 0 gives
					// "ALL" and position 2 gives the ID of the second returned branch.
					BranchID=branchItemArr[position];

				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {				

				}



			});

			// Closes the dialog shown in onPreExecute once the spinner is ready.
			if(progressDialog != null){
				progressDialog.dismiss();
			}
			progressDialog = null;		

		}

		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);

		}


	}

	/**
	 * Fetches every company for internal-role users and fills the company spinner. Choosing a
	 * company stores its ID and starts a branch lookup.
	 */
	public class CompanyAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {

			//=================================================
			try {

				Log.d("start","CompanyAsyncTask");

				SoapObject request = new SoapObject(NAMESPACE,METHOD_COMPANY);
				// The company call takes only the type IDNAME; the records come back under the
				// first property, each with CompanyName and CompanyID.
				request.addProperty("type","IDNAME");

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.dotNet=true;
				envelope.setOutputSoapObject(request);

				HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

				androidHttpTransport.call(SOAP_ACTION_COMPANY, envelope);

				SoapObject response1 = (SoapObject)envelope.getResponse();
				SoapObject company = (SoapObject)response1.getProperty(0);

				ArrayList<String> companyname =  new ArrayList<String>();
				ArrayList<String> companyid =  new ArrayList<String>();

				try {
					for (int i = 0; i < company.getPropertyCount(); i++){

						SoapObject comp = (SoapObject) company.getProperty(i);

						String cname = comp.getPropertyAsString("CompanyName");
						String cid = comp.getPropertyAsString("CompanyID");

						companyname.add(cname.substring(0));
						companyid.add(cid.substring(0));

					}


					// Assigned only after a complete parse. If parsing fails, both fields keep
					// their earlier values, which are empty on first use, so the spinner is then
					// empty.
					companyitems = companyname;

					// convert arraylist to array
					companyitemArr = new String[companyid.size()];
					companyitemArr = companyid.toArray(companyitemArr);


				} catch(Exception e9){
					e9.printStackTrace();
				} 

			} catch (Exception e) {
				e.printStackTrace();
			}		

			return "Yes";
		}

		protected void onPreExecute(){

			// This class declares no dialog field of its own, so this line writes the activity's
			// progressDialog directly.
			progressDialog = new ProgressDialog(VehMonitorActivity.this);
			progressDialog.setTitle("Data Loading..");
			progressDialog.setMessage("Please Wait..");
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {

			Log.d("start","companySpinner");
			// Set Spinner
			Spinner spinner = (Spinner) findViewById(R.id.spinnerCompany);


			//==========common typeface
			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(VehMonitorActivity.this,
					android.R.layout.simple_list_item_1, companyitems) {
				public View getView(int position, View convertView, ViewGroup parent) {
					View v = super.getView(position, convertView, parent);
					Typeface externalFont = Typeface.createFromAsset(getAssets(), "Fonts/Sansation_Regular.ttf");
					((TextView) v).setTypeface(externalFont);

					return v;
				}
				public View getDropDownView(int position, View convertView, ViewGroup parent) {
					View v =super.getDropDownView(position, convertView, parent);
					Typeface externalFont = Typeface.createFromAsset(getAssets(), "Fonts/Sansation_Regular.ttf");
					((TextView) v).setTypeface(externalFont);
					
					return v;
				}

			};
			//----------------------
			spinner.setAdapter(spinnerArrayAdapter);

			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


					Spinner spinner = (Spinner) findViewById(R.id.spinnerCompany);
					spinner.getSelectedItemPosition();
								
					// Positions in companyitems and companyitemArr line up, so the ID matches the
					// name shown. A new branch lookup follows every selection, including the
					// automatic first one.
					CompanyID = companyitemArr[position];
					new BranchAsyncTask().execute("");

				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {				

				}



			});

			if(progressDialog != null){
				progressDialog.dismiss();
			}
			progressDialog = null;		

		}

		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);

		}


	}
}
