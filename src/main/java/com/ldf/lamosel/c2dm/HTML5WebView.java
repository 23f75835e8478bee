/*
 * A WebView that builds its own push_custom_screen layout, places itself in main_content and
 * returns that layout from getLayout, so callers add the layout rather than the view. Its chrome
 * client swaps the web view for a page's full screen view in fullscreen_custom_content, and back
 * again. A non-null mCustomView is the state inCustomView reports and hideCustomView ends.
 */
package com.ldf.lamosel.c2dm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import com.ldf.lamosel.R;

/**
 * WebView qui sait montrer en plein ecran la vue d'une page (une video) et en revenir. getLayout
 * rend la mise en page push_custom_screen qui la contient.
 */
public class HTML5WebView extends MasterWebView {

	private FrameLayout mLayout;
	private FrameLayout mCustomViewContainer;
	private View mCustomView;
	private WebChromeClient.CustomViewCallback mCustomViewCallback;
	private final MyWebChromeClient mWebChromeClient = new MyWebChromeClient();

	@SuppressLint("SetJavaScriptEnabled")
	public HTML5WebView(Context context) {
		super(context);
		// Inflated without a parent, so the layout is attached only where the caller adds
		// getLayout().
		mLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.push_custom_screen, null);
		mCustomViewContainer = (FrameLayout) mLayout.findViewById(R.id.fullscreen_custom_content);
		((FrameLayout) mLayout.findViewById(R.id.main_content)).addView(this);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
		setWebChromeClient(mWebChromeClient);
	}

	@Override
	public boolean inCustomView() {
		return mCustomView != null;
	}

	@Override
	public void hideCustomView() {
		mWebChromeClient.onHideCustomView();
	}

	@Override
	public View getLayout() {
		return mLayout;
	}

	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// Only one full screen view is shown at a time: a second one is declined at once
			// through its own callback.
			if (mCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}
			mCustomView = view;
			mCustomViewCallback = callback;
			mCustomViewContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			mCustomViewContainer.setVisibility(View.VISIBLE);
			setVisibility(View.GONE);
		}

		@Override
		public void onHideCustomView() {
			if (mCustomView == null) {
				return;
			}
			mCustomViewContainer.removeView(mCustomView);
			mCustomViewContainer.setVisibility(View.GONE);
			mCustomView = null;
			// The callback is told only after the view is removed and mCustomView is cleared, and
			// then the web view shows again.
			mCustomViewCallback.onCustomViewHidden();
			setVisibility(View.VISIBLE);
		}

		@Override
		public View getVideoLoadingProgressView() {
			// A new progress view is inflated for each call.
			return LayoutInflater.from(getContext()).inflate(R.layout.push_video_loading_progress, null);
		}
	}
}
