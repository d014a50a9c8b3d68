/*
 * Binds a list of vehicle rows to rows of the list_vehicle layout, where each row is a map from
 * field name to string. getView copies nine map values into text views and hides four of them when
 * their value is empty. It then picks a bus icon from the semicolon-separated VehicleDisplaySignal
 * text: red when any alarm word appears, otherwise blue, yellow or green by the ignition and
 * motion words. The adapter keeps the caller's list object itself, not a copy.
 */
package com.brinevik.webtrac;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class LazyAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Static, so each new adapter replaces the inflater that every instance shares; it is set in
     * the constructor from the given activity.
     */
    private static LayoutInflater layoutInflater=null;
    String path = null;
    /**
     * Scratch value rewritten on each getView call, set to "none" or "red" before the icon choice
     * reads it.
     */
    String EmergencyStatus;
    /**
     * Holds only the icon view of the row bound most recently.
     */
    ImageView imageView;
    LiveTrackVehicleListActivity ltvList;

    /**
     * The activity must be non-null, since the constructor fetches the inflater from it at once.
     */
    public LazyAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data=d;
        layoutInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The list size is read on every call, so the row count follows the shared list.
     */
    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself, not the row map; callers wanting the row data must index the
     * list.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        // A recycled convertView still shows an earlier row, which is why every text, visibility
        // and icon below is set again rather than left as is.
        if(convertView==null)
            vi = layoutInflater.inflate(R.layout.list_vehicle, null);

        TextView vID = (TextView)vi.findViewById(R.id.vid);
        TextView vVehicleNo = (TextView)vi.findViewById(R.id.vehicleNo);
        TextView vInfo = (TextView)vi.findViewById(R.id.info);
        TextView vInfo2 = (TextView)vi.findViewById(R.id.info2);
        TextView vStatus = (TextView)vi.findViewById(R.id.vehicleStatus);
        TextView vLocation = (TextView)vi.findViewById(R.id.vehicleLocation);
        TextView vDoCustName = (TextView)vi.findViewById(R.id.custName);
        TextView vDoSiteLocation = (TextView)vi.findViewById(R.id.siteLocation);
        TextView vDeliveryNo = (TextView)vi.findViewById(R.id.deliveryNO);
        imageView = (ImageView)vi.findViewById(R.id.list_image);
        HashMap<String, String> vehicleList = new HashMap<String, String>();
        vehicleList = data.get(position);
        vDeliveryNo.setText(vehicleList.get("DeliveryNo"));
        vID.setText(vehicleList.get("VehicleID"));
        vVehicleNo.setText( vehicleList.get("VehicleNo"));
        vInfo.setText(vehicleList.get("Info"));
        vInfo2.setText(vehicleList.get("Info2"));
        vStatus.setText(vehicleList.get("VehicleDisplaySignal"));
        vLocation.setText(vehicleList.get("Location"));
        vDoCustName.setText(vehicleList.get("DoCustName"));
        vDoSiteLocation.setText(vehicleList.get("DoSiteLocation"));

        // Each row map needs non-null DeliveryNo, Location, DoCustName and DoSiteLocation values,
        // since each is dereferenced here. Both branches set the visibility because a recycled row
        // may arrive hidden.
        if (vehicleList.get("DeliveryNo").equalsIgnoreCase("")){
            vDeliveryNo.setVisibility(View.GONE);
        } else {
            vDeliveryNo.setVisibility(View.VISIBLE);
        }

        if (vehicleList.get("Location").equalsIgnoreCase("")){
            vLocation.setVisibility(View.GONE);
        } else {
            vLocation.setVisibility(View.VISIBLE);
        }

        if (vehicleList.get("DoCustName").equalsIgnoreCase("")){
            vDoCustName.setVisibility(View.GONE);
        } else {
            vDoCustName.setVisibility(View.VISIBLE);
        }

        if (vehicleList.get("DoSiteLocation").equalsIgnoreCase("")){
            vDoSiteLocation.setVisibility(View.GONE);
        } else {
            vDoSiteLocation.setVisibility(View.VISIBLE);
        }




        // VehicleDisplaySignal must also be present and non-null, since every icon decision below
        // reads it.
        String signal = vehicleList.get("VehicleDisplaySignal").toString();


        String[] status = signal.split("\\;");
        // Case-sensitive substring search over the whole signal, so any listed alarm word anywhere
        // marks the row red; for example "Ignition on;Panic" gives red.
        if (signal.indexOf("Panic") == -1 && signal.indexOf("IgnitionBreakin") == -1 &&
                signal.indexOf("Immobilize") == -1 && signal.indexOf("BreakIn") == -1 &&
                signal.indexOf("Emergency") == -1 && signal.indexOf("Main Power Off") == -1 &&
                signal.indexOf("Tampering")== -1){
            EmergencyStatus="none";
        } else {
            EmergencyStatus="red";
        }

        // Checked first, so "Ignition off;Stop;Idling" with no alarm word shows blue, not yellow.
        if (signal.indexOf("Ignition off")!=-1 && signal.indexOf("Stop")!=-1 ) {
            if (EmergencyStatus.equalsIgnoreCase("none")){
                imageView.setImageResource(R.drawable.bus_blue);
            } else {
                imageView.setImageResource(R.drawable.bus_red);
            }
        } else if (signal.indexOf("Idling")!=-1 ){
            if (EmergencyStatus.equalsIgnoreCase("none")){
                imageView.setImageResource(R.drawable.bus_yellow);
            } else {
                imageView.setImageResource(R.drawable.bus_red);
            }
        } else if (signal.indexOf("Ignition on")!=-1 ) {
            if (signal.indexOf("Speeding")!=-1) {
                if (EmergencyStatus.equalsIgnoreCase("none")){
                    imageView.setImageResource(R.drawable.bus_green);
                } else {
                    imageView.setImageResource(R.drawable.bus_red);
                }
            } else {
                if (EmergencyStatus.equalsIgnoreCase("none")){
                    imageView.setImageResource(R.drawable.bus_green);
                } else {
                    imageView.setImageResource(R.drawable.bus_red);
                }
            }
        } else {
            if (EmergencyStatus.equalsIgnoreCase("red")){
                imageView.setImageResource(R.drawable.bus_red);
            } else {
                if (signal.indexOf("Speeding")!=-1) {
                    imageView.setImageResource(R.drawable.bus_green);
                } else if (signal.indexOf("Ignition off")!=-1){
                    imageView.setImageResource(R.drawable.bus_blue);
                } else if (signal.indexOf("Ignition on")!=-1) {
                    imageView.setImageResource(R.drawable.bus_green);
                } else {
                    // Any other status, an empty one too, is green, as on the live maps.
                    imageView.setImageResource(R.drawable.bus_green);
                }
            }
        }


        return vi;
    }
}
