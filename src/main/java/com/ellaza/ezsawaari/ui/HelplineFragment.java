/*
 * Shows a list of helpline numbers fetched from a web service and lets the user call one after
 * confirming. onCreateView inflates the layout, wires the item click listener, and starts
 * GetHelplineNumbersTask only when a connection is present, otherwise showing a toast. The task
 * fetches and parses the numbers in the background into mHelplineNumbersList, which both the
 * adapter and the call dialog read by list position.
 */
package com.ellaza.ezsawaari.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ellaza.ezsawaari.R;
import com.ellaza.ezsawaari.adapters.HelplineAdapter;
import com.ellaza.ezsawaari.models.HelplineNumberModel;
import com.ellaza.ezsawaari.utils.CommonUtilities;
import com.ellaza.ezsawaari.utils.Parser;
import com.ellaza.ezsawaari.utils.WebServiceHandler;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class HelplineFragment extends Fragment{
	
	private ListView listView;
	/**
	 * Filled by the background task; item clicks index into it by position, so it must match the
	 * adapter's order.
	 */
	private ArrayList<HelplineNumberModel> mHelplineNumbersList;
	private View rootView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		rootView = inflater.inflate(R.layout.activity_emergency_numbers, container,
				false);
		init();
        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Tapping an item asks for confirmation before dialling; NO just cancels the
				// dialog.
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						getActivity());
				        alertDialog.setTitle("Call");
						alertDialog
								.setMessage("Are you sure you want to make a phone call?");
						alertDialog.setPositiveButton("YES",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
											// ACTION_CALL dials immediately rather than opening
											// the dialer, using the number at the tapped position.
											Intent callIntent = new Intent(
													Intent.ACTION_CALL);
											callIntent.setData(Uri
													.parse("tel:"
															+ mHelplineNumbersList
																	.get(position)
																	.getNumber()));
											startActivity(callIntent);	
									}
								});
						alertDialog.setNegativeButton("NO",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								});
						alertDialog.show();
			}
		});
		// Without a connection no request is made and the list stays empty.
		if (CommonUtilities.isConnectingToInternet(getActivity())) {
			new GetHelplineNumbersTask().execute();
		} else {
			Toast.makeText(getActivity(), "No Internet Connection",
					Toast.LENGTH_SHORT).show();
		}
		return rootView;

	}
	
	private void init() {
		listView = (ListView) rootView.findViewById(R.id.listView);
	}
	
	public class GetHelplineNumbersTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog dialog = null;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(getActivity());
			dialog.setCancelable(false);
			dialog.setMessage("Getting helpline numbers...");
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The request sends an empty parameter list.
			String json_string = "";

			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			json_string = new WebServiceHandler().getWebServiceData(
					CommonUtilities.WEBSERVICE_HELPLINE_NUMBERS, postParameters);
			Parser parser = new Parser();
			mHelplineNumbersList = parser
					.parseHelplineNumbers(json_string);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dialog.dismiss();
			// The adapter is set only when at least one number was parsed, so an empty result
			// leaves the list blank.
			if (mHelplineNumbersList.size() > 0) {
				listView.setAdapter(new HelplineAdapter(getActivity(),
						mHelplineNumbersList));
			}
		}
	}

}
