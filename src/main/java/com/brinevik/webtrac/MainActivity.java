/*
 * Login screen that checks a username and password against the GetLoginValidate SOAP method. The
 * login button copies both fields into static strings and, when any network is connected, starts
 * LoginTask. The task parses the reply in the background and leaves its status in the static
 * Results, along with the role fields. On the UI thread, SUCCESS opens SelectionActivity with the
 * credentials and roles, and any other status shows an error dialog. progressDialog is shared with
 * onDestroy, which clears it so that a finished task does nothing on a closed screen.
 */
package com.brinevik.webtrac;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

@SuppressWarnings("deprecation")
public class MainActivity extends Activity {
	EditText etUsername, etPassword;
	Button buttonReset, btnClear;
	private static final String NAMESPACE = "http://tempuri.org/";
	private static final String URL = "https://webtrac.example/main.asmx";
	private static final String SOAP_METHOD_LOGIN = "GetLoginValidate";
	private static final String SOAP_METHOD_GETUSERID = "GetCompIDByUserID";
	private static final String SOAP_ACTION_GETUSERID = "http://tempuri.org/GetCompIDByUserID";

	private static final String SOAP_ACTION = "http://tempuri.org/GetLoginValidate";
	ProgressDialog progressDialog;
	private static String Username = "";
	private static String Password = "";
	/**
	 * Sent as the type argument of every login request.
	 */
	private static String Type = "CHKMOBILE";
	/**
	 * Status text of the latest attempt; LoginTask empties it at the start and fills it from the
	 * reply, and onPostExecute branches on it.
	 */
	private static String Results = "";
	/**
	 * Read from the last record of the reply and forwarded to SelectionActivity.
	 */
	private String RoleGroupID;
	private String InternalRole;

	public String[] resultArr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Stored in this activity's private preferences on every create; commit writes it
		// synchronously.
		editor.putBoolean("RS_CHK1", true);
		editor.commit();

		final Button buttonLogin = (Button) findViewById(R.id.btnLogin);
		buttonLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Must run before the task starts, because doInBackground reads only the static
				// Username and Password that this copies from the fields.
				loginAction();
				switch (v.getId()) {
				case R.id.btnLogin:
					if (isConnecetsToInternet()) {
						new LoginTask().execute("");
					} else {
						Toast.makeText(MainActivity.this,
								"You're not connected to Internet",
								Toast.LENGTH_LONG).show();
					}
					break;
				}
			}
		});

		// The two buttons each clear one field: this one the username, btnClear the password.
		buttonReset = (Button) findViewById(R.id.btnReset);
		buttonReset.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				etUsername = (EditText) findViewById(R.id.etUsername);
				etUsername.setText("");

			}
		});
		btnClear = (Button) findViewById(R.id.btnReset1);
		btnClear.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				etPassword = (EditText) findViewById(R.id.etPassword);
				etPassword.setText("");

			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	public void loginAction() {
		etUsername = (EditText) findViewById(R.id.etUsername);
		Username = etUsername.getText().toString();
		etPassword = (EditText) findViewById(R.id.etPassword);
		Password = etPassword.getText().toString();

	}

	void setFont(TextView name, String path, int res) {
		TextView name1 = (TextView) findViewById(res);
		// The font is loaded from the given asset path on each call and applied to the view found
		// by res.
		Typeface font = Typeface.createFromAsset(getAssets(), path);
		name1.setTypeface(font);
	}

	public boolean isConnecetsToInternet()

	{
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivityManager != null)

		{
			NetworkInfo[] info = connectivityManager.getAllNetworkInfo();

			if (info != null)

			{

				for (int i = 0; i < info.length; i++)

				{

					// One network reporting CONNECTED is enough; a null manager or network array
					// counts as offline.
					if (info[i].getState() == NetworkInfo.State.CONNECTED)

					{

						return true;

					}

				}

			}

		}

		return false;

	}
	@Override
	public void onDestroy(){
	super.onDestroy();
	  if(progressDialog !=null)
	  {
	   progressDialog.dismiss();
	   // Setting the field to null is the signal that LoginTask.onPostExecute checks.
	   progressDialog = null;
	  }
	}
	public class LoginTask extends AsyncTask<String, String, String> {
		String result = null;

		@Override
		protected String doInBackground(String... params) {
			// Forget the outcome of any earlier attempt
			Results = "";
			try {
				SoapObject request = new SoapObject(NAMESPACE,
						SOAP_METHOD_LOGIN);

				request.addProperty("userid", Username);
				request.addProperty("password", Password);
				request.addProperty("type", Type);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);

				HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
				androidHttpTransport.call(SOAP_ACTION, envelope);
				SoapObject response = (SoapObject) envelope.getResponse();

				// The first property of the reply holds the records; for each, Username carries
				// the status text and the role fields follow.
				SoapObject login = (SoapObject) response.getProperty(0);
				ArrayList<String> result1 = new ArrayList<String>();
				Log.d("button", "6");
				try {
					for (int i = 0; i < login.getPropertyCount(); i++) {
						Object user = login.getProperty(i);
						result = ((SoapObject) user).getPropertyAsString(
								"Username").toString();

						result1.add(result.substring(0));
						// With several records, the last one read sets Results and both role
						// fields.
						Results = result;
						RoleGroupID = ((SoapObject) user).getPropertyAsString(
								"IntRoleGroupID").toString();
						Log.d("role", RoleGroupID);
						InternalRole = ((SoapObject) user).getPropertyAsString(
								"InternalRole").toString();
						Log.d("internal", InternalRole);

						Log.d("Results", Results);
					}

				} catch (Exception e) {
					e.printStackTrace();
					// A success record without its role fields is not a login.
					if (Results.contentEquals("SUCCESS")) {
						Results = "";
					}
				}
			}

			catch (Exception e) {
			
				Log.e("LongOperation", "Interrupted", e);
				// Results is already empty here, so onPostExecute falls through to the generic
				// error dialog.
				return "Interrupted";
				
			}
			// Null when the reply has no records; onPostExecute ignores this value and decides on
			// Results instead.
			return result;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// onDestroy clears the dialog; a destroyed screen opens and shows nothing more.
			if (progressDialog == null) {
				return;
			}

			// Only the exact strings SUCCESS, "Invalid Password !" and "Username not found !" are
			// matched; e.g. an empty Results after a failed call shows "Invalid Password and
			// Username".
			if ((Results.contentEquals("SUCCESS"))) {

					// Passes the username, password and both role values as extras to the next
					// screen.
					Intent intent = new Intent(MainActivity.this,
							SelectionActivity.class);
					intent.putExtra("my.package.UserNAME",
							Username);
					intent.putExtra("my.package.Password", Password);
					intent.putExtra("my.package.RoleGroupID", RoleGroupID);
					intent.putExtra("my.package.InternalRole", InternalRole);
					startActivity(intent);

			} else if ((Results.contentEquals("Invalid Password !"))) {
				
				AlertDialog.Builder displayInfor = new AlertDialog.Builder(
						MainActivity.this);
				displayInfor.setTitle("Error");
				displayInfor.setMessage(Results);
				displayInfor.show();
				
			} else if ((Results.contentEquals("Username not found !"))) {
				AlertDialog.Builder displayInfor = new AlertDialog.Builder(
						MainActivity.this);
				displayInfor.setTitle("Error");
				displayInfor.setMessage(Results);
				displayInfor.show();
			} else {

				AlertDialog.Builder displayInfor = new AlertDialog.Builder(
						MainActivity.this);
				displayInfor.setTitle("Error");
				displayInfor.setMessage("Invalid Password and Username");
				displayInfor.show();
			}

			progressDialog.dismiss();
			progressDialog = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Created on the UI thread before the background call, so the null check in
			// onPostExecute only sees null after onDestroy.
			progressDialog = new ProgressDialog(MainActivity.this);
			progressDialog.setTitle("Authenticating..");
			progressDialog.setMessage("Please Wait..");
			progressDialog.show();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

	}

}
