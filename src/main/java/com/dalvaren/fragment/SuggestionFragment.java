/*
 * Lets the user write a suggestion and send it by e-mail from an action-bar item. onViewCreated
 * enables the options menu, the menu item triggers executeSend, which rejects blank text, appends
 * app and device details, and opens an e-mail chooser.
 */
package com.dalvaren.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.dalvaren.manager.MasterFragment;
import com.dalvaren.view.R;

public class SuggestionFragment extends MasterFragment {
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	return inflater.inflate(R.layout.suggestion, container, false);
	}
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	// Definir ActionBar ActionItems
    	setHasOptionsMenu(true);
    }
    
	private void executeSend() {
		String texte = ((EditText) getView().findViewById(R.id.text)).getText().toString();
		// Text that is empty after trimming only shows an error toast and sends nothing.
		if(texte.trim().equals("")) {
			Toast.makeText(getActivity(), getString(R.string.textToastTextErr), Toast.LENGTH_SHORT).show();
		}
		else {
			String infoSup = "";
			try {
				// If the package lookup throws, this first assignment never happens and infoSup
				// stays empty, so the mail is sent without device details.
				infoSup = "( AppVersion : " + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode +", ";
				infoSup += "OsVersion : " + Build.VERSION.SDK_INT +", ";
				infoSup += "Model : " + Build.MODEL + " )";
			}
			catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// A mailto URI with ACTION_SENDTO limits the chooser to e-mail apps; if none exists
			// the exception below shows a toast.
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
				    Uri.fromParts(
				        "mailto", getString(R.string.textEmailAdress), null));
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.textEmailSubject));
				emailIntent.putExtra(Intent.EXTRA_TEXT, texte.trim() + getString(R.string.textEmailFin) + infoSup);
				try {
					startActivity(Intent.createChooser(emailIntent, getString(R.string.textEmailTitle)));
				} catch (ActivityNotFoundException ex) {
				    Toast.makeText(getActivity(), getString(R.string.textEmailNoActivity), Toast.LENGTH_SHORT).show();
				}
		}
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	// Inflate the menu items for use in the action bar
    	inflater.inflate(R.menu.suggestion_actions, menu);
    	super.onCreateOptionsMenu(menu, inflater);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean returnValue = false;
    	// Returns true only for the send item, so every other item is left to other handlers.
    	switch (item.getItemId()) {
		case R.id.action_send:
			executeSend();
			returnValue = true;
			break;

		default:
			break;
		}
    	return returnValue;
    }
    
    @Override
    public void onPause() {
	    // Hides the keyboard opened for the text field when the fragment pauses.
	    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	 	final EditText myEditText = ( (EditText)getView().findViewById(R.id.text));
	 	imm.hideSoftInputFromWindow(myEditText.getWindowToken(), 0);
	 	super.onPause();
     }
}
