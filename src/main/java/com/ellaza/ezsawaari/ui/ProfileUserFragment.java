/*
 * Shows and edits the user's profile, medical and insurance details, filling each field from the
 * "MyPrefsDetailsLogin" preferences when the view is built. Tapping the photo offers the gallery
 * or the camera. onActivityResult turns either result into a file path held in the static
 * mPhotoFilePath. For the camera, the target file's URI is held in the static fileUri and saved
 * across recreation. Submit is allowed once the email field is non-empty and runs UploadphotoTask,
 * which calls doFileUpload off the main thread, parses the reply's "update_profile" object and
 * then updates preferences on the UI thread.
 */
package com.ellaza.ezsawaari.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.ezsawaari.R;
import com.ellaza.ezsawaari.utils.CommonUtilities;
import com.ellaza.ezsawaari.utils.Utilities;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the profile held in the "MyPrefsDetailsLogin" preferences. On submit it posts every field
 * but the phone number, the login that is only shown, plus an optional photo, as a multipart
 * request. Preferences are rewritten only when the server reply reads as a success.
 */
public class ProfileUserFragment extends Fragment {

	Uri imageUri;

	
	private View rootView;

	/**
	 * Bound in init. The eight fields from allergies to insurance policy are the ones the medical
	 * header shows and hides. Every field but the phone is sent by doFileUpload, and every field
	 * is saved after a successful update.
	 */
	private EditText mNameEdt, mAddressEdt, mPhoneNumberEdt,mEmailEdt, mAllergiesEdt, mBloodGroupEdt, mMedicalConditionsEdt, mPreferredHospitalEdt,
	mDoctorNameEdt,mMedicationsEdt,mInsuranceNameEdt,mInsurancePolicyEdt;

	private Button mSubmitButton;
	private ImageView mProfileIv;
	/**
	 * Request codes matched in onActivityResult: 205 answers a gallery pick and 201 a camera
	 * capture.
	 */
	private int FROM_SDCARD = 205, FROM_CAMERA = 201;

	String line;
	/**
	 * Path of the chosen or captured photo, read by doFileUpload; empty means no new photo.
	 * Because it is static, every instance of this fragment shares it.
	 */
	public static String mPhotoFilePath = "";

	private TextView tvAccordion;
	/**
	 * True while the medical and insurance fields are shown, so the first tap on the header hides
	 * them.
	 */
	private boolean accordionExpanded = true;
	
	private Button btnCancel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Keeps the soft keyboard from opening by itself on a screen made mostly of text fields.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		rootView = inflater.inflate(R.layout.activity_user_profile, container,
				false);
		// init must run before the listeners below, because it binds every view they use and fills
		// them from preferences.
		init();

		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		
		// Restores the camera target after the activity is recreated, so a capture result that
		// arrives later can still find its file; onSaveInstanceState writes this key.
		if (savedInstanceState != null)
            fileUri = savedInstanceState.getParcelable("file_uri");
		
		btnCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			}
		});

		mProfileIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						getActivity());
				alertDialog.setTitle("Upload Image");
				alertDialog.setMessage("Please select a source.");

				// Upload starts a gallery pick answered under FROM_SDCARD; Camera goes through
				// captureImage and is answered under FROM_CAMERA.
				alertDialog.setPositiveButton("Upload",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								// Picks from images in MediaStore's shared storage collection.
								Intent i = new Intent(
										Intent.ACTION_PICK,
										android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

								startActivityForResult(i, FROM_SDCARD);

							}
						});

				alertDialog.setNegativeButton("Camera",
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								captureImage();
							}
						});

				alertDialog.show();

			}
		});

		mSubmitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Email is the only required field; all the others may be sent empty.
				if (!mEmailEdt.getText().toString().equals("")) {
					new UploadphotoTask().execute();
				} else {
					Toast.makeText(getActivity(), "Please fill email address",
							Toast.LENGTH_SHORT).show();

				}

			}
		});

		return rootView;
	}

	// Open camera
	private void captureImage() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// A null here means the Pictures/EXAMPLEAPP folder could not be created, so no capture is
		// started.
		if (getOutputMediaFile(1) == null) {
			Toast.makeText(getActivity(), "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
			return;
		}
		// 1 = image
		fileUri = getOutputMediaFileUri(1);
		// The camera app writes the full-size photo to this file rather than returning it in the
		// result intent, and onActivityResult reads it back through fileUri.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

		startActivityForResult(intent, FROM_CAMERA);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the camera target so it survives the activity being recreated while the camera app
		// is in front.
		super.onSaveInstanceState(outState);
		// save file url in bundle
		outState.putParcelable("file_uri", fileUri);
		
	}

	
	/**
	 * Camera target file, set by captureImage and read when the capture result arrives; static, so
	 * all instances share it.
	 */
	public static Uri fileUri; // file url to store image/video

		  /**
		   * Folder under the public Pictures directory that holds camera shots.
		   */
		  private static final String IMAGE_DIRECTORY_NAME = "EXAMPLEAPP";
		  
		  /**
		   * Sends a blocking multipart POST to CommonUtilities.update_profile_url and returns the
		   * reply body as text, or null if anything throws. It must run off the main thread, as
		   * UploadphotoTask does.
		   */
		  private String doFileUpload(String fileProfileImagePath) {

				File file1 = null;
				// An empty path means no new photo was chosen, so no file is attached.
				if(!fileProfileImagePath.equals(""))
				{
					file1 = new File(fileProfileImagePath);
				}
				
				String responseString = null;
				try {
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(CommonUtilities.update_profile_url);

					FileBody bin1 = null;
					if(file1!=null)
					{
						bin1 = new FileBody(file1);
					}
					
					
					MultipartEntity reqEntity = new MultipartEntity();
					
					// The picture part is present on every request: the file when one was chosen,
					// otherwise an empty text part.
					if(bin1!=null)
					{
						reqEntity.addPart("picture", bin1); // profilePicture
					}else
					{
						reqEntity.addPart("picture", new StringBody(""));
					}
					// Spaces become %20 in the name and in every field after email, so "Blood
					// Bank" is sent as "Blood%20Bank". The name is not trimmed, and the later
					// fields are trimmed only after the replacement, so their leading or trailing
					// spaces survive as %20. Email is only trimmed.
					reqEntity.addPart("name", new StringBody(
							mNameEdt.getText().toString().replace(" ", "%20")));
					// The user id comes from preferences rather than a field; a missing id is sent
					// as empty text.
					reqEntity.addPart("user_id", new StringBody(getActivity().getSharedPreferences("MyPrefsDetailsLogin",Context.MODE_PRIVATE).getString("user_id", "")));
					reqEntity.addPart("email", new StringBody(
							mEmailEdt.getText().toString().trim()));
					reqEntity.addPart("address", new StringBody(mAddressEdt.getText().toString().replace(" ", "%20").trim()));
					reqEntity.addPart("allergies", new StringBody(mAllergiesEdt.getText().toString().replace(" ", "%20").trim()));
					reqEntity.addPart("blood_group", new StringBody(mBloodGroupEdt.getText().toString().replace(" ", "%20").trim()));
					reqEntity.addPart("medical_conditions", new StringBody(mMedicalConditionsEdt.getText().toString().replace(" ", "%20").trim()));
					reqEntity.addPart("preferred_hospital", new StringBody(mPreferredHospitalEdt.getText().toString().replace(" ", "%20").trim()));
					
					reqEntity.addPart("doctor_name", new StringBody(mDoctorNameEdt.getText().toString().replace(" ", "%20").trim()));
					reqEntity.addPart("medications", new StringBody(mMedicationsEdt.getText().toString().replace(" ", "%20").trim()));
					reqEntity.addPart("insurance_name", new StringBody(mInsuranceNameEdt.getText().toString().replace(" ", "%20").trim()));
					reqEntity.addPart("insurance_policy", new StringBody(mInsurancePolicyEdt.getText().toString().replace(" ", "%20").trim()));
					


					httppost.setEntity(reqEntity);

					// Runs synchronously on the calling thread.
					HttpResponse response = httpclient.execute(httppost);
					HttpEntity resEntity = response.getEntity();

					responseString = EntityUtils.toString(resEntity);

				} catch (Exception e) {

					// Any network, file or encoding failure is logged here and leaves
					// responseString null.
					Log.e("Debug", "error: " + e.getMessage(), e);

				}
				return responseString;

			}

	/**
	 * Receiving activity result method will be called after closing the camera
	 * */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Rebinds the image view in case it is still null when a result arrives.
		if (mProfileIv == null) {
			mProfileIv = (ImageView) rootView
					.findViewById(R.id.user_signup_iv_profile);
		}

		// This branch resolves a content: URI through its _data column to a file path, shows the
		// image if that file exists, and shows the name and path in a toast.
		if (requestCode == 23)
		{

			// getting the path from gallery given by user

			if (data != null) {

				Uri selectImageUri = data.getData();
				// Only content: URIs are handled; any other scheme leaves mPhotoFilePath
				// unchanged.
				if (selectImageUri.getScheme().toString().compareTo("content") == 0) {
					Cursor cursor = getActivity().getContentResolver().query(
							selectImageUri, null, null, null, null);
					if (cursor.moveToFirst()) {

						int column_index = cursor
								.getColumnIndexOrThrow("_data");
						// The _data value is a plain file path; parsing it as a URI lets
						// getLastPathSegment and getPath split off the name and the path.
						Uri selectedImageUri = Uri.parse(cursor
								.getString(column_index));

						String file_name = selectedImageUri.getLastPathSegment()
								.toString();

						String file_path = selectedImageUri.getPath();

						mPhotoFilePath = file_path;

						if (mPhotoFilePath != "" && (new File(mPhotoFilePath).exists())) {
							Bitmap bmp = BitmapFactory
									.decodeFile(mPhotoFilePath);
							mProfileIv.setImageBitmap(bmp);
						}

						
						Toast.makeText(getActivity(),
								"File Name & PATH are:" + file_name + "\n"
										+ file_path, Toast.LENGTH_LONG).show();

					}

				}
			}

		}
		else if (requestCode == FROM_CAMERA) {

			// Picture has been captured

			if (getActivity().RESULT_OK == resultCode) {

				// successfully captured the image
				// display it in image view

				previewCapturedImage();

				// The upload sends the full-size file the camera wrote, not the downsampled
				// preview.
				mPhotoFilePath = fileUri.getPath();

			} else if (getActivity().RESULT_CANCELED == resultCode) {

				// user cancelled Image capture
				Toast.makeText(getActivity(), "User cancelled image capture",
						Toast.LENGTH_SHORT).show();

			} else {
				// failed to capture image
				Toast.makeText(getActivity(),
						"Sorry! Failed to capture image", Toast.LENGTH_SHORT)
						.show();
			}

		}
		else if (requestCode == FROM_SDCARD) {
			// Picture has been selected from gallery

			if (getActivity().RESULT_OK == resultCode) {

				// successfully selected the Image
				// display it in image view

				Uri chosenImageUri = data.getData();
				
				// The MediaStore DATA column holds the picked image's file path, which
				// doFileUpload needs in order to build a File.
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = getActivity().getContentResolver()
						.query(chosenImageUri, filePathColumn, null, null, null);
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				mPhotoFilePath = cursor.getString(columnIndex);
				cursor.close();

				if (mProfileIv == null) {
					mProfileIv = (ImageView) rootView
							.findViewById(R.id.imageView);
				}
				// Decodes a subsampled image for display only; the full file at mPhotoFilePath is
				// what gets uploaded.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 5;
				Bitmap thumbnail = BitmapFactory.decodeFile(mPhotoFilePath,
						options);
				mProfileIv.setImageBitmap(thumbnail);

			}

		}
	}

	/**
	 * Display image from a path to ImageView
	 */
	private void previewCapturedImage() {
		// A null fileUri or image view ends in the NullPointerException caught below, and the
		// current image stays on screen.
		try {

			BitmapFactory.Options options = new BitmapFactory.Options();

			// down sizing image
			options.inSampleSize = 8;

			// With inSampleSize 8, one pixel in eight is kept along each side, so a 4000 x 3000
			// photo is shown at 500 x 375 and no full-size bitmap is held in memory.
			final Bitmap bitmap = BitmapFactory.decodeFile(fileUri.getPath(),
					options);

			mProfileIv.setImageBitmap(bitmap);

		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/*
	 * returning image / video
	 */
	public Uri getOutputMediaFileUri(int type) {
		// Wraps getOutputMediaFile in a file: URI. Uri.fromFile fails on a null file, so
		// captureImage checks for null first.
		return Uri.fromFile(getOutputMediaFile(type));
	}

	/**
	 * returning image / video
	 */
	private static File getOutputMediaFile(int type) {

		// External sdcard location
		File mediaStorageDir = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				IMAGE_DIRECTORY_NAME);

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			// Null is returned only when the folder is missing and cannot be created; callers
			// treat null as failure.
			if (!mediaStorageDir.mkdirs()) {
				Log.d(IMAGE_DIRECTORY_NAME, "Oops! Failed create "
						+ IMAGE_DIRECTORY_NAME + " directory");
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
				.format(new Date());
		File mediaFile;
			// Only a name is built here and the file itself is not created. The name is IMG_ plus
			// the local time as year, month and day digits, an underscore, then hour, minute and
			// second digits, with .jpg. Two calls in the same second therefore get the same name.
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "IMG_" + timeStamp + ".jpg");
	

		return mediaFile;
	}

	/**
	 * Binds the views and wires the header that collapses the medical section. It then fills every
	 * field and the photo from the "MyPrefsDetailsLogin" preferences. rootView must already be
	 * inflated.
	 */
	private void init() {
		
		tvAccordion = (TextView) rootView.findViewById(R.id.textView_medical);
		btnCancel = (Button) rootView.findViewById(R.id.btnCancel);
		mNameEdt = (EditText) rootView
				.findViewById(R.id.user_signup_edt_name);
		mAddressEdt = (EditText) rootView
				.findViewById(R.id.user_signup_edt_address);
		mPhoneNumberEdt = (EditText) rootView
				.findViewById(R.id.user_signup_edt_phone);
		mEmailEdt = (EditText) rootView
				.findViewById(R.id.user_signup_edt_email);
		mAllergiesEdt = (EditText) rootView
				.findViewById(R.id.user_signup_edt_allergies);
		
		mBloodGroupEdt = (EditText) rootView
				.findViewById(R.id.user_signup_edt_bloodgroup);
		mMedicalConditionsEdt = (EditText) rootView
				.findViewById(R.id.user_signup_edt_medical);
		mPreferredHospitalEdt = (EditText) rootView
				.findViewById(R.id.user_signup_edt_hospital);
	
		mDoctorNameEdt = (EditText) rootView
				.findViewById(R.id.user_signup_edt_doctorname);
		mMedicationsEdt = (EditText) rootView
				.findViewById(R.id.user_signup_edt_medication);
		mInsuranceNameEdt = (EditText) rootView
				.findViewById(R.id.user_signup_edt_insurancename);
		mInsurancePolicyEdt = (EditText) rootView
				.findViewById(R.id.user_signup_edt_insurance);

		mProfileIv = (ImageView) rootView
				.findViewById(R.id.user_signup_iv_profile);

		mSubmitButton = (Button) rootView
				.findViewById(R.id.user_signup_btn_submit);
		
		
		tvAccordion.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// All eight medical and insurance fields toggle together; name, address, phone and
				// email stay visible.
				if(accordionExpanded)
				{
					accordionExpanded=false;
					mAllergiesEdt.setVisibility(View.GONE);
					mBloodGroupEdt.setVisibility(View.GONE);
					mMedicalConditionsEdt.setVisibility(View.GONE);
					mPreferredHospitalEdt.setVisibility(View.GONE);
					mDoctorNameEdt.setVisibility(View.GONE);
					mMedicationsEdt.setVisibility(View.GONE);
					mInsuranceNameEdt.setVisibility(View.GONE);
					mInsurancePolicyEdt.setVisibility(View.GONE);
				}else
				{
					accordionExpanded=true;
					
					mAllergiesEdt.setVisibility(View.VISIBLE);
					mBloodGroupEdt.setVisibility(View.VISIBLE);
					mMedicalConditionsEdt.setVisibility(View.VISIBLE);
					mPreferredHospitalEdt.setVisibility(View.VISIBLE);
					mDoctorNameEdt.setVisibility(View.VISIBLE);
					mMedicationsEdt.setVisibility(View.VISIBLE);
					mInsuranceNameEdt.setVisibility(View.VISIBLE);
					mInsurancePolicyEdt.setVisibility(View.VISIBLE);

				}
				
			}
		});

		// Keys missing from preferences show as empty fields.
		if (getActivity().getSharedPreferences("MyPrefsDetailsLogin",
				Context.MODE_PRIVATE) != null) {
			
			
			mNameEdt.setText(getActivity().getSharedPreferences("MyPrefsDetailsLogin",
					Context.MODE_PRIVATE).getString("name", ""));
			
			mEmailEdt.setText(getActivity().getSharedPreferences("MyPrefsDetailsLogin",
					Context.MODE_PRIVATE).getString("email", ""));
			
			mAddressEdt.setText(getActivity().getSharedPreferences("MyPrefsDetailsLogin",
					Context.MODE_PRIVATE).getString("address", ""));
			
			mPhoneNumberEdt.setText(getActivity().getSharedPreferences("MyPrefsDetailsLogin",
					Context.MODE_PRIVATE).getString("phone_number", ""));
			
			mAllergiesEdt.setText(getActivity().getSharedPreferences("MyPrefsDetailsLogin",
					Context.MODE_PRIVATE).getString("allergies", ""));
		
			mBloodGroupEdt.setText(getActivity().getSharedPreferences("MyPrefsDetailsLogin",
					Context.MODE_PRIVATE).getString("blood_group", ""));
			
			mMedicalConditionsEdt.setText(getActivity().getSharedPreferences("MyPrefsDetailsLogin",
					Context.MODE_PRIVATE).getString("medical_conditions", ""));
			
			mPreferredHospitalEdt.setText(getActivity().getSharedPreferences("MyPrefsDetailsLogin",
					Context.MODE_PRIVATE).getString("preferred_hospital", ""));
			
			
			mDoctorNameEdt.setText(getActivity().getSharedPreferences("MyPrefsDetailsLogin",
					Context.MODE_PRIVATE).getString("doctor_name", ""));
			
			mMedicationsEdt.setText(getActivity().getSharedPreferences("MyPrefsDetailsLogin",
					Context.MODE_PRIVATE).getString("medications", ""));
			
				
			mInsuranceNameEdt.setText(getActivity().getSharedPreferences("MyPrefsDetailsLogin",
					Context.MODE_PRIVATE).getString("insurance_name", ""));
			
			mInsurancePolicyEdt.setText(getActivity().getSharedPreferences("MyPrefsDetailsLogin",
					Context.MODE_PRIVATE).getString("insurance_policy", ""));
			
		}


		// A stored picture value is handed to Utilities.displayImage; otherwise the bundled
		// user_image drawable is shown.
		if (!getActivity().getSharedPreferences("MyPrefsDetailsLogin",
				Context.MODE_PRIVATE).getString("profile_picture", "").equals("")) {
			
			//profile_picture
			
			Utilities.displayImage(
					getActivity(),
					getActivity().getSharedPreferences("MyPrefsDetailsLogin",
							Context.MODE_PRIVATE).getString("profile_picture",""),
							mProfileIv);
		
		} else {
			Bitmap bmp = BitmapFactory.decodeResource(getActivity()
					.getResources(), R.drawable.user_image);
			mProfileIv.setImageBitmap(bmp);
		}

	}

	/**
	 * Runs the upload in the background behind a progress dialog. The parsed status and picture
	 * value pass from doInBackground to onPostExecute through fields.
	 */
	private class UploadphotoTask extends AsyncTask<Void, Void, Void> {
		ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
		String json_string = "";
		ProgressDialog dialog = null;
		String userId = "";
		/**
		 * Set from the reply's update_profile.status; it stays empty if the reply cannot be
		 * parsed.
		 */
		String status = "";
		
		/**
		 * Picture value returned by the server, saved to preferences on success.
		 */
		String profile_picture = "";
		// the screen's activity at the start, still there for the reply after a rotation
		Context context = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Taken on the UI thread before the background work starts.
			context = getActivity();
			dialog = new ProgressDialog(context);
			// The dialog cannot be dismissed with Back while the request runs.
			dialog.setCancelable(false);
			dialog.setMessage("Updating...");
			dialog.show();

		}

		@Override
		protected Void doInBackground(Void... params) {

			try {   

			// mPhotoFilePath is read here on the background thread.
			json_string = doFileUpload(mPhotoFilePath);
			// upload failed: keep an empty response so it is handled as an error
			if (json_string == null) {
				json_string = "";
			}
			
			} catch (Exception e) {
				e.printStackTrace();
			}

			
			JSONObject jsonObject1;
			try {
				// An empty or non-JSON reply, or one without update_profile or status, throws
				// JSONException and leaves status empty, which leads to the error toast.
				jsonObject1 = new JSONObject(json_string)
						.getJSONObject("update_profile");

				status = jsonObject1.getString("status");
				

				// contains accepts any status that includes "success", but onPostExecute saves
				// only on an exact match. If profile_picture is missing, the exception comes after
				// status is set, so a success still saves with an empty picture value.
				if (status.contains("success")) {
					
					
					profile_picture =  jsonObject1.getString("profile_picture");
					

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// a rotation has already taken the dialog away with its activity
			if (isAdded())
				dialog.dismiss();
			
			// Success is the parsed status, exactly "success".
			if (status.equals("success")) {
				
			
				// Writes back the text the fields show, not the %20-encoded text that was sent,
				// and also saves the phone number, which was not sent. commit writes
				// synchronously.
				SharedPreferences settings = context.getSharedPreferences("MyPrefsDetailsLogin",
						 Context.MODE_PRIVATE);
			    SharedPreferences.Editor editor = settings.edit();
			    editor.putString("name", mNameEdt.getText().toString());
			    editor.putString("email", mEmailEdt.getText().toString()); 
			    editor.putString("profile_picture", profile_picture);
			    editor.putString("address", mAddressEdt.getText().toString());
			    editor.putString("phone_number", mPhoneNumberEdt.getText().toString());
			    editor.putString("allergies", mAllergiesEdt.getText().toString());
			    editor.putString("blood_group", mBloodGroupEdt.getText().toString());
			    editor.putString("medical_conditions", mMedicalConditionsEdt.getText().toString());
			    editor.putString("preferred_hospital", mPreferredHospitalEdt.getText().toString());
			    editor.putString("doctor_name", mDoctorNameEdt.getText().toString());
			    editor.putString("medications", mMedicationsEdt.getText().toString());
			    editor.putString("insurance_name", mInsuranceNameEdt.getText().toString());
			    editor.putString("insurance_policy", mInsurancePolicyEdt.getText().toString());
			    editor.commit();
			    
			    // Clears the chosen photo so a later submit sends an empty picture part unless a
			    // new photo is picked.
			    mPhotoFilePath="";
				
				 // Simulates a click on the drawer's first position with a null view and id 0; the
				 // result depends on MainActivity's list handler.
				 MainActivity.mDrawerList.performItemClick(null, 0, 0); 
				 
				
				
				Toast.makeText(context, "Updated successfully...",
						Toast.LENGTH_SHORT).show();

			} else {
				// Also reached when the network call failed, because that leaves status empty.
				Toast.makeText(context, "Error updating...",
						Toast.LENGTH_SHORT).show();
			}

		}
	}

}
