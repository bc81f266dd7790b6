/*
 * Start screen for a driver. It keeps the display on, saves the current GPS fix into
 * CommonUtilities.latitude and longitude, starts LocationTrackerService when the login preferences
 * enable tracking, and shows the stored driver name. Tapping the go-online button runs
 * Async_UpdateOnStatus, which posts the user id, the saved coordinates and the ONLINE status to
 * the location endpoint, then opens StartStopLocation1 on success. The coordinates sent are the
 * ones saved in onCreate, not a fresh fix taken at tap time.
 */
package com.ellaza.ezsawaari.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.ezsawaari.R;
import com.ellaza.ezsawaari.services.LocationTrackerService;
import com.ellaza.ezsawaari.utils.CommonUtilities;
import com.ellaza.ezsawaari.utils.GPSTracker;
import com.ellaza.ezsawaari.utils.WebServiceHandler;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WelcomeDriver extends Activity {

    // view references and GPS tracker.
    private TextView mDriverName;
    private Button mGoOnline;
    /**
     * Created in onCreate; its position is read once there and not followed afterwards.
     */
    private GPSTracker gps = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView, since window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // set screen always on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.welcome_driver);

        //initialize reference.
        init();

        // get GPS.
        gps = new GPSTracker(this);

        // get User GPS co-ordinates.
        if (gps.canGetLocation()) {
            double latitude = gps.getLatitude();
            double longitude = gps.getLongitude();

            // Copied into shared static fields because the background task reads
            // CommonUtilities.latitude and longitude, not the tracker.
            CommonUtilities.latitude=latitude;
            CommonUtilities.longitude=longitude;

        } else {
            // alert for application to ask user to enable GPS.
            gps.showSettingsAlert();
        }


        // a logged-in driver's position is tracked while the app runs.
        if (getSharedPreferences(CommonUtilities.PREFS_DETAILS_LOGIN, MODE_PRIVATE).getBoolean("driverLocationTracking", false))
            startService(new Intent(this, LocationTrackerService.class));

        // set driver name on screen.
        mDriverName.setText(getSharedPreferences(CommonUtilities.PREFS_DETAILS_LOGIN, MODE_PRIVATE).getString("auto_driver_name", ""));

        // on go online button click
        mGoOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new task; the non-cancelable progress dialog covers the screen
                // until the reply arrives, which blocks further taps meanwhile.
                new Async_UpdateOnStatus().execute();
            }
        });
    }


    /**
     * Must run after setContentView, since both lookups search the current layout.
     */
    public void init(){
        mGoOnline    = (Button)findViewById(R.id.button_go_online);
        mDriverName  = (TextView)findViewById(R.id.textView_driver_name);
    }

    // update on status and navigate to start stop activity.
    public class Async_UpdateOnStatus extends AsyncTask<Void, Void, Void> {

        ProgressDialog dialog = null;
        String json_string = "";

        protected void onPreExecute() {
            dialog = new ProgressDialog(WelcomeDriver.this);
            dialog.setCancelable(false);
            dialog.setMessage("Getting you ONLINE...");
            dialog.show();

        }

        protected Void doInBackground(Void... params) {
            ArrayList<NameValuePair> postParameters = new ArrayList<>();
            postParameters.add(new BasicNameValuePair("user_id", getSharedPreferences(CommonUtilities.PREFS_DETAILS_LOGIN, MODE_PRIVATE).getString("user_id", "")));
            postParameters.add(new BasicNameValuePair("latitude", "" + CommonUtilities.latitude));
            postParameters.add(new BasicNameValuePair("longitude", "" + CommonUtilities.longitude));
            postParameters.add(new BasicNameValuePair("status", CommonUtilities.ONLINE));
            Log.e("sent",getSharedPreferences(CommonUtilities.PREFS_DETAILS_LOGIN, MODE_PRIVATE).getString("user_id", "") +"\n"+CommonUtilities.latitude+"\n"+CommonUtilities.longitude+"\n"+CommonUtilities.ONLINE);
            // Only a reply containing "START" lets onPostExecute move on, as "STOP" does for going
            // offline.
            json_string = new WebServiceHandler().getWebServiceData(CommonUtilities.location_url, postParameters);
            return null;
        }

        protected void onPostExecute(Void result) {
            // The dialog is dismissed first, so both the failure Toast and the navigation happen
            // with it closed.
            dialog.dismiss();

            // Any reply without the token, including an empty one, leaves the driver on this
            // screen to tap again.
            if (!json_string.contains("START")) {
                Toast.makeText(WelcomeDriver.this, "Please try again.", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(WelcomeDriver.this, StartStopLocation1.class);
            startActivity(intent);
            // Finishing removes this screen, so Back from the next screen does not return here.
            finish();
        }
    }
    
}
