package com.ellaza.ezsawaari.utils;

import android.util.Log;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Posts form fields to a web service and hands back the body of its reply.
 */
public class WebServiceHandler {

	/**
	 * Returns the reply's body, or "" when the request fails.
	 */
	public String getWebServiceData(String url, ArrayList<NameValuePair> params) {
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = new DefaultHttpClient().execute(post);
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			Log.e("WebServiceHandler", "request to " + url + " failed", e);
			return "";
		}
	}
}
