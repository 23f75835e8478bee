package com.ldf.lamosel.tab;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.ArrayList;

/**
 * Groupe d'activites d'un onglet : chaque activite lancee s'affiche a la place de la precedente ;
 * retour revient a la precedente, et depuis la premiere quitte le groupe.
 */
@SuppressWarnings("deprecation")
public class TabGroupActivity extends ActivityGroup {

	private final ArrayList<String> mIdList = new ArrayList<String>();

	public void startChildActivity(String id, Intent intent) {
		// The window is the child's view, shown in place of the previous one.
		Window window = getLocalActivityManager().startActivity(id, intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		// When no window comes back, the id is not recorded and the view is unchanged.
		if (window != null) {
			// Starting the same id twice adds it twice, so back pops it twice.
			mIdList.add(id);
			setContentView(window.getDecorView());
		}
	}

	@Override
	public void onBackPressed() {
		// With one child or none, back quits the whole group.
		if (mIdList.size() <= 1) {
			finish();
			return;
		}
		LocalActivityManager manager = getLocalActivityManager();
		// Destroys the top child, then shows the one below it.
		manager.destroyActivity(mIdList.remove(mIdList.size() - 1), true);
		String lastId = mIdList.get(mIdList.size() - 1);
		setContentView(manager.getActivity(lastId).getWindow().getDecorView());
	}
}
