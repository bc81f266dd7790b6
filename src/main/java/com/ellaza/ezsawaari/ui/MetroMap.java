/*
 * Takes free-text source and destination places and, when both are filled and the network is up,
 * opens them as a Google Maps directions query through an ACTION_VIEW intent. Whichever app
 * handles that URL shows the route.
 */
package com.ellaza.ezsawaari.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ellaza.ezsawaari.R;
import com.ellaza.ezsawaari.utils.CommonUtilities;

public class MetroMap extends Activity {
	private EditText mSourceLocationEdt;
	private EditText mDestinationLocationEdt;
	private Button mFindButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_metro_map);
		init();

		mFindButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Either field being empty blocks the search. The text is not trimmed first.
				if (mSourceLocationEdt.getText().toString().equals("")
						|| mDestinationLocationEdt.getText().toString().equals("")) {

					Toast.makeText(getApplicationContext(), "Please fill required information...", Toast.LENGTH_LONG).show();

				} else {
					if (CommonUtilities.isConnectingToInternet(getApplicationContext())) {

						// Uri.encode escapes characters such as spaces and "&", so a place name
						// cannot spill into extra query parameters. saddr carries the origin and
						// daddr the destination.
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr="
								+ Uri.encode(mSourceLocationEdt.getText().toString()) + "&daddr=" + Uri.encode(mDestinationLocationEdt.getText().toString())));
						startActivity(intent);
					} else {
						Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
					}
				}

			}
		});
	}

	private void init() {
		mSourceLocationEdt = (EditText) findViewById(R.id.map_edt_source);
		mDestinationLocationEdt = (EditText) findViewById(R.id.map_edt_destination);
		mFindButton = (Button) findViewById(R.id.button);
	}

}
