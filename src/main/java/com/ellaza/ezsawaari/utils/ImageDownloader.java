package com.ellaza.ezsawaari.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads a picture from its URL off the main thread and sets it on the view. When the picture
 * can't be fetched or decoded, the view keeps what it shows.
 */
public class ImageDownloader {

	public void download(String url, ImageView imageView) {
		new BitmapDownloaderTask(imageView).execute(url);
	}

	private class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {

		private ImageView imageView;

		public BitmapDownloaderTask(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) new URL(params[0]).openConnection();
				InputStream in = connection.getInputStream();
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				return bitmap;
			} catch (Exception e) {
				Log.e("ImageDownloader", "could not load " + params[0], e);
				return null;
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
