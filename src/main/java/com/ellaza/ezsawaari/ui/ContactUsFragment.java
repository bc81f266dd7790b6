/*
 * Sends a contact message from the user to the contact-us web service. The submit button starts
 * SubmitContactUsTask only when the email field has text. The task posts the stored user_id with
 * the email and message, and shows a blocking progress dialog while it runs. Afterwards it either
 * switches the main drawer back to its first item with a thank-you toast, or shows an error toast.
 */
package com.ellaza.ezsawaari.ui;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ellaza.ezsawaari.R;
import com.ellaza.ezsawaari.utils.CommonUtilities;
import com.ellaza.ezsawaari.utils.WebServiceHandler;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ContactUsFragment extends Fragment
{
	private View rootView;

	private EditText edtMessage, edtEmail;
	private Button btnSubmit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		rootView = inflater.inflate(R.layout.activity_contactus, container, false);

		init();
		// A missing action bar is caught and logged, so the form still appears.
		try
		{
			ActionBar actionBar = getActivity().getActionBar();
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		btnSubmit.setOnClickListener(new Button.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				// Only the email is required; the message may be empty and is sent as typed.
				if (!edtEmail.getText().toString().equals(""))
				{
					new SubmitContactUsTask().execute();
				} else
				{
					Toast.makeText(getActivity(), "Please fill required fields", Toast.LENGTH_SHORT).show();
				}
			}
		});

		return rootView;
	}

	/**
	 * Must run after rootView is inflated, since it looks up views inside it.
	 */
	public void init()
	{
		btnSubmit = (Button) rootView.findViewById(R.id.submit);
		edtEmail = (EditText) rootView.findViewById(R.id.email);
		edtMessage = (EditText) rootView.findViewById(R.id.message);
	}

	public class SubmitContactUsTask extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog dialog = null;
		String json_string = "";

		@Override
		protected void onPreExecute()
		{
			dialog = new ProgressDialog(getActivity());
			dialog.setCancelable(false);
			dialog.setMessage("Submitting...");
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params)
		{

			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();

			// The user_id comes from the login preferences; if none is stored, an empty string is
			// sent.
			postParameters.add(new BasicNameValuePair("user_id", getActivity().getSharedPreferences(
					"MyPrefsDetailsLogin", Context.MODE_PRIVATE).getString("user_id", "")));
			postParameters.add(new BasicNameValuePair("user_email", edtEmail.getText().toString()));
			postParameters.add(new BasicNameValuePair("user_message", edtMessage.getText().toString()));

			
			json_string = new WebServiceHandler().getWebServiceData(CommonUtilities.contact_us_url, postParameters);

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			dialog.dismiss();

			// Any reply without "Failure" counts as success. performItemClick on position 0 of
			// MainActivity's static drawer list then navigates away from this form.
			if (!json_string.contains("Failure"))
			{
				MainActivity.mDrawerList.performItemClick(null, 0, 0);
				Toast.makeText(getActivity(), "Thanks for contacting us.", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), "Oops something went wrong", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
