/*
 * Checks once, in the background, whether a newer app version is published and then shows either
 * an update prompt or a rating prompt. checkVersion stores the activity and context and starts
 * CheckVersionTask. The task first confirms a market app can open the store link, then fetches
 * JSON from the URL_VERSION resource and keeps its exception flag, version code, market link and
 * alert text in this singleton. It also broadcasts the raw JSON. Back on the main thread, an older
 * installed version queues VersionApplicationPopup after ten seconds; otherwise VotingApplication
 * decides whether VotingApplicationPopup is queued the same way.
 */
package com.ldf.lamosel.version;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.Proxy;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ldf.lamosel.R;
import com.ldf.lamosel.voting.VotingApplication;
import com.ldf.lamosel.voting.VotingApplicationPopup;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class VersionApplication {
	
	/**
	 * Filled from the server's "versionCode" and compared by versionIsUpToDate against the
	 * installed package's versionCode.
	 */
	private int mVersionCode;
	private Activity mActivity;
	private static VersionApplication instance;
	private Context mContext;
	/**
	 * Milliseconds, used for both the connect timeout and the socket read timeout.
	 */
	private final int TIMEOUT = 10000;
	/**
	 * Filled from the server's "exception" flag; when true, versionIsUpToDate answers true without
	 * comparing codes, so no update popup appears.
	 */
	private boolean mException;
	/**
	 * Stays empty until a fetch succeeds; VersionApplicationPopup reads it through getInstance to
	 * open the store.
	 */
	private String mMarketLink = "";
	private String mAlertText;
	
	/**
	 * Fetch the version information of the application from the server
	 * and show the update or voting popup when needed
	 * @param activity
	 * @param context
	 */
	public void checkVersion(Activity activity,Context context){
		// Both are stored before the task starts because the background work, the handlers and
		// versionIsUpToDate all read them from these fields.
		mContext = context;
		mActivity = activity;
		// The task ignores its arguments and reads everything from this singleton's fields.
		new CheckVersionTask().execute(new Context[0]);
	}
	
	/**
	 * The empty message carries no data; its delayed arrival only starts the popup activity from
	 * the stored activity.
	 */
	private Handler startUpdatePopup = new Handler() {
		public void handleMessage(Message msg) {
			mActivity.startActivity(new Intent(mActivity, VersionApplicationPopup.class));
		}
	};
	
	private Handler startVotingPopup = new Handler() {
		public void handleMessage(Message msg) {
			mActivity.startActivity(new Intent(mActivity, VotingApplicationPopup.class));
		}
	};
	
	/**
	 * True when at least one activity can open the configured market link (this app's market
	 * details page when the link is left empty); with none, the version check is skipped.
	 */
	public boolean isIntentAvailable() {
		PackageManager packageManager =  mActivity.getPackageManager();
		String link = mContext.getString(R.string.market_link);
		Intent intent =  new Intent(Intent.ACTION_VIEW, Uri.parse("".equals(link) ? "market://details?id=" + mContext.getPackageName() : link));
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}
	
	public static VersionApplication getInstance(){
		if (instance == null){
			instance = new VersionApplication();
		}
		return instance;
	}
	
	private class CheckVersionTask extends AsyncTask<Context, Object, Boolean> {

		public Boolean doInBackground(Context... params) {
			// With no activity able to handle the market link, the task returns false and
			// onPostExecute shows nothing.
			if (!isIntentAvailable()){
				Log.i( "VersionApplication", "No market available" );
				return false;
			} else {
				try {
					HttpParams httpParams = new BasicHttpParams();
		            HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
		            HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);
		            // When a system proxy host is set, requests go through it on its port.
		            String proxyHost = Proxy.getHost(mContext);
		            if(proxyHost != null){
		            	httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(proxyHost, Proxy.getPort(mContext)));
		            }
		            DefaultHttpClient client = new DefaultHttpClient(httpParams);
		            System.out.println("URL version -> " + mActivity.getString(R.string.URL_VERSION));
		            HttpUriRequest request = new HttpGet(mActivity.getString(R.string.URL_VERSION));
		            HttpResponse resp = client.execute(request);
		            ByteArrayOutputStream os = new ByteArrayOutputStream();
					resp.getEntity().writeTo(os);
					// The body is already copied into memory, so the connection manager is shut
					// down before parsing.
					client.getConnectionManager().shutdown();
					String responseStr = os.toString();
					// Malformed JSON or any missing key read below throws into the catch, so the
					// task returns false and no popup is shown.
					JSONObject oJson = new JSONObject(responseStr);
					mException = oJson.getBoolean("exception");
					mVersionCode = oJson.getInt("versionCode");
					// The JSON's "marketLink" is read, and so required, only when the market_link
					// resource is empty; a non-empty resource always wins.
					if ("".equals(mContext.getString(R.string.market_link))){
						mMarketLink = oJson.getString("marketLink");
					} else {
						mMarketLink = mContext.getString(R.string.market_link);
					}
					mAlertText = oJson.getString("alertText");
					// Sent only after every key above was read, so receivers get the full response
					// as the "json" string extra.
					mContext.sendBroadcast(new Intent("LamoselVersionningUpdateDone").putExtra("json", oJson.toString()));
					return true;
		            
				} catch (Exception e) {
					return false;
					
				}
			}
		}

		public void onPostExecute(Boolean isLoaded) {
			if (isLoaded){
				// Runs on the main thread; a NameNotFoundException from versionIsUpToDate or any
				// other failure here is swallowed and neither popup is queued.
				try {
					if(!versionIsUpToDate()){
						// The popup opens ten seconds later.
						startUpdatePopup.sendEmptyMessageDelayed(0, 10000);
					} else {
						// The rating prompt is considered only when no update is pending.
						if (VotingApplication.getInstance().checkPopupVoting(mContext)){
							startVotingPopup.sendEmptyMessageDelayed(0, 10000);
						}
					}
				} catch(Exception e){}
			}
		}
	}

	/**
	 * @return true if the installed version is not older than the version given by the server
	 * @throws NameNotFoundException 
	 */
	public boolean versionIsUpToDate() throws NameNotFoundException {
		// Example: installed versionCode 5 and server 6 gives false; server 5 or 4 gives true.
		boolean result = true;
		if (!mException){
			//In case of Exception, do nothing
			PackageManager pm = mActivity.getPackageManager();
	          PackageInfo pi = pm.getPackageInfo(mActivity.getPackageName(),0);
	          final int iVersionCodeAppli= pi.versionCode;
	          if (iVersionCodeAppli < mVersionCode){
	        	  result = false;
	          }
		}
		return result;
	}
	
	public String getmMarketLink(){
		return mMarketLink;
	}
	
	public String getmAlertText(){
		return mAlertText;
	}
	
	public Context getContext(){
		return this.mContext;
	}
}
