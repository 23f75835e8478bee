/*
 * A dialog that asks for an IP address in a phone-style field. On Save it broadcasts the typed
 * text under the action "IpTest" with the extra "ip". The keyboard is requested from a focus
 * listener, so it opens as soon as the field gains focus; Cancel only closes the dialog.
 */
package com.dalvaren.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class DialogCode extends DialogFragment {
    private EditText input;

    public static DialogCode newInstance() {
        return new DialogCode();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) { 
    	 input = new EditText(getActivity());
    	 // The phone input type brings up a numeric keypad instead of the full keyboard.
    	 input.setInputType(InputType.TYPE_CLASS_PHONE);
         input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
             @Override
             public void onFocusChange(View v, boolean hasFocus) {
                     // Posted so that the request runs after the field is attached to a window;
                     // requested earlier, the keyboard may not appear.
                     input.post(new Runnable() {
                         @Override
                         public void run() {
                                 // The field's own context, as getActivity() is null once the
                                 // fragment is detached.
                                 InputMethodManager imm = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                 imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
                         }
                     });
             }
         });
         // Focus is requested after the listener is set, so the listener fires for this request.
         input.requestFocus();
        return new AlertDialog.Builder(getActivity())
                    .setTitle("Enter your IP")
                    .setView(input)
                    .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        	Intent i = new Intent("IpTest");
                        	// Any receiver registered for "IpTest" gets the text exactly as typed,
                        	// possibly empty.
                        	i.putExtra("ip", input.getText().toString());
                        	getActivity().sendBroadcast(i);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        // The dialog is dismissed after any button click, so this handler needs no
                        // body.
                        public void onClick(DialogInterface dialog, int whichButton) { }
                    }).create();
    }
}
