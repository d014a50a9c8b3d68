/*
 * Shows the latest positions of every vehicle in the branches passed in by the launching intent as
 * colored markers on a Google map, and reloads them every five minutes. onCreate decodes the
 * branch IDs, starts a MapViewAsyncTask and schedules a Timer whose task posts the same reload to
 * the main thread through handler. Each task asks a SOAP service for the vehicle IDs of each
 * branch, then for each vehicle's latest record, filling vehicleIdList and vehicleDataModelList
 * off the main thread. onPostExecute then turns vehicleDataModelList into markers on the main
 * thread, and MyWindowInfoAdapter shows each marker's title and multi-line snippet.
 */
package com.brinevik.webtrac;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import static com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource;

public class LiveTrackAllMapActivity extends FragmentActivity {


    /**
     * Both requests use this namespace, and both SOAP action strings below are this namespace
     * followed by the method name.
     */
    public static final String NAMESPACE = "http://tempuri.org/";

    /**
     * Both SOAP calls, the branch list and the per-vehicle position, are posted to this single
     * endpoint.
     */
    private static final String URL = "https://tracking.example/main.asmx";
    /**
     * Action and method for the per-vehicle position request, which carries the vehicle ID in a
     * property named "id".
     */
    private static final String SOAP_ACTION = "http://tempuri.org/GetLocationByVehicle";
    private static final String METHOD_VEHICLE = "GetLocationByVehicle";

    /**
     * Set for each vehicle in onPostExecute to "red" when its status holds an emergency word and
     * to "none" otherwise; it is only read while that same vehicle's icon is picked.
     */
    String EmergencyStatus;
    /**
     * A fresh instance made with the activity; onCreate and onUserInteraction only use its timer
     * calls.
     */
    ControlApplication app = new ControlApplication();
    /**
     * Holds the string returned by isTimerRunning, which onCreate compares with "true" ignoring
     * case.
     */
    String running;

    /**
     * Action and method for the per-branch vehicle list, which carries the branch ID in a property
     * named "ID", spelled in a different case from the vehicle request.
     */
    private static final String SOAP_ACTION_BRANCH = "http://tempuri.org/GetLiveVehicleList";
    private static final String METHOD_BRANCH= "GetLiveVehicleList";
    private static String BranchID = "";

    private GoogleMap map;

    /**
     * Created while the activity is constructed on the main thread, so runnables posted from the
     * Timer's thread run on the main thread, where the map and AsyncTask must be used.
     */
    final Handler handler = new Handler();
    /**
     * One entry per vehicle whose position call succeeded, in vehicleIdList order; written by
     * doInBackground, read by onPostExecute, and replaced by a new list before each reload.
     */
    private List<VehicleDataModel> vehicleDataModelList;
    /**
     * IDs from all branches in branchIdList order; duplicates are kept, so a vehicle listed under
     * two branches is fetched and marked twice.
     */
    private List<String> vehicleIdList;

    /**
     * Branch IDs decoded from the intent's JSON array; set once in onCreate and walked again by
     * every reload.
     */
    private List<String> branchIdList;
    /** Reloads the map every 5 minutes until the screen is destroyed. */
    Timer timer;
    /** The dialog of the load that runs now; onDestroy dismisses it. */
    ProgressDialog loadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_live_track_map);
        map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapview)).getMap();
        map.setMapType(map.MAP_TYPE_NORMAL);
        map.clear();

        // The extra must be a JSON array of strings, such as ["7","9"], which Gson decodes into a
        // List<String> through the TypeToken.
        String jsonArray = getIntent().getExtras().getString("my.package.dataToPass");
        Gson gson = new Gson();
        branchIdList = gson.fromJson(jsonArray, new TypeToken<List<String>>(){}.getType());

        // Both lists must exist before the first task runs, because doInBackground appends to
        // whatever lists these fields hold.
        vehicleIdList = new ArrayList<>();
        vehicleDataModelList = new ArrayList<>();

        // The first load runs at once; the Timer below waits a full period before its first
        // reload.
        new MapViewAsyncTask().execute("");
        // The adapter only matters once markers exist, and markers are added only in
        // onPostExecute, which runs after this line.
        map.setInfoWindowAdapter(new MyWindowInfoAdapter());

        // When the application object reports its timer as running it is cancelled here;
        // onUserInteraction starts it again on the next touch.
        running = app.isTimerRunning();
        if (running.equalsIgnoreCase("true")){
            app.cancelTimer();
        }

        timer = new Timer();
        // Runs on the Timer's own thread, so it does no map work itself and only posts the reload
        // to handler.
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            // Old markers are cleared and the new task gets fresh lists, otherwise
                            // it would append to the previous load and markers would pile up. Any
                            // exception from these steps is swallowed, so a failed reload leaves
                            // the timer running for the next one.
                            map.clear();
                            vehicleIdList = new ArrayList<>();
                            vehicleDataModelList = new ArrayList<>();
                            new MapViewAsyncTask().execute("");
                            map.setInfoWindowAdapter(new MyWindowInfoAdapter());
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        // 300000 ms is five minutes, used both as the first delay and as the period.
        timer.schedule(doAsynchronousTask, 300000, 300000); //execute in every 5 minute
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_live_track_map, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each of the four map-type items switches the map and consumes the event through the true
        // returned at the end; any other item goes to the superclass.
        switch (item.getItemId()) {
            case R.id.normal:
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;

            case R.id.hybrid:
                map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;

            case R.id.satellite:
                map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;

            case R.id.terrain:
                map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * One vehicle's latest record as strings from the service; latitude and longitude stay as text
     * until onPostExecute parses them, and the optional text fields hold "" instead of the
     * service's empty marker.
     */
    class VehicleDataModel {

        private String latitude;
        private String longitude;
        private String location;
        private String time;
        private String date;
        private String voiceNo;
        private String driverName;
        private String vehicleNo;
        private String speed;
        private String fuel;
        private String status;
        private String temperature;
        private String doCustName;
        private String deliveryOrderNo;
        private String doSiteLocation;
    }
    /**
     * Because getInfoWindow returns null, the map keeps its default window frame and asks
     * getInfoContents only for the inside.
     */
    class MyWindowInfoAdapter implements GoogleMap.InfoWindowAdapter {
        /**
         * One view is inflated per adapter and refilled each time a marker's window opens, so all
         * markers share it.
         */
        private final View customView = getLayoutInflater().inflate(R.layout.custominfowindow, null);

        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            // The snippet holds several lines joined with "\n" in onPostExecute, so the snippet
            // view shows them as separate lines.
            TextView tvTitle = (TextView) customView.findViewById(R.id.title);
            tvTitle.setText(marker.getTitle());
            TextView tvSnippet = (TextView) customView.findViewById(R.id.snippet);
            tvSnippet.setText(marker.getSnippet());
            return customView;
        }

    }

    /**
     * One full load: onPreExecute shows the dialog, doInBackground fetches all data off the main
     * thread, and onPostExecute draws the markers and dismisses the dialog; the returned "Yes" is
     * never read.
     */
    public class MapViewAsyncTask extends AsyncTask<String, String, String> {

        /**
         * The chained assignment also stores the dialog in loadingDialog, so each new task
         * replaces it and onDestroy dismisses the newest one. It runs when the task is
         * constructed, which happens on the main thread in onCreate or in the handler's runnable.
         */
        ProgressDialog progressDialog = loadingDialog = new ProgressDialog(LiveTrackAllMapActivity.this);


        @Override
        protected String doInBackground(String... params) {

            // First pass, one request per branch; an IO or XML parse failure is printed and only
            // that branch's vehicles are lost, the other branches still run.
            for (int x = 0;x < branchIdList.size();x++) {

                SoapObject request = new SoapObject(NAMESPACE, METHOD_BRANCH);
                request.addProperty("ID", branchIdList.get(x));
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // dotNet makes ksoap2 build the request in the form an ASP.NET web service
                // expects.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

                try {

                    androidHttpTransport.call(SOAP_ACTION_BRANCH, envelope);
                    // The response is walked as root, its first child, then one child per vehicle
                    // whose VehicleID is read; a first child with three entries adds three IDs.
                    SoapObject rootRespObj = (SoapObject) envelope.getResponse();
                    SoapObject respVehicleObj = (SoapObject) rootRespObj.getProperty(0);
                    for (int i1 = 0; i1 < respVehicleObj.getPropertyCount(); i1++) {
                        SoapObject respVehicleID = (SoapObject) respVehicleObj.getProperty(i1);
                        String vehicleId = respVehicleID.getPropertyAsString("VehicleID");
                        vehicleIdList.add(vehicleId);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
            }

            // Second pass, one request per collected ID in order; a failed call adds no record, so
            // this list can end up shorter than vehicleIdList.
            for (int i=0;i<vehicleIdList.size();i++){

                SoapObject request = new SoapObject(NAMESPACE, METHOD_VEHICLE);
                request.addProperty("id", vehicleIdList.get(i));
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                try {
                    androidHttpTransport.call(SOAP_ACTION, envelope);

                    SoapObject rootRespObj = (SoapObject) envelope.getResponse();
                    // The record sits two levels below the root: the first child, then that
                    // child's first child.
                    SoapObject respObj = (SoapObject)rootRespObj.getProperty(0);
                    SoapObject respData = (SoapObject) respObj.getProperty(0);

                    // empty SOAP values come back as "anyType{}" and are blanked out
                    VehicleDataModel vehicleDataModel = new VehicleDataModel();
                    // Latitude and longitude are kept exactly as returned; when either is not a
                    // number, onPostExecute skips that vehicle.
                    vehicleDataModel.latitude = respData.getPropertyAsString("sLatitude");
                    vehicleDataModel.longitude = respData.getPropertyAsString("sLongitude");
                    vehicleDataModel.location = respData.getPropertyAsString("sLocation");
                    vehicleDataModel.time = respData.getPropertyAsString("sTime");
                    vehicleDataModel.date = respData.getPropertyAsString("sDate");
                    vehicleDataModel.voiceNo = respData.getPropertyAsString("VoiceNo");
                    if (vehicleDataModel.location.contentEquals("anyType{}")){
                        vehicleDataModel.location ="";
                    }
                    if (vehicleDataModel.voiceNo.contentEquals("anyType{}")){
                        vehicleDataModel.voiceNo ="";
                    }

                    // The DriverID value is stored as driverName and shown in the snippet after
                    // voiceNo.
                    vehicleDataModel.driverName = respData.getPropertyAsString("DriverID");
                    vehicleDataModel.vehicleNo = respData.getPropertyAsString("VehicleNo");
                    vehicleDataModel.speed = respData.getPropertyAsString("sSpeed");
                    vehicleDataModel.fuel = respData.getPropertyAsString("sFuel");
                    vehicleDataModel.status = respData.getPropertyAsString("VehicleDisplaySignal");
                    vehicleDataModel.doCustName = respData.getPropertyAsString("DoCustName");
                    vehicleDataModel.deliveryOrderNo = respData.getPropertyAsString("DeliveryOrderNo");
                    vehicleDataModel.temperature = respData.getPropertyAsString("sTemperature");
                    if (vehicleDataModel.deliveryOrderNo.contentEquals("anyType{}")){
                        vehicleDataModel.deliveryOrderNo ="";
                    }
                    if (vehicleDataModel.doCustName.contentEquals("anyType{}")){
                        vehicleDataModel.doCustName ="";
                    }
                    vehicleDataModel.doSiteLocation = respData.getPropertyAsString("DoSiteLocation");
                    if (vehicleDataModel.doSiteLocation.contentEquals("anyType{}")){
                        vehicleDataModel.doSiteLocation ="";
                    }

                    // Fuel is also blanked for "N/A" in any case, because onPostExecute leaves the
                    // fuel part out of the title exactly when fuel is "".
                    if (vehicleDataModel.fuel.equalsIgnoreCase("anyType{}") || vehicleDataModel.fuel.equalsIgnoreCase("N/A")) {
                        vehicleDataModel.fuel = "";
                    }

                    // The exact match above already blanked doCustName; this also clears values
                    // that merely contain the marker.
                    if (vehicleDataModel.doCustName.isEmpty() || vehicleDataModel.doCustName.contains("anyType{}")){
                        vehicleDataModel.doCustName = "";
                    }
                    // A record is added only after every field was read, so a call that fails
                    // partway adds nothing.
                    vehicleDataModelList.add(vehicleDataModel);

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }

            }


            return "Yes";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the main thread before doInBackground starts; it stays up until the end of
            // onPostExecute.
            progressDialog.setTitle("Data Loading..");
            progressDialog.setMessage("Please Wait..");
            progressDialog.show();

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Starting at 0 lets the camera check after the loop tell that no position was parsed.
            double lat = 0;
            double lng = 0;

            // Each record with a numeric position gets exactly one marker; only the icon differs
            // between the branches below.
            for (int m=0;m<vehicleDataModelList.size();m++){
                String latitude = vehicleDataModelList.get(m).latitude;
                String longitude = vehicleDataModelList.get(m).longitude;
                // A vehicle without a numeric position, such as an empty one, gets no marker.
                try {
                    lat=Double.parseDouble(latitude);
                    lng=Double.parseDouble(longitude);
                } catch (NumberFormatException e) {
                    continue;
                }

                String stat = vehicleDataModelList.get(m).status;
                String times = vehicleDataModelList.get(m).time;
                String date = vehicleDataModelList.get(m).date;
                // Date and time are joined with a space and become the snippet's first line.
                String newDateTime = date + " " + times;

                String vInfo;
                // For vehicleNo "ABC 1", speed "42" and fuel "30" the title is "ABC 1 -
                // 42KM/H,30(L)"; with fuel "" it is "ABC 1 - 42KM/H".
                if (vehicleDataModelList.get(m).fuel.equalsIgnoreCase("")) {
                    vInfo  = vehicleDataModelList.get(m).vehicleNo + " - " + vehicleDataModelList.get(m).speed + "KM/H";
                } else {
                    vInfo  = vehicleDataModelList.get(m).vehicleNo + " - " + vehicleDataModelList.get(m).speed + "KM/H," +  vehicleDataModelList.get(m).fuel + "(L)";
                }
                //condition for icon emeregency sign (red)
                if (stat.indexOf("Panic")!=-1||stat.indexOf("IgnitionBreakin")!=-1||stat.indexOf("Immobilize")!=-1||stat.indexOf("Auto Immo")!=-1||stat.indexOf("Breakin")!=-1||stat.indexOf("Main Power Off")!=-1||stat.indexOf("Tampering")!=-1||stat.indexOf("Emergency")!=-1){
                    // A match anywhere in the status counts, so "IgnitionBreakin" is also caught
                    // by "Breakin"; the flag only changes which icon is chosen below.
                    EmergencyStatus="red";
                }else{
                    EmergencyStatus="none";
                }

                //condition for Ignition off (blue)
                if(stat.indexOf("Ignition off") != -1 && stat.indexOf("Stop")!=-1){
                    // In each of the first three groups a red flag replaces the group's icon with
                    // bus_red; for example "Idling Panic" is red while "Idling" alone is yellow.
                    if(EmergencyStatus.equalsIgnoreCase("none")){
                        // Every marker uses the same snippet: date and time, status, temperature,
                        // voice number with driver, location, customer, site and order number, one
                        // per line; a blank field leaves an empty line.
                        map.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).title(vInfo).snippet(newDateTime+"\n"+vehicleDataModelList.get(m).status + "\nTemperature: " + vehicleDataModelList.get(m).temperature + "\n" + vehicleDataModelList.get(m).voiceNo + " " + vehicleDataModelList.get(m).driverName + "\n" + vehicleDataModelList.get(m).location + "\n" + vehicleDataModelList.get(m).doCustName + "\n" + vehicleDataModelList.get(m).doSiteLocation + "\n" + vehicleDataModelList.get(m).deliveryOrderNo).icon(fromResource(R.drawable.bus_blue)));
                    }else{
                        map.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).title(vInfo).snippet(newDateTime+"\n"+vehicleDataModelList.get(m).status + "\nTemperature: " + vehicleDataModelList.get(m).temperature + "\n" + vehicleDataModelList.get(m).voiceNo + " " + vehicleDataModelList.get(m).driverName + "\n" + vehicleDataModelList.get(m).location + "\n" + vehicleDataModelList.get(m).doCustName + "\n" + vehicleDataModelList.get(m).doSiteLocation + "\n" + vehicleDataModelList.get(m).deliveryOrderNo).icon(fromResource(R.drawable.bus_red)));
                    }

                }else if(stat.indexOf("Idling")!=-1){
                    if(EmergencyStatus.equalsIgnoreCase("none")){
                        map.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).title(vInfo).snippet(newDateTime+"\n"+vehicleDataModelList.get(m).status + "\nTemperature: " + vehicleDataModelList.get(m).temperature + "\n" + vehicleDataModelList.get(m).voiceNo + " " + vehicleDataModelList.get(m).driverName + "\n" + vehicleDataModelList.get(m).location + "\n" + vehicleDataModelList.get(m).doCustName + "\n" + vehicleDataModelList.get(m).doSiteLocation + "\n" + vehicleDataModelList.get(m).deliveryOrderNo).icon(fromResource(R.drawable.bus_yellow)));
                    }else{
                        map.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).title(vInfo).snippet(newDateTime+"\n"+vehicleDataModelList.get(m).status + "\nTemperature: " + vehicleDataModelList.get(m).temperature + "\n" + vehicleDataModelList.get(m).voiceNo + " " + vehicleDataModelList.get(m).driverName + "\n" + vehicleDataModelList.get(m).location + "\n" + vehicleDataModelList.get(m).doCustName + "\n" + vehicleDataModelList.get(m).doSiteLocation + "\n" + vehicleDataModelList.get(m).deliveryOrderNo).icon(fromResource(R.drawable.bus_red)));
                    }

                }else if(stat.indexOf("Ignition on")!=-1){

                    // Under "Ignition on" both Speeding branches choose the same icons: green
                    // without a flag, red with one.
                    if (stat.indexOf("Speeding")!=-1){
                        if(EmergencyStatus.equalsIgnoreCase("none")){
                            map.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).title(vInfo).snippet(newDateTime+"\n"+vehicleDataModelList.get(m).status + "\nTemperature: " + vehicleDataModelList.get(m).temperature + "\n" + vehicleDataModelList.get(m).voiceNo + " " + vehicleDataModelList.get(m).driverName + "\n" + vehicleDataModelList.get(m).location + "\n" + vehicleDataModelList.get(m).doCustName + "\n" + vehicleDataModelList.get(m).doSiteLocation + "\n" + vehicleDataModelList.get(m).deliveryOrderNo).icon(fromResource(R.drawable.bus_green)));
                        }else{
                            map.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).title(vInfo).snippet(newDateTime+"\n"+vehicleDataModelList.get(m).status + "\nTemperature: " + vehicleDataModelList.get(m).temperature + "\n" + vehicleDataModelList.get(m).voiceNo + " " + vehicleDataModelList.get(m).driverName + "\n" + vehicleDataModelList.get(m).location + "\n" + vehicleDataModelList.get(m).doCustName + "\n" + vehicleDataModelList.get(m).doSiteLocation + "\n" + vehicleDataModelList.get(m).deliveryOrderNo).icon(fromResource(R.drawable.bus_red)));
                        }
                    }else{
                        if(EmergencyStatus.equalsIgnoreCase("none")){
                            map.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).title(vInfo).snippet(newDateTime+"\n"+vehicleDataModelList.get(m).status + "\nTemperature: " + vehicleDataModelList.get(m).temperature + "\n" + vehicleDataModelList.get(m).voiceNo + " " + vehicleDataModelList.get(m).driverName + "\n" + vehicleDataModelList.get(m).location + "\n" + vehicleDataModelList.get(m).doCustName + "\n" + vehicleDataModelList.get(m).doSiteLocation + "\n" + vehicleDataModelList.get(m).deliveryOrderNo).icon(fromResource(R.drawable.bus_green)));
                        }else{
                            map.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).title(vInfo).snippet(newDateTime+"\n"+vehicleDataModelList.get(m).status + "\nTemperature: " + vehicleDataModelList.get(m).temperature + "\n" + vehicleDataModelList.get(m).voiceNo + " " + vehicleDataModelList.get(m).driverName + "\n" + vehicleDataModelList.get(m).location + "\n" + vehicleDataModelList.get(m).doCustName + "\n" + vehicleDataModelList.get(m).doSiteLocation + "\n" + vehicleDataModelList.get(m).deliveryOrderNo).icon(fromResource(R.drawable.bus_red)));
                        }
                    }
                }else{
                    // A status in none of the groups is red when flagged; otherwise it is blue
                    // when it contains "Ignition off" but neither "Stop" nor "Speeding", and green
                    // in the other cases.
                    if(EmergencyStatus.equalsIgnoreCase("red")){
                        map.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).title(vInfo).snippet(newDateTime+"\n"+vehicleDataModelList.get(m).status + "\nTemperature: " + vehicleDataModelList.get(m).temperature + "\n" + vehicleDataModelList.get(m).voiceNo + " " + vehicleDataModelList.get(m).driverName + "\n" + vehicleDataModelList.get(m).location + "\n" + vehicleDataModelList.get(m).doCustName + "\n" + vehicleDataModelList.get(m).doSiteLocation + "\n" + vehicleDataModelList.get(m).deliveryOrderNo).icon(fromResource(R.drawable.bus_red)));
                    }else{

                        if (stat.indexOf("Speeding")!=-1){
                            map.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).title(vInfo).snippet(newDateTime+"\n"+vehicleDataModelList.get(m).status + "\nTemperature: " + vehicleDataModelList.get(m).temperature + "\n" + vehicleDataModelList.get(m).voiceNo + " " + vehicleDataModelList.get(m).driverName + "\n" + vehicleDataModelList.get(m).location + "\n" + vehicleDataModelList.get(m).doCustName + "\n" + vehicleDataModelList.get(m).doSiteLocation + "\n" + vehicleDataModelList.get(m).deliveryOrderNo).icon(fromResource(R.drawable.bus_green)));
                        }else if(stat.indexOf("Ignition off")!=-1){
                            map.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).title(vInfo).snippet(newDateTime+"\n"+vehicleDataModelList.get(m).status + "\nTemperature: " + vehicleDataModelList.get(m).temperature + "\n" + vehicleDataModelList.get(m).voiceNo + " " + vehicleDataModelList.get(m).driverName + "\n" + vehicleDataModelList.get(m).location + "\n" + vehicleDataModelList.get(m).doCustName + "\n" + vehicleDataModelList.get(m).doSiteLocation + "\n" + vehicleDataModelList.get(m).deliveryOrderNo).icon(fromResource(R.drawable.bus_blue)));
                        }else if(stat.indexOf("Ignition on")!=-1){
                            map.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).title(vInfo).snippet(newDateTime+"\n"+vehicleDataModelList.get(m).status + "\nTemperature: " + vehicleDataModelList.get(m).temperature + "\n" + vehicleDataModelList.get(m).voiceNo + " " + vehicleDataModelList.get(m).driverName + "\n" + vehicleDataModelList.get(m).location + "\n" + vehicleDataModelList.get(m).doCustName + "\n" + vehicleDataModelList.get(m).doSiteLocation + "\n" + vehicleDataModelList.get(m).deliveryOrderNo).icon(fromResource(R.drawable.bus_green)));
                        }else{
                            map.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).title(vInfo).snippet(newDateTime+"\n"+vehicleDataModelList.get(m).status + "\nTemperature: " + vehicleDataModelList.get(m).temperature + "\n" + vehicleDataModelList.get(m).voiceNo + " " + vehicleDataModelList.get(m).driverName + "\n" + vehicleDataModelList.get(m).location + "\n" + vehicleDataModelList.get(m).doCustName + "\n" + vehicleDataModelList.get(m).doSiteLocation + "\n" + vehicleDataModelList.get(m).deliveryOrderNo).icon(fromResource(R.drawable.bus_green)));
                        }
                    }
                }
            }


            // The camera centres on the lat and lng left after the loop, normally those of the
            // last vehicle that parsed, at zoom 13.9 and then animates the zoom over 2000 ms.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat,lng), 13.9f));
            map.animateCamera(CameraUpdateFactory.zoomTo(13.9f), 2000, null);

            // When lat is exactly 0, as when no record parsed, the camera moves to the fixed point
            // below instead and zooms out to 9.
            if (lat ==0){
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(3.1597,101.7), 13.9f));
                map.animateCamera(CameraUpdateFactory.zoomTo(9), 2000, null);
            }
            // The dialog is dismissed here only after all markers and the camera move are done.
            progressDialog.dismiss();

        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // A load still running would leave its dialog on the closed screen's window.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // Cancelling stops any further reloads; a task that is already running still finishes.
        timer.cancel();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        app.cancelTimer();
        app.startTimer();
        Log.d("123","User interaction to " + this.toString());
    }
}
