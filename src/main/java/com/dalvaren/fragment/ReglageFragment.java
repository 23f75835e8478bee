/*
 * Shows the remote-control settings screen and keeps each choice in the "telec_samsung" preference
 * set through TeleCommandeManager. On resume it restores the vibration and notification
 * checkboxes, then the connection mode (IR or wifi) and that mode's sub-options, attaching
 * listeners that write every later user change back to preferences. The chain runs
 * refreshConnection → setRadioConnection → setIRConnection or setWIFIConnection → the matching
 * radio setter, and every step needs the inflated view from getView(). A broadcast receiver,
 * registered in onCreateView and unregistered in onDestroyView, accepts an IP address, validates
 * it, shows and stores it, and switches wifi to manual.
 */
package com.dalvaren.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalvaren.dialog.DialogCode;
import com.dalvaren.manager.MasterFragment;
import com.dalvaren.manager.SamsungMapping;
import com.dalvaren.manager.TeleCommandeManager;
import com.dalvaren.view.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReglageFragment extends MasterFragment {
    
    // Constante utilisée pour le dialog de l'ip ( nombre de 0 a 255 )
    private final static String PATTERN = "^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";
    
    // Configuration IR
    public static final String IR_CONFIG_1 = "samsung1";
    public static final String IR_CONFIG_2 = "samsung2";
    public static final String IR_CONFIG_3 = "samsung3";
    
    // Configuration Wifi
    public static final String WIFI_CONFIG_1 = "Auto";
    public static final String WIFI_CONFIG_2 = "Manu";
    
    /**
     * Compiles the pattern on every call and requires the whole string to match, not just a part
     * of it.
     */
    public static boolean validate(String ip) {
        Pattern pattern = Pattern.compile(PATTERN);
        Matcher matcher = pattern.matcher(ip);
        return matcher.matches();
    }
    
    public static final String PREF_NAME = "telec_samsung";
    
    public static final String IR = "ir";
    
    public static final String WIFI = "wifi";
    
    public static final String IP = "ip";

    /**
     * Handles "IpTest" broadcasts carrying an "ip" extra: a valid address fills the text field, is
     * stored under "ip", and sets the wifi sub-option to manual, which is the only place "Manu"
     * gets written.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String ip = intent.getStringExtra(IP);
            if (validate(ip)) {
                EditText codeValeur = ((EditText) getView().findViewById(R.id.codeValeur));
                codeValeur.setText(ip);
                TeleCommandeManager.getInstance(getActivity()).addPrefs(PREF_NAME, IP, ip);
                initPrefConnectionWifi(WIFI_CONFIG_2);
            } else {
                Toast.makeText(getActivity(), "Ip " + ip + " not valid !", Toast.LENGTH_LONG).show();                
            }
        }
    };
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        // Registered here and not in onCreate so that the unregister in onDestroyView matches it
        // once per view lifetime.
        IntentFilter f = new IntentFilter("IpTest");
        getActivity().registerReceiver(receiver, f);
        
        return inflater.inflate(R.layout.reglage, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    
    @Override
    public void onDestroyView() {
        try {
        	// IllegalArgumentException is what unregisterReceiver throws for a receiver that is
        	// not registered; it is caught so view teardown still reaches super.
        	if(getActivity() != null) getActivity().unregisterReceiver(receiver);
        }
        catch (IllegalArgumentException e) {
        	e.printStackTrace();
		}
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Both refreshes run on every resume, so the widgets always reflect the stored
        // preferences, including values changed by the receiver while paused.
        refreshParam();
        refreshConnection();
        super.onResume();
    }

    public void refreshParam() {
         // Gestion des Pref
        final String vibe = TeleCommandeManager.getInstance(getActivity()).getPrefs(PREF_NAME, "vibe");
        final CheckBox checkBoxView = (CheckBox) getView().findViewById(R.id.checkBoxVibe);
        // Only the exact string "1" checks the box; any other stored value, empty included, leaves
        // it unchecked.
        checkBoxView.setChecked("1".equals(vibe));
        checkBoxView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox)v;
                String paramCheck = "0";
                if (checkBox.isChecked()) paramCheck = "1";
                // Stores "1" or "0" from the state after the click, matching the read rule above.
                TeleCommandeManager.getInstance(getActivity()).addPrefs(PREF_NAME, "vibe", paramCheck);
            }
        });
        
        final String notif = TeleCommandeManager.getInstance(getActivity()).getPrefs(PREF_NAME, "notif");
        final CheckBox checkBoxNotif = (CheckBox) getView().findViewById(R.id.checkBoxNotif);
        checkBoxNotif.setChecked("1".equals(notif));
        checkBoxNotif.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox)v;
                String paramCheck = "0";
                if (checkBox.isChecked()) paramCheck = "1";
                TeleCommandeManager.getInstance(getActivity()).addPrefs(PREF_NAME, "notif", paramCheck);
            }
        });
    }
    
    public void refreshConnection() {
        // Verification si le tel est IR
        boolean isIRCompatible = TeleCommandeManager.getInstance(getActivity()).isIrCompatible();
        // On phones without IR, the connection title is hidden and the mode is forced to wifi
        // before it is read back below, so IR can never be restored there.
        if (!isIRCompatible) {
            // L'ir n'est pas compatible on change les bouttons
            getView().findViewById(R.id.titreConnexion).setVisibility(View.GONE);
            TeleCommandeManager.getInstance(getActivity()).addPrefs(PREF_NAME, "connection", WIFI);
        }
        String pref = TeleCommandeManager.getInstance(getActivity()).getPrefs(PREF_NAME, "connection");
        // A stored "1" or empty string counts as no choice yet; a default is written and then
        // re-read so the value shown equals the value stored.
        if ("1".equals(pref) || "".equals(pref)) {
            // Init si besoin ( normalement pas besoin ... )
            initPrefConnection();
            pref = TeleCommandeManager.getInstance(getActivity()).getPrefs(PREF_NAME, "connection");    
        }
        setRadioConnection(pref);
    }
    
    /**
     * On mets l'onglet selon la technologie utilise lors du choix de la category
     * 
     */
    public void initPrefConnection() {
        // The default mode follows the saved mapping: IR mode stores "ir", anything else "wifi";
        // the cast assumes getSavedMap returns a SamsungMapping.
        SamsungMapping map = (SamsungMapping)TeleCommandeManager.getInstance(getActivity()).getSavedMap();
        if (map.isIRMode()) {
           TeleCommandeManager.getInstance(getActivity()).addPrefs(PREF_NAME, "connection", IR);
        } else {
           TeleCommandeManager.getInstance(getActivity()).addPrefs(PREF_NAME, "connection", WIFI);
        }
    }
    
    public void setIRConnection() {
        String pref = TeleCommandeManager.getInstance(getActivity()).getPrefs(PREF_NAME, "ir");
        // Same no-choice rule as the connection mode, with samsung1 as the default IR preset.
        if ("1".equals(pref) || "".equals(pref)) {
            // Init si besoin ( normalement pas besoin ... )
            initPrefConnectionIR(IR_CONFIG_1);
            pref = TeleCommandeManager.getInstance(getActivity()).getPrefs(PREF_NAME, "ir");      
        }
        setRadioConnectionIR(pref);
    }
    
    public void setIPConnection() {
        String pref = TeleCommandeManager.getInstance(getActivity()).getPrefs(PREF_NAME, "ip");
        EditText codeValeur = ((EditText) getView().findViewById(R.id.codeValeur));
        // The field keeps its current text when the stored IP is "1" or empty.
        if (!"1".equals(pref) && !"".equals(pref)) {
            codeValeur.setText(pref);
        }
    }
    
    public void initPrefConnectionIR(String radioButton) {
        TeleCommandeManager.getInstance(getActivity()).addPrefs(PREF_NAME, "ir", radioButton);
    }
    
    public void setRadioConnectionIR(String radioButton) {
        final RadioButton radioButtonIr1 = (RadioButton) getView().findViewById(R.id.radioButtonIr1);
        final RadioButton radioButtonIr2 = (RadioButton) getView().findViewById(R.id.radioButtonIr2);
        final RadioButton radioButtonIr3 = (RadioButton) getView().findViewById(R.id.radioButtonIr3);
        // Any value other than samsung3 or samsung2 selects the first preset, so an unknown stored
        // string still leaves one button checked.
        if (IR_CONFIG_3.equals(radioButton)) {
            // IR3
            radioButtonIr3.setChecked(true);
        }
        else if(IR_CONFIG_2.equals(radioButton)) {
            // IR2
            radioButtonIr2.setChecked(true);
        }
        else {
            // IR1 par defaut
            radioButtonIr1.setChecked(true);
        }
        // Each listener stores its preset only when it becomes checked; the one being unchecked in
        // the same group change fires with false and writes nothing.
        radioButtonIr1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // On commute la pre-config
                if (isChecked) initPrefConnectionIR(IR_CONFIG_1);
            }
        });
        radioButtonIr2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // On commute la pre-config
                if (isChecked) initPrefConnectionIR(IR_CONFIG_2);
            }
        });
        radioButtonIr3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // On commute la pre-config
                if (isChecked) initPrefConnectionIR(IR_CONFIG_3);
            }
        });
    }
    
    public void setRadioConnectionWifi(String radioButton) {
        final RadioButton radioButtonWifi1 = (RadioButton) getView().findViewById(R.id.radioButtonWifi1);
        final RadioButton radioButtonWifi2 = (RadioButton) getView().findViewById(R.id.radioButtonWifi2);
        if (WIFI_CONFIG_1.equals(radioButton)) {
            // auto
            radioButtonWifi1.setChecked(true);
            // The IP field is shown only in manual mode; any stored value other than "Auto" is
            // treated as manual and fills the field from the stored IP.
            getView().findViewById(R.id.codeValeur).setVisibility(View.GONE);
        }
        else {
            // manu
            radioButtonWifi2.setChecked(true);
            setIPConnection();
            getView().findViewById(R.id.codeValeur).setVisibility(View.VISIBLE);
        }
        // Clic sur la zone de text
        EditText codeValeur = ((EditText) getView().findViewById(R.id.codeValeur));
        
        // Tapping the field opens DialogCode instead of editing the text in place.
        codeValeur.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // new dialog Fragment
                DialogCode newFragment = DialogCode.newInstance();
                newFragment.show(getActivity().getSupportFragmentManager(), "dialog");
            }
        });
        radioButtonWifi1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // On commute la pre-config
                if (isChecked) {
                    // Choosing auto stores "Auto" at once, whereas choosing manual below only
                    // reveals the field and leaves the stored value unchanged until a valid IP is
                    // received.
                    initPrefConnectionWifi(WIFI_CONFIG_1);
                    getView().findViewById(R.id.codeValeur).setVisibility(View.GONE);
                }
            }
        });
        radioButtonWifi2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) getView().findViewById(R.id.codeValeur).setVisibility(View.VISIBLE);
            }
        });
    }
    
    public void setWIFIConnection() {
        String pref = TeleCommandeManager.getInstance(getActivity()).getPrefs(PREF_NAME, "wifi");
        if ("1".equals(pref) || "".equals(pref)) {
            // Init si besoin ( normalement pas besoin ... )
            initPrefConnectionWifi(WIFI_CONFIG_1);
            pref = TeleCommandeManager.getInstance(getActivity()).getPrefs(PREF_NAME, "wifi");      
        }
        setRadioConnectionWifi(pref);
    }
    
    public void initPrefConnectionWifi(String radioButton) {
        TeleCommandeManager.getInstance(getActivity()).addPrefs(PREF_NAME, "wifi", radioButton);
    }
    
    public void setRadioConnection(String radioButton) {
        final RadioButton radioButtonIr = (RadioButton) getView().findViewById(R.id.radioButtonIr);
        final RadioButton radioButtonWifi = (RadioButton) getView().findViewById(R.id.radioButtonWifi);
        // Only "ir" selects IR; "wifi" and any other value fall to the wifi branch, and the
        // sub-options of the chosen mode are restored before visibility is set.
        if (IR.equals(radioButton)) {
            radioButtonIr.setChecked(true);
            setIRConnection();
        }
        else {
            radioButtonWifi.setChecked(true);
            setWIFIConnection();
        }
        setContentVisibility(radioButton);
        RadioGroup radioConnexion = (RadioGroup) getView().findViewById(R.id.radioConnexion);
        // The group listener persists the mode and swaps the visible block whenever the user
        // switches between IR and wifi.
        radioConnexion.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radioButtonIr) {
                    setContentVisibility(IR);
                    TeleCommandeManager.getInstance(getActivity()).addPrefs(PREF_NAME, "connection", IR);
                }
                else {
                    setContentVisibility(WIFI);
                    TeleCommandeManager.getInstance(getActivity()).addPrefs(PREF_NAME, "connection", WIFI);
                }
                
            }
        });
    }
    
    public void setContentVisibility(String radioButton) {
        RelativeLayout titreConnexionIR = (RelativeLayout) getView().findViewById(R.id.titreConnexionIR);
        RelativeLayout titreConnexionWifi = (RelativeLayout) getView().findViewById(R.id.titreConnexionWifi);
        // Exactly one of the two option blocks is visible: the IR block for "ir", the wifi block
        // otherwise.
        if (IR.equals(radioButton)) {
            titreConnexionIR.setVisibility(View.VISIBLE);
            titreConnexionWifi.setVisibility(View.GONE);
        }
        else {
            titreConnexionIR.setVisibility(View.GONE);
            titreConnexionWifi.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        // Hides the soft keyboard using the IP field's window token so it does not remain open
        // after the screen leaves.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        final EditText myEditText = ( (EditText)getView().findViewById(R.id.codeValeur));
        imm.hideSoftInputFromWindow(myEditText.getWindowToken(), 0);
        super.onPause();
     }
    
}
