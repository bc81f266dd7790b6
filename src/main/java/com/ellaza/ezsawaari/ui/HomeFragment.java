/*
 * Collects a passenger's search, which is the city from the action bar's list, source, destination
 * and vehicle type, and hands it to VehicleList. onCreateView fills the city list from the shared
 * CommonUtilities.mCitiesList, fetching it with GetCitiesTask when only the placeholder is there.
 * Search runs SearchTask, which geocodes both places off the UI thread, then saves the pair as a
 * recent search and starts VehicleList with the coordinates. The chosen city id lives in the
 * PREFS_CITY_SELECTED preferences: the navigation callback writes it and the search reads it when
 * it starts.
 */
package com.ellaza.ezsawaari.ui;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ellaza.ezsawaari.R;
import com.ellaza.ezsawaari.adapters.SpinnerAdapter;
import com.ellaza.ezsawaari.models.RecentTripsModel;
import com.ellaza.ezsawaari.utils.CommonUtilities;
import com.ellaza.ezsawaari.utils.Parser;
import com.ellaza.ezsawaari.utils.WebServiceHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * The passenger's search: the city in the action bar's list, source, destination and vehicle
 * type. Search opens VehicleList and keeps the search for RecentTripsFragment.
 */
public class HomeFragment extends Fragment {

	private View rootView;

	private EditText edtSource, edtDestination;
	private RadioGroup rgVehicleType;
	private Button btnSearch;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Keeps the keyboard closed when the screen opens, even though the screen begins with text
		// fields.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		rootView = inflater.inflate(R.layout.fragment_home, container, false);

		init();

		// filled in when opened from a recent search
		if (getArguments() != null) {
			edtSource.setText(getArguments().getString("source"));
			edtDestination.setText(getArguments().getString("destination"));
		}

		// the list holds only the "Select City" entry until the cities are fetched
		if (CommonUtilities.mCitiesList.size() <= 1) {
			if (CommonUtilities.isConnectingToInternet(getActivity())) {
				new GetCitiesTask().execute();
			} else {
				Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
			}
		} else {
			setCitiesNavigation();
		}

		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both place fields must hold text other than spaces. The radio group needs no
				// check, because SearchTask maps any other choice to Auto.
				if (!edtSource.getText().toString().trim().equals("") && !edtDestination.getText().toString().trim().equals("")) {
					if (CommonUtilities.isConnectingToInternet(getActivity())) {
						new SearchTask().execute();
					} else {
						Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getActivity(), "Please fill required information...", Toast.LENGTH_SHORT).show();
				}
			}
		});

		return rootView;
	}

	public void init() {
		edtSource = (EditText) rootView.findViewById(R.id.home_edt_source);
		edtDestination = (EditText) rootView.findViewById(R.id.home_edt_destination);
		rgVehicleType = (RadioGroup) rootView.findViewById(R.id.home_radioGroup_vehicle);
		btnSearch = (Button) rootView.findViewById(R.id.home_button_search);
	}

	/**
	 * Puts the cities in the action bar's list and keeps the chosen city's id in
	 * MyPrefsCitySelected; the city chosen before is selected again.
	 */
	private void setCitiesNavigation() {
		ArrayList<String> cityNames = new ArrayList<String>();
		// Stays 0, the first entry, when no city's id equals the saved one, as on first use.
		int selected = 0;
		String city_id = getActivity().getSharedPreferences(CommonUtilities.PREFS_CITY_SELECTED, Context.MODE_PRIVATE).getString("city_id", "");
		for (int i = 0; i < CommonUtilities.mCitiesList.size(); i++) {
			cityNames.add(CommonUtilities.mCitiesList.get(i).getCityName());
			if (city_id.equals(CommonUtilities.mCitiesList.get(i).getCityID())) {
				selected = i;
			}
		}

		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		// cityNames was built in mCitiesList order, so itemPosition indexes the same city in
		// mCitiesList.
		actionBar.setListNavigationCallbacks(new SpinnerAdapter(getActivity(), cityNames), new ActionBar.OnNavigationListener() {

			@Override
			public boolean onNavigationItemSelected(int itemPosition, long itemId) {
				// The callback can fire after the fragment has left its activity; then there is no
				// context for the preferences, so the selection is ignored.
				if (getActivity() == null) {
					return false;
				}
				SharedPreferences.Editor editor = getActivity().getSharedPreferences(CommonUtilities.PREFS_CITY_SELECTED, Context.MODE_PRIVATE).edit();
				editor.putString("city_id", CommonUtilities.mCitiesList.get(itemPosition).getCityID());
				editor.commit();
				return true;
			}
		});
		actionBar.setSelectedNavigationItem(selected);
	}

	/**
	 * Adds the search to the recent searches kept as a Gson list.
	 */
	private void saveRecentTrip(String source, String destination) {
		// Recent searches share the city-selection preferences file, under their own key.
		SharedPreferences preferences = getActivity().getSharedPreferences(CommonUtilities.PREFS_CITY_SELECTED, Context.MODE_PRIVATE);
		String strJSON = preferences.getString(CommonUtilities.PREFS_SAFE_RECENT_TRIPS, "");

		Gson gson = new Gson();
		// The TypeToken keeps the element type that erasure would drop, so Gson rebuilds
		// RecentTripsModel objects rather than generic maps.
		Type recentTripsListType = new TypeToken<ArrayList<RecentTripsModel>>() {}.getType();
		ArrayList<RecentTripsModel> recentTrips = null;
		if (!strJSON.equals("")) {
			recentTrips = gson.fromJson(strJSON, recentTripsListType);
		}
		// Covers both cases: no stored list, and stored text that Gson turns into null.
		if (recentTrips == null) {
			recentTrips = new ArrayList<RecentTripsModel>();
		}

		RecentTripsModel recentTripsModel = new RecentTripsModel();
		recentTripsModel.setSource(source);
		recentTripsModel.setDestination(destination);
		// Appended to the end with no duplicate check, so a repeated search is stored again.
		recentTrips.add(recentTripsModel);

		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(CommonUtilities.PREFS_SAFE_RECENT_TRIPS, gson.toJson(recentTrips, recentTripsListType));
		editor.commit();
	}

	public class GetCitiesTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog dialog = null;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(getActivity());
			dialog.setCancelable(false);
			dialog.setMessage("Loading cities...");
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			String json_string = new WebServiceHandler().getWebServiceData(CommonUtilities.get_cities_url, postParameters);

			Parser parser = new Parser();
			// Replaces the shared list as a whole from the background thread; onPostExecute reads
			// it only after this returns.
			CommonUtilities.mCitiesList = parser.getCitiesList(json_string);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dialog.dismiss();
			// The fragment may have been detached while loading, and only an attached fragment can
			// reach the action bar.
			if (getActivity() != null) {
				setCitiesNavigation();
			}
		}
	}

	/**
	 * Places source and destination with the geocoder, then opens VehicleList.
	 */
	public class SearchTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog dialog = null;
		String source = "", destination = "", vehicle_type = "";
		Address srcAddress = null, destAddress = null;

		@Override
		protected void onPreExecute() {
			// Read on the UI thread here, so the background step works only on these copies.
			source = edtSource.getText().toString().trim();
			destination = edtDestination.getText().toString().trim();
			// Any other state, including no button checked, gives Auto.
			vehicle_type = rgVehicleType.getCheckedRadioButtonId() == R.id.home_radio_taxi ? "Taxi" : "Auto";

			dialog = new ProgressDialog(getActivity());
			dialog.setCancelable(false);
			dialog.setMessage("Searching...");
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			Geocoder geocoder = new Geocoder(getActivity());
			try {
				// Asks for at most one result for each place and keeps only that match.
				List<Address> addresses = geocoder.getFromLocationName(source, 1);
				if (addresses != null && addresses.size() > 0) {
					srcAddress = addresses.get(0);
				}
				addresses = geocoder.getFromLocationName(destination, 1);
				if (addresses != null && addresses.size() > 0) {
					destAddress = addresses.get(0);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dialog.dismiss();
			if (getActivity() == null) {
				return;
			}
			// Both places must resolve. For example, a found source with an unknown destination
			// still stops here and saves nothing.
			if (srcAddress == null || destAddress == null) {
				Toast.makeText(getActivity(), "Location not found.", Toast.LENGTH_SHORT).show();
				return;
			}

			saveRecentTrip(source, destination);

			Intent intent = new Intent(getActivity(), VehicleList.class);
			// Read at search time, so it holds whatever city the navigation list last stored, or
			// is empty when none was stored.
			intent.putExtra("city_id", getActivity().getSharedPreferences(CommonUtilities.PREFS_CITY_SELECTED, Context.MODE_PRIVATE).getString("city_id", ""));
			intent.putExtra("source", source);
			intent.putExtra("destination", destination);
			intent.putExtra("vehicle_type", vehicle_type);
			// Coordinates travel as strings; for example, a latitude of 24.86 is sent as "24.86".
			intent.putExtra("src_lat", String.valueOf(srcAddress.getLatitude()));
			intent.putExtra("src_long", String.valueOf(srcAddress.getLongitude()));
			intent.putExtra("dest_lat", String.valueOf(destAddress.getLatitude()));
			intent.putExtra("dest_long", String.valueOf(destAddress.getLongitude()));
			startActivity(intent);
		}
	}
}
