/*
 * Lets the user choose a company and a branch, then opens a vehicle list for that branch or a map
 * for all loaded branches. onCreate reads the user and company from the intent extras. When
 * InternalRole is "true", a background SOAP call fills the company spinner; otherwise the spinner
 * shows only the passed company name. Each company selection starts a second SOAP call for that
 * company's branches, and each branch selection stores its ID in BranchID, which the first button
 * passes on. CompanyID and BranchID are static, so every instance shares them, and onCreate sets
 * them afresh.
 */
package com.brinevik.webtrac;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class LiveTrackActivity extends ControlActivity implements AdapterView.OnItemSelectedListener {
    /**
     * Each SOAPAction below is this namespace with the method name appended, and the request
     * objects use the same namespace.
     */
    private static final String NAMESPACE = "http://tempuri.org/";
    private static final String URL = "https://tracking-service.example/main.asmx";

    private static final String METHOD_COMPANY = "GetCompanyList";
    private static final String SOAP_ACTION_COMPANY = NAMESPACE + METHOD_COMPANY;

    private static final String METHOD_BRANCH = "GetBranchList";
    private static final String SOAP_ACTION_BRANCH = NAMESPACE + METHOD_BRANCH;

    private static final String METHOD_VEHICLE = "GetVehicleList";
    private static final String SOAP_ACTION_VEHICLE = NAMESPACE + METHOD_VEHICLE;

    /**
     * Static, so these values outlive the instance that set them; onCreate overwrites them from
     * the extras each time.
     */
    private static String RoleGroupID;
    private static String InternalRole;

    /**
     * Company names for the spinner. companyitemArr holds the matching IDs at the same indexes,
     * and CompanyAsyncTask replaces both.
     */
    public ArrayList<String> companyitems = new ArrayList<String>();
    public String[] companyitemArr = new String[0];
    private static String CompanyID="";
    private static String CompanyName="";

    /**
     * Branch names shown in the spinner; branchitems2 and branchItemArr hold the matching IDs at
     * the same indexes. All three stay null until a BranchAsyncTask finishes.
     */
    public ArrayList<String> branchitems;
    public String[] branchItemArr;
    public ArrayList<String> branchitems2;
    private static String BranchID="";

    public ArrayList<String> items;
    public String[] vehicleitemArr;

    public String[] vehicleNoitemArr;
    private static String VehicleID="";
    private static String VehicleNo="";

    /**
     * Sent as userId in each branch request.
     */
    private static String userid="";
    /** The dialog of the load that runs now; onDestroy dismisses it. */
    ProgressDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_live_track);

        Bundle recdData = getIntent().getExtras();
        // getExtras must return a bundle carrying these keys, and InternalRole must be non-null
        // for the check below.
        userid = recdData.getString("my.package.Luserid");
        CompanyID = recdData.getString("my.package.Lcompanyid");
        CompanyName = recdData.getString("my.package.Lcompanyname");
        RoleGroupID = recdData.getString("my.package.LRoleGroupID");
        InternalRole = recdData.getString("my.package.LInternalRole");
        // No branch from an earlier visit, until this visit's branch spinner reports one.
        BranchID = "";

        Spinner spinnercomp = (Spinner) findViewById(R.id.spinnerCompany);
        // The activity's own listener methods do nothing. The company listener is replaced by
        // BuildCompanySpinner or CompanyAsyncTask, and the branch listener by BranchAsyncTask.
        spinnercomp.setOnItemSelectedListener(this);

        Spinner spinnerbranch = (Spinner) findViewById(R.id.spinnerBranch);
        spinnerbranch.setOnItemSelectedListener(this);

        Log.d("go", "get");
        // contentEquals is exact and case-sensitive, so only the text "true" loads the full
        // company list from the service; any other value keeps the single company from the extras.
        if(InternalRole.contentEquals("true"))
        {
            Log.d("yes", "yes");
            CompanyAsyncTask companyAsyncTask = new CompanyAsyncTask();
            // The argument is not read by doInBackground.
            companyAsyncTask.execute("");
        }
        else
        {

            Log.d("No", "No");
            // On this path CompanyID stays as passed in the extras.
            BuildCompanySpinner();
        }

        // Buttons

        Button btnNext = (Button) findViewById(R.id.button1);

        // Register Button Click listener
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    Intent myIntent = new Intent(LiveTrackActivity.this, LiveTrackVehicleListActivity.class);
                    // BranchID is "" until the branch spinner reports a selection, so the vehicle
                    // list can receive an empty ID.
                    myIntent.putExtra("BranchID", BranchID);
                    startActivity(myIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        Button btnAll = (Button) findViewById(R.id.button2);

        // Register Button Click listener
        btnAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    Intent myIntent = new Intent(LiveTrackActivity.this, LiveTrackAllMapActivity.class);
                    Gson gson = new Gson();
                    // Gson writes the branch ID list as a JSON array, such as ["3","7"]. If no
                    // branch load has finished, the list is null and Gson writes null.
                    String dataToPass = gson.toJson(branchitems2);
                    myIntent.putExtra("my.package.dataToPass", dataToPass);
                    startActivity(myIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_live_track, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A load still running would leave its dialog on the closed screen's window.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Only receives selections until the spinners get their own listeners, and ignores them.
     */
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
    }
    public void onNothingSelected(AdapterView<?> parent) {
    }


    private void BuildCompanySpinner(){
        Log.d("start", "Spinner");

        ArrayList<String> company = new ArrayList<String>();
        // A one-item list from the passed company name, built without a service call.
        company.add(CompanyName);

        Spinner spinner = (Spinner) findViewById(R.id.spinnerCompany);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, company){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                Typeface externalFont=Typeface.createFromAsset(getAssets(),"Fonts/Sansation_Regular.ttf");
                ((TextView) v).setTypeface(externalFont);

                return v;
            }
            public View getDropDownView(int position, View convertView,ViewGroup parent) {
                View v = super.getDropDownView(position, convertView,parent);
                Typeface externalFont=Typeface.createFromAsset(getAssets(),"Fonts/Sansation_Regular.ttf");
                ((TextView) v).setTypeface(externalFont);
                return v;
            }};
        spinner.setAdapter(spinnerArrayAdapter);
        // The spinner reports its initial selection once the adapter is laid out, so this loads
        // branches for the passed CompanyID without a user tap.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                BranchAsyncTask branchAsyncTask = new BranchAsyncTask();
                branchAsyncTask.execute("");
            }



            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * doInBackground runs off the UI thread and onPostExecute on it. Failures are only logged and
     * "Yes" is always returned, so onPostExecute can run with companyitems still empty.
     */
    public class CompanyAsyncTask extends AsyncTask<String, String, String> {

        /**
         * The initializer runs when the task is constructed, on the thread that builds it. It also
         * stores the dialog in loadingDialog so onDestroy can dismiss it; a task constructed later
         * overwrites that field.
         */
        ProgressDialog progressDialog = loadingDialog = new ProgressDialog(LiveTrackActivity.this);

        @Override
        protected String doInBackground(String... params) {
            try
            {
                Log.d("start", "CompanyAsyncTask");
                SoapObject companyRequest = new SoapObject( NAMESPACE, METHOD_COMPANY);
                // Asks for the IDNAME listing, which is read below as CompanyName and CompanyID
                // pairs.
                companyRequest.addProperty("type", "IDNAME");

                // Construct the envelope.
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // Switches ksoap2 to its .NET-compatible encoding for the .asmx service.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(companyRequest);

                // Invoke web service.
                HttpTransportSE ht = new HttpTransportSE(URL);
                ht.call(SOAP_ACTION_COMPANY, envelope);
                // The response's first property holds one child object per company; a response of
                // another shape throws and is caught below.
                SoapObject company = (SoapObject)((SoapObject)envelope.getResponse()).getProperty(0);

                ArrayList<String> companyname = new ArrayList<String>();
                ArrayList<String> companyid = new ArrayList<String>();

                try {

                    int comp_cnt = company.getPropertyCount();

                    // Names and IDs are added in the same loop, so index i in both lists refers to
                    // the same company.
                    for (int i = 0; i < comp_cnt; i++) {

                        Object comp = company.getProperty(i);

                        String cName = ((SoapObject) comp).getPropertyAsString("CompanyName");
                        String cID = ((SoapObject) comp).getPropertyAsString("CompanyID");

                        companyname.add(cName.substring(0));
                        companyid.add(cID.substring(0));

                    }

                    // Assigned on the background thread and read by onPostExecute on the UI
                    // thread. If an exception is thrown, these keep their earlier values, which
                    // are empty at first.
                    companyitems = companyname;
                    companyitemArr = new String[companyid.size()];
                    companyitemArr = companyid.toArray(companyitemArr);

                    Log.d("end", "gocompanyList");
                    Log.d("end", "endCompanyList");

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return "Yes";
        }

        @Override
        protected void onPostExecute(String result) {

            Log.d("start", "Spinner");

            Spinner spinner = (Spinner) findViewById(R.id.spinnerCompany);
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(LiveTrackActivity.this, android.R.layout.simple_list_item_1, companyitems){
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    Typeface externalFont=Typeface.createFromAsset(getAssets(),"Fonts/Sansation_Regular.ttf");
                    ((TextView) v).setTypeface(externalFont);

                    return v;
                }
                public View getDropDownView(int position, View convertView,ViewGroup parent) {
                    View v = super.getDropDownView(position, convertView,parent);
                    Typeface externalFont=Typeface.createFromAsset(getAssets(),"Fonts/Sansation_Regular.ttf");
                    ((TextView) v).setTypeface(externalFont);
                    return v;
                }};
            spinner.setAdapter(spinnerArrayAdapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Spinner spinner = (Spinner) findViewById(R.id.spinnerCompany);
                    // the selected index is position..
                    spinner.getSelectedItemPosition();
                    // Maps the row to its ID by index; for example, position 1 with companyitemArr
                    // {"10","20"} sets CompanyID to "20", and branches are then reloaded for it.
                    CompanyID = companyitemArr[position];
                    BranchAsyncTask branchAsyncTask = new BranchAsyncTask();
                    branchAsyncTask.execute("");
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Closes the dialog shown in onPreExecute, after the adapter and listener are in
            // place.
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setTitle("Data Loading..");
            progressDialog.setMessage("Please Wait..");
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

        }

    }

    public class BranchAsyncTask extends AsyncTask<String, String, String> {

        /**
         * As in the company task, this dialog also becomes loadingDialog, replacing any earlier
         * task's reference.
         */
        ProgressDialog progressDialog = loadingDialog = new ProgressDialog(LiveTrackActivity.this);

        @Override
        protected String doInBackground(String... params) {
            try
            {
                SoapObject branchRequest = new SoapObject( NAMESPACE, METHOD_BRANCH);
                branchRequest.addProperty("srcData", "IDNAME");
                branchRequest.addProperty("srcType", "COMPANYUSER");
                // CompanyID and userid are read when doInBackground runs, so each task asks for
                // the company selected when it started.
                branchRequest.addProperty("idName",CompanyID);
                branchRequest.addProperty("userId",userid);

                // Construct the envelope.
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(branchRequest);

                // Invoke web service.
                HttpTransportSE ht = new HttpTransportSE(URL);
                ht.call(SOAP_ACTION_BRANCH, envelope);
                // The same response shape as the company call: the first property holds one child
                // per branch.
                SoapObject branch = (SoapObject)((SoapObject)envelope.getResponse()).getProperty(0);

                ArrayList<String> branchname = new ArrayList<String>();
                ArrayList<String> branchid = new ArrayList<String>();

                try {

                    int branch_cnt = branch.getPropertyCount();

                    for (int i = 0; i < branch_cnt; i++) {

                        Object branch1 = branch.getProperty(i);

                        String bName = ((SoapObject) branch1).getPropertyAsString("BranchName");
                        String bID = ((SoapObject) branch1).getPropertyAsString("BranchID");

                        branchname.add(bName.substring(0));
                        branchid.add(bID.substring(0));

                    }

                    // branchitems2 and branchItemArr hold the same IDs; the list goes to the
                    // all-branch map, and the array resolves spinner positions.
                    branchitems = branchname;
                    branchitems2 = branchid;
                    branchItemArr = new String[branchitems2.size()];
                    branchItemArr = branchitems2.toArray(branchItemArr);

                } catch (Exception ex) {
                    // Empty lists, not null, after a parse failure, so onPostExecute builds an
                    // empty spinner and BranchID stays "".
                    branchitems = branchitems2 = new ArrayList<String>(); branchItemArr = new String[0];
                    ex.printStackTrace();
                }

            }
            catch (Exception e)
            {
                // The same reset when the call itself fails.
                branchitems = branchitems2 = new ArrayList<String>(); branchItemArr = new String[0];
                e.printStackTrace();
            }

            return "Yes";
        }

        @Override
        protected void onPostExecute(String result) {

            Log.d("start", "Spinner");

            Spinner spinner = (Spinner) findViewById(R.id.spinnerBranch);
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(LiveTrackActivity.this, android.R.layout.simple_list_item_1, branchitems){
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    Typeface externalFont=Typeface.createFromAsset(getAssets(),"Fonts/Sansation_Regular.ttf");
                    ((TextView) v).setTypeface(externalFont);

                    return v;
                }
                public View getDropDownView(int position, View convertView,ViewGroup parent) {
                    View v = super.getDropDownView(position, convertView,parent);
                    Typeface externalFont=Typeface.createFromAsset(getAssets(),"Fonts/Sansation_Regular.ttf");
                    ((TextView) v).setTypeface(externalFont);
                    return v;
                }};
            // Set again when the spinner reports its first branch; an empty list leaves none.
            BranchID = "";
            // With at least one branch, the spinner then reports position 0, which sets BranchID
            // to the first ID.
            spinner.setAdapter(spinnerArrayAdapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Spinner spinner = (Spinner) findViewById(R.id.spinnerBranch);
                    // the selected index is position..
                    spinner.getSelectedItemPosition();
                    // Indexes the array built together with the adapter's names; for example,
                    // position 0 of {"3","7"} sets BranchID to "3".
                    BranchID = branchItemArr[position];
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Closes this task's dialog once the branch spinner is rebuilt.
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setTitle("Data Loading..");
            progressDialog.setMessage("Please Wait..");
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

        }

    }

}
