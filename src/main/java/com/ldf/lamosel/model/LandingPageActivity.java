/*
 * Shows, in a full-screen web view, the page whose address arrives in the launching Intent's "url"
 * extra. The view is built as HTML5WebView, or as MasterWebView when that construction throws
 * VerifyError. A nested WebViewClient shows an indeterminate progress dialog while each page loads
 * and hands non-web links to other apps. Saved state is restored instead of reloading the URL, the
 * back key first closes any custom view, and loading stops when the activity stops.
 */
package com.ldf.lamosel.model;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ldf.lamosel.R;
import com.ldf.lamosel.c2dm.HTML5WebView;
import com.ldf.lamosel.c2dm.MasterWebView;

public class LandingPageActivity extends Activity {
	private MasterWebView mWebViewHTML;
	private String url;
	private static final int DIALOG_LOADING = 0;
	
	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// VerifyError is raised when the HTML5WebView class fails verification on the running
		// platform, so the plain MasterWebView takes over.
		try {
			mWebViewHTML = new HTML5WebView(this);
		} catch (VerifyError e) {
			mWebViewHTML = new MasterWebView(this);
		}
		
		setContentView(mWebViewHTML.getLayout());
		mWebViewHTML.setWebViewClient(new HelloWebViewClient());

		url = getIntent().getStringExtra("url");

		// After a recreation, the state written by onSaveInstanceState is restored rather than
		// loading url again.
		if (savedInstanceState != null){
			mWebViewHTML.restoreState(savedInstanceState);
		} else {
			mWebViewHTML.loadUrl(url);
		}
	}

	private class HelloWebViewClient extends WebViewClient  {	
		@Override
	  	public void onPageFinished(WebView view, String url) {
			// Any exception from removing the dialog is only logged, so the page-finished handling
			// still reaches super.
			try {
				removeDialog(DIALOG_LOADING);
			} catch (Exception e) {
				Log.e(getClass().getName(), "Message :"+e.getMessage());
			}
	        super.onPageFinished(view, url);
	    }

		@Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
			try {
				showDialog(DIALOG_LOADING);
			} catch (Exception e) {
				Log.e(getClass().getName(), "Message :"+e.getMessage());
			}
	        super.onPageStarted(view, url, favicon);
	    }

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only http and https stay inside the WebView; any other scheme is handed to the
			// system as ACTION_VIEW, and the page stays if no app can handle it.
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes a custom view first and reports the key as handled; in every other case the
		// default key handling applies.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebViewHTML.inCustomView()) {
			mWebViewHTML.hideCustomView();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Returns null for any id other than DIALOG_LOADING.
		Dialog dialog = null;
		switch(id) {
		case DIALOG_LOADING:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.lamosel_progress_body));
			progressDialog.setIndeterminate(true);
			dialog = progressDialog;
			break;
		}
		return dialog;
	}
}
