/*
 * Shows a fixed no-communication message with a single OK button that closes it; the dialog takes
 * no arguments and keeps no state.
 */
package com.dalvaren.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.dalvaren.view.R;

public class DialogNoCommunication extends DialogFragment{
	
	public static DialogNoCommunication newInstance(){
		return new DialogNoCommunication();
	}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {   
        return new AlertDialog.Builder(getActivity())
            .setMessage(getString(R.string.dialogNoCom))
            .setNegativeButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	// Dismissing through the fragment removes the fragment together with its
                	// dialog.
                	dismiss();
                }
            }
        ).create();
    }

}
