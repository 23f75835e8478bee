package com.dalvaren.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvaren.manager.MasterFragment;
import com.dalvaren.view.R;

/**
 * Partage de l'application : la feuille de partage du systeme, avec le nom de l'application et
 * son lien sur le store. Elle s'ouvre a l'arrivee sur l'ecran, puis par son bouton.
 */
public class PartageActivity extends MasterFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.partage, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.findViewById(R.id.partage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				partager();
			}
		});
		// Opens only on first creation. A fragment recreated with saved state does not open the
		// sheet again.
		if (savedInstanceState == null) {
			partager();
		}
	}

	private void partager() {
		// The link is built from the running package name, so it follows the package the app is
		// built as.
		String lien = "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
		share.putExtra(Intent.EXTRA_TEXT, getString(R.string.partageTexte) + " " + lien);
		// A chooser, so the user picks the target app each time.
		startActivity(Intent.createChooser(share, getString(R.string.menuPartage)));
	}
}
