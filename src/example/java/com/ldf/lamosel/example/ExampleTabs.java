/*
 * Builds a tab host in code, hides its TabWidget and drives it from its own row of four 120x60
 * buttons, each selecting its tab. The host, widget and content carry the framework ids that
 * TabHost.setup looks up, and setup must run after they are added and before any addTab. CheckTab
 * then works on the same row and host with the event feed URL, and the push registration check
 * comes last.
 */
package com.ldf.lamosel.example;

import android.app.ActivityGroup;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.ldf.lamosel.c2dm.PushRegister;
import com.ldf.lamosel.tab.CheckTab;

/**
 * A caller of the library: a tab host whose own row of four tab buttons gets the event tab's
 * button from CheckTab, and which asks for push registration. The event feed's URL is the
 * "event" extra.
 */
@SuppressWarnings("deprecation")
public class ExampleTabs extends ActivityGroup {

	/**
	 * Public so callers can read the host and the button row once the activity is set up.
	 */
	public TabHost tabHost;
	public LinearLayout buttons;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tabHost = new TabHost(this);
		tabHost.setId(android.R.id.tabhost);
		LinearLayout column = new LinearLayout(this);
		column.setOrientation(LinearLayout.VERTICAL);
		TabWidget widget = new TabWidget(this);
		widget.setId(android.R.id.tabs);
		widget.setVisibility(View.GONE);
		FrameLayout content = new FrameLayout(this);
		content.setId(android.R.id.tabcontent);
		buttons = new LinearLayout(this);
		column.addView(widget);
		// Height 0 with weight 1 gives the content all the space left over, which keeps the button
		// row at the bottom.
		column.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		column.addView(buttons);
		tabHost.addView(column);
		setContentView(tabHost);
		tabHost.setup(getLocalActivityManager());
		for (int i = 0; i < 4; i++) {
			final int tab = i;
			final TextView page = new TextView(this);
			page.setText("Onglet " + i);
			tabHost.addTab(tabHost.newTabSpec("t" + i).setIndicator("t" + i).setContent(new TabHost.TabContentFactory() {
				public View createTabContent(String tag) {
					// The factory returns the same TextView that was made for this tab.
					return page;
				}
			}));
			TextView button = new TextView(this);
			button.setText("Onglet " + i);
			button.setTag(i);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					tabHost.setCurrentTab(tab);
				}
			});
			buttons.addView(button, new LinearLayout.LayoutParams(120, 60));
		}
		CheckTab.getInstance().initTab(buttons, tabHost, this, getIntent().getStringExtra("event"), 120, 60);
		PushRegister.getInstance().checkPushRegister(this);
	}
}
