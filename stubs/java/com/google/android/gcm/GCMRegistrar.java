/*
 * STAND-IN for the registrar of the Google Cloud Messaging client library (gcm.jar), which is not
 * served by any package registry. Own code, with only the members that the app calls. Registering
 * stores a generated registration id on the device (SharedPreferences) and unregistering clears
 * it; no server is asked.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	private static final String PREFERENCES = "gcm_stand_in";
	private static final String REGISTRATION_ID = "registration_id";

	private GCMRegistrar() {
	}

	/** Stores a new registration id made from the first sender id and a random part. */
	public static void register(Context context, String... senderIds) {
		String id = senderIds[0] + ":" + UUID.randomUUID();
		preferences(context).edit().putString(REGISTRATION_ID, id).commit();
	}

	public static void unregister(Context context) {
		preferences(context).edit().remove(REGISTRATION_ID).commit();
	}

	/** The stored registration id, or "" when the device is not registered. */
	public static String getRegistrationId(Context context) {
		return preferences(context).getString(REGISTRATION_ID, "");
	}

	/** The stand-in holds no receiver or connection, so there is nothing to release. */
	public static void onDestroy(Context context) {
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
