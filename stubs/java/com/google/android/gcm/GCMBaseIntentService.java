/*
 * STAND-IN for the base service of the Google Cloud Messaging client library (gcm.jar), which is
 * not served by any package registry. Own code, with only the members that the app uses: every
 * intent given to the service is a push message and reaches onMessage, with the message's values
 * in the intent's extras.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService() {
		super("GCMIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		onMessage(this, intent);
	}

	protected abstract void onMessage(Context context, Intent intent);
}
