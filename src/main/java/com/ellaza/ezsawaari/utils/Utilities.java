package com.ellaza.ezsawaari.utils;

import android.content.Context;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * Short helpers for the screens: a short toast, and a picture loaded from its URL into a view.
 */
public class Utilities {

	public static void toast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The picture is fetched off the main thread by ImageDownloader.
	 */
	public static void displayImage(Context context, String url, ImageView imageView) {
		new ImageDownloader().download(url, imageView);
	}
}
