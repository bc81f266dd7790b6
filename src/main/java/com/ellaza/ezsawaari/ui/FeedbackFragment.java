/*
 * Collects a user's ratings and comments, posts them to the feedback web service and reports the
 * outcome with a toast. onCreateView inflates the layout, and init must run next because both
 * button listeners and SubmitFeedbackTask use the views it finds. Pressing submit starts
 * SubmitFeedbackTask, which turns the three radio groups into coded strings off the main thread
 * and posts them with the stored user id. On success it moves the activity's drawer to its first
 * entry; the rate button opens the app's store listing.
 */
package com.ellaza.ezsawaari.ui;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.ellaza.ezsawaari.utils.CommonUtilities;
import com.ellaza.ezsawaari.utils.WebServiceHandler;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Hosts the feedback form; the view fields below are null until onCreateView has called init.
 */
public class FeedbackFragment extends Fragment {

    private Button btnSubmit;
    private Button btnRateApp;
    private View rootView;
    private RadioGroup rg1;
    private RadioGroup rg2;
    private RadioGroup rg3;
	private EditText edtComments;
    /**
     * Package id appended to the market URI when the rate button is pressed.
     */
    String App_Name = "com.ellaza.ezsawaari";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			// Keeps the soft keyboard hidden when the screen opens, even though the form has a
			// comment box.
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			rootView = inflater.inflate(R.layout.activity_feedback, container,
					false);
			init();
	        ActionBar actionBar = getActivity().getActionBar();
	        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	        btnSubmit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new SubmitFeedbackTask().execute();
				}
			});
	        
	        btnRateApp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    // A market: URI is handled by an installed store app; the id comes from
				    // App_Name.
				    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+App_Name)));
				}
			});
			return rootView;
	
	}
	
	
	/**
	 * Must run after rootView is inflated, since every lookup goes through it.
	 */
	public void init() {
		btnSubmit = (Button) rootView
				.findViewById(R.id.activity_feedback_button_submitFeedback);
		btnRateApp = (Button) rootView
				.findViewById(R.id.activity_feedback_button_rateapp);
		rg1 = (RadioGroup) rootView.findViewById(R.id.mrg1);
		rg2 = (RadioGroup) rootView.findViewById(R.id.mrg2);
		rg3 = (RadioGroup) rootView.findViewById(R.id.mrg3);
		edtComments = (EditText) rootView
				.findViewById(R.id.editText_comments);
	}
	
	/**
	 * Runs one submission: a blocking dialog is shown before the request and dismissed afterwards;
	 * json_string carries the response from the background step to onPostExecute.
	 */
	public class SubmitFeedbackTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog dialog = null;
		String json_string = "";

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(getActivity());
			dialog.setCancelable(false);
			dialog.setMessage("Submitting feedback...");
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// indexOfChild gives the checked button's position among the group's children, or -1
			// when nothing is checked.
			int rg1SelectedIndex = rg1.indexOfChild(rootView
					.findViewById(rg1.getCheckedRadioButtonId()));
			int rg2SelectedIndex = rg2.indexOfChild(rootView
					.findViewById(rg2.getCheckedRadioButtonId()));
			int rg3SelectedIndex = rg3.indexOfChild(rootView
					.findViewById(rg3.getCheckedRadioButtonId()));
			String rate_app_features="";
			String need_improvement="";
			String is_helpful="";

			// Only child positions 0, 2, 4, 6 and 8 count, mapping to ratings 1 to 5 (position 4
			// sends "3"); any other index leaves the field empty.
			if(rg1SelectedIndex==0){
				rate_app_features="1";
			}else if(rg1SelectedIndex==2){
				rate_app_features="2";	
			}else if(rg1SelectedIndex==4){
				rate_app_features="3";
			}else if(rg1SelectedIndex==6){
				rate_app_features="4";
			}else if(rg1SelectedIndex==8){
				rate_app_features="5";
			}
			
			// First option sends "1" and second sends "0"; no selection sends an empty value.
			if(rg2SelectedIndex==0){
				 need_improvement="1";
			}else if (rg2SelectedIndex==1){
				need_improvement="0";
			}
			
			if(rg3SelectedIndex==0){
				is_helpful="1";
			}else if (rg3SelectedIndex==1){
				is_helpful="0";
			}
			
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			// The user id is read from the login preferences, defaulting to an empty string when
			// none is stored.
			postParameters.add(new BasicNameValuePair("user_id", getActivity()
					.getSharedPreferences("MyPrefsDetailsLogin",
							Context.MODE_PRIVATE).getString("user_id", "")));		
			postParameters.add(new BasicNameValuePair("rate_app_features", rate_app_features));
			postParameters.add(new BasicNameValuePair("need_improvement", need_improvement));
			postParameters.add(new BasicNameValuePair("app_helpful", is_helpful));	
			postParameters.add(new BasicNameValuePair("comments", edtComments.getText().toString()));		
			json_string = new WebServiceHandler().getWebServiceData(
					CommonUtilities.user_feedback_url, postParameters);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dialog.dismiss();
			// Any response not containing "Failure" counts as success.
			if (!json_string.contains("Failure")) {
					Toast.makeText(getActivity(),
							"Thanks for the valuable feedback.", Toast.LENGTH_SHORT)
							.show();
					try{
					// Clicks drawer position 0 to leave the feedback screen; exceptions are
					// printed and ignored so the thanks toast still stands.
					MainActivity.mDrawerList.performItemClick(null, 0,0);
					}catch (Exception e) {
						e.printStackTrace();
					}
			} else {
				Toast.makeText(getActivity(),
						"Error while submitting feedback.", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

}
