package com.ldf.lamosel.c2dm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

/**
 * 
 *         Objectif : Class qui étend la webview
 *        
 */

public class MasterWebView extends WebView{

	public MasterWebView(Context context) {
		super(context);
	}

    public MasterWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MasterWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Always false here, so callers never have a custom view to hide; a subclass that shows one
     * must override this and hideCustomView together.
     */
    public boolean inCustomView(){
    	return false;
    }

    // Pas de vue custom a masquer par defaut
    public void hideCustomView(){
    	
    }

    /**
     * Returns the view itself, so callers can add it to a layout directly when no wrapper is
     * needed.
     */
    public View getLayout(){
    	return this;
    }
}
