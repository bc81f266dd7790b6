package com.ellaza.ezsawaari.utils;

import android.content.Context;
import android.widget.ImageView;
import android.widget.Toast;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Short helpers for the screens: a short toast, a picture loaded from its URL into a view, and the
 * hash a login keeps in place of its password.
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

	/**
	 * The SHA-256 of a password in hex, stored in its place so that the password itself is never
	 * kept on the device.
	 */
	public static String hash(String password) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
