/*
 * Tests of the main activity: its start state, back navigation, and on a large landscape screen
 * the return from photos. At start it shows the home title, a 15-row side menu ending in About,
 * the home screen with its first event, and the options menu actions. Back from a side-menu screen
 * returns to the home screen, and back on the home screen finishes the activity. The static shown
 * helper, which returns the fragment in the content frame, is used by the other test classes as
 * well.
 */
package com.tormetia.culturarocafort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.tormetia.culturarocafort.fragments.home.HomeScreenFragment;
import com.tormetia.culturarocafort.fragments.posts.PostFragment;
import com.tormetia.culturarocafort.models.SideMenuItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void newProcess() throws Exception {
		AppHost.newProcess();
	}

	@Test
	public void startShowsTheActionBarTheSideMenuAndTheHomeScreen() throws Exception {
		MainActivity activity = AppHost.startApp();

		assertEquals(activity.getString(R.string.bar_home_title), activity.getSupportActionBar().getTitle());
		ListView menu = (ListView) activity.findViewById(R.id.left_drawer);
		// Fifteen rows, so About at index 14 is the last one.
		assertEquals(15, menu.getAdapter().getCount());
		SideMenuItem about = (SideMenuItem) menu.getAdapter().getItem(14);
		assertEquals(activity.getString(R.string.bar_title_about), about.getTitle());
		assertTrue(shown(activity) instanceof HomeScreenFragment);
		TextView firstEvent = (TextView) activity.findViewById(R.id.home_screen_events_first_title);
		assertEquals("Exposició: Mirades de l'horta", firstEvent.getText().toString());

		RoboMenu options = new RoboMenu(activity);
		activity.onCreateOptionsMenu(options);
		assertNotNull(options.findItem(R.id.action_settings));
		assertNotNull(options.findItem(R.id.action_messages));
		assertNotNull(options.findItem(R.id.action_contact));
	}

	@Test
	public void backFromAScreenReturnsToTheHomeScreen() throws Exception {
		MainActivity activity = AppHost.startApp();
		// The home screen hears the end of its events refresh while it shows, and no longer after.
		Intent eventsRefreshed = new Intent("com.tormetia.culturarocafort.downloaded.events");
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(eventsRefreshed).size());
		ListView menu = (ListView) activity.findViewById(R.id.left_drawer);
		// Side-menu row 2 opens PostFragment.
		shadowOf(menu).performItemClick(2);
		AppHost.idle();
		assertTrue(shown(activity) instanceof PostFragment);
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(eventsRefreshed).size());

		back(activity);
		assertTrue(shown(activity) instanceof HomeScreenFragment);
		assertFalse(activity.isFinishing());

		// Back on the home screen itself leaves the app.
		back(activity);
		assertTrue(activity.isFinishing());
	}

	@Test
	@Config(qualifiers = "w1024dp-h768dp-large-land-mdpi")
	public void onALargeScreenBackFromPhotosShowsTheHomeScreenAgain() throws Exception {
		MainActivity activity = AppHost.startApp();
		activity.findViewById(R.id.home_screen_launch_photos).performClick();
		AppHost.runServices();
		// Photos open into the detail container, and its view is visible.
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.item_detail_container).getView().isShown());

		back(activity);
		assertTrue(shown(activity) instanceof HomeScreenFragment);
		// The home screen's view must be visible again, not merely attached.
		assertTrue(shown(activity).getView().isShown());
	}

	private static void back(MainActivity activity) {
		// Back goes through onKeyDown instead of onBackPressed, so the activity's key handling is
		// what is tested.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppHost.idle();
	}

	static Fragment shown(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}
}
