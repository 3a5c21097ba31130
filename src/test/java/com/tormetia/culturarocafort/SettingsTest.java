/*
 * Robolectric tests of SettingsActivity. Setup starts MainActivity, runs its services, clicks the
 * settings menu item, then pauses and stops main. It then builds SettingsActivity from the intent
 * that main started. Both controllers are kept, so a test can bring main back after settings
 * finishes. The tests cover the language choice and the content it reloads, the notification
 * toggle, and deleting and reloading the content; button finds those last two buttons by their
 * visible text.
 */
package com.tormetia.culturarocafort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gcm.GCMRegistrar;
import com.tormetia.culturarocafort.activities.settings.SettingsActivity;
import com.tormetia.culturarocafort.database.CategoryDatabaseHandler;
import com.tormetia.culturarocafort.database.EventDatabaseHandler;
import com.tormetia.culturarocafort.database.FacebookPhotosDatabaseHandler;
import com.tormetia.culturarocafort.database.PostDatabaseHandler;
import com.tormetia.culturarocafort.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Kept after setup so that the language test can restart and resume the home screen.
	 */
	private ActivityController<MainActivity> main;
	private ActivityController<SettingsActivity> controller;
	private SettingsActivity settings;

	@Before
	public void newProcess() throws Exception {
		AppHost.newProcess();
		main = Robolectric.buildActivity(MainActivity.class).setup();
		AppHost.runServices();
		shadowOf(main.get()).clickMenuItem(R.id.action_settings);
		// Main is paused and stopped as it would be behind the settings screen, so restarting it
		// later goes through a real restart.
		main.pause().stop();
		controller = Robolectric.buildActivity(SettingsActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		settings = controller.get();
	}

	@Test
	public void choosingSpanishSwitchesTheTextsAndReloadsTheContentInSpanish() throws Exception {
		// Before saving, both the app's strings and post 201 come in the default language.
		assertEquals("Notícies noves", settings.getString(R.string.gcm_news));
		assertEquals("Obertes les inscripcions als tallers de tardor", post201());
		settings.findViewById(R.id.settings_radio_es).performClick();
		shadowOf(settings).clickMenuItem(R.id.action_save);

		// The resources switch to Spanish as soon as the choice is saved, before any download
		// runs.
		assertEquals("Nuevas noticias", settings.getResources().getString(R.string.gcm_news));
		// Running the services reloads the content, after which the confirmation dialog is shown
		// and post 201 and category 2 come back in Spanish.
		AppHost.runServices();
		AlertDialog saved = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Se han guardado los ajustes.", shadowOf(saved).getMessage().toString());
		assertEquals("Abiertas las inscripciones de los talleres de otoño", post201());
		assertEquals("Noticias", CategoryDatabaseHandler.getInstance(settings).getPostCategory(2).getTitle());
		// Its positive button finishes the settings screen.
		saved.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertTrue(settings.isFinishing());
		// Back on the home screen, its events are shown in Spanish.
		main.restart().resume();
		assertEquals("Exposición: Miradas de la huerta",
				((TextView) main.get().findViewById(R.id.home_screen_events_first_title)).getText().toString());

		// The home screen's refresh downloads the events again, still in Spanish.
		Robolectric.buildActivity(MainActivity.class).setup();
		AppHost.runServices();
		assertEquals("Exposición: Miradas de la huerta", EventDatabaseHandler.getInstance(settings).getEvent(101).getTitle());

		// Saving the language already chosen reloads nothing.
		SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertTrue(((RadioButton) again.findViewById(R.id.settings_radio_es)).isChecked());
		shadowOf(again).clickMenuItem(R.id.action_save);
		// Saving the same language starts no download service, yet a new confirmation dialog still
		// appears, distinct from the one shown before.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
		assertNotSame(saved, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void theToggleRegistersAndUnregistersForNotifications() throws Exception {
		ToggleButton toggle = (ToggleButton) settings.findViewById(R.id.settings_notification_button);
		// Notifications start out enabled, so the first click turns them off.
		assertTrue(toggle.isChecked());

		toggle.performClick();
		// Off means an empty registration id and a false notifications_enabled preference.
		assertEquals("", GCMRegistrar.getRegistrationId(settings));
		assertFalse(Preferences.getInstance(settings).getValueBoolean("notifications_enabled"));
		// A later start of the app must not register again while notifications are off.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("", GCMRegistrar.getRegistrationId(settings));

		toggle.performClick();
		assertNotEquals("", GCMRegistrar.getRegistrationId(settings));
		assertTrue(Preferences.getInstance(settings).getValueBoolean("notifications_enabled"));
	}

	@Test
	public void deleteContentsEmptiesTheTables() throws Exception {
		button(R.string.settings_delete).performClick();

		assertEquals(0, EventDatabaseHandler.getInstance(settings).getNextEvents().size());
		assertEquals(0, PostDatabaseHandler.getInstance(settings).getLatestNews(Constants.news_category_id).size());
		assertEquals(settings.getString(R.string.settings_deleted), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reloadContentsShowsProgressUntilTheContentIsBack() throws Exception {
		// Reloading shows a progress dialog and empties the events at once, before any download
		// runs.
		button(R.string.settings_reload).performClick();

		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		assertTrue(progress.isShowing());
		assertEquals(0, EventDatabaseHandler.getInstance(settings).getNextEvents().size());

		// The user leaves the screen while the content downloads, and comes back.
		controller.pause().stop();
		AppHost.runServices();
		controller.restart().resume();
		// After the return, the progress dialog is closed and the requested orientation is
		// SCREEN_ORIENTATION_SENSOR.
		assertFalse(progress.isShowing());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, settings.getRequestedOrientation());
		// The reloaded content has 6 next events, 5 news posts and 4 photos in album 1001003.
		assertEquals(6, EventDatabaseHandler.getInstance(settings).getNextEvents().size());
		assertEquals(5, PostDatabaseHandler.getInstance(settings).getLatestNews(Constants.news_category_id).size());
		assertEquals(4, FacebookPhotosDatabaseHandler.getInstance(settings).getAlbumPhotos("1001003").size());
	}

	private String post201() {
		return PostDatabaseHandler.getInstance(settings).getPost(201).getTitle();
	}

	private Button button(int text) {
		// The search starts at the activity's content root and matches the button's text exactly.
		return find((ViewGroup) settings.findViewById(android.R.id.content), settings.getString(text));
	}

	/**
	 * Returns the first Button with that text in depth-first order, or null. A child group that
	 * holds a match is searched twice, once to test and once to return it.
	 */
	private static Button find(ViewGroup group, String text) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof Button && text.equals(((Button) child).getText().toString())) {
				return (Button) child;
			}
			if (child instanceof ViewGroup && find((ViewGroup) child, text) != null) {
				return find((ViewGroup) child, text);
			}
		}
		return null;
	}
}
