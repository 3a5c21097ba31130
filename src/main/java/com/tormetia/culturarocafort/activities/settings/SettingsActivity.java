package com.tormetia.culturarocafort.activities.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.tormetia.culturarocafort.R;
import com.tormetia.culturarocafort.database.DatabaseHandler;
import com.tormetia.culturarocafort.services.FirstTimeDownloaderService;
import com.tormetia.culturarocafort.util.LocaleUtil;
import com.tormetia.culturarocafort.util.Preferences;
import com.google.android.gcm.GCMRegistrar;

import java.util.Locale;

/**
 * Settings screen for language, notifications, and deleting or reloading the local content.
 */
public class SettingsActivity extends ActionBarActivity {

	// Name of the current language. To Check if the user has changed it
	private String currentLanguage;

	// When current language is changed with the button, this boolean is
	// taken as true. This is used to show the saved settings dialog or not
	private boolean wasReloadingAfterLanguageChange;
	private static boolean hasChangedLocale = false;

	/**
	 * receiver and the static isRegistered flag are checked together before registering. Both are
	 * cleared when unregistering.
	 */
	private ReloadDataBroadcastReceiver receiver;
	// Whether the reload receiver is registered
	private static boolean isRegistered = false;

	private ProgressDialog progressDialog;

	@Override
	public void onDestroy() {

		super.onDestroy();
		// Unregister the reload receiver
		try {
			// unregisterReceiver throws if the receiver is not registered. onStop and onDestroy
			// both try it, so the second call lands here and is ignored.
			this.unregisterReceiver(receiver);
			receiver = null;
			isRegistered = false;
		} catch (Exception ex) {

		}
	}

	@Override
	public void onStop() {

		super.onStop();

		// A reload still running keeps its receiver, so its end closes the progress dialog and
		// frees the orientation; onDestroy releases it.
		if (progressDialog != null && progressDialog.isShowing()) {
			return;
		}

		// Unregister the reload receiver
		try {
			// After this, a download broadcast that arrives while the screen is stopped is not
			// received.
			this.unregisterReceiver(receiver);
			receiver = null;
			isRegistered = false;
		} catch (Exception ex) {

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity);

		// Sets the action bar and the interface
		setActionbar();
		setInterface();

	}

	private void setInterface() {

		Preferences preferences = Preferences
				.getInstance(getApplicationContext());

		String language = preferences.getValue("language");

		// Captured once. saveSettings compares the chosen language with this to decide whether to
		// reload.
		currentLanguage = language;

		RadioButton caButton = (RadioButton) findViewById(R.id.settings_radio_ca);
		RadioButton esButton = (RadioButton) findViewById(R.id.settings_radio_es);

		// If the stored value is neither "ca" nor "es", no radio button is checked.
		if (language.equals("ca")) {

			caButton.setChecked(true);

		}

		if (language.equals("es")) {

			esButton.setChecked(true);

		}

		ToggleButton notificationButton = (ToggleButton) findViewById(R.id.settings_notification_button);

		// The toggle follows the actual GCM registration, not the notifications_enabled
		// preference.
		if (isGCMRegistered())
			notificationButton.setChecked(true);
		else
			notificationButton.setChecked(false);
	}

	private void setActionbar() {

		// normal activity
		getSupportActionBar().setIcon(R.drawable.ic_launcher);
		getSupportActionBar().setTitle(
				getResources().getString(R.string.settings_title));

	}

	// Menu buttons
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu with the save button
		getMenuInflater().inflate(R.menu.menu_settings, menu);
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			break;
		case R.id.action_save:
			saveSettings();
			break;

		}

		return true;
	}

	public void deleteContents(View v) {
		
		Preferences preferences = Preferences
				.getInstance(getApplicationContext());
		
		// If all the tables are deleted, there is no local storage
		// data anymore. So, all the ETags are resetted

		preferences.setValue("postsETag", "false");
		preferences.setValue("eventsETag", "false");
		preferences.setValue("categoriesETag", "false");
		preferences.setValue("facebookPostsETag", "false");
		preferences.setValue("facebookAlbumsETag", "false");
		preferences.setValue("facebookPostsETag", "false");
		preferences.setValue("videosETag", "false");
		
		// Delete the contents of the SQLite and leave the tables clean
		DatabaseHandler db = DatabaseHandler
				.getInstance(getApplicationContext());

		// Dropping and recreating leaves empty tables that the rest of the app can still use.
		db.dropTables();

		// Create the tables, so they are usable again
		db.createTables();

		
		Toast.makeText(
				getApplicationContext(),
				getResources().getString(
						R.string.settings_deleted), Toast.LENGTH_LONG)
				.show();
	}

	public void reloadContents(View v) {

		/*
		 * Drops and recreates the tables and downloads all the contents
		 * again through FirstTimeDownloaderService
		 */

		// Disable sensor based rotation while reloading
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

		// Launching The progress dialog
		progressDialog = ProgressDialog
				.show(SettingsActivity.this,
						getResources().getString(
								R.string.settings_dialog_title),
						getResources().getString(
								R.string.settings_dialog_content), true,
						false);

		DatabaseHandler db = DatabaseHandler
				.getInstance(getApplicationContext());

		// The tables are emptied before the download service starts refilling them.
		db.dropTables();
		// Create the tables, so they are usable again
		db.createTables();

		IntentFilter intentFilter = new IntentFilter(
				"com.tormetia.culturarocafort.downloaded.global");
		// Register Receiver. !Remember to un-register the receiver when not
		// needed!
		if (!isRegistered && receiver == null) {
			receiver = new ReloadDataBroadcastReceiver();
			registerReceiver(receiver, intentFilter);
			isRegistered = true;
		}

		// The service starts only after the receiver is registered, so its finishing broadcast
		// cannot arrive unheard.
		Intent intent = new Intent(getApplicationContext(),
				FirstTimeDownloaderService.class);
		startService(intent);

	}

	/**
	 * Inner class so it can reach the activity's dialog, flags and orientation.
	 */
	public class ReloadDataBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// If dismiss throws, the rest is skipped, including the orientation restore.
			try {

				progressDialog.dismiss();
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

				// If the download has been done after changing language
				// this boolean has been taken as true and the saved
				// settings dialog will be shown
				if (hasChangedLocale == true) {

					// Reset the boolean, changed locale has been noticed
					hasChangedLocale = false;
					showSavedSettingsDialog();
				}

				// If the download has been done AFTER changing the language
				// in saveSettings, this boolean is true, so the message
				// notifying the settings have been saved will be shown
				if (wasReloadingAfterLanguageChange == true) {

					// Reset the boolean, full downloaded action has been
					// noticed
					wasReloadingAfterLanguageChange = false;
					showSavedSettingsDialog();

				}

			} catch (Exception ex) {

			}

		}
	}

	/**
	 * The language preference is written before the reload check. If no radio button is checked,
	 * sLocale stays "" and only the dialog is shown.
	 */
	public void saveSettings() {

		// The string that stores the selected language.
		// When it differs from the current language, the
		// APP will reload the data
		String sLocale = "";

		RadioGroup rGroup = (RadioGroup) findViewById(R.id.settings_radio_group);

		Preferences pref = Preferences
				.getInstance(getApplicationContext());
		String oldLanguage = pref.getValue("language");

		
		// Getting each radio button, to check which one is checked
		int selectedId = rGroup.getCheckedRadioButtonId();
		// Catalan

		if (selectedId == R.id.settings_radio_ca) {

			// New language is Catalan
			Locale locale = new Locale("ca");

			// Set The Local as default
			LocaleUtil localeUtil = new LocaleUtil(getApplicationContext());
			localeUtil.setDefaultLocale(locale);

			// Save changes in Shared Preferences
			pref.setValue("language", "ca");

			sLocale = "ca";

		}

		// Spanish
		if (selectedId == R.id.settings_radio_es) {

			// New language is Spanish
			Locale locale = new Locale("es");

			// Set The Local as default
			LocaleUtil localeUtil = new LocaleUtil(getApplicationContext());
			localeUtil.setDefaultLocale(locale);

			// Save changes in Shared Preferences
			pref.setValue("language", "es");

			sLocale = "es";

		}

		// Reload the contents if a new language has been selected
		if (!sLocale.equals("") && !(sLocale.equals(currentLanguage))) {

			// Changing language also downloads the content again.
			// The receiver dismisses the loading dialog and shows the
			// saved settings dialog when the download has finished.
			wasReloadingAfterLanguageChange = true;
			// The flag is set before reloadContents so the receiver sees it when the download
			// finishes.
			reloadContents(null);

		}

		else {

			showSavedSettingsDialog();

		}

	}

	private void showSavedSettingsDialog() {

		
		// Applies the stored language before the dialog's strings are read.
		setLocale();
		
		new AlertDialog.Builder(this)
				.setTitle(
						getResources().getString(
								R.string.settings_saved_title))
				.setMessage(
						getResources().getString(
								R.string.settings_saved_message))
				.setPositiveButton(
						getResources().getString(
								R.string.settings_saved_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog, int which) {

								// Confirming the dialog also closes the settings screen.
								finish();

							}

						}).show();

	}

	public void cancel() {

		finish();

	}

	private void setLocale() {

		Preferences preferences = Preferences
				.getInstance(getApplicationContext());

		String language = preferences.getValue("language");

		// An empty stored language falls back to Catalan.
		if (language.length() == 0) {
			language = "ca";
		}

		Locale locale = new Locale(language);

		LocaleUtil localeSetter = new LocaleUtil(getApplicationContext());

		localeSetter.setDefaultLocale(locale);

	}

	public void changeNotificationStatus(View v) {

		Preferences pref = Preferences.getInstance(getApplicationContext());

		if (((ToggleButton) v).isChecked()) {

			// Registers only when there is no registration id yet. GCMRegistrar.register runs
			// asynchronously, so the preference is set before registration has completed.
			if (!isGCMRegistered()) {

				// Registration data
				String username = "culturaRocafort";
				String password = "YOUR_PASSWORD";

				String email = "culturaRocafort";

				// Stores the registration data before the register call.
				SharedPreferences settings = getSharedPreferences(
						"registration_data", Context.MODE_PRIVATE);
				SharedPreferences.Editor prefEditor = settings.edit();

				// Stores the registration data
				prefEditor.putString("username", username);
				prefEditor.putString("password", password);
				prefEditor.putString("email", email);
				prefEditor.commit();

				// Register the device with GCM
				
				GCMRegistrar.register(getApplicationContext(),
						"YOUR_GCM_SENDER_ID");

				// Notice the service is Started on Preferences
				pref.setValueBoolean("notifications_enabled", true);

			}

		}

		else {

			// Unregister the device from GCM if it is registered
			if (!GCMRegistrar.getRegistrationId(getApplicationContext())
					.equals("")) {
				// Unregisters only when an id exists. The preference is set to false either way.
				GCMRegistrar.unregister(getApplicationContext());
			}
			// Notice the service is Stopped on Preferences
			pref.setValueBoolean("notifications_enabled", false);

		}

	}

	private boolean isGCMRegistered() {
		// GCMRegistrar returns an empty string when the device has no registration id.
		String regId = GCMRegistrar.getRegistrationId(getApplicationContext());
		if (regId.equals(""))
			return false;
		else
			return true;

	}
}
