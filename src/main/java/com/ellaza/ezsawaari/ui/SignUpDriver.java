/*
 * Registers a new driver: a form collects personal and vehicle details, a vehicle type and a
 * registration number, plus up to three photos taken from the gallery or the camera. Each photo
 * slot has its own gallery and camera request code, and onActivityResult turns the returned
 * picture into a file path held in the static mPhotoFilePath fields while showing a reduced
 * preview. Submitting validates the form, then UploadphotoTask sends everything as one multipart
 * POST on a background thread and parses the reply. On success the driver's details are written to
 * the MyPrefsDetailsLogin preferences and WelcomeDriver opens; the stored user_id also makes later
 * launches skip this screen.
 */
package com.ellaza.ezsawaari.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.MediaColumns;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ellaza.ezsawaari.R;
import com.ellaza.ezsawaari.utils.CommonUtilities;
import com.ellaza.ezsawaari.utils.Parser;
import com.ellaza.ezsawaari.utils.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Activity hosting the form; its view fields are bound in init and read again by the upload task
 * after submit.
 */
public class SignUpDriver extends Activity{

	
	/**
	 * Request codes for startActivityForResult, one gallery code and one camera code per photo
	 * slot; onActivityResult tells the slots apart only by these values, so all six must stay
	 * distinct.
	 */
	private int FROM_SDCARD1=2051,FROM_CAMERA1=2011;
	private int FROM_SDCARD2=2052,FROM_CAMERA2=2012;
	private int FROM_SDCARD3=3052,FROM_CAMERA3=3012;

	private EditText mDriverName, mAutoNumber,mMobile,mAddress,mCity, mPasswordEdt, mConfirmPasswordEdt,mEmailEdt,edtVehicleRegNumber;
	private RadioGroup mVehicleTypeGroup;
	
	private Button mSubmit;
	
	private static final String IMAGE_DIRECTORY_NAME = "RIDEAPP";
	  private ImageView mImageView1, mImageView2, mImageView3;
	  /**
	   * Camera output locations for slots 1 to 3, set in captureImage before the camera starts and
	   * read back when its result arrives, which is why they are also kept in the instance-state
	   * bundle.
	   */
	  private Uri fileUri1,fileUri2,fileUri3; // file url to store image/video
	
	/**
	 * Chosen photo paths for slots 1 to 3, empty when nothing was picked. Being static they
	 * outlive a recreated activity, and the upload task reads them; slots 2 and 3 must be
	 * non-empty before submit is accepted.
	 */
	public static String mPhotoFilePath1="",mPhotoFilePath2="",mPhotoFilePath3="";
	
	Uri imageUri;
	    
	String line;
	  private boolean photoUploadStatus=false;
	
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sign_up_driver1);
		
		// Views must be bound before the listeners below are attached, since every listener
		// dereferences them.
		init();
		
		// A non-empty user_id means a driver has already signed up on this device (onPostExecute
		// writes it), so the form is skipped and WelcomeDriver is opened instead.
		SharedPreferences prefs3 = getSharedPreferences("MyPrefsDetailsLogin", Context.MODE_PRIVATE);
		
		if(!prefs3.getString("user_id", "").equals("")){
			Intent to_search = new Intent(SignUpDriver.this, WelcomeDriver.class);
			startActivity(to_search);
			// finish() does not return from onCreate, so the remaining setup below still runs
			// before the activity closes.
			finish();
		}
		
		// Placeholders shown until a photo is chosen; slots 2 and 3 share the same drawable.
		Bitmap bmp1 = BitmapFactory.decodeResource(getResources(), R.drawable.user_image);
		mImageView1.setImageBitmap(bmp1);
		
		Bitmap bmp2 = BitmapFactory.decodeResource(getResources(), R.drawable.driver_licence_default);
		mImageView2.setImageBitmap(bmp2);
		
		Bitmap bmp3 = BitmapFactory.decodeResource(getResources(), R.drawable.driver_licence_default);
		mImageView3.setImageBitmap(bmp3);
				
		// Each image view opens a chooser: the positive button launches the gallery picker with
		// that slot's gallery request code, the negative one calls captureImage with the slot
		// number. The three listeners differ only in slot number and request code.
		mImageView1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				AlertDialog.Builder alertDialog=new AlertDialog.Builder(SignUpDriver.this);
				//set the dialog title
				alertDialog.setTitle("Upload Image");
				alertDialog.setMessage("Please select a source.");
				//pick from the gallery
				alertDialog.setPositiveButton("SdCard",new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int id){
						Intent i = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(i, FROM_SDCARD1);
					}
				});

				//take a photo with the camera
				alertDialog.setNegativeButton("Camera",new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int id){
						captureImage(1);

					}
				});
				alertDialog.show();
			}
		});
		
		mImageView2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				AlertDialog.Builder alertDialog=new AlertDialog.Builder(SignUpDriver.this);
				//set the dialog title
				alertDialog.setTitle("Upload Image");
				alertDialog.setMessage("Please select a source.");
				//pick from the gallery
				alertDialog.setPositiveButton("SdCard",new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int id){
						Intent i = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(i, FROM_SDCARD2);
					}
				});

				//take a photo with the camera
				alertDialog.setNegativeButton("Camera",new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int id){
						captureImage(2);
					}
				});
				alertDialog.show();
			}
		});
		
		mImageView3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				AlertDialog.Builder alertDialog=new AlertDialog.Builder(SignUpDriver.this);
				//set the dialog title
				alertDialog.setTitle("Upload Image");
				alertDialog.setMessage("Please select a source.");
				//pick from the gallery
				alertDialog.setPositiveButton("SdCard",new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int id){
						Intent i = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(i, FROM_SDCARD3);
					}
				});

				//take a photo with the camera
				alertDialog.setNegativeButton("Camera",new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int id){
						captureImage(3);
					}
				});
				alertDialog.show();
			}
		});
	
		mSubmit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Every text field except the registration number must be non-empty here; that one
				// is checked further down together with photos 2 and 3.
				if(!mDriverName.getText().toString().equals("") && !mMobile.getText().toString().equals("") && 
						!mAutoNumber.getText().toString().equals("") && !mCity.getText().toString().equals("") && 
						!mAddress.getText().toString().equals("") && !mPasswordEdt.getText().toString().equals("") && 
						!mConfirmPasswordEdt.getText().toString().equals("") && !mEmailEdt.getText().toString().equals("")){
					
					if(!mPasswordEdt.getText().toString().equals(mConfirmPasswordEdt.getText().toString())){
						Toast.makeText(SignUpDriver.this, "Password mismatch.",Toast.LENGTH_LONG).show();
					}
					else if(mMobile.getText().toString().length()<10){
						Toast.makeText(SignUpDriver.this, "Phone Number must be 10 digits long",Toast.LENGTH_LONG).show();
					}
					else if(!CommonUtilities.isConnectingToInternet(getApplicationContext())){
						Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
					}
					else {
						// Photos 2 and 3 and the registration number are required; photo 1 is
						// optional, and doFileUpload sends an empty part in its place.
						if(!mPhotoFilePath2.equals("") && !mPhotoFilePath3.equals("") && !edtVehicleRegNumber.getText().toString().equals(""))
						{
							new UploadphotoTask().execute();
						}
						else
						{
							Toast.makeText(SignUpDriver.this, "Please fill required fields",Toast.LENGTH_LONG).show();
						}
					}
					
				}
				else{
					Toast.makeText(SignUpDriver.this, "Please fill the required information.",Toast.LENGTH_LONG).show();
				}
			}
		});
		
	}
	
	/**
	 * Starts the camera for slot 1, 2 or 3, asking it to write the picture to a new file whose Uri
	 * is kept in fileUri1 to fileUri3 so onActivityResult can find it. The null check only
	 * confirms that Pictures/RIDEAPP exists or can be created; the Uri actually used comes from a
	 * second getOutputMediaFile call inside getOutputMediaFileUri. Any other slot number starts
	 * nothing.
	 */
	private void captureImage(int imageSlot) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		if (getOutputMediaFile(imageSlot) == null) {
			Toast.makeText(this, "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
			return;
		}

		if(imageSlot == 1)
		{
			fileUri1 = getOutputMediaFileUri(1);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri1);

			// start the image capture Intent
			startActivityForResult(intent, FROM_CAMERA1);
		}
		else if(imageSlot == 2)
		{
			fileUri2 = getOutputMediaFileUri(2);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri2);

			startActivityForResult(intent, FROM_CAMERA2);
		}
		else if(imageSlot == 3)
		{
			fileUri3 = getOutputMediaFileUri(3);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri3);

			startActivityForResult(intent, FROM_CAMERA3);
		}
	}
	
	/**
	 * The camera activity may run while this one is destroyed; saving the pending output Uris lets
	 * onRestoreInstanceState bring them back before onActivityResult reads them.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// save file urls in bundle
		outState.putParcelable("file_uri1", fileUri1);
		outState.putParcelable("file_uri2", fileUri2);
		outState.putParcelable("file_uri3", fileUri3);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// get the file url
		fileUri1 = savedInstanceState.getParcelable("file_uri1");
		fileUri2 = savedInstanceState.getParcelable("file_uri2");
		fileUri3 = savedInstanceState.getParcelable("file_uri3");
	}
	
	/**
	 * Shrinks a just-captured camera photo in place: it decodes the slot's file at one eighth of
	 * each side (a 4000x3000 picture becomes 500x375), shows it, then rewrites the same file as
	 * JPEG at quality 40, so the file later uploaded is the reduced one. If the file cannot be
	 * decoded, bitmap is null and the resulting NullPointerException is caught and logged, leaving
	 * the file as it was.
	 */
	private void previewCapturedImage(int imageSlot) {

		try {

			BitmapFactory.Options options = new BitmapFactory.Options(); 
			options.inSampleSize = 8;
			String path = null;
			Bitmap bitmap = null;

			if(imageSlot == 1){
				bitmap = BitmapFactory.decodeFile(fileUri1.getPath(), options);
				mImageView1.setImageBitmap(bitmap);
				path = fileUri1.getPath();
			}
			else if(imageSlot == 2){
				bitmap = BitmapFactory.decodeFile(fileUri2.getPath(), options);
				mImageView2.setImageBitmap(bitmap);
				path = fileUri2.getPath();
			}
			else if(imageSlot == 3){
				bitmap = BitmapFactory.decodeFile(fileUri3.getPath(), options);
				mImageView3.setImageBitmap(bitmap);
				path = fileUri3.getPath();
			}

			try {

				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 40, bytes);

				File f = new File(path);
				// createNewFile does nothing when the file already exists; the stream opened next
				// truncates and overwrites it.
				f.createNewFile();

				FileOutputStream fo = new FileOutputStream(f);
				fo.write(bytes.toByteArray());

				fo.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}

		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Creating file uri to store image/video
	 */
	public Uri getOutputMediaFileUri(int type) {
		// Wraps a freshly named file from getOutputMediaFile as a file Uri; the type argument is
		// passed along but plays no part in the name.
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
			// Returns null when Pictures/RIDEAPP cannot be created; captureImage treats that as a
			// failed capture.
			if (!mediaStorageDir.mkdirs()) {
				Log.d(IMAGE_DIRECTORY_NAME, "Oops! Failed create "
						+ IMAGE_DIRECTORY_NAME + " directory");
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
				Locale.getDefault()).format(new Date());
		File mediaFile;

		// The name is IMG_ plus a yyyyMMdd_HHmmss timestamp with one-second resolution, so two
		// calls within the same second give the same path.
		mediaFile = new File(mediaStorageDir.getPath() + File.separator
				+ "IMG_" + timeStamp + ".jpg");

		return mediaFile;
	}
	
	/**
	 * Builds the sign-up POST to CommonUtilities.driver_sign_up_url as multipart form data and
	 * returns the response body as a string, or an empty string if anything throws, such as a
	 * missing file or a network failure. It runs on UploadphotoTask's worker thread and reads the
	 * current contents of the form views directly.
	 */
	private String doFileUpload(String fileProfileImagePath1, String fileLicenceImagePath, String vehicleRegNumberImagePath) {

		String pathToOurFile1 = "";
		String pathToOurFile2 = "";
		String pathToOurFile3 = "";

		// Empty paths stay empty and lead to an empty text part instead of a file part below.
		if(!fileProfileImagePath1.equals(""))
			pathToOurFile1 = fileProfileImagePath1;

		if(!fileLicenceImagePath.equals(""))
			pathToOurFile2 = fileLicenceImagePath;

		if(!vehicleRegNumberImagePath.equals(""))
			pathToOurFile3 = vehicleRegNumberImagePath;

		String auto_number = "",vehicle_type = "";

		// Position of the checked radio button within the group: 0 gives "Auto", any other value
		// "Taxi". With nothing checked the id is -1, findViewById returns null and indexOfChild
		// returns -1, which also maps to "Taxi".
		int vType = mVehicleTypeGroup.indexOfChild(findViewById(mVehicleTypeGroup.getCheckedRadioButtonId()));

		try {

			if(vType == 0)
				vehicle_type = "Auto";
			else
				vehicle_type = "Taxi";

			
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(CommonUtilities.driver_sign_up_url);

		    FileBody bin1 = null,bin2 = null, bin3 = null;
		    
		    if(pathToOurFile1 != "")
		    	bin1 = new FileBody(new File(pathToOurFile1));
		    if(pathToOurFile2 != "")
		    	bin2 = new FileBody(new File(pathToOurFile2));
		    if(pathToOurFile3 != "")
		    	bin3 = new FileBody(new File(pathToOurFile3));
		   
		    MultipartEntity reqEntity = new MultipartEntity();
		    
		    // Each picture field name is always present in the request: a FileBody when a path was
		    // given, otherwise an empty StringBody.
		    if(bin1!=null)
		    	reqEntity.addPart("picture", bin1);
		    else
		    	reqEntity.addPart("picture", new StringBody(""));

		    if(bin2!=null)
		    	reqEntity.addPart("licence_picture", bin2);
		    else
		    	reqEntity.addPart("licence_picture", new StringBody(""));
		    
		    if(bin3!=null)
		    	reqEntity.addPart("vehicle_registration_picture", bin3);
		    else
		    	reqEntity.addPart("vehicle_registration_picture", new StringBody(""));
		    
		    reqEntity.addPart("type", new StringBody("driver"));
			// Spaces go out as the literal text %20 in each text part: a name typed as "A B" is
			// sent as "A%20B".
			reqEntity.addPart("auto_driver_name", new StringBody(mDriverName.getText().toString().replace(" ", "%20")));
			reqEntity.addPart("vehicle_registration_number", new StringBody(edtVehicleRegNumber.getText().toString().replace(" ", "%20")));

			// The replacement runs before trim, so leading or trailing spaces also become %20: "
			// KA01 " is sent as "%20KA01%20".
			auto_number = mAutoNumber.getText().toString();
			auto_number = auto_number.replace(" ", "%20");
			auto_number = auto_number.trim();
			
			reqEntity.addPart("auto_number", new StringBody(auto_number));
			reqEntity.addPart("vehicle_type", new StringBody(vehicle_type));
			
			String emailID = mEmailEdt.getText().toString().replace(" ", "%20").trim();
			reqEntity.addPart("email", new StringBody(emailID));
			
			String phone_number = mMobile.getText().toString().replace(" ", "%20").trim();
			reqEntity.addPart("phone_number", new StringBody(phone_number));
			
			String password = mPasswordEdt.getText().toString().replace(" ", "%20").trim();
			reqEntity.addPart("password", new StringBody(password));
			
			String address = mAddress.getText().toString().replace(" ", "%20").trim();
			reqEntity.addPart("address", new StringBody(address));
			
			String city = mCity.getText().toString().replace(" ", "%20").trim();
			reqEntity.addPart("city", new StringBody(city));
			
			// Sends the registration id stored under gcm_id, or an empty string if none is stored
			// yet; onPostExecute later copies the same value to gcm_id_sent.
			SharedPreferences prefs2 = getSharedPreferences("PREFS_REGISTRATION_ID", Context.MODE_PRIVATE);
			String gcm_id = prefs2.getString("gcm_id","");
			
			reqEntity.addPart("gcm_id", new StringBody(gcm_id));
			
			
			post.setEntity(reqEntity);
		    HttpResponse response = client.execute(post);
		    HttpEntity resEntity = response.getEntity();
		    
		    // The whole body is read into one string; UploadphotoTask both parses it and searches
		    // it for "success".
		    return EntityUtils.toString(resEntity);
			
		} catch (Exception ex) {
			Log.e("Debug", "error: " + ex.getMessage(), ex);
		}

		return "";
	}

	/**
	 * Dispatches on the request code: for camera codes it shrinks and previews the captured file
	 * and records its path, for gallery codes it looks up the picked image's path in the
	 * MediaStore DATA column and shows a reduced preview. The resulting paths land in the static
	 * mPhotoFilePath fields that the upload reads.
	 */
	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		if (reqCode == 23) {
			if (data != null) {
				Uri selFile = data.getData();
				if (selFile.getScheme().toString().compareTo("content") == 0) {
					Cursor cursor = getContentResolver().query(selFile, null,
							null, null, null);
					if (cursor.moveToFirst()) {
						int column_index = cursor
								.getColumnIndexOrThrow(Media.DATA);
						Uri filePathUri = Uri.parse(cursor
								.getString(column_index));
						String file_name = filePathUri.getLastPathSegment()
								.toString();
						String file_path = filePathUri.getPath();
						mPhotoFilePath1 = file_path;
						
						if(mPhotoFilePath1 != "" && new File(mPhotoFilePath1).exists()){
							
							Bitmap bmp = BitmapFactory.decodeFile(mPhotoFilePath1);
							mImageView1.setImageBitmap(bmp);
						}

						Toast.makeText(
								getApplicationContext(),
								"File Name & PATH are:" + file_name + "\n"
										+ file_path, Toast.LENGTH_LONG).show();
					}
				}
			}
		} else if (reqCode == FROM_CAMERA1) {
			// Only RESULT_OK updates the slot's path; a cancelled or failed capture leaves any
			// earlier photo in place.
			if (resultCode == RESULT_OK) {
				previewCapturedImage(1);
				// fileUri1 is the value set in captureImage or restored from the saved instance
				// state.
				mPhotoFilePath1 = fileUri1.getPath();
			}
			else if (resultCode == RESULT_CANCELED) {
				// user cancelled Image capture
				Toast.makeText(this,
						"User cancelled image capture", Toast.LENGTH_SHORT)
						.show();
			} else {
				// failed to capture image
				Toast.makeText(this, "Sorry! Failed to capture image",
						Toast.LENGTH_SHORT).show();
			}
			
		} else if (reqCode == FROM_CAMERA2) {
			if (resultCode == RESULT_OK) {
				previewCapturedImage(2);
				mPhotoFilePath2 = fileUri2.getPath();
			}
			else if (resultCode == RESULT_CANCELED) {
				// user cancelled Image capture
				Toast.makeText(this,
						"User cancelled image capture", Toast.LENGTH_SHORT)
						.show();
			} else {
				// failed to capture image
				Toast.makeText(this, "Sorry! Failed to capture image",
						Toast.LENGTH_SHORT).show();
			}
			
		} else if (reqCode == FROM_SDCARD1) {
			
			// Gallery picks are not recompressed: the file at the looked-up path is uploaded as it
			// is, and inSampleSize 5 only shrinks the preview to a fifth of each side.
			if (resultCode == RESULT_OK) {
				
				Uri selectedImage = data.getData();
		        String[] filePathColumn = { MediaStore.Images.Media.DATA };

		        Cursor cursor = getContentResolver().query(selectedImage,
		                filePathColumn, null, null, null);
		        // The path is read from the first row of the DATA column returned for the picked
		        // Uri.
		        cursor.moveToFirst();

		        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		        mPhotoFilePath1 = cursor.getString(columnIndex);
		        cursor.close();
		        
		        
		        // Binds the view here if it is not yet bound when the result arrives.
		        if(mImageView1 == null)
		        	 mImageView1 = (ImageView) findViewById(R.id.activity_signupdriver_imageView);
		        
		        BitmapFactory.Options options = new BitmapFactory.Options(); 
				options.inSampleSize = 5;
				
				Bitmap selectedPhoto = BitmapFactory.decodeFile(mPhotoFilePath1, options);
				mImageView1.setImageBitmap(selectedPhoto);
				
			}
		} else if (reqCode == FROM_SDCARD2) {
			
			if (resultCode == RESULT_OK) {
				
				Uri selectedImage = data.getData();
		        String[] filePathColumn = { MediaStore.Images.Media.DATA };

		        Cursor cursor = getContentResolver().query(selectedImage,
		                filePathColumn, null, null, null);
		        cursor.moveToFirst();

		        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		        mPhotoFilePath2 = cursor.getString(columnIndex);
		        cursor.close();
		        
		        if(mImageView2 == null)
		        	mImageView2 = (ImageView) findViewById(R.id.ivLicence);
		        
				BitmapFactory.Options options = new BitmapFactory.Options(); 
				options.inSampleSize = 5;
				
				
				Bitmap selectedPhoto = BitmapFactory.decodeFile(mPhotoFilePath2, options);
				mImageView2.setImageBitmap(selectedPhoto);
				
			}
		}
		else if (reqCode == FROM_SDCARD3) {
			
			if (resultCode == RESULT_OK) {
				
				Uri selectedImage = data.getData();
		        String[] filePathColumn = { MediaStore.Images.Media.DATA };

		        Cursor cursor = getContentResolver().query(selectedImage,
		                filePathColumn, null, null, null);
		        cursor.moveToFirst();

		        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		        mPhotoFilePath3 = cursor.getString(columnIndex);
		        cursor.close();
		        
		        if(mImageView3 == null)
		        	mImageView3 = (ImageView) findViewById(R.id.ivVehicleRegNumber);
				BitmapFactory.Options options = new BitmapFactory.Options(); 
				// Slot 3's preview uses a stronger reduction, one eighth per side, like the camera
				// previews.
				options.inSampleSize = 8;
				
				Bitmap selectedPhoto = BitmapFactory.decodeFile(mPhotoFilePath3, options);
				mImageView3.setImageBitmap(selectedPhoto);
				
			}
		} else if (reqCode == FROM_CAMERA3) {
			if (resultCode == RESULT_OK) {
				previewCapturedImage(3);
				mPhotoFilePath3 = fileUri3.getPath();
			}
			else if (resultCode == RESULT_CANCELED) {
				// user cancelled Image capture
				Toast.makeText(this,
						"User cancelled image capture", Toast.LENGTH_SHORT)
						.show();
			} else {
				// failed to capture image
				Toast.makeText(this, "Sorry! Failed to capture image",
						Toast.LENGTH_SHORT).show();
			}
			
		} 
	}
	
	  /**
	   * Builds a file under Android/data/<package>/Files on external storage named MI_ plus a
	   * ddMMyyyy_HHmm timestamp, so names repeat within the same minute; returns null if that
	   * directory cannot be created.
	   */
	  private  File getOutputMediaFile() {
			File mediaStorageDir = new File(
					Environment.getExternalStorageDirectory()
							+ "/Android/data/"
							+ getApplicationContext().getPackageName()
							+ "/Files");

			if (!mediaStorageDir.exists()) {
				if (!mediaStorageDir.mkdirs()) {
					return null;
				}

			}
			String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmm")
					.format(new Date());
			String mImageName = "MI_" + timeStamp + ".jpg";
			File mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ mImageName);
			return mediaFile;
		}
	
	/**
	 * Resolves a media Uri to a file-system path by querying its DATA column through managedQuery,
	 * which ties the cursor to the activity's lifecycle, and reading the first row.
	 */
	public String getPath(Uri uri) {
	    // retrieve the file path from the media store
	    String[] projection = { MediaColumns.DATA };
	    Cursor cursor = managedQuery(uri, projection, null, null, null);
	    int column_index = cursor
	    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	    cursor.moveToFirst();
	    return cursor.getString(column_index);
	}
	
	/**
	 * Runs the sign-up off the main thread: onPreExecute shows a progress dialog, doInBackground
	 * uploads and hands the reply to Parser, and onPostExecute, back on the main thread, dismisses
	 * the dialog and either stores the login and opens WelcomeDriver or shows an error.
	 */
	private class UploadphotoTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Raw server reply; stays empty when the upload failed, because doFileUpload reports
		 * failure by returning an empty string.
		 */
		String json_string = "";
		ProgressDialog dialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			dialog = new ProgressDialog(SignUpDriver.this);
			// Not cancelable, so the back key cannot dismiss it while the request is running.
			dialog.setCancelable(false);
			dialog.setMessage("Signing Up...");
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				json_string = doFileUpload(mPhotoFilePath1, mPhotoFilePath2, mPhotoFilePath3);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// onPostExecute reads the static fields Parser.auto_id, status, profile_picture and
			// licence_picture after this call; its return value is not used.
			Parser parser = new Parser();

			parser.getSignUpStatus(json_string);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// Success needs both a non-empty Parser.auto_id and the text "success" somewhere in
			// the raw reply; otherwise the server's status text is shown if there is one, else a
			// generic retry message.
			if(!Parser.auto_id.equals("") && json_string.contains("success")){

				// These keys form the stored login; user_id is the one onCreate checks to skip
				// sign-up. The password is stored through Utilities.hash rather than as typed.
				SharedPreferences prefs1 = getSharedPreferences("MyPrefsDetailsLogin", Context.MODE_PRIVATE);

				Editor editor1 =prefs1.edit();
				editor1.putString("user_id",Parser.auto_id);
				editor1.putString("phone_number", mMobile.getText().toString());
				editor1.putString("password", Utilities.hash(mPasswordEdt.getText().toString()));
				editor1.putString("profile_picture", Parser.profile_picture);
				editor1.putString("licence_picture", Parser.licence_picture);
				editor1.putString("auto_driver_name", mDriverName.getText().toString());
				editor1.putString("name", mDriverName.getText().toString());
				// Recomputes the vehicle type with the same index rule as doFileUpload, so the
				// stored value matches what was sent.
				editor1.putString("vehicle_type", mVehicleTypeGroup.indexOfChild(findViewById(mVehicleTypeGroup.getCheckedRadioButtonId())) == 0 ? "Auto" : "Taxi");
				editor1.putString("vehicle_registration_number", edtVehicleRegNumber.getText().toString());
				editor1.putString("email", mEmailEdt.getText().toString());
				editor1.putString("address", mAddress.getText().toString());
				editor1.putString("city", mCity.getText().toString());
				editor1.putString("auto_number", mAutoNumber.getText().toString());
				editor1.putBoolean("driverLocationTracking",true);
				editor1.commit();

				SharedPreferences prefs2 = getSharedPreferences("PREFS_REGISTRATION_ID", Context.MODE_PRIVATE);
				Editor editors= prefs2.edit();

				// Records which registration id went to the server by copying the current gcm_id.
				editors.putString("gcm_id_sent",prefs2.getString("gcm_id",""));
				editors.commit();

				Intent to_search = new Intent(SignUpDriver.this, WelcomeDriver.class);
				// finish() below removes this form from the back stack; FLAG_ACTIVITY_CLEAR_TOP
				// also clears any activities above an existing WelcomeDriver instance.
				to_search.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(to_search);

				finish();
			}
			else if(!Parser.status.equals("")){
				Toast.makeText(SignUpDriver.this, Parser.status,Toast.LENGTH_SHORT).show();
			}
			else{
				Toast.makeText(SignUpDriver.this, "Please try again.",Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Returns true as soon as any network listed by getAllNetworkInfo is CONNECTED, and false when
	 * none is or when the service or its list is null.
	 */
	public boolean isNetworkAvailable() {

		  ConnectivityManager connectivity = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		  if (connectivity != null) {
		   //   get all network info
		   NetworkInfo[] info = connectivity.getAllNetworkInfo();
		   if (info != null) {
		      //  check if network is connected
		    for (int i = 0; i < info.length; i++) {
		     if (info[i].getState() == NetworkInfo.State.CONNECTED) {
		      return true;
		     }
		    }
		   }
		  }
		  return false;
	 }
	
	
	/**
	 * Binds every view this activity uses; it must run after setContentView, since findViewById
	 * searches that layout, and before any listener or the upload reads the views.
	 */
	public void init() {

		mDriverName = (EditText) findViewById(R.id.signup_editText_name);
		mAutoNumber = (EditText) findViewById(R.id.signup_editText_number);
		mMobile = (EditText) findViewById(R.id.signup_editText_mobile);
		mAddress = (EditText) findViewById(R.id.signup_editText_address);
		mCity = (EditText) findViewById(R.id.signup_editText_city);
		mPasswordEdt =  (EditText) findViewById(R.id.signup_edt_password);
		mConfirmPasswordEdt =  (EditText) findViewById(R.id.signup_edt_confirmpassword);
		mEmailEdt =  (EditText) findViewById(R.id.signup_editText_email);
		
		edtVehicleRegNumber = (EditText) findViewById(R.id.edtVehicleRegNumber);
		
		mSubmit = (Button) findViewById(R.id.signup_button_submit);
		
		mImageView1 = (ImageView) findViewById(R.id.activity_signupdriver_imageView);
		mImageView2 = (ImageView) findViewById(R.id.ivLicence);
		mImageView3 = (ImageView) findViewById(R.id.ivVehicleRegNumber);
		mVehicleTypeGroup = (RadioGroup) findViewById(R.id.signup_radioGroup_vehicle);
	}
}
