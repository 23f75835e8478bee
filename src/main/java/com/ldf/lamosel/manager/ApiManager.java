/*
 * Sends one form-encoded POST to a given URL and parses the whole response body as a single JSON
 * object. If sending, reading or parsing fails, it returns null. callAPI builds a new client for
 * each call, using the timeouts from createHttpParams. It wraps the caller's string as the only
 * form field, named "call", through createPost, and buffers the reply in memory. In every case it
 * shuts the client's connection manager down before returning.
 */
package com.ldf.lamosel.manager;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiManager {
	private static final String TAG = "ApiManager";
	/**
	 * Value is in milliseconds. It is applied separately as the connect limit and as the limit for
	 * each socket read, so a slow transfer can take longer than 5 s in total as long as data keeps
	 * arriving.
	 */
	public static final int TIMEOUT = 5000; // 5 secondes

	private static HttpParams createHttpParams() {
		final HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);
		return httpParams;
	}

	/**
	 * The whole params string becomes the value of the single "call" field. An empty string still
	 * sends that field, with an empty value.
	 */
	private static List<NameValuePair> createPost(String params) {
		final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
				1);
		nameValuePairs.add(new BasicNameValuePair("call", params));
		return nameValuePairs;
	}


	/**
	 * Blocks the calling thread for the full request. DataManager calls it from an AsyncTask's
	 * doInBackground. Callers must handle a null result.
	 */
	public static JSONObject callAPI(String urlApi, String params) {

		final HttpClient httpclient = new DefaultHttpClient(createHttpParams());
		final HttpPost httppost = new HttpPost(urlApi);

		// Stays null unless every step in the try block succeeds.
		JSONObject oJsonResult = null;

		ByteArrayOutputStream oBytes = null;

		try {
			httppost.setEntity(new UrlEncodedFormEntity(createPost(params)));
			HttpResponse response = httpclient.execute(httppost);
			oBytes = new ByteArrayOutputStream();
			// Copies the whole body into memory, which is why OutOfMemoryError is caught below as
			// well.
			response.getEntity().writeTo(oBytes);
			oJsonResult = new JSONObject(oBytes.toString());

		} catch (IOException e) {
			Log.e(TAG, "Failed : Bad request IOException " + urlApi + " : "
					+ e.getMessage());
		} catch (JSONException je) {
			Log.e(TAG, "Failed : Bad request JSONException " + urlApi + " : "
					+ je.getMessage());
		} catch (OutOfMemoryError oo) {
			Log.e(TAG,
					"Failed : Bad request OutOfMemoryError " + urlApi + " : "
							+ oo.getMessage());
		} finally {
			closeStream(oBytes);
			httpclient.getConnectionManager().shutdown();
		}

		return oJsonResult;
	}
	
	/**
	 * Ferme le flux en journalisant une éventuelle erreur
	 * 
	 * @param pResponse
	 */
	private static void closeStream(Closeable pResponse) {
		if (pResponse != null) {
			try {
				pResponse.close();
			} catch (IOException e) {
				Log.e(TAG, "IOException " + e.getMessage());
			}
		}
	}

}
