/*
 * Repeats a click on the touched view for as long as it stays pressed. A press creates a Handler
 * and schedules mAction after delay milliseconds, and mAction clicks the last touched view and
 * reschedules itself. Release or cancel removes the pending action and drops the Handler, which
 * ends the loop.
 */
package com.dalvaren.manager;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public class RepeatingOnClickTouchListener implements View.OnTouchListener {

	    private Handler mHandler;
	    private View view;
	    int delay;

	    Runnable mAction = new Runnable() {
	        @Override public void run() {
	        	if(view!=null)
	        		view.performClick();
	            mHandler.postDelayed(this,delay);
	        }
	    };

	    public RepeatingOnClickTouchListener(int delay)
	    {
	    	this.delay=delay;
	    }
	    
	    @Override public boolean onTouch(View view, MotionEvent event) {
	    	this.view=view;
	        switch(event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	                // A second down while the loop is already running is consumed, so only one
	                // loop exists at a time.
	                if (mHandler != null) return true;
	                mHandler = new Handler();
	                mHandler.postDelayed(mAction, delay);
	                break;
	            case MotionEvent.ACTION_UP:
	            case MotionEvent.ACTION_CANCEL:	            
	                if (mHandler == null) return true;
	                mHandler.removeCallbacks(mAction);
	                mHandler = null;
	                break;
	        }
	        // Returning false leaves the touch available to other handlers on the view.
	        return false;	
	    }
	}
