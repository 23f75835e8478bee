/*
 * Base fragment that reports each screen under its simple class name when started and shows a
 * smart banner ad inside the view's pubLayout container. The banner is rebuilt on every resume:
 * any previous AdView is destroyed, and the container is cleared and hidden. Then a new AdView is
 * added and loaded, and the container becomes visible only after an ad loads. The AdView is
 * destroyed along with the fragment.
 */
package com.dalvaren.manager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.dalvaren.view.R;

public class MasterFragment extends Fragment{

	private boolean isPubVisible = true;
	private LinearLayout pubLayout;
	private AdView adView;
	
	@Override
	public void onDestroy(){
		
		try{
			if(adView!=null){
				adView.destroy();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// super.onDestroy runs after the ad is destroyed, and an exception from either step is
		// printed rather than thrown.
		try{
			super.onDestroy();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onStart(){
		String name = this.getClass().getSimpleName();
		
		Tracking.trackScreen(getActivity(), name);
		super.onStart();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		reloadPub();
	}
	
	@Override
	  public void onViewCreated(View view, Bundle savedInstanceState) {
	    super.onViewCreated(view, savedInstanceState);
	    try{
	    	// If the layout has no pubLayout, the field stays null and reloadPub only logs an
	    	// error.
	    	pubLayout = (LinearLayout) this.getView().findViewById(R.id.pubLayout);
	    }catch(Exception e){
	    	pubLayout = null;
	    	adView = null;
	    }
	}
	
	public void reloadPub(){
		
		if(pubLayout==null){
			Log.e(this.getClass().getName(), "No pubLayout");
		}else{
			if(adView!=null){
				adView.destroy();
				pubLayout.removeAllViews();
    			pubLayout.setVisibility(View.GONE);
			}
			
			adView = new AdView(getActivity());
			
			// Matches the exact runtime class name, so only that class uses ADMOB_ID_TELECOMMANDE,
			// and every other subclass uses ADMOB_ID_REGLAGE.
			if("com.dalvaren.fragment.TeleComFragment".equals(this.getClass().getName())){
				adView.setAdUnitId(getString(R.string.ADMOB_ID_TELECOMMANDE));
			}else{
				adView.setAdUnitId(getString(R.string.ADMOB_ID_REGLAGE));
			}
			
			
			adView.setAdSize(AdSize.SMART_BANNER);
			
			adView.setAdListener(new AdListener(){
				@Override
				public void onAdLoaded() {
					try{
						if(pubLayout!=null){
							if(isPubVisible)
								pubLayout.setVisibility(View.VISIBLE);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				
				
				@Override
				public void onAdFailedToLoad(int error){
					// Clears the container so that a failed banner leaves no empty space.
					if(pubLayout!=null){
						pubLayout.removeAllViews();
						pubLayout.setVisibility(View.GONE);
					}
				}
			});
			
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			pubLayout.addView(adView);
		}
	}
}
