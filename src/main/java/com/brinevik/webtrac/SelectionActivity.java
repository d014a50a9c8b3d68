/*
 * Shows the main menu after login. onCreate reads the user's name, password, role group and
 * internal role from the launching intent, wires each menu button to open another screen, and
 * starts GetUserData to fetch the user and company values from a SOAP web service. GetUserData
 * shows a progress dialog, makes the call off the UI thread, and stores the results in static
 * fields that every button click copies into its intent extras. Until that load finishes, or after
 * it fails, those fields are null and the buttons pass null extras. The progress dialog field is
 * shared by GetUserData and onDestroy, and either may dismiss it.
 */
package com.brinevik.webtrac;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SelectionActivity extends ControlActivity {
    private static final String NAMESPACE = "http://tempuri.org/";
    private static final String URL = "https://tracking.example/main.asmx";
    private static final String SOAP_ACTION_GETUSERID = "http://tempuri.org/GetCompIDByUserID";
    private static final String SOAP_METHOD_GETUSERID = "GetCompIDByUserID";
    /**
     * Static, so these values are shared by every instance of this activity and survive its
     * recreation. onCreate sets the last four from the intent each time, and GetUserData sets the
     * first three.
     */
    private static String userid,companyid,companyname,username,password,RoleGroupID,InternalRole;
    /**
     * Sent unchanged as the Type property of every GetUserData request.
     */
    private static String type="GETUSERDATA";
    /**
     * Set in onPreExecute and cleared in onPostExecute. onDestroy dismisses it if the activity
     * goes away while a load is still running.
     */
    private	ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selection);
        // getExtras returns null when the intent carries no extras, and then these reads throw.
        // The launching screen must therefore supply all four keys.
        Bundle recdData = getIntent().getExtras();
        username = recdData.getString("my.package.UserNAME");
        password = recdData.getString("my.package.Password");
        RoleGroupID = recdData.getString("my.package.RoleGroupID");
        InternalRole = recdData.getString("my.package.InternalRole");
        Button btn5 = (Button) findViewById(R.id.btnSetting);

        Log.d("Role:", InternalRole);
        // Only the text false, in any letter case, hides btnSetting; "true" or any other text
        // shows it. A null InternalRole throws here.
        if(InternalRole.equalsIgnoreCase("false"))
        {
            btn5.setVisibility(View.GONE);
            Log.d("in","1");
        }
        else
        {
            btn5.setVisibility(View.VISIBLE);
            Log.d("in","2");
        }

        // Each menu button sends the same five values under keys that carry one prefix letter per
        // target screen (L, H, R, A, V). Each target must read its own prefixed keys.
        Button btn1 = (Button) findViewById(R.id.btnLiveTrack);
        btn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                try {

                    Intent intent = new Intent(SelectionActivity.this,
                            LiveTrackActivity.class);
                    intent.putExtra("my.package.Luserid", userid);
                    intent.putExtra("my.package.Lcompanyid", companyid);
                    intent.putExtra("my.package.Lcompanyname", companyname);
                    intent.putExtra("my.package.LRoleGroupID", RoleGroupID);
                    intent.putExtra("my.package.LInternalRole", InternalRole);
                    startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        Button btn2 = (Button) findViewById(R.id.btnHistory);
        btn2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                try {
                    Intent intent = new Intent(SelectionActivity.this,
                            HistoryTrailActivity.class);
                    intent.putExtra("my.package.Huserid", userid);
                    intent.putExtra("my.package.Hcompanyid", companyid);
                    intent.putExtra("my.package.Hcompanyname", companyname);
                    intent.putExtra("my.package.HRoleGroupID", RoleGroupID);
                    intent.putExtra("my.package.HInternalRole", InternalRole);
                    startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        Button btn3 = (Button) findViewById(R.id.btnRadius);
        btn3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                try {

                    Intent intent = new Intent(SelectionActivity.this,
                            RadiusSearchingActivity.class);
                    intent.putExtra("my.package.Ruserid", userid);
                    intent.putExtra("my.package.Rcompanyid", companyid);
                    intent.putExtra("my.package.Rcompanyname", companyname);
                    intent.putExtra("my.package.RRoleGroupID", RoleGroupID);
                    intent.putExtra("my.package.RInternalRole", InternalRole);
                    startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // btnVSM opens SettingActivity, while btn5 (btnSetting, hidden by the role check above)
        // opens VehMonitorActivity.
        Button btn4 = (Button) findViewById(R.id.btnVSM);
        btn4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                try {
                    Intent intent = new Intent(SelectionActivity.this,
                            SettingActivity.class);
                    intent.putExtra("my.package.Auserid", userid);
                    intent.putExtra("my.package.Acompanyid", companyid);
                    intent.putExtra("my.package.Acompanyname", companyname);
                    intent.putExtra("my.package.ARoleGroupID", RoleGroupID);
                    intent.putExtra("my.package.AInternalRole", InternalRole);
                    startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });


        btn5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                try {
                    Intent intent = new Intent(SelectionActivity.this,
                            VehMonitorActivity.class);
                    intent.putExtra("my.package.Vuserid", userid);
                    intent.putExtra("my.package.Vcompanyid", companyid);
                    intent.putExtra("my.package.Vcompanyname", companyname);
                    intent.putExtra("my.package.VRoleGroupID", RoleGroupID);
                    intent.putExtra("my.package.VInternalRole", InternalRole);
                    startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        Log.d("btn", "btn6");
        Button btn6 = (Button) findViewById(R.id.btnLogout);
        btn6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    AlertDialog alertDialog = new AlertDialog.Builder(
                            SelectionActivity.this).create();
                    alertDialog.setTitle("Warning!");
                    alertDialog.setMessage("Are you sure want to log out? ");

                    // With FLAG_ACTIVITY_CLEAR_TOP, if MainActivity is already in the task, the
                    // activities above it, including this one, are removed from the back stack.
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                            "YES", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {

                            // return to the login screen
                            Intent intent = new Intent(
                                    SelectionActivity.this,
                                    MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);


                        }
                    });

                    // NO only closes the dialog and leaves this screen as it is.
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                            "NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    });

                    // show it
                    alertDialog.show();


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // Started after every listener is set, so the buttons respond while the load runs. An
        // AsyncTask instance runs only once, so each onCreate creates a new one; doInBackground
        // never reads the argument.
        GetUserData gtData = new GetUserData();
        gtData.execute("");
    }// onCreate


    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_selection, menu);
        return true;
    }

    /**
     * Adapter over two parallel arrays: row i shows data_text[i] with image resource
     * data_image[i]. data_image must be at least as long as data_text. The no-argument constructor
     * leaves both arrays null, so getCount throws until they are assigned.
     */
    class MyCustomAdapter extends BaseAdapter {

        String[] data_text = null;
        int[] data_image = null;

        // create constructor to initiate this data while calling this class
        MyCustomAdapter() {
            data_text = null;
            data_image = null;
        }

        MyCustomAdapter(String[] text, int[] image)//create constructor
        {
            data_text = text;
            data_image = image;
        }

        public int getCount() {

            return data_text.length;//return list row length
        }

        public String getItem(int position) {
            return null;
        }

        /**
         * The position doubles as the ID, so IDs run from 0 to getCount() - 1.
         */
        public long getItemId(int position) {
            return position;//return position of each image
        }

        /**
         * Each call inflates a fresh row from R.layout.list, loads the Sansation font from the
         * app's assets and fills the text and image for this position.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            // create new view for showing data as per its position
            // inflate the custom view
            LayoutInflater inflater = getLayoutInflater();

            Typeface tf = Typeface.createFromAsset(
                    SelectionActivity.this.getAssets(),
                    "Fonts/Sansation_Regular.ttf");

            View row = inflater.inflate(R.layout.list, parent, false);
            TextView textview = (TextView) row.findViewById(R.id.TextView01);
            ImageView imageview = (ImageView) row.findViewById(R.id.ImageView01);


            textview.setText(data_text[position]);//set string value as per array
            textview.setTypeface(tf);
            imageview.setImageResource(data_image[position]);//set image as per array
            return row;
        }
    }//class MyCustomAdapter



    /**
     * Loads the user's company data in three steps. onPreExecute shows the dialog on the UI
     * thread, doInBackground makes the SOAP call on a worker thread and fills the static fields,
     * and onPostExecute, back on the UI thread, reports any failure and closes the dialog.
     */
    public class GetUserData extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... arg0) {
            SoapObject request;
            SoapSerializationEnvelope envelope;
            // A failed load must not leave an earlier user's values for the buttons.
            userid = companyid = companyname = null;
            try {
                Log.d("start","Getuserdata");
                request = new SoapObject(NAMESPACE, SOAP_METHOD_GETUSERID);
                // The login name and password from the intent go into the request. The property
                // names must match the web method's parameter names.
                request.addProperty("UserID", username);
                request.addProperty("Password", password);
                request.addProperty("Type", type);

                envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // Set output SOAP object
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                // Create HTTP call object
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                // Invoke web service
                androidHttpTransport.call(SOAP_ACTION_GETUSERID, envelope);
                // Get the response

                SoapObject response = (SoapObject) envelope.getResponse();

                // The first property of the response holds the result rows, and each row is itself
                // a SoapObject with UserID, CompanyID and CompanyName. A missing property or a
                // failed cast here ends in the outer catch, which returns the error message.
                SoapObject rows = (SoapObject) response.getProperty(0);
                ArrayList<String> userID = new ArrayList<String>();
                ArrayList<String> ComID = new ArrayList<String>();
                ArrayList<String> ComName = new ArrayList<String>();

                try {
                    // A row that lacks any of the three fields throws in getPropertyAsString, and
                    // the inner catch returns the error. The static fields then keep whatever
                    // earlier rows in this pass set.
                    for (int i = 0; i < rows.getPropertyCount(); i++) {
                        SoapObject row = (SoapObject) rows
                                .getProperty(i);
                        String temploginid = row
                                .getPropertyAsString("UserID");
                        userID.add(temploginid.substring(0));

                        String tempcompanyid = row
                                .getPropertyAsString("CompanyID");
                        ComID.add(tempcompanyid.substring(0));


                        String tempCompName = row.getPropertyAsString("CompanyName");
                        ComName.add(tempcompanyid.substring(0));

                        // These are overwritten on every pass, so with several rows the last row
                        // wins. With no rows they stay null.
                        userid = temploginid;
                        companyid = tempcompanyid;
                        companyname = tempCompName;

                    }//For
                } catch (Exception e) {
                    e.printStackTrace();
                    return "Unable to load user data !";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "Unable to load user data !";
            }
            // Null on success; otherwise the message that onPostExecute shows.
            return null;
        }

        /**
         * Runs on the UI thread before doInBackground starts, so the dialog is visible before the
         * network call begins.
         */
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(SelectionActivity.this);
            progressDialog.setTitle("Loading..");
            progressDialog.setMessage("Please Wait..");
            progressDialog.show();

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null result means the load succeeded, so a toast appears only on failure.
            if (result != null) {
                Toast.makeText(SelectionActivity.this, result, Toast.LENGTH_LONG).show();
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Clearing the field stops onDestroy from dismissing the same dialog a second time.
            progressDialog = null;
        }

    }//GetUserData





    /**
     * If the activity is destroyed while the load is still running, the dialog is dismissed here
     * so it is not left on a window that no longer exists. A later onPostExecute then finds the
     * field null and skips its own dismiss.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

}//SelectionActivity
