/*
 * Robolectric tests of how pushed messages are handled. push hands a code, a message and a title
 * to GCMIntentService in one handleIntent call on the test thread. The tests then read the
 * resulting notifications from the shadow NotificationManager, the messages stored through
 * GCMDatabaseHandler, and the NotificationDialog that a MainActivity shows. That activity is
 * started either plainly or from a notification's saved tap intent. Codes 0, 1 and 2 are notified
 * and stored, code 3 shows a progress notification and starts PostDownloaderService, and code 12
 * only starts that service. The tests look at the started-service intent before
 * AppHost.runServices lets the download run.
 */
package com.tormetia.culturarocafort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.tormetia.culturarocafort.activities.messages.MessagesActivity;
import com.tormetia.culturarocafort.database.GCMDatabaseHandler;
import com.tormetia.culturarocafort.models.GCMMessage;
import com.tormetia.culturarocafort.notification.NotificationDialog;
import com.tormetia.culturarocafort.services.PostDownloaderService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotification;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

	/**
	 * The app is started before every test; later tests read their expected strings through this
	 * activity.
	 */
	private MainActivity main;

	@Before
	public void newProcess() throws Exception {
		AppHost.newProcess();
		main = AppHost.startApp();
	}

	@Test
	public void textMessageIsNotifiedStoredAndShownAtTheNextStart() throws Exception {
		push("0", "Demà concert a la plaça", "Avís");

		Notification notification = onlyNotification();
		assertEquals("Avís", shadowOf(notification).getContentTitle().toString());
		assertEquals("Demà concert a la plaça", shadowOf(notification).getContentText().toString());
		List<GCMMessage> stored = messages().getMessages();
		assertEquals(1, stored.size());
		assertEquals("Demà concert a la plaça", stored.get(0).getMessage());
		// A newly pushed message is stored as not yet read.
		assertFalse(stored.get(0).getReaded());

		// openFrom starts a new MainActivity from the notification's tap intent, and that activity
		// must show the dialog for this message.
		View dialog = notificationDialog(openFrom(notification));
		assertEquals("Avís", text(dialog, R.id.notification_title));
		assertEquals("Demà concert a la plaça", text(dialog, R.id.notification_message));
		// The date is expected as dd/MM/yyyy HH:mm:ss, with a year that begins with 20.
		assertTrue(text(dialog, R.id.notification_date).matches("\\d\\d/\\d\\d/20\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		dialog.findViewById(R.id.notification_button_ok).performClick();
		AppHost.idle();
		// OK leaves the message stored, and a later plain start shows no dialog for it.
		assertEquals(1, messages().getMessages().size());
		assertNull(notificationDialogOrNull(Robolectric.buildActivity(MainActivity.class).setup().get()));
	}

	@Test
	public void notificationDialogDeletesTheMessageOrOpensTheMessages() throws Exception {
		push("1", "Primer", "");
		View dialog = notificationDialog(openFrom(onlyNotification()));
		// Delete removes the only stored message and confirms it with a toast.
		dialog.findViewById(R.id.notification_button_delete).performClick();
		AppHost.idle();
		assertEquals(0, messages().getMessages().size());
		assertEquals("Mensaje borrado", ShadowToast.getTextOfLatestToast());

		push("1", "Segon", "");
		// This activity is started with no notification intent, yet it still shows the dialog for
		// the pending message.
		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		notificationDialog(next).findViewById(R.id.notification_button_notifications).performClick();
		AppHost.idle();
		// The messages screen is started through the application context, so its intent is read
		// from the application's shadow, not the activity's.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MessagesActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(1, messages().getMessages().size());
	}

	@Test
	public void updateCodeRunsItsDownloadAndEndsWithTheLoadedText() throws Exception {
		// Code 3 carries no message or title; the notification takes its fixed "new news" text
		// instead.
		push("3", "", "");

		Notification notification = onlyNotification();
		assertEquals(main.getString(R.string.gcm_news), shadowOf(notification).getContentTitle().toString());
		// The notification shows an indeterminate progress bar while the download has not run.
		assertTrue(shadowOf(notification).isIndeterminate());
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
		assertEquals(PostDownloaderService.class.getName(), download.getComponent().getClassName());

		// Running the download replaces that notification: exactly one is left, showing the loaded
		// texts without progress.
		AppHost.runServices();
		ShadowNotification loaded = shadowOf(onlyNotification());
		assertEquals(main.getString(R.string.gcm_news_loaded), loaded.getContentTitle().toString());
		assertEquals(main.getString(R.string.gcm_news_message_loaded), loaded.getContentText().toString());
		assertFalse(loaded.isIndeterminate());

		// The end of a second update, with a message pushed before it, replaces its own notification
		// once: the message and the dismissed first one stay as they are.
		notificationManager().cancelAll();
		// Order matters here: the update is pushed first and the message second, so the update's
		// end must replace only its own notification and not the message's.
		push("3", "", "");
		push("0", "Hola", "Avís");
		AppHost.runServices();
		List<String> shown = new ArrayList<>();
		// Each notification is turned into "title: text" so that both can be checked without
		// depending on their order.
		for (Notification each : notifications()) {
			shown.add(shadowOf(each).getContentTitle() + ": " + shadowOf(each).getContentText());
		}
		assertEquals(2, shown.size());
		assertTrue(shown.contains("Avís: Hola"));
		assertTrue(shown.contains(main.getString(R.string.gcm_news_loaded) + ": " + main.getString(R.string.gcm_news_message_loaded)));
	}

	@Test
	public void silentCodeOnlyDownloads() throws Exception {
		// Code 12 starts the same download service as code 3 but, once it has run, leaves no
		// notification, no stored message and no dialog.
		push("12", "", "");

		Intent download = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
		assertEquals(PostDownloaderService.class.getName(), download.getComponent().getClassName());
		AppHost.runServices();
		assertEquals(0, notifications().size());
		assertEquals(0, messages().getMessages().size());
		assertNull(notificationDialogOrNull(Robolectric.buildActivity(MainActivity.class).setup().get()));
	}

	@Test
	public void pushedTitleWinsOverTheFixedTextAndAnEmptyOneFallsBackToTheAppName() throws Exception {
		// With code 2 the pushed title "Festes" is used both in the notification and in the stored
		// message.
		push("2", "", "Festes");
		assertEquals("Festes", shadowOf(onlyNotification()).getContentTitle().toString());
		assertEquals("Festes", messages().getMessages().get(0).getTitle());

		notificationManager().cancelAll();
		// An empty title with code 0 falls back to the gcm_message string.
		push("0", "Hola", "");
		assertEquals(main.getString(R.string.gcm_message), shadowOf(onlyNotification()).getContentTitle().toString());
	}

	@Test
	public void eachNotificationOpensItsOwnMessageAndASilentUpdateKeepsThePendingOne() throws Exception {
		// The first notification is kept before cancelAll, so its tap intent can still be opened
		// after later pushes.
		push("0", "Primer", "");
		Notification first = onlyNotification();
		notificationManager().cancelAll();
		push("0", "Segon", "");
		push("12", "", "");

		// A plain start shows the latest pending message, "Segon", even after the silent code 12
		// push that followed it.
		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Segon", text(notificationDialog(next), R.id.notification_message));
		// Each notification's tap intent carries its own message, so the older notification still
		// opens "Primer".
		assertEquals("Primer", text(notificationDialog(openFrom(first)), R.id.notification_message));
		assertEquals("Segon", text(notificationDialog(openFrom(onlyNotification())), R.id.notification_message));
	}

	@Test
	public void storedMessageKeepsItsApostrophesAsTheNotificationDoes() throws Exception {
		// The message and the title both contain apostrophes, and both must come back from storage
		// unchanged.
		push("0", "L'horta s'obri", "D'estiu");

		assertEquals("L'horta s'obri", shadowOf(onlyNotification()).getContentText().toString());
		GCMMessage stored = messages().getMessages().get(0);
		assertEquals("L'horta s'obri", stored.getMessage());
		assertEquals("D'estiu", stored.getTitle());
	}

	/**
	 * Extras are named code, message and title. The service is created and its intent handled
	 * synchronously, so the notification and the stored row exist when push returns.
	 */
	static void push(String code, String message, String title) {
		Robolectric.buildIntentService(GCMIntentService.class, new Intent().putExtra("code", code)
				.putExtra("message", message).putExtra("title", title)).create().handleIntent();
	}

	static GCMDatabaseHandler messages() {
		return GCMDatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
	}

	private static NotificationManager notificationManager() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static List<Notification> notifications() {
		return shadowOf(notificationManager()).getAllNotifications();
	}

	private static Notification onlyNotification() {
		// Fails unless exactly one notification is present, then returns it.
		assertEquals(1, notifications().size());
		return notifications().get(0);
	}

	/** Starts the activity that the notification's tap opens. */
	private static MainActivity openFrom(Notification notification) {
		// Robolectric's PendingIntent shadow keeps the intent that the notification would fire on
		// a tap.
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	private static View notificationDialog(MainActivity activity) {
		NotificationDialog dialog = notificationDialogOrNull(activity);
		// Requires the dialog to be on screen, not just present in the fragment manager.
		assertTrue(dialog.getDialog().isShowing());
		return dialog.getView();
	}

	private static NotificationDialog notificationDialogOrNull(MainActivity activity) {
		List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
		// A null list from getFragments is treated as empty, so the helper returns null instead of
		// failing.
		for (Fragment fragment : fragments == null ? new ArrayList<Fragment>() : fragments) {
			if (fragment instanceof NotificationDialog) {
				return (NotificationDialog) fragment;
			}
		}
		return null;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
