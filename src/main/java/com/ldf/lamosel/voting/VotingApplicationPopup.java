/*
 * Shows, with no title bar, a rating dialog the back key cannot dismiss and records the answer in
 * the "version" preferences. The positive button opens the market link from VotingApplication and
 * turns the prompt off; the neutral button resets the date, visit count and total time so the wait
 * starts over; the negative button turns it off without opening the store. enable stays false
 * until checkDaySinceLastUpdate sees a higher installed versionCode and sets it back to true.
 */
package com.ldf.lamosel.voting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import com.ldf.lamosel.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VotingApplicationPopup extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Restored in a new process, the market link was never set: checkPopupVoting sets it.
		if (VotingApplication.getInstance().getmMarketLink() == null) VotingApplication.getInstance().checkPopupVoting(this);
		setMessage(this);
	}
		
		//Open the Alert window.
		public void setMessage(final Context mContext) {

			AlertDialog.Builder b = new AlertDialog.Builder(this);
			
			b.setCancelable(false);
			b.setTitle(R.string.alert_dialog_update_title);
			b.setMessage(R.string.alert_dialog_votting_message);
			b.setIcon(R.drawable.icon);

			b.setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int whichButton) {

							Intent market = new Intent(Intent.ACTION_VIEW,
									Uri.parse(VotingApplication.getInstance()
											.getmMarketLink()));
							// The market link is parsed at click time, so it needs
							// checkPopupVoting to have run at least once, which onCreate ensures.
							VotingApplicationPopup.this.startActivity(market);
							VotingApplicationPopup.this.finish();
							SharedPreferences settings = mContext
									.getSharedPreferences("version", Context.MODE_PRIVATE);
							Editor editor = settings.edit();
							// The rating prompt will not return for this version; the rest of this
							// handler still runs after finish.
							editor.putBoolean("enable", false);
							editor.commit();

						}

					});

			b.setNeutralButton(R.string.alert_dialog_cancel,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int whichButton) {

							SharedPreferences settings = mContext
									.getSharedPreferences("version", Context.MODE_PRIVATE);
							Editor editor = settings.edit();
							// After this reset checkPopupVoting needs another 7 days, 3 visits and
							// 60000 ms before it answers true again.
							editor.putBoolean("enable", true);
							editor.putLong("time", 0);
							editor.putInt("nombre", 0);
							SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
									"dd/MM/yyyy");
							Date date = new Date();
							// Same day text format as VotingApplication, which parses this date
							// when counting days.
							editor.putString("date", simpleDateFormat.format(
									date));
							editor.commit();
							VotingApplicationPopup.this.finish();

						}

					});

			b.setNegativeButton(R.string.alert_dialog_jamais,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int whichButton) {

							SharedPreferences settings = mContext
									.getSharedPreferences("version", Context.MODE_PRIVATE);
							Editor editor = settings.edit();
							// Unlike the positive button, no store page is opened; the prompt
							// stays off until a newer version is installed.
							editor.putBoolean("enable", false);
							editor.commit();
							VotingApplicationPopup.this.finish();

						}

					});

			AlertDialog alert = b.create();
			alert.show();

		}
	}
