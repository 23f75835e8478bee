/*
 * Shows the web page named by the launching intent's "url" extra, and when the activity finishes
 * it starts the activity named by the "packageName" and "className" extras with new-task and
 * clear-top flags. A web view client shows an indeterminate progress dialog from each page start
 * until that page finishes, and hands links that are not http or https to other apps. The back key
 * first closes a full-screen custom view, then steps back through page history, and finishes only
 * when neither applies. Web view state is saved and restored across recreation instead of
 * reloading the url.
 */
package com.ldf.lamosel.c2dm;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ldf.lamosel.R;

public class TypeWebApp extends Activity {
	
	private MasterWebView mWebViewHTML;
	private String url;
	private String mPackageName;
	private String mClassName;
	
	/**
	 * Page loading progress dialog
	 */
	private static final int DIALOG_LOADING = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			// VerifyError is thrown when the class fails verification on the running platform, so
			// the plain view is used instead.
			mWebViewHTML = new HTML5WebView(this);
		} catch (VerifyError e) {
			mWebViewHTML = new MasterWebView(this);
		}
		
		setContentView(mWebViewHTML.getLayout());
		
		mWebViewHTML.setWebViewClient(new HelloWebViewClient());
		url = getIntent().getStringExtra("url");
		mPackageName = getIntent().getStringExtra("packageName");
		mClassName = getIntent().getStringExtra("className");
		// On recreation, such as after a rotation, history and page come back from the bundle; the
		// url is loaded only on a first start.
		if (savedInstanceState != null)
			mWebViewHTML.restoreState(savedInstanceState);
		else
			mWebViewHTML.loadUrl(url);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mWebViewHTML.saveState(outState);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the page (back) returns to the caller; a rotation, the screen going off or an
		// outside link keeps the page.
		if (!isFinishing()) return;
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setComponent(new ComponentName(mPackageName, mClassName));
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onStop(){
		super.onStop();
		mWebViewHTML.stopLoading();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebViewHTML.inCustomView()) {
				mWebViewHTML.hideCustomView();
			} else if (mWebViewHTML.canGoBack()) {
				mWebViewHTML.goBack();
			} else {
				// Finishing makes onPause see isFinishing and start the caller's activity.
				finish();
			}

			handled = true;
		} else {
			handled = super.onKeyUp(keyCode, event);
		}

		return handled;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back press on key down stops the default handling from finishing the
		// activity, which leaves the choice to onKeyUp.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			// removeDialog dismisses and discards the dialog, so the next page start builds it
			// anew through onCreateDialog.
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
			final boolean overrideUrlLoading;

			if (url.startsWith("http:") || url.startsWith("https:")) {
				overrideUrlLoading = false;
			} else {
				// Other schemes go to any app that handles ACTION_VIEW; with none, the link is
				// dropped silently, and returning true keeps the web view from loading it.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
				overrideUrlLoading = true;
			}

			return overrideUrlLoading;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		final Dialog dialog;
		switch (id) {
		case DIALOG_LOADING:
			final ProgressDialog loadingDialog = new ProgressDialog(this);
			loadingDialog.setMessage(getString(R.string.lamosel_progress_body));
			loadingDialog.setIndeterminate(true);
			dialog = loadingDialog;
			break;
		default:
			// Unknown ids yield no dialog.
			dialog = null;
		}
		return dialog;
	}
}
