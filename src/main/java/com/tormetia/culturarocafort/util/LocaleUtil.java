package com.tormetia.culturarocafort.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * Applies the app language to the context's Resources and persists it under the "locale"
 * preference.
 */
public class LocaleUtil {

	private Context context;

	public LocaleUtil(Context context) {
		this.context = context;
	}

	/**
	 * Method used to update the specified locale
	 * 
	 * @param locale
	 *            - the new locale that should be used
	 */
	public void setDefaultLocale(Locale locale) {

		Resources res = context.getResources();
		// Change locale settings in the app.
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		conf.locale = locale;
		res.updateConfiguration(conf, dm);
		Preferences preferences = Preferences.getInstance(context);
		// Only the language code is saved, so a locale of "es" with country "ES" is stored as
		// "es".
		preferences.setValue("locale", locale.getLanguage());
	}

	/**
	 * Method used to get the specified locale
	 * 
	 * @return the language to use in the app as String
	 */
	public String getLocale() {
		String language = "";

		if (language.length() == 0) { // Retrieve the language from the
										// preferences
			language = Preferences.getInstance(context).getValue("locale");
			if (language.length() == 0) { // No locale selected, use Catalan as
											// default
				language = "ca";
			}
		}

		return language;
	}
}
