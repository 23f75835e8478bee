/*
 * Adds a special event button and tab to a row of tab buttons once the event data has been
 * fetched. initTab must be called first: it stores the button row, the TabHost, the context and
 * the button size, adds a TabSpecial tab, and asks DataManager for the event, passing the handler.
 * Each message to the handler rebuilds or removes the event button depending on the active flag. A
 * message with what == 1 also gives the button a background that switches between the two event
 * pictures. One lazily created instance is shared by callers.
 */
package com.ldf.lamosel.tab;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.ldf.lamosel.R;
import com.ldf.lamosel.imageloader.ImageLoader;
import com.ldf.lamosel.manager.DataManager;
import com.ldf.lamosel.model.EvenementItem;

public class CheckTab {
	private LinearLayout host;
	private TabHost tabs;
	private Context mContext;
	private LinearLayout special;
	private int largeur, hauteur;
	private TextView mButtonSpecial;
	private static CheckTab instance;
	
	public static CheckTab getInstance() {
		if (instance == null) {
			instance = new CheckTab();
		}
		return instance;
	}

	public void initTab(LinearLayout host, TabHost tab, Context context, String url_evenement, int largeur, int hauteur) {
		this.host = host;
		tabs = tab;
		mContext = context;
		this.largeur = largeur;
		this.hauteur = hauteur;
		// This relative path is handed to DataManager along with the event URL.
		String dir_data = "/Android/data/" + mContext.getPackageName();
		
		// setSelectedButton later calls setCurrentTab(4), so this tab is expected to sit at index
		// 4 in the TabHost.
		tabs.addTab(tabs.newTabSpec("TabSpecial").setIndicator("TabSpecial").setContent(new Intent(mContext, TabSpecial.class)));
		
		DataManager.getInstance().getEvenement(handler, context, url_evenement, dir_data);
	}
	
	protected void refresh(EvenementItem item) {
		LayoutInflater inflater = LayoutInflater.from(mContext);

		// The previous layout is removed so that repeated refreshes replace the button instead of
		// stacking copies.
		if (special != null) {
			host.removeView(special);
		}
		
		special = (LinearLayout)inflater.inflate(R.layout.lamosel_layout_tab, null);
		host.setGravity(Gravity.CENTER);
		// Tag 4 ties this button to tab index 4; setSelectedButton matches children by this tag.
		special.setTag(4);
		// The event's position is the child index in host; it must lie between 0 and the current
		// child count or addView throws.
		host.addView(special, item.getPosition());

		// The search runs from host, so it returns the first view with this id among all its
		// children.
		mButtonSpecial = (TextView) host.findViewById(R.id.lamosel_button_spe);
		mButtonSpecial.setLayoutParams(new LinearLayout.LayoutParams(largeur, hauteur));
		mButtonSpecial.setText(DataManager.getInstance().getEvenement().getTitle());
		mButtonSpecial.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
                setSelectedButton(4);
	        }
		});
	}
	
	/**
	 * Every child of host must carry an Integer tag, because a null tag makes the unboxing
	 * comparison throw. The first pass clears all selection and the second selects the matching
	 * children.
	 */
	private void setSelectedButton(int tag) { 
		int size = host.getChildCount();

		for (int i = 0; i < size; ++i) {
			host.getChildAt(i).setSelected(false);
        } 
		for (int i = 0; i < size; ++i) {
			if ((Integer)host.getChildAt(i).getTag() == tag) {
				host.getChildAt(i).setSelected(true);
			}
		}
		tabs.setCurrentTab(tag);	        			
	}

	/**
	 * A no-argument Handler binds to the Looper of the thread that first calls getInstance, and
	 * messages are handled there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			EvenementItem evenement = DataManager.getInstance().getEvenement();
			if (evenement.getActive()) {
				refresh(evenement);
			} else if (special != null) {
				host.removeView(special);
			}

			// mButtonSpecial stays null until refresh has run, so an inactive event on the first
			// message gets no background.
			if (msg.what == 1 && mButtonSpecial != null) {
				Bitmap back1 = ImageLoader.getInstance().getCacheBitmap(DataManager.getInstance().getEvenement().getPic());
				Drawable bg1 = new BitmapDrawable(back1);
				Bitmap back2 = ImageLoader.getInstance().getCacheBitmap(DataManager.getInstance().getEvenement().getPicSelected());
				Drawable bg2 = new BitmapDrawable(back2);

				// StateListDrawable uses the first state that matches, so selected is added first.
				// An enabled, selected button shows pic2, and an enabled, unselected one shows
				// pic1.
				int[] stateSelected = { android.R.attr.state_selected };
				int[] stateNormal = { android.R.attr.state_enabled };
				StateListDrawable back = new StateListDrawable();
				back.addState(stateSelected, bg2);
				back.addState(stateNormal, bg1);
				mButtonSpecial.setBackgroundDrawable(back);
			}
		}
	};
}
