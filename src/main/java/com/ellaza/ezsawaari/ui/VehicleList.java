/*
 * Shows the vehicles a server returns for the trip described by the launching Intent, under a
 * header with distance, day and night fare and travel time. onCreate inflates the header and
 * resolves views in init. When a network is up, it runs GetNearbyDrivers with flag "0", and init
 * schedules a self-repeating refresh that runs the same task with flag "1". Each task posts the
 * Intent extras and the stored user id and parses the reply into mDriverListModelArrayList.
 * onPostExecute then fills the header from Parser's static fields and rebuilds the adapter.
 * onDestroy clears the handler, so no further refresh is posted once the screen closes.
 */
package com.ellaza.ezsawaari.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.ezsawaari.R;
import com.ellaza.ezsawaari.adapters.VehicleListAdapter;
import com.ellaza.ezsawaari.models.DriverListModel;
import com.ellaza.ezsawaari.utils.CommonUtilities;
import com.ellaza.ezsawaari.utils.Parser;
import com.ellaza.ezsawaari.utils.WebServiceHandler;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VehicleList extends Activity {

    private ListView listView;
    /**
     * Message which needs to be displayed to user.
     */
    private TextView tvMessage;

    /**
     * Assigned on the background thread in doInBackground and read on the UI thread in
     * onPostExecute; each response replaces the whole list rather than adding to it.
     */
    private ArrayList<DriverListModel> mDriverListModelArrayList;

    private VehicleListAdapter adapter;

    private TextView tvDistance,
            tvFareDay,
            tvFareNight,
            tvTravelTime,
            tvPleaseWait;
    /**
     * Header view; it must be inflated before init runs, because init looks up the distance, fare
     * and time text views inside it.
     */
    private View mInflateView;
    private String selectedNumber = "";

    public static int selectedIndex = -1;
    /**
     * Created while the activity is constructed on the main thread, so the refresh runnable and
     * its Toast run on the UI thread.
     */
    private final Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_list);
        // Inflated with no parent so it can be handed to addHeaderView.
        mInflateView = getLayoutInflater().inflate(R.layout.vehicle_list_header, null);

        init();

        // Added before any adapter exists, because ListView on older platforms accepts header
        // views only before setAdapter, and the adapter is set later in onPostExecute.
        listView.addHeaderView(mInflateView);


        // connecting to internet check
        if (CommonUtilities.isConnectingToInternet(getApplicationContext())) {
            // Flag "0" marks the first load of the screen; the timed refresh sends "1" instead.
            new GetNearbyDrivers("0").execute();
        } else {
            Toast.makeText(getApplicationContext(), CommonUtilities.MESSAGE_NO_INTERNET_CONNECTION, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // With exactly one fragment back-stack entry left, Back closes the activity instead of
        // popping that entry.
        if (getFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onDestroy() {
        // the refresh stops with the screen
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Progress indicator, shown in onPreExecute and hidden in onPostExecute of every request.
     */
    private ProgressBar dialog = null;

    /**
     * Resolves views from both the activity layout and the inflated header, then starts the
     * repeating refresh. The first refresh fires 15 minutes after onCreate, not at once, because
     * onCreate already started the first load.
     */
    private void init() {

        // get reference of list view
        listView = (ListView) findViewById(R.id.listView);

        // get reference of text view
        tvMessage = (TextView) findViewById(R.id.textView34);

        // get reference of text
        tvPleaseWait = (TextView) findViewById(R.id.auto_list_tv_message);

        // get reference of progress bar
        dialog = (ProgressBar) findViewById(R.id.progressBar);

        // get reference of text view
        tvDistance = (TextView) mInflateView.findViewById(R.id.distance);

        // get reference of text views
        tvFareDay = (TextView) mInflateView.findViewById(R.id.rupees_day);
        tvFareNight = (TextView) mInflateView.findViewById(R.id.rupees_night);

        // get reference of text view
        tvTravelTime = (TextView) mInflateView.findViewById(R.id.travel_time);


        // refresh the list every 15 minutes
        // The runnable posts itself again after each run, so the list refreshes every 15 * 60 *
        // 1000 = 900,000 ms until onDestroy removes it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (CommonUtilities.isConnectingToInternet(getApplicationContext())) {
                    new GetNearbyDrivers("1").execute();
                } else {
                    Toast.makeText(getApplicationContext(), CommonUtilities.MESSAGE_NO_INTERNET_CONNECTION, Toast.LENGTH_LONG).show();
                }
                // Re-posting runs even when the network check failed, so an offline period costs
                // one Toast and another 15-minute wait rather than ending the cycle.
                handler.postDelayed(this, 15 * 60 * 1000);
            }
        }, 15 * 60 * 1000);
    }


    /**
     * Runs one search request and posts its flag string as the "flag" parameter. Each refresh
     * builds a new instance because an AsyncTask can execute only once.
     */
    public class GetNearbyDrivers extends AsyncTask<Void, Void, Void> {
        String flag = "";

        public GetNearbyDrivers(String requestFlag) {
            flag = requestFlag;
        }

        @Override
        protected void onPreExecute() {
            dialog.setVisibility(View.VISIBLE);
            tvMessage.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<NameValuePair> postParameters = new ArrayList<>();
            // An empty user id is sent when no login is stored.
            postParameters.add(new BasicNameValuePair("user_id", getSharedPreferences(CommonUtilities.PREFS_DETAILS_LOGIN, MODE_PRIVATE).getString("user_id", "")));
            // Trip details are read from the Intent on every run, so each refresh repeats the same
            // search.
            postParameters.add(new BasicNameValuePair("city_id", getIntent().getStringExtra("city_id")));
            postParameters.add(new BasicNameValuePair("source", getIntent().getStringExtra("source")));
            postParameters.add(new BasicNameValuePair("destination", getIntent().getStringExtra("destination")));
            postParameters.add(new BasicNameValuePair("vehicle_type", getIntent().getStringExtra("vehicle_type")));
            postParameters.add(new BasicNameValuePair("src_lat", getIntent().getStringExtra("src_lat")));
            postParameters.add(new BasicNameValuePair("src_long", getIntent().getStringExtra("src_long")));
            postParameters.add(new BasicNameValuePair("dest_lat", getIntent().getStringExtra("dest_lat")));
            postParameters.add(new BasicNameValuePair("dest_long", getIntent().getStringExtra("dest_long")));
            postParameters.add(new BasicNameValuePair("flag", flag));
            // Blocks on the background thread until the reply arrives; the header values are read
            // afterwards from Parser's static fields rather than from the list.
            String json_string = new WebServiceHandler().getWebServiceData(CommonUtilities.search_vehicle_url, postParameters);
            Parser parser = new Parser();
            mDriverListModelArrayList = parser.getAutoList(json_string);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.e("in", "post" + mDriverListModelArrayList.size());
            dialog.setVisibility(View.GONE);
            tvPleaseWait.setVisibility(View.GONE);

            // The header is filled the same way whether or not any driver was found.
            tvDistance.setText(Parser.distance);
            tvFareDay.setText("Rs." + Parser.total_day_fare);
            tvFareNight.setText("Rs." + Parser.total_night_fare);
            tvTravelTime.setText(Parser.estimated_time);

            // set adapter
            adapter = new VehicleListAdapter(VehicleList.this, mDriverListModelArrayList, getIntent().getStringExtra("vehicle_type"));
            listView.setAdapter(adapter);

            // if list size is 0
            if (mDriverListModelArrayList.size() <= 0) {
                tvMessage.setVisibility(View.VISIBLE);
                // Any vehicle_type other than exactly "Auto" gets the taxi message; both messages
                // contain an HTML line break, hence Html.fromHtml.
                if (getIntent().getStringExtra("vehicle_type").equals("Auto"))
                    tvMessage.setText(Html.fromHtml(CommonUtilities.MESSAGE_NO_AUTOS_FOUND));
                else
                    tvMessage.setText(Html.fromHtml(CommonUtilities.MESSAGE_NO_TAXI_FOUND));
            } else {
                tvMessage.setVisibility(View.GONE);
            }
        }
    }
}
