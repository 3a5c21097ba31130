package com.tormetia.culturarocafort.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Shared instance over the app's SharedPreferences. Unset values read as "" (text), false, 0 and
 * -1 (long).
 */
public class Preferences {

	private static final String PREFERENCES_NAME = "culturaRocafortPreferences";

	/** Set by FirstTimeDownloaderService once the first full download has finished */
	private static final String FIRST_RUN_DONE = "first_run_done";

	private static Preferences instance = null;

	private Context context;

	/**
	 * Created on the first call. Every call keeps the application context of its caller, as
	 * DatabaseHandler does.
	 */
	public static Preferences getInstance(Context context) {
		if (instance == null) {
			instance = new Preferences();
		}
		instance.context = context.getApplicationContext();
		return instance;
	}

	private Preferences() {
	}

	private SharedPreferences getPreferences() {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public String getValue(String key) {
		return getPreferences().getString(key, "");
	}

	public void setValue(String key, String value) {
		getPreferences().edit().putString(key, value).commit();
	}

	public boolean getValueBoolean(String key) {
		return getPreferences().getBoolean(key, false);
	}

	public void setValueBoolean(String key, boolean value) {
		getPreferences().edit().putBoolean(key, value).commit();
	}

	public int getValueInt(String key) {
		return getPreferences().getInt(key, 0);
	}

	public void setValueInt(String key, int value) {
		getPreferences().edit().putInt(key, value).commit();
	}

	public Long getValueLong(String key) {
		return getPreferences().getLong(key, -1);
	}

	public void setValueLong(String key, Long value) {
		getPreferences().edit().putLong(key, value).commit();
	}

	/**
	 * @return true until the first full download of the contents has finished
	 */
	public boolean isFirstRun() {
		return !getValueBoolean(FIRST_RUN_DONE);
	}

	/**
	 * Marks the first full download as finished
	 */
	public void setFirstRunDone() {
		setValueBoolean(FIRST_RUN_DONE, true);
	}
}
