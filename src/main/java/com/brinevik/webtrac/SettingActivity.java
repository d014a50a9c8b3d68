/*
 * Offers two radio buttons that choose between two options kept in the default shared preferences
 * under RS_CHK1 and RS_CHK2. onCreate checks one button according to RS_CHK1, which defaults to
 * true, so the first button is selected before anything has been saved. Each button's listener
 * unchecks the other button and writes both keys in one edit.
 */
package com.brinevik.webtrac;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;

public class SettingActivity extends ControlActivity{

    boolean username,password;
    SharedPreferences preferences;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting);
        final RadioButton btnrad1,btnrad2;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Only RS_CHK1 decides the initial state; RS_CHK2 is written but not read here.
        boolean checked = preferences.getBoolean("RS_CHK1", true);
        btnrad1 = (RadioButton)findViewById(R.id.btnRadio1);
        btnrad2 = (RadioButton)findViewById(R.id.btnRadio2);
        if(checked==true)
        {
            btnrad1.setChecked(true);
            btnrad2.setChecked(false);
        }
        else
        {
            btnrad1.setChecked(false);
            btnrad2.setChecked(true);
        }

        // This listener is attached to btnRadio1 alone, so the switch only ever sees that ID.
        btnrad1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean checked = ((RadioButton) v).isChecked();
                RadioButton btnrad2;
                btnrad2 = (RadioButton)findViewById(R.id.btnRadio2);
                switch(v.getId()) {
                    case R.id.btnRadio1:
                        if (checked){

                            btnrad2.setChecked(false);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("RS_CHK1", true);
                            editor.putBoolean("RS_CHK2", false);
                            // commit writes synchronously on the UI thread. Both keys go in the
                            // same edit, so the stored values stay opposite: RS_CHK1 true means
                            // RS_CHK2 false.
                            editor.commit();
                        }
                        break;

                }
            }
        });

        // Mirror of the first listener: it selects the second option and stores RS_CHK2 true,
        // RS_CHK1 false.
        btnrad2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean checked = ((RadioButton) v).isChecked();
                RadioButton btnrad1;
                btnrad1 = (RadioButton)findViewById(R.id.btnRadio1);
                // Check which radio button was clicked
                switch(v.getId()) {
                    case R.id.btnRadio2:
                        if (checked){

                            btnrad1.setChecked(false);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("RS_CHK2", true);
                            editor.putBoolean("RS_CHK1", false);
                            editor.commit();
                        }
                        break;

                }
            }
        });


    }
}
