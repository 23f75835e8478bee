/*
 * Shows, with no title bar, a dialog that the back key cannot dismiss, offering to update the app.
 * The positive button opens the market link that VersionApplication kept from its last successful
 * fetch, then closes this activity. The negative button only closes it. Nothing is stored either
 * way, so the prompt returns on the next version check while the installed version stays older.
 */
package com.ldf.lamosel.version;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import com.ldf.lamosel.R;

public class VersionApplicationPopup extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setMessage(this);
	}
		
		//Open the Alert window.
	   public void setMessage(Context mContext) { 
	            
	            AlertDialog.Builder b = new AlertDialog.Builder(mContext);
	            
	            b.setCancelable(false);
	            b.setTitle(R.string.alert_dialog_update_title);
	            b.setMessage(R.string.alert_dialog_message);
	            b.setIcon(R.drawable.icon);
	            
	            b.setPositiveButton(R.string.alert_dialog_ok,new DialogInterface.OnClickListener() { 

	              public void onClick(DialogInterface dialog, int whichButton) {
	                      
	            	  // The link is read at click time from the singleton, so it reflects whatever
	            	  // CheckVersionTask last stored.
	            	  Intent market = new Intent(Intent.ACTION_VIEW,Uri.parse(VersionApplication.getInstance().getmMarketLink()));
	            	  VersionApplicationPopup.this.startActivity(market);
	            	  VersionApplicationPopup.this.finish(); 

	            	  } 

	            	  }); 
	            
	            b.setNegativeButton(R.string.alert_dialog_cancel,new DialogInterface.OnClickListener() { 

	              public void onClick(DialogInterface dialog, int which) { 

	            	  VersionApplicationPopup.this.finish();     
	            	  }
	            	  }); 
	            
	            AlertDialog alert = b.create();

	            alert.show();

	    }
	}
