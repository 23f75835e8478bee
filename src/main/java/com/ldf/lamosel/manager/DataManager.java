/*
 * Holds app-wide state for one event item and a gallery list, reached through a lazily created
 * shared instance. getEvenement first sends a local copy of the event JSON to jsonTraitement on
 * AsyncTask's serial executor. That copy is the saved "Evenement" cache if one exists, otherwise
 * the bundled raw resource. It then starts UpdateEvenementTask, which fetches the remote copy
 * through ApiManager.callAPI and replaces the cache only when that copy's "version" is higher.
 * jsonTraitement rebuilds the shared evenement field and signals the caller's handler, so it
 * relies on getEvenement having set mContext and mRefreshHandler first.
 */
package com.ldf.lamosel.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.ldf.lamosel.R;
import com.ldf.lamosel.gallery.ImageArticle;
import com.ldf.lamosel.imageloader.ImageLoader;
import com.ldf.lamosel.model.EvenementItem;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {
	// les variables d'instance
	public String DIR_DATA = "/Android/data";
	//VARIABLES Evenement///
	private EvenementItem evenement = new EvenementItem();
	/**
	 * Set on each getEvenement call and read later by UpdateEvenementTask on its worker thread.
	 */
	private String URL_EVENEMENT; 
	private Handler mRefreshHandler;
	private Context mContext;
	//----------------------------------------------------------------------
	private static DataManager instance;

	public List<Integer> listVues = new ArrayList<Integer>();

	public ArrayList<ImageArticle> listInfoGallery;
	/**
	 * @return the listInfoGallery
	 */
	public ArrayList<ImageArticle> getListImageArticle() {
		return listInfoGallery;
	}

	/**
	 * @param pListPhotos
	 *            the listInfoGallery to set
	 */
	public void setListImageArticle(ArrayList<ImageArticle> pListPhotos) {
		this.listInfoGallery = pListPhotos;
	}

	public static DataManager getInstance() {
		if (DataManager.instance == null) {
			// Makes sure the shared ImageLoader exists before any event icon is passed to it for
			// download.
			ImageLoader.getInstance();
			DataManager.instance = new DataManager();
		}
		return DataManager.instance;
	}

	public DataManager() {
		listInfoGallery = new ArrayList<ImageArticle>();
	}

	
	
	/**
	 * Shows the cached or bundled event right away on the AsyncTask worker, then starts a background
	 * refresh from the network, which that worker runs after it.
	 */
	public void getEvenement(final Handler r, final Context pContext,
			String pURL, String pDIR_DATA) {
		// These fields are assigned before any work is queued, because both the queued runnable
		// and UpdateEvenementTask read them.
		DIR_DATA = pDIR_DATA;
		URL_EVENEMENT = pURL;
		mRefreshHandler = r;		
		mContext=pContext;
		
		final JSONObject cache = CacheManager.loadCache(DIR_DATA, "Evenement");
		if (cache != null) {
			AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
				public void run() {
					jsonTraitement(cache, false);
				}
			});
		} else {
			// Used when no cache has been written yet; the cache is only created after a
			// successful network refresh.
			InputStream is_json = pContext.getResources().openRawResource(
					R.raw.evenement);
			try {
				byte[] buffer = new byte[is_json.available()];
				while (is_json.read(buffer) != -1)
					;
				final JSONObject jsonLocal = new JSONObject(new String(buffer));
				AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
					public void run() {
						jsonTraitement(jsonLocal, false);
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				closeStream(is_json);
			}
		}
		// Runs whether or not a local copy was found or parsed.
		new UpdateEvenementTask().execute(0);
	}
	
	// Lit l'évènement depuis le JSON, notifie le handler et télécharge les icônes
	private Boolean jsonTraitement(JSONObject pJson, Boolean internet) {
		if (pJson == null) {
			// Returning false here keeps UpdateEvenementTask from writing a cache.
			return false;
		}
		// Reset first, so if a key is missing, getEvenement() returns an empty item rather than
		// the previous event.
		evenement = new EvenementItem();

		try {
			String title=pJson.getString("title");
			// Replaces the "__RESOLUTION__" placeholder in both icon URLs with the device-specific
			// resolution string from resources.
			String urlIco = pJson.getString("icon").replace("__RESOLUTION__",
					mContext.getString(R.string.resolution));
			String urlIcoSelected = pJson.getString("icon2").replace(
					"__RESOLUTION__", mContext.getString(R.string.resolution));
			String urlLink = pJson.getString("urlWebApp");
			Boolean active = pJson.getBoolean("visible");			
			int pos = pJson.getInt("position");	
			evenement = new EvenementItem(title, urlLink, urlIco,
					urlIcoSelected, active, pos);
		
			// Message 0 means the item was rebuilt. Message 1 follows only for an active event
			// whose icon value contains a slash, after both icons have been passed to ImageLoader.
			mRefreshHandler.sendEmptyMessage(0);
			if (urlIco.contains("/") && evenement.getActive()) {
				// The flag is false for cached or bundled data and true for freshly fetched data,
				// and is passed on unchanged to ImageLoader.download.
				saveImage(urlIco, internet);
				saveImage(urlIcoSelected, internet);
				mRefreshHandler.sendEmptyMessage(1);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Ferme le flux en journalisant une éventuelle erreur
	 * 
	 * @param pResponse
	 */
	private static void closeStream(Closeable pResponse) {
		if (pResponse != null) {
			try {
				pResponse.close();
			} catch (IOException e) {
				Log.e("DATAMANAGER", "Message : IOException " + e.getMessage());
			}
		}
	}

	/**
	 * @return the evenement
	 */
	public EvenementItem getEvenement() {
		return evenement;
	}

	protected void saveImage(String strurl, boolean internet) {
		ImageLoader.getInstance().download(strurl, internet);
	}

	/*****
	 * METHODES NETWORK
	 *****/

	// ///////////////////////// TACHE ASYNCRONE /////////////////////////
	// Asynctask : récupère l'évènement en fond et met à jour le cache si la version est plus récente
	private class UpdateEvenementTask extends AsyncTask<Integer, Object, Boolean> {
		@Override
		protected Boolean doInBackground(Integer... params) {

			// With empty params, the "call" field is sent with an empty value.
			JSONObject jsonObject = ApiManager.callAPI(URL_EVENEMENT, "");
			JSONObject cache = CacheManager.loadCache(DIR_DATA, "Evenement");
			Boolean etat;

			try {
				// A missing response or cache counts as version 0. For example, with a cache at
				// version 3, a server version of 4 is processed and saved, while 3 leaves
				// everything unchanged. A failed call gives 0, so it never overwrites the cache. A
				// response without "version" throws and skips the update.
				int nvVersion = (jsonObject == null) ? 0 : jsonObject
						.getInt("version");
				int nvVersionApp = (cache == null) ? 0 : cache
						.getInt("version");

				if (nvVersion > nvVersionApp) {
					etat = jsonTraitement(jsonObject, true);
					if (etat) {
						// Saved only after jsonTraitement succeeds, so remote JSON missing a
						// required key never replaces a working cache.
						CacheManager.createCache(jsonObject, DIR_DATA, "Evenement");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return true;
		}

		@Override
		public void onPostExecute(Boolean param) {

		}
	}

	

}
