package com.ldf.lamosel.c2dm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Le fichier de preferences du push : token, compte, ecran de reglage, id de notification.
 */
public class PushPrefs {

	public static SharedPreferences get(Context context) {
		// One private file, lamosel_push, for all the push keys.
		return context.getSharedPreferences("lamosel_push", Context.MODE_PRIVATE);
	}
}
