/*
 * Asks the user to rate the app and offers three buttons. The rate button first tries to open the
 * app's page in the store app. If that fails it tries the same page in a browser, and if that also
 * fails it shows a short toast; the dialog is dismissed in every case. The remind button only
 * dismisses the dialog, while the refuse button also stores the "dontshowagain" preference as
 * true.
 */
package com.tormetia.culturarocafort.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.tormetia.culturarocafort.R;
import com.tormetia.culturarocafort.util.Preferences;

public class RateAppDialog extends DialogFragment {

	public RateAppDialog() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle icicle) {
        View view = inflater.inflate(R.layout.rate_app_dialog, container, false); 
        
        getDialog().setTitle(getString(R.string.rate_dialog_title));
        
        Button ok = (Button) view.findViewById(R.id.rate_button_ok);
        Button ko = (Button) view.findViewById(R.id.rate_button_ko);
        Button remind = (Button) view.findViewById(R.id.rate_button_remind);
        
        ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Try Google market:
	        	Intent marketIntent = new Intent(Intent.ACTION_VIEW,
	        			Uri.parse("market://details?id=com.delegatelabs.rocafortapp"));
	        	// Result is false only when no activity handles the market scheme, because
	        	// startGooglePlayIntent catches just ActivityNotFoundException.
	        	boolean result = startGooglePlayIntent(marketIntent);
	        	if(!result) {
		        	// There is an error with google play intent, so go to web browser:
	        		marketIntent.setData(Uri.parse(
	          				"https://play.google.com/store/apps/details?id=com.delegatelabs.rocafortapp"));
	            	// The same intent object is reused with its data swapped to a web address, so
	            	// ACTION_VIEW can now resolve to a browser.
	            	result = startGooglePlayIntent(marketIntent);
	          	}	
	        	// Or there is a problem with Google Play in this device
	        	if (!result) {
		          	Toast.makeText(getActivity().getApplicationContext(), 
		          			RateAppDialog.this.getResources().getString(R.string.rate_dialog_noplay), 
		          			Toast.LENGTH_SHORT).show();
		        }
	        	// Runs after both attempts, so the dialog closes whether or not a page opened.
	        	RateAppDialog.this.dismiss();
			}
		});
        
        // Leaves the preference untouched, so nothing records that the user was asked.
        remind.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Just dismiss this dialog
				RateAppDialog.this.dismiss();
			}
		});
        
        ko.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Set the preferences for dont show again this dialog:
				Preferences prefs = Preferences.getInstance(getActivity().getApplicationContext());
	        	// Saved through the Preferences singleton under the key "dontshowagain"; the other
	        	// two buttons never write it.
	        	prefs.setValueBoolean("dontshowagain", true);	
	        	RateAppDialog.this.dismiss();
			}
		});
        
        return view;
	}
	
	/**
	 * Wraps startActivity so that a missing handler becomes a false return instead of an
	 * exception; other exceptions still propagate.
	 */
	private boolean startGooglePlayIntent(Intent intent) {
	    try {
	        startActivity(intent);
	        return true;
	    } catch (ActivityNotFoundException e) {
	        return false;
	    }
	}
}
