package com.ldf.lamosel.tab;

import android.content.Intent;
import android.os.Bundle;

/**
 * Contenu de l'onglet evenement : la page speciale, dans son groupe d'activites.
 */
public class TabSpecial extends TabGroupActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts the special page as the group's first child, under the tag "SpecialActivity".
		startChildActivity("SpecialActivity", new Intent(this, SpecialActivity.class));
	}
}
