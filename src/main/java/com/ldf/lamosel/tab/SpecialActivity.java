/*
 * Shows the current event's page, taken from DataManager's event URL, in a web view running inside
 * a TabGroupActivity parent. It builds HTML5WebView or falls back to MasterWebView, shows a
 * progress dialog for each page load, sends non-web links to other apps, and restores saved state
 * instead of reloading. The back key is consumed on key down and acted on at key up. The options
 * menu offers quit, which goes through the parent group, and reload.
 */
package com.ldf.lamosel.tab;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ldf.lamosel.R;
import com.ldf.lamosel.c2dm.HTML5WebView;
import com.ldf.lamosel.c2dm.MasterWebView;
import com.ldf.lamosel.manager.DataManager;

public class SpecialActivity extends Activity {
	private MasterWebView mWebViewHTML;
	private String url;
	private static final int DIALOG_LOADING = 0;
	
	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			mWebViewHTML = new HTML5WebView(this);
		} catch (VerifyError e) {
			mWebViewHTML = new MasterWebView(this);
		}

		setContentView(mWebViewHTML.getLayout());
		mWebViewHTML.setWebViewClient(new HelloWebViewClient());

		// The URL comes from the shared event model, not the Intent, so DataManager must already
		// hold the event before this activity starts.
		url = DataManager.getInstance().getEvenement().getUrl();

		if (savedInstanceState != null){
			mWebViewHTML.restoreState(savedInstanceState);
		} else {
			mWebViewHTML.loadUrl(url);
		}
	}

	private class HelloWebViewClient extends WebViewClient  {	
		@Override
	  	public void onPageFinished(WebView view, String url) {
	        removeDialog(DIALOG_LOADING);
	        super.onPageFinished(view, url);
	    }

		@Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	        showDialog(DIALOG_LOADING);
	        super.onPageStarted(view, url, favicon);
	    }

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Non-http(s) links open via ACTION_VIEW in another app; with none for the scheme the
			// page stays.
			if (!url.startsWith("http:") && !url.startsWith("https:")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
				return true;
			} else {
				return false;
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mWebViewHTML.saveState(outState);
	}

	@Override
	public void onStop() {
		super.onStop();
		mWebViewHTML.stopLoading();
	}

	//Manage webview
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.lamosel_menu, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		// The parent must be a TabGroupActivity or this cast throws; quit is handed to the parent
		// group's back handling.
		if (item.getItemId() == R.id.lamosel_quit) {
			((TabGroupActivity)getParent()).onBackPressed();
		}
		
		if (item.getItemId() == R.id.lamosel_refresh) {
			mWebViewHTML.reload();
		}

		// Returns true for every item, so each selection is reported as handled, including unknown
		// ids.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed on key down so that onKeyUp alone acts on it, and the default finish
		// never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){
		// The order matters: a visible custom view closes first, then web history is used, and the
		// parent group only gets the back when no earlier page remains.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if (mWebViewHTML.inCustomView()){
				mWebViewHTML.hideCustomView();
			} else if (mWebViewHTML.canGoBack()) {
				mWebViewHTML.goBack();
			} else {
				((TabGroupActivity)getParent()).onBackPressed();
			}
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
		case DIALOG_LOADING:
			// The dialog is built on the parent's context so it attaches to the window of the tab
			// group that hosts this activity.
			ProgressDialog progressDialog = new ProgressDialog(getParent());
			progressDialog.setMessage(getString(R.string.lamosel_progress_body));
			progressDialog.setIndeterminate(true);
			dialog = progressDialog;
			break;
		}
		return dialog;
	}  
}
