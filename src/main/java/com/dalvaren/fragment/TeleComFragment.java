/*
 * Drives an on-screen TV remote: each button is tagged with a command string from a
 * SamsungMapping, and a click sends that tag either as an infrared pattern or, in a background
 * task, through the mapping's Sender. A BroadcastReceiver registered in onCreateView listens for
 * TeleCommandeManager status broadcasts. Only the found action marks the remote ready and swaps in
 * the saved mapping, after which the buttons are re-tagged. Until then, clicks open a detection
 * dialog instead of sending. onResume re-binds the buttons and restarts the scan, the refresh menu
 * item restarts it too, and a switch button cross-fades between two button panels.
 */
package com.dalvaren.fragment;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.ConsumerIrManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalvaren.dialog.DialogNoCommunication;
import com.dalvaren.dialog.DialogNoDetection;
import com.dalvaren.lib.KeyCodeSender;
import com.dalvaren.lib.Sender;
import com.dalvaren.manager.MasterFragment;
import com.dalvaren.manager.RepeatingOnClickTouchListener;
import com.dalvaren.manager.SamsungMapping;
import com.dalvaren.manager.TeleCommandeManager;
import com.dalvaren.view.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("deprecation")

/**
 * TV Com
 */
public class TeleComFragment extends MasterFragment {
	/**
	 * Set only by the receiver: true after the found broadcast, false after any of the other four
	 * actions; sendCommand sends nothing while it is false.
	 */
	private boolean isReady = false;
	/**
	 * Null until setMapping creates a default or the found broadcast loads the saved one; since
	 * isReady becomes true only in that same branch, sendCommand always sees the loaded map once
	 * it is ready.
	 */
	private SamsungMapping map;
	/**
	 * Holds the last dialog shown by sendCommand or showDialogNoCom; duplicates are avoided by the
	 * fragment-manager tag lookups, not by this field.
	 */
	private DialogFragment newFragment;
	/**
	 * Each action is matched with contains, and the first branch whose constant appears in the
	 * action string wins, so the order of these checks matters if one constant is contained in
	 * another.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.contains(TeleCommandeManager.TELECOMMANDE_FOUND)) {
				isReady = true;

				// The saved map must be a SamsungMapping or the cast throws; init runs before
				// setMapping so the buttons are re-tagged from the initialised map.
				map = (SamsungMapping) TeleCommandeManager.getInstance(getActivity()).getSavedMap();
				map.init(getActivity());

				setMapping();
			} else if (action.contains(TeleCommandeManager.TELECOMMANDE_NOT_FOUND)) {
				isReady = false;
			} else if (action.contains(TeleCommandeManager.WIFI_KO)) {
				isReady = false;
			} else if (action.contains(TeleCommandeManager.WIFI_OK)) {
				isReady = false;
			} 
			else if (action.contains(TeleCommandeManager.WIFI_LOADING)) {
				isReady = false;
			}
		}
	};

	/**
	 * Attached to the fade-out on the cross panel; when it ends, the cross panel is removed from
	 * layout and the digits panel stays visible. Because fillAfter is false the views return to
	 * their untransformed state, so visibility alone decides what remains shown.
	 */
	private Animation.AnimationListener hideCroix = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		@Override
		public void onAnimationEnd(Animation animation) {
			// hide croix
			getView().findViewById(R.id.contentCroix).setVisibility(View.GONE);
			// show chiffre
			getView().findViewById(R.id.contentChiffre).setVisibility(View.VISIBLE);
		}
	};
	/**
	 * Attached to the fade-in played on the cross panel; at its end the cross panel is shown and
	 * the digits panel is removed from layout, reversing what hideCroix did.
	 */
	private Animation.AnimationListener hideChiffre = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		@Override
		public void onAnimationEnd(Animation animation) {
			// show croix
			getView().findViewById(R.id.contentCroix).setVisibility(View.VISIBLE);
			// hide chiffre
			getView().findViewById(R.id.contentChiffre).setVisibility(View.GONE);
		}
	};
	
	
	/**
	 * Chooses the direction from the cross panel's current visibility: when it is visible it fades
	 * out while the digits fade in, otherwise the cross fades in and the digits fade out. Fresh
	 * animations are loaded on every click, so each listener is tied to a single run.
	 */
	private View.OnClickListener clickButtonSwitch = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			RelativeLayout croix = (RelativeLayout) getView().findViewById(R.id.contentCroix);
			LinearLayout chiffre = (LinearLayout) getView().findViewById(R.id.contentChiffre);
			// Show animation
			Animation in = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
			in.setFillAfter(false);
			Animation out = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
			out.setFillAfter(false);
			if (croix.getVisibility() == View.VISIBLE) {
				// hide croix
				out.setAnimationListener(hideCroix);
				croix.startAnimation(out);
				// show chiffre
				chiffre.setVisibility(View.VISIBLE);
				chiffre.startAnimation(in);
			} else {
				// hide chiffre
				in.setAnimationListener(hideChiffre);
				croix.startAnimation(in);
				chiffre.startAnimation(out);
			}
		}
	};

	/**
	 * A button's tag is the command string placed there by setMapping, so re-running setMapping
	 * changes what later clicks send.
	 */
	private View.OnClickListener clickButton = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String commande = (String) v.getTag();
			sendCommand(commande);
		}
	};
	
	/**
	 * Envoy la commande
	 * @param commande
	 */
	public void sendCommand(String commande) {
		// Vibration
		String vibe = TeleCommandeManager.getInstance(getActivity()).getPrefs(ReglageFragment.PREF_NAME, "vibe");
		// Vibrates for 50 ms only when the stored vibe preference is exactly "1"; a null or any
		// other value skips it.
		if ("1".equals(vibe) && getActivity() != null) {
			Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
			if (v != null) {
				v.vibrate(50);
			}
		}

		// Show dialog si non demarré
		Fragment dialog = getActivity().getSupportFragmentManager().findFragmentByTag("dialogConf");
		// While not ready, a single "dialogConf" instance is shown and nothing is sent, also while
		// the dialog is already showing.
		if (!isReady) {
			if (dialog == null) {
				newFragment = DialogNoDetection.newInstance();
				newFragment.show(getActivity().getSupportFragmentManager(), "dialogConf");
			}
		} else if (map.isIRMode()){
			// Begin cmd
			sendIRCommand(commande);
		} else {
			// Network path: the sender and a one-element command array go to a background task, so
			// the click handler does not block; a failure is reported later through onPostExecute.
			Sender mSender = map.getSender();
			new SamsungSendKeysTask().execute(mSender, new String[] { commande });
		}
	}

	/**
	 * Synchronized on the fragment, so overlapping IR sends run one after another. From KitKat on,
	 * the ConsumerIrManager is used; below that, a method obtained from TeleCommandeManager is
	 * invoked by reflection.
	 */
	public synchronized void sendIRCommand(String commande) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) irSend4Kitkat(commande);
		else irSend4JellyBean(commande);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void irSend4Kitkat(String data) {
		if (data != null) {
			// Expects comma-separated decimal integers: the first is the carrier frequency given
			// to transmit, the rest form the pattern. For "38028,172,171," split drops the
			// trailing empty entry, giving frequency 38028 and pattern [172, 171]. A non-integer
			// value throws NumberFormatException here, before the try.
			final String[] values = data.split(",");
			int[] pattern = new int[values.length - 1];
			for (int i = 0; i < pattern.length; i++) {
				pattern[i] = Integer.parseInt(values[i + 1]);
			}
			final ConsumerIrManager mCIR = TeleCommandeManager.getInstance(getActivity()).getmCIR();
			// Errors raised by transmit are only logged; the caller gets no result.
			try {
				mCIR.transmit(Integer.parseInt(values[0]), pattern);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void irSend4JellyBean(String data) {
		if (data != null) {
			try {
				Object irdaService = TeleCommandeManager.getInstance(getActivity()).getIrdaService();
				Method m = TeleCommandeManager.getInstance(getActivity()).getIrWrite();
				// The whole string is passed unchanged to the reflected method, unlike the KitKat
				// path which parses it; reflection errors are logged and otherwise ignored.
				m.invoke(irdaService, data);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Converts a space-separated hexadecimal code into the comma-separated form irSend4Kitkat
	 * reads. The first token is dropped, the second is read as hex into frequency, the next two
	 * are dropped, and each remaining token becomes decimal. The list is then headed by 1000000 /
	 * (frequency * 0.241246), truncated to int. For "0000 006D 0000 0002 00AC 00AB": 0x6D = 109,
	 * 109 * 0.241246 = 26.2958, 1000000 / 26.2958 = 38028.9, giving "38028,172,171,". Fewer than
	 * four tokens throws; a frequency of 0 divides by 0.0 and the cast yields Integer.MAX_VALUE.
	 */
	protected String hex2dec(String irData) {
		List<String> ir_Array = new ArrayList<String>(Arrays.asList(irData.split(" ")));

		ir_Array.remove(0);
		int frequency = Integer.parseInt(ir_Array.remove(0), 16);
		ir_Array.remove(0);
		ir_Array.remove(0);
		for (int i = 0; i < ir_Array.size(); i++) {
			ir_Array.set(i, Integer.toString(Integer.parseInt(ir_Array.get(i), 16)));
		}

		ir_Array.add(0, Integer.toString((int) (1000000 / (frequency * 0.241246))));

		String dataString = "";
		// Every value, the last included, is followed by a comma; irSend4Kitkat tolerates the
		// trailing one because split drops trailing empty strings.
		for (String d : ir_Array) {
			dataString += d + ",";
		}

		return dataString;
	}

	/**
	 * SamsungSendKeysTask
	 */
	private class SamsungSendKeysTask extends AsyncTask<Object, Void, Boolean> {

		/**
		 * Runs off the UI thread with params[0] as the Sender and params[1] as a String array of
		 * decimal key codes. Returns false for a null sender or any exception, a non-numeric code
		 * included; otherwise true, even when the sender is not a KeyCodeSender and nothing is
		 * sent.
		 */
		@Override
		protected Boolean doInBackground(Object... params) {
			try {
				final Sender mSender = (Sender) params[0];

				if (mSender == null) {
					return false;
				}

				// The sender is initialised lazily on the background thread, the first time a
				// command goes through it.
				if (!mSender.isInitialized()) {
					mSender.initialize();
				}

				if (mSender instanceof KeyCodeSender) {
					KeyCodeSender keyCodeSender = (KeyCodeSender) mSender;

					String[] cmdsStr = (String[]) params[1];
					int[] cmdsInt = new int[cmdsStr.length];
					for (int i = 0; i < cmdsStr.length; i++) {
						cmdsInt[i] = Integer.parseInt(cmdsStr[i]);
					}
					keyCodeSender.sendCode(cmdsInt);
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		public void onPostExecute(Boolean result) {
			// This runs on the UI thread; the dialog is shown only while the screen is resumed, not
			// once it is left or its state saved.
			if (!result && isResumed()) {
				showDialogNoCom();
			}
		}
	}

	/**
	 * The tag lookup keeps the fragment manager from holding a second no-communication dialog
	 * while one is already there.
	 */
	private void showDialogNoCom() {
		Fragment dialog = getActivity().getSupportFragmentManager().findFragmentByTag("dialogNoCom");
		if (dialog == null) {
			newFragment = DialogNoCommunication.newInstance();
			newFragment.show(getActivity().getSupportFragmentManager(), "dialogNoCom");
		}
	}

	/**
	 * Registers the receiver on the activity for all five status actions each time the view is
	 * created; onDestroyView unregisters it, so the two must stay paired.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Register BroadcastReceiver
		IntentFilter intentFilter = new IntentFilter(TeleCommandeManager.TELECOMMANDE_FOUND);
		intentFilter.addAction(TeleCommandeManager.TELECOMMANDE_NOT_FOUND);
		intentFilter.addAction(TeleCommandeManager.WIFI_KO);
		intentFilter.addAction(TeleCommandeManager.WIFI_OK);
		intentFilter.addAction(TeleCommandeManager.WIFI_LOADING);
		getActivity().registerReceiver(receiver, intentFilter);

		return inflater.inflate(R.layout.telecommande, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Without this the menu callbacks below are never called for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.main_activity_actions, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Refresh only starts a new scan; its outcome arrives later through the receiver, which
		// updates isReady.
		if (item.getItemId() == R.id.action_refresh) {
			TeleCommandeManager.getInstance(getActivity()).scanCompatibleBox();
			return true;
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The view exists by now, so setMapping can look up the buttons and re-tag them from the
		// current map before a new scan starts, whose result arrives by broadcast.
		setMapping();
		// restart scan
		TeleCommandeManager.getInstance(getActivity()).scanCompatibleBox();
	}

	/**
	 * Initialise les touches a la mapping 
	 */
	private void setMapping() {
		// Before any found broadcast, a default SamsungMapping supplies the tags. Only samsung_123
		// is null-checked; every other button is looked up without a check, so the layout must
		// contain each of them.
		if(map == null) map = new SamsungMapping();

		ImageButton btn;

		btn = (ImageButton) getView().findViewById(R.id.samsung_123);
		if (btn != null) {
			btn.setOnClickListener(clickButtonSwitch);
		}

		btn = (ImageButton) getView().findViewById(R.id.samsung_menu);
		btn.setTag(map.getMenu());
		btn.setOnClickListener(clickButton);

		btn = (ImageButton) getView().findViewById(R.id.samsung_exit);
		btn.setTag(map.getExit());
		btn.setOnClickListener(clickButton);

		btn = (ImageButton) getView().findViewById(R.id.samsung_info);
		btn.setTag(map.getInfo());
		btn.setOnClickListener(clickButton);

		btn = (ImageButton) getView().findViewById(R.id.samsung_options);
		btn.setTag(map.getOptions());
		btn.setOnClickListener(clickButton);

		btn = (ImageButton) getView().findViewById(R.id.samsung_return);
		btn.setTag(map.getReturn());
		btn.setOnClickListener(clickButton);

		btn = (ImageButton) getView().findViewById(R.id.samsung_arrowUp);
		btn.setTag(map.getArrowUp());
		btn.setOnClickListener(clickButton);

		btn = (ImageButton) getView().findViewById(R.id.samsung_arrowLeft);
		btn.setTag(map.getArrowLeft());
		btn.setOnClickListener(clickButton);

		btn = (ImageButton) getView().findViewById(R.id.samsung_arrowOk);
		btn.setTag(map.getArrowOk());
		btn.setOnClickListener(clickButton);

		btn = (ImageButton) getView().findViewById(R.id.samsung_arrowRight);
		btn.setTag(map.getArrowRight());
		btn.setOnClickListener(clickButton);

		btn = (ImageButton) getView().findViewById(R.id.samsung_arrowDown);
		btn.setTag(map.getArrowDown());
		btn.setOnClickListener(clickButton);

		btn = (ImageButton) getView().findViewById(R.id.samsung_rButton);
		btn.setTag(map.getrButton());
		btn.setOnClickListener(clickButton);

		btn = (ImageButton) getView().findViewById(R.id.samsung_gButton);
		btn.setTag(map.getgButton());
		btn.setOnClickListener(clickButton);

		btn = (ImageButton) getView().findViewById(R.id.samsung_yButton);
		btn.setTag(map.getyButton());
		btn.setOnClickListener(clickButton);

		btn = (ImageButton) getView().findViewById(R.id.samsung_bButton);
		btn.setTag(map.getbButton());
		btn.setOnClickListener(clickButton);

		btn = (ImageButton) getView().findViewById(R.id.samsung_chainePlus);
		btn.setTag(map.getChainePlus());
		btn.setOnClickListener(clickButton);
		// Channel buttons get a RepeatingOnClickTouchListener built with 50 * 7 = 350 and volume
		// buttons one built with 50 * 4 = 200; each keeps clickButton as its click listener.
		btn.setOnTouchListener(new RepeatingOnClickTouchListener(50 * 7));

		btn = (ImageButton) getView().findViewById(R.id.samsung_chaineMoins);
		btn.setTag(map.getChaineMoins());
		btn.setOnClickListener(clickButton);
		btn.setOnTouchListener(new RepeatingOnClickTouchListener(50 * 7));

		btn = (ImageButton) getView().findViewById(R.id.samsung_volumePlus);
		btn.setTag(map.getVolumePlus());
		btn.setOnClickListener(clickButton);
		btn.setOnTouchListener(new RepeatingOnClickTouchListener(50 * 4));

		btn = (ImageButton) getView().findViewById(R.id.samsung_volumeMoins);
		btn.setTag(map.getVolumeMoins());
		btn.setOnClickListener(clickButton);
		btn.setOnTouchListener(new RepeatingOnClickTouchListener(50 * 4));

		btn = (ImageButton) getView().findViewById(R.id.samsung_volumeMute);
		btn.setTag(map.getVolumeMute());
		btn.setOnClickListener(clickButton);

		// Here the view id and the getter differ: samsung_smart sends the guide command, and
		// further down samsung_power sends getOff and samsung_reward sends getBackward.
		btn = (ImageButton) getView().findViewById(R.id.samsung_smart);
		btn.setTag(map.getGuide());
		btn.setOnClickListener(clickButton);

		btn = (ImageButton) getView().findViewById(R.id.samsung_source);
		btn.setTag(map.getSource());
		btn.setOnClickListener(clickButton);

		btn = (ImageButton) getView().findViewById(R.id.samsung_record);
		btn.setTag(map.getRecord());
		btn.setOnClickListener(clickButton);

		btn = (ImageButton) getView().findViewById(R.id.samsung_play);
		btn.setTag(map.getPlay());
		btn.setOnClickListener(clickButton);

		btn = (ImageButton) getView().findViewById(R.id.samsung_pause);
		btn.setTag(map.getPause());
		btn.setOnClickListener(clickButton);

		btn = (ImageButton) getView().findViewById(R.id.samsung_stop);
		btn.setTag(map.getStop());
		btn.setOnClickListener(clickButton);

		btn = (ImageButton) getView().findViewById(R.id.samsung_power);
		btn.setTag(map.getOff());
		btn.setOnClickListener(clickButton);

		btn = (ImageButton) getView().findViewById(R.id.samsung_reward);
		btn.setTag(map.getBackward());
		btn.setOnClickListener(clickButton);

		btn = (ImageButton) getView().findViewById(R.id.samsung_forward);
		btn.setTag(map.getForward());
		btn.setOnClickListener(clickButton);

		btn = (ImageButton) getView().findViewById(R.id.samsung_pad1);
		btn.setTag(map.getPad1());
		btn.setOnClickListener(clickButton);

		btn = (ImageButton) getView().findViewById(R.id.samsung_pad2);
		btn.setTag(map.getPad2());
		btn.setOnClickListener(clickButton);

		btn = (ImageButton) getView().findViewById(R.id.samsung_pad3);
		btn.setTag(map.getPad3());
		btn.setOnClickListener(clickButton);

		btn = (ImageButton) getView().findViewById(R.id.samsung_pad4);
		btn.setTag(map.getPad4());
		btn.setOnClickListener(clickButton);

		btn = (ImageButton) getView().findViewById(R.id.samsung_pad5);
		btn.setTag(map.getPad5());
		btn.setOnClickListener(clickButton);

		btn = (ImageButton) getView().findViewById(R.id.samsung_pad6);
		btn.setTag(map.getPad6());
		btn.setOnClickListener(clickButton);

		btn = (ImageButton) getView().findViewById(R.id.samsung_pad7);
		btn.setTag(map.getPad7());
		btn.setOnClickListener(clickButton);

		btn = (ImageButton) getView().findViewById(R.id.samsung_pad8);
		btn.setTag(map.getPad8());
		btn.setOnClickListener(clickButton);

		btn = (ImageButton) getView().findViewById(R.id.samsung_pad9);
		btn.setTag(map.getPad9());
		btn.setOnClickListener(clickButton);

		btn = (ImageButton) getView().findViewById(R.id.samsung_pad0);
		btn.setTag(map.getPad0());
		btn.setOnClickListener(clickButton);
	}

	@Override
	public void onDestroyView() {
		// Unregistering throws IllegalArgumentException if the receiver is not registered; it is
		// caught and logged so teardown still reaches super.onDestroyView.
		try {
			if (getActivity() != null) getActivity().unregisterReceiver(receiver);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		}

		super.onDestroyView();
	}



}
