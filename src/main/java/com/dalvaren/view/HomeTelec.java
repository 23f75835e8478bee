/*
 * Hosts the app's main screen: a navigation drawer whose entries are mdSamsung URIs, each mapped
 * to a fragment class in mapFragment. A drawer click builds an Intent that goes to
 * executeOngletChange, which either parks it in currentIntentToDo until the drawer finishes
 * closing or calls goContent at once. goContent turns the URI's first segment into a tag, and
 * setSelectedButton swaps the matching fragment into content_frame. A broadcast receiver mirrors
 * the Wi-Fi and detection states from TeleCommandeManager in the action bar subtitle and refresh
 * spinner, and widens the menu once a TV is found. Lifecycle callbacks also drive version checks,
 * a rating timer, an interstitial ad and a notification through shared CustomApp flags.
 */
package com.dalvaren.view;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.plus.PlusOneButton;
import com.ldf.lamosel.version.VersionApplication;
import com.ldf.lamosel.voting.VotingApplication;
import com.dalvaren.adapter.MenuAdapter;
import com.dalvaren.dao.ItemMenu;
import com.dalvaren.fragment.PartageActivity;
import com.dalvaren.fragment.ReglageFragment;
import com.dalvaren.fragment.SuggestionFragment;
import com.dalvaren.fragment.TeleComFragment;
import com.dalvaren.manager.CustomApp;
import com.dalvaren.manager.TeleCommandeManager;
import com.dalvaren.manager.Tracking;
import com.dalvaren.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HomeTelec extends ActionBarActivity {

	// FRAGMENT TAG
	public static final String TAG_HOME = "mdSamsung://Home";
	public static final String TAG_REGLAGES = "mdSamsung://Reglages";
	public static final String TAG_SUGGESTION = "mdSamsung://Suggestion";
	/**
	 * TAG_NOTE is never put in mapFragment: selecting it opens the store link instead of a
	 * fragment.
	 */
	public static final String TAG_NOTE = "mdSamsung://Note";
	public static final String TAG_SHARE = "mdSamsung://Share";

	// LISTE DES FRAGMENTS
	public static final Map<String, Class<?>> mapFragment = Collections
			.synchronizedMap(new LinkedHashMap<String, Class<?>>());

	/**
	 * Static handle so other classes can reach the running activity through getInstance; it is
	 * null before the first onCreate and after destroy.
	 */
	private static HomeTelec instance;

	/**
	 * The action bar item whose view is swapped for a spinner while scanning; it stays null until
	 * setRefreshMenuItem is called.
	 */
	private MenuItem refreshMenuItem;

	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private ListView mDrawerListView;
	private Intent defaultMenu;
	private Fragment mContent;
	/**
	 * The Intent whose content is currently shown, compared in onDrawerClosed so that reselecting
	 * the same entry does not reload it.
	 */
	private Intent currentIntent;
	/**
	 * The navigation waiting for the drawer to finish closing, or null when nothing is pending.
	 */
	private Intent currentIntentToDo;
	private MenuAdapter adapter;
	private PlusOneButton plusOneButton;
	private InterstitialAd interstitial;

	static {
		// Insertion order matters: getTagName walks the entries in this order and keeps the last
		// key that matches.
		mapFragment.put(TAG_HOME, TeleComFragment.class);
		mapFragment.put(TAG_REGLAGES, ReglageFragment.class);
		mapFragment.put(TAG_SUGGESTION, SuggestionFragment.class);
		mapFragment.put(TAG_SHARE, PartageActivity.class);
	}

	/** Reception des etats de detection de la TV et du wifi */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the first matching branch runs. A found TV switches the drawer from the light
			// menu to the full one, which adds the rating entry; adapter is null-checked because
			// the receiver is registered before initMenu builds it.
			if (action.contains(TeleCommandeManager.TELECOMMANDE_FOUND)) {
				setPullToRefresh(false);
				setSubTitle(getString(R.string.tvdetecte));
				if (adapter != null) {
					adapter.setFullMenu(getFullMenu());
				}

			} else if (action.contains(TeleCommandeManager.TELECOMMANDE_NOT_FOUND)) {
				setPullToRefresh(false);
				setSubTitle(getString(R.string.aucuneDetection));

			} else if (action.contains(TeleCommandeManager.WIFI_KO)) {
				setPullToRefresh(true);
				setSubTitle(getString(R.string.aucunWifi));
			} else if (action.contains(TeleCommandeManager.WIFI_OK)) {
				// The spinner stays on and the subtitle unchanged here, since a new scan for
				// compatible boxes starts at once and will post its own search or result
				// broadcast.
				setPullToRefresh(true);
				TeleCommandeManager.getInstance(getApplicationContext())
						.scanCompatibleBox();
			} else if (action.contains(TeleCommandeManager.WIFI_LOADING)) {
				setPullToRefresh(true);
				setSubTitle(getString(R.string.searchWifi));
			} else if (action.contains(TeleCommandeManager.TELECOMMANDE_SEARCH)) {
				setPullToRefresh(true);
				setSubTitle(getString(R.string.rechercheTV));
			}
		}

	};

	/** Recupere l'instance courante */
	public static HomeTelec getInstance() {
		return instance;
	}

	/**
	 * Set the {@link MenuItem} to act as a refresh button.
	 * 
	 * @param item
	 *            Menu item
	 */
	public void setRefreshMenuItem(MenuItem item) {
		refreshMenuItem = item;
		// Syncs the item with the current scan state, so a menu item created after a broadcast has
		// already gone by still shows the right spinner state.
		setPullToRefresh(TeleCommandeManager.getInstance(this).isScanning());
	}

	/**
	 * Set the state of the refresh button.
	 * 
	 * @param refreshing
	 *            Is refreshing.
	 */
	private void setPullToRefresh(boolean refreshing) {
		if (refreshMenuItem != null) {
			// While refreshing, an inflated progress bar tinted white with SRC_IN replaces the
			// item's view; passing null restores the item's normal icon. With no menu item set,
			// nothing happens.
			if (refreshing) {
				ActionBar actionBar = getSupportActionBar();
				View refreshView = ((LayoutInflater) actionBar
						.getThemedContext().getSystemService(
								Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.action_bar_progress, null);
				ProgressBar pb = (ProgressBar) refreshView
						.findViewById(R.id.progressLoading);
				pb.getIndeterminateDrawable().setColorFilter(
						getResources().getColor(R.color.white),
						PorterDuff.Mode.SRC_IN);
				MenuItemCompat.setActionView(refreshMenuItem, refreshView);

			} else {
				MenuItemCompat.setActionView(refreshMenuItem, null);
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Large and extra-large screens are locked to landscape before the layout is inflated.
		if (Utils.isLarge(this) || Utils.isXLarge(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		setContentView(R.layout.global);

		IntentFilter filter = new IntentFilter(TeleCommandeManager.TELECOMMANDE_FOUND);
		filter.addAction(TeleCommandeManager.TELECOMMANDE_NOT_FOUND);
		filter.addAction(TeleCommandeManager.WIFI_KO);
		filter.addAction(TeleCommandeManager.WIFI_OK);
		filter.addAction(TeleCommandeManager.WIFI_LOADING);
		filter.addAction(TeleCommandeManager.TELECOMMANDE_SEARCH);
		// Registered before the views exist, which is why the receiver checks adapter for null.
		registerReceiver(receiver, filter);
		// The static instance points at the latest created activity and is cleared on its destroy.
		instance = this;

		// Order matters: initMenu opens the home screen through executeOngletChange, which reads
		// mDrawerLayout, so initDrawer must run first.
		initActionBar();
		initDrawer();
		initMenu();

		// Verification de version
		VersionApplication.getInstance().checkVersion(this, this);

		// Gestion de notation 5 ETOILES
		VotingApplication.getInstance().startChrono(this);
		prepareInterstitial();
	}

	@Override
	protected void onPostCreate(final Bundle savedInstanceState) {
		// Syncs the drawer indicator with the drawer's open or closed state once the view state
		// has been restored.
		if (mDrawerToggle != null) {
			mDrawerToggle.syncState();
		}
		super.onPostCreate(savedInstanceState);
	}

	/**
	 * Gestion de l'ActionBAr
	 */
	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		BitmapDrawable bg = (BitmapDrawable) getResources().getDrawable(
				R.drawable.menu_bkg);
		actionBar.setBackgroundDrawable(bg);

		// Starting subtitle; the receiver replaces it as detection broadcasts arrive.
		setSubTitle(getString(R.string.rechercheTV));
	}

	/**
	 * Gestion du drawer
	 */
	private void initDrawer() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,

		R.string.app_name, /* "open drawer" description */
		R.string.app_name) {

			@Override
			public void onDrawerClosed(View view) {

				// Navigation is deferred to this point so that a fragment swap does not run while
				// the drawer is still animating. Intent does not override equals, so this compares
				// references and only skips the exact Intent already shown.
				if (currentIntentToDo != null) {
					if (currentIntent == null || !currentIntentToDo.equals(currentIntent)) {
						goContent(currentIntentToDo);
						currentIntent = currentIntentToDo;
					}
				}
			}

			@Override
			public void onDrawerOpened(View drawerView) {
			}
		};

		mDrawerLayout.setDrawerListener(mDrawerToggle);

	}

	/**
	 * Menu reduit, sans l'entree de notation
	 */
	private List<ItemMenu> getLightMenu() {
		// Used at startup; the receiver replaces it with getFullMenu once a TV is detected.
		List<ItemMenu> items = new ArrayList<ItemMenu>();
		items.add(new ItemMenu(getString(R.string.menuTelec), TAG_HOME,
				R.drawable.ic_menu_home));
		items.add(new ItemMenu(getString(R.string.menuParam), TAG_REGLAGES,
				R.drawable.ic_menu_manage));
		items.add(new ItemMenu(getString(R.string.menuSuggestion),
				TAG_SUGGESTION, R.drawable.ic_menu_find));
		items.add(new ItemMenu(getString(R.string.menuPartage), TAG_SHARE,
				R.drawable.ic_menu_share));
		return items;
	}

	/**
	 * Menu complet, avec l'entree de notation
	 */
	private List<ItemMenu> getFullMenu() {
		List<ItemMenu> items = new ArrayList<ItemMenu>();
		items.add(new ItemMenu(getString(R.string.menuTelec), TAG_HOME,
				R.drawable.ic_menu_home));
		items.add(new ItemMenu(getString(R.string.menuParam), TAG_REGLAGES,
				R.drawable.ic_menu_manage));
		items.add(new ItemMenu(getString(R.string.menuSuggestion),
				TAG_SUGGESTION, R.drawable.ic_menu_find));
		// The rating entry sits between suggestion and share, and is the only difference from the
		// light menu.
		items.add(new ItemMenu(getString(R.string.menuNote), TAG_NOTE,
				R.drawable.ic_menu_myplaces));
		items.add(new ItemMenu(getString(R.string.menuPartage), TAG_SHARE,
				R.drawable.ic_menu_share));
		return items;
	}

	/**
	 * Creer la liste des elements du menu
	 */
	private void initMenu() {
		mDrawerListView = (ListView) findViewById(R.id.left_drawer_list);
		adapter = new MenuAdapter(this, getLightMenu());
		mDrawerListView.setAdapter(adapter);

		// Creer l'intent de la home page
		defaultMenu = new Intent().setData(Uri.parse(TAG_HOME)).putExtra(
				"title", getString(R.string.menuTelec));
		// The drawer is closed at this point, so the home screen loads immediately instead of
		// waiting for a drawer close.
		goDefaultMenuBis();

		// Affecter le listener
		mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {

				ItemMenu m = ((MenuAdapter) parent.getAdapter())
						.getItemAtPosition(pos);
				Intent intent = new Intent();
				intent.setData(Uri.parse(m.getUrl()));
				intent.putExtra("store", m.getStore());
				intent.putExtra("title", m.getTitre());

				String appUrl = getString(R.string.market_link);
				// Note
				if (m.getUrl().equals(TAG_NOTE)) {
					Intent intentMarket = new Intent(Intent.ACTION_VIEW,
							Uri.parse(appUrl));
					ComponentName cn = intentMarket
							.resolveActivity(getPackageManager());
					if (cn != null) {
						startActivity(intentMarket);
					}
					Tracking.trackScreen(getApplicationContext(),
							"NoteFragment");

				} else {

					// Lancer le fragment choisit
					executeOngletChange(intent);
				}

			}
		});

		plusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);

	}

	/**
	 * Ouvrir le menu par defaut
	 */
	public void goDefaultMenuBis() {

		// Uses the title stored in the default Intent both as the lookup key and as the fallback
		// title.
		executeOngletChange(getDefaultMenu(),
				getDefaultMenu().getStringExtra("title"));
	}

	/** Retourne le menu par defaut */
	public Intent getDefaultMenu() {
		if (defaultMenu == null) {
			defaultMenu = new Intent().setData(Uri.parse(TAG_HOME)).putExtra(
					"title", getString(R.string.menuTelec));
		}
		return defaultMenu;
	}

	/**
	 * Memoriser le menu a ouvrir a la fermeture du drawer
	 */
	public void setTagTodo(Intent tag) {

		this.currentIntentToDo = tag;
	}

	/**
	 * Ouvrir le menu par defaut
	 */
	public void goDefaultMenu() {

		// Reads the field directly, unlike goDefaultMenuBis, which goes through the lazy getter.
		goContent(defaultMenu);
	}

	/**
	 * Gestion du tag choisit
	 * 
	 * @param intent
	 */
	public void goContent(Intent intent) {

		String tag = intent.getDataString();
		String[] extras = tag.replace("mdSamsung://", "").split("/");
		String extraR = "";
		// Ouvrir un externe
		if (!"mdSamsung".equals(intent.getScheme())) {

			if (isIntentAvailable(intent.getDataString())) {

				intent.setAction(android.content.Intent.ACTION_VIEW);
				startActivity(intent);
			} else {
				Intent marketIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id="
								+ intent.getStringExtra("store")));
				startActivity(marketIntent);
			}
			mDrawerLayout.closeDrawers();
		} else {

			if (extras.length >= 1) {
				extraR = extras[0].toLowerCase(Locale.getDefault());
			}

			// Highlights the entry and sets the title before the fragment is swapped, using the
			// full data string as the lookup key.
			showSelectedContent(intent.getDataString(), intent.getStringExtra("title"));
			// Launch fragment depending on id
			if ("home".equals(extraR)) {
				setSelectedButton(TAG_HOME);

			} else if ("reglages".equals(extraR)) {
				setSelectedButton(TAG_REGLAGES);

			} else if ("share".equals(extraR)) {
				setSelectedButton(TAG_SHARE);

			} else if ("note".equals(extraR)) {
				String appUrl = getString(R.string.market_link);
				Intent intentMarket = new Intent(Intent.ACTION_VIEW,
						Uri.parse(appUrl));
				ComponentName cn = intentMarket
						.resolveActivity(getPackageManager());
				if (cn != null) {
					startActivity(intentMarket);
				}

			} else if ("suggestion".equals(extraR)) {
				setSelectedButton(TAG_SUGGESTION);

			} else if (intent != defaultMenu) {
				// Code de secours
				goDefaultMenu();
			} else {
				setSelectedButton(TAG_HOME);
			}
		}

	}

	/**
	 * lancer la nouvelle navigation
	 * 
	 * @param intent
	 */
	public void executeOngletChange(Intent intent) {
		executeOngletChange(intent, intent.getStringExtra("title"));
	}

	public void executeOngletChange(Intent intent, String titleDefaut) {
		// An Intent without data changes no content, but the title and highlight below are still
		// refreshed.
		if (intent.getDataString() != null) {
			// With the drawer open, the target is parked and the drawer closed; onDrawerClosed
			// then calls goContent and updates currentIntent.
			if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
				setTagTodo(intent);
				mDrawerLayout.closeDrawer(GravityCompat.START);

			} else {
				setTagTodo(null);
				goContent(intent);
				currentIntent = intent;
			}
		}

		// Passes titleDefaut as the lookup key and the Intent's title extra as the fallback title
		// for getMenuTitle.
		showSelectedContent(titleDefaut,
				intent.getStringExtra("title"));
	}

	/**
	 * Bouton Selectionne
	 * 
	 * @param tag
	 */
	private synchronized void setSelectedButton(String tag) {
		setSelectedButton(tag, true);
	}

	/**
	 * The mapFragment key of the last selected screen; it is also overwritten by
	 * setSelectedButtonAdapter with the raw tag it receives.
	 */
	private String currentTag = "";

	/**
	 * Bouton selectionne
	 * 
	 * @param tag
	 * @param replace
	 */
	private synchronized void setSelectedButton(String tag, boolean replace) {
		// Resolves the URI to a mapFragment key, so an unknown tag instantiates the home fragment
		// class.
		currentTag = getTagName(tag);
		// The lookup uses the raw tag, not currentTag: if a fragment with that tag is already
		// attached, nothing is replaced and its state is kept. commitAllowingStateLoss lets the
		// swap run even after the state has been saved.
		if (getSupportFragmentManager().findFragmentByTag(tag) == null) {
			mContent = Fragment.instantiate(this,
					mapFragment.get(currentTag).getName(), null);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, mContent, tag)
					.commitAllowingStateLoss();
		}
	}

	/**
	 * Fonction permettant de verifier si une action est possible sur l'url
	 * 
	 * @param url
	 * @return
	 */
	public boolean isIntentAvailable(String url) {
		// MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, which
		// startActivity adds implicitly, so a true result means the later startActivity call has a
		// target.
		final PackageManager packageManager = getPackageManager();
		final Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
				Uri.parse(url));
		final List<ResolveInfo> list = packageManager.queryIntentActivities(
				intent, PackageManager.MATCH_DEFAULT_ONLY);

		return list.size() > 0;
	}

	/**
	 * Permet la gestion des titres
	 * 
	 * @param schemeMenu
	 * @param titleDefaut
	 */
	public void showSelectedContent(String schemeMenu, String titleDefaut) {
		// Updates the drawer highlight first, then sets the title from the matching menu entry,
		// falling back to titleDefaut.
		setSelectedButtonAdapter(schemeMenu);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(getMenuTitle(schemeMenu, titleDefaut));
		}

	}

	/**
	 * Permet la gestion des sous-titres
	 * 
	 * @param titleDefaut
	 */
	public void setSubTitle(String titleDefaut) {

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setSubtitle(titleDefaut);
		}

	}

	/**
	 * Bouton Selectionne
	 * 
	 * @param tagSend
	 */
	public synchronized void setSelectedButtonAdapter(String tagSend) {

		// Changes the highlight and currentTag only when the adapter holds an entry for the tag;
		// unknown tags leave both unchanged.
		if (adapter != null) {
			ItemMenu m = adapter.getItemMenu(tagSend);
			if (m != null) {
				currentTag = tagSend;
				adapter.setSelectedByTag(tagSend);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Recupere l'id du tag genere par le drawer vers un tag utilisable
	 * 
	 * @param schemeFullName
	 * @return
	 */
	public String getTagName(String schemeFullName) {
		// Matching is by substring: a key is kept when it contains the given string, so a full URI
		// matches its own key and a shorter fragment such as "Home" also matches.
		Iterator<Map.Entry<String, Class<?>>> it = mapFragment.entrySet().iterator();
		String ret = "";
		while (it.hasNext()) {
			Map.Entry<String, Class<?>> pairs = it.next();
			if (pairs.getKey().contains(schemeFullName)) {
				ret = pairs.getKey();
			}
		}

		// With no match the home screen is the fallback, so TAG_NOTE, which is not in the map,
		// resolves to TAG_HOME.
		if ("".equals(ret)) {
			ret = TAG_HOME;
		}

		return ret;
	}

	/**
	 * Recuperer le titre du menu en fonction du schema utilise
	 * 
	 * @param schemeFullName
	 * @param titleDefaut
	 * @return
	 */
	public String getMenuTitle(String schemeFullName, String titleDefaut) {
		if (adapter != null) {
			// Returns the menu entry's own title when the scheme is a menu entry, otherwise the
			// caller's default, which may be null.
			ItemMenu m = adapter.getItemMenu(schemeFullName);
			if (m != null) {
				titleDefaut = m.getTitre();
			}
		}

		return titleDefaut;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
		// The hardware menu key toggles the drawer.
		case KeyEvent.KEYCODE_MENU:
			if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
				mDrawerLayout.closeDrawer(GravityCompat.START);
			} else {
				mDrawerLayout.openDrawer(GravityCompat.START);
			}
			break;
		// The back key-down is consumed here so that onKeyUp alone acts on it.
		case KeyEvent.KEYCODE_BACK:

			break;
		default:
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;

	}

	/** Le bouton retour physique ferme l'activite */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			ret = true;
			finish();
			break;
		default:
			ret = super.onKeyUp(keyCode, event);
		}
		return ret;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		// The home or up icon toggles the drawer; other items return false without calling super.
		if (item.getItemId() == android.R.id.home) {
			if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
				mDrawerLayout.closeDrawers();
			} else {
				mDrawerLayout.openDrawer(GravityCompat.START);
			}
			ret = true;
		}
		return ret;
	}

	@Override
	protected void onDestroy() {

		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; it is caught so the rest of the teardown still runs.
		try {
			unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		VotingApplication.getInstance().stopChrono(this);
		if (instance == this) instance = null;

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, reposting the notification when the preference is on.
		createNotification();

		/** Verification de version pour le cas ou l'utilisateur relance l'app */
		if (CustomApp.isInBackground()) {
			VersionApplication.getInstance().checkVersion(this, this);
			VotingApplication.getInstance().restartChrono();
			// Verifier si un interstitiel a ete declenche
			if (!CustomApp.isInterstitialLaunched()) {
				CustomApp.setInterstitialAsked(true);
				prepareInterstitial();
			}
		}

		// Verifier si le lien +1 est active
		if (plusOneButton != null) {
			// The 111 argument is the activity request code that PlusOneButton uses when the
			// button is tapped.
			plusOneButton.initialize(
					"https://play.google.com/store/apps/details?id="
							+ "com.dalvaren.view", 111);
		}
		plusOneButton
				.setVisibility((getResources().getBoolean(R.bool.one_plus) ? View.VISIBLE
						: View.GONE));

		// Paired with setInvisible in onPause; these are the shared visibility flags that
		// CustomApp uses to detect returns from the background.
		CustomApp.setVisible(this);

	}

	/** Creation de la notification */
	public void createNotification() {

		String notifPref = TeleCommandeManager.getInstance(this).getPrefs(
				ReglageFragment.PREF_NAME, "notif");
		
		// Notifier si l'option de notification est activee
		if ("1".equals(notifPref)) {
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					this)
					.setSmallIcon(R.drawable.icon)
					.setContentTitle(getString(R.string.app_name))
					.setContentText(getString(R.string.launchApp));
			// Creates an explicit intent for an Activity in your app
			Intent resultIntent = new Intent(this, HomeTelec.class);
			// The stack builder object will contain an artificial back
			// stack for
			// the
			// started Activity.
			// This ensures that navigating backward from the Activity leads
			// out of
			// your application to the Home screen.
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
			// Adds the back stack for the Intent (but not the Intent
			// itself)
			stackBuilder.addParentStack(HomeTelec.class);

			// Adds the Intent that starts the Activity to the top of the
			// stack
			stackBuilder.addNextIntent(resultIntent);
			// FLAG_UPDATE_CURRENT updates the extras of an existing PendingIntent with request
			// code 0 rather than creating a second one.
			PendingIntent resultPendingIntent = stackBuilder
					.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(resultPendingIntent);
			// The fixed id 987 makes each call replace the same notification instead of adding
			// another.
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// mId allows you to update the notification later on.
			mNotificationManager.notify(987, mBuilder.build());
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

		CustomApp.setInvisible();

	}

	@Override
	public void finish() {
		// Flags the app as finishing only when this activity is the root of its task, so it is the
		// last screen leaving.
		if (isTaskRoot()) {
			CustomApp.setAppFinishing();
		}
		super.finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Verifier si l'interstitiel est present
		if (!CustomApp.isInterstitialShown()) {

			if (CustomApp.checkIfAppJustGoInBackground(this)) {
				CustomApp.log("---CHRONO pause");
				VotingApplication.getInstance().pauseChrono(this);
			}
		}
	}

	public boolean isApplicationBroughtToBackground(final Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is inspected; an empty list returns false before currentTask is read,
		// through the short-circuit.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(2);

		ActivityManager.RunningTaskInfo currentTask = tasks.isEmpty() ? null : tasks.get(0);

		// True only when the foreground task belongs to neither this app nor the store package
		// named here.
		return !tasks.isEmpty()
				&& !currentTask.topActivity.getPackageName().equals(
						"com.android.vending")
				&& !currentTask.topActivity.getPackageName().equals(
						context.getPackageName());
	}

	private void prepareInterstitial() {
		// Each call creates a fresh InterstitialAd, replacing the previous one in the field.
		CustomApp.setInterstitialAsked(true);
		// Create the interstitial.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.ADMOB_INTER));
		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().build();

		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// The ad is shown as soon as it loads, with no separate display step.
				interstitial.show();
				CustomApp.setInterstitialShown(true);
			}

			@Override
			public void onAdFailedToLoad(int error) {
				// Clearing the asked flag after a failed load lets a later resume request another
				// ad.
				CustomApp.setInterstitialAsked(false);
			}

			@Override
			public void onAdClosed() {
				CustomApp.setInterstitialShown(false);
				CustomApp.setInterstitialAsked(false);
				// Marks the launching Intent so that later code reading it can tell an
				// interstitial was just closed.
				getIntent().putExtra("fromIntertitial", true);
			}

		});
		// Begin loading your interstitial.

		interstitial.loadAd(adRequest);
	}

}
