/*
 * Fetches the nearby passengers for the signed-in driver once, in onCreate, and only when the
 * network is up. The request sends the user_id and vehicle_type that LoginMain stored in
 * "MyPrefsDetailsLogin". GetNearbyPassengers parses the reply in the background, then either binds
 * a PassengerListAdapter or shows a "No Passengers found." message.
 */
package com.ellaza.ezsawaari.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.ezsawaari.R;
import com.ellaza.ezsawaari.adapters.PassengerListAdapter;
import com.ellaza.ezsawaari.models.PassengerListModel;
import com.ellaza.ezsawaari.utils.CommonUtilities;
import com.ellaza.ezsawaari.utils.Parser;
import com.ellaza.ezsawaari.utils.WebServiceHandler;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PassengerList extends Activity {
	private ProgressBar dialog = null;
	private PassengerListAdapter adapter;
	private ListView mListView;
	private ArrayList<PassengerListModel> mPassengerListModelArrayList;
	private TextView tvMessage;
	private TextView tvPleaseWait;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_passenger_list);

		init();

		// Without a connection no task runs, so the progress bar stays hidden and the please-wait
		// text keeps whatever visibility the layout gives it.
		if (CommonUtilities.isConnectingToInternet(getApplicationContext())) {
			new GetNearbyPassengers().execute();
		} else {
			Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();

		}



	}

	private void init() {
		mListView = (ListView) findViewById(R.id.listView);
		tvMessage = (TextView) findViewById(R.id.textView34);
		tvPleaseWait = (TextView) findViewById(R.id.auto_list_tv_message);
		dialog = (ProgressBar) findViewById(R.id.progressBar);
		// Hidden at start and shown only while GetNearbyPassengers runs.
		dialog.setVisibility(View.GONE);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public class GetNearbyPassengers extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			dialog.setVisibility(View.VISIBLE);
			tvMessage.setVisibility(View.GONE);
		}

		@Override
		protected Void doInBackground(Void... params) {

			Log.e("sent",
					getSharedPreferences("MyPrefsDetailsLogin", Activity.MODE_PRIVATE).getString("user_id", "") + "\n"
							+ getSharedPreferences("MyPrefsDetailsLogin", Activity.MODE_PRIVATE).getString("vehicle_type", ""));

			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("driver_id", getSharedPreferences("MyPrefsDetailsLogin", Activity.MODE_PRIVATE).getString(
					"user_id", "")));
			postParameters.add(new BasicNameValuePair("vehicle_type", getSharedPreferences("MyPrefsDetailsLogin", Activity.MODE_PRIVATE)
					.getString("vehicle_type", "")));
			String json_string = new WebServiceHandler()
					.getWebServiceData(CommonUtilities.get_passenger_list, postParameters);

			// A reply containing "no passenger list" skips parsing. That leaves the list field
			// null, which onPostExecute turns into the "No Passengers found." message.
			if (!json_string.contains("no passenger list")) {
				Parser mParser = new Parser();
				mPassengerListModelArrayList = mParser.getPassengerList(json_string);

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dialog.setVisibility(View.GONE);
			tvPleaseWait.setVisibility(View.GONE);
			if (mPassengerListModelArrayList != null) {

				// A list that is non-null but empty sets no adapter and shows no message.
				if (mPassengerListModelArrayList.size() > 0) {
					// The vehicle type given to the adapter comes from the launching intent's
					// extra, while the request used the stored preference.
					adapter = new PassengerListAdapter(PassengerList.this, mPassengerListModelArrayList, getIntent().getStringExtra(
							"vehicle_type"));
					mListView.setAdapter(adapter);
				}

			} else {
				tvMessage.setVisibility(View.VISIBLE);
				tvMessage.setText("No Passengers found.");
			}

		}
	}
}
