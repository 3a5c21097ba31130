package com.tormetia.culturarocafort;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tormetia.culturarocafort.notification.Notifier;
import com.google.android.gcm.GCMBaseIntentService;

/**
 * Receives the push messages. Each carries a "code" (see Notifier: 0 and 1 show the text, 2 to 9
 * and 11 to 18 start a download), a "message" and a "title" in its extras.
 */
public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		super();
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		// Push payloads carry their values as text; an int code is taken as well.
		Object code = extras.get("code");
		String message = extras.getString("message", "");
		String title = extras.getString("title", "");
		// The application context outlives this service, so the receivers that Notifier registers
		// for update codes still hear the end of their download.
		Notifier.getInstance().displayNotification(context.getApplicationContext(),
				code == null ? 0 : Integer.parseInt(code.toString().trim()), message, title);
	}
}
