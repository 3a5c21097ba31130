package com.tormetia.culturarocafort.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.tormetia.culturarocafort.R;

/**
 * Tells the user that the first download of the contents is running. The user cannot close it:
 * MainActivity dismisses it when FirstTimeDownloaderService has finished.
 */
public class FirstRunDialog extends DialogFragment {

	public FirstRunDialog() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(false);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Indeterminate spinner with a title and a message
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setTitle(getString(R.string.first_run_title));
		dialog.setMessage(getString(R.string.first_run_message));
		dialog.setIndeterminate(true);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * The download may end while the activity is in the background, after its state was saved,
	 * so the dialog is dismissed allowing state loss.
	 */
	@Override
	public void dismiss() {
		dismissAllowingStateLoss();
	}
}
