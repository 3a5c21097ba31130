/*
 * Tests of first launch, each building MainActivity directly. Online, FirstRunDialog shows while
 * FirstTimeDownloaderService is queued; AppHost.runServices then stores every kind of content,
 * closes the dialog, clears the first-run flag and shows the home screen. The second test lets the
 * download end while the activity is stopped and checks the home screen on return. Offline, a
 * no-connection dialog reappears after each way of closing it, and no service starts until the app
 * is relaunched with a connection.
 */
package com.tormetia.culturarocafort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.tormetia.culturarocafort.database.CategoryDatabaseHandler;
import com.tormetia.culturarocafort.database.EventDatabaseHandler;
import com.tormetia.culturarocafort.database.FacebookPhotosDatabaseHandler;
import com.tormetia.culturarocafort.database.FacebookPostsDatabaseHandler;
import com.tormetia.culturarocafort.database.PostDatabaseHandler;
import com.tormetia.culturarocafort.database.VideosDatabaseHandler;
import com.tormetia.culturarocafort.dialogs.FirstRunDialog;
import com.tormetia.culturarocafort.fragments.home.HomeScreenFragment;
import com.tormetia.culturarocafort.services.FirstTimeDownloaderService;
import com.tormetia.culturarocafort.util.DataStorage;
import com.tormetia.culturarocafort.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

	@Before
	public void newProcess() throws Exception {
		AppHost.newProcess();
	}

	@Test
	public void firstRunOnlineDownloadsEveryKindOfContentBehindTheDialogAndThenShowsTheHomeScreen() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Idling lets the dialog fragment be added and shown before it is looked up.
		AppHost.idle();
		Context ctx = activity.getApplicationContext();
		// Looked up by the same tag that the second test expects to be gone once the download
		// ends.
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("");
		assertTrue(dialog instanceof FirstRunDialog);
		assertTrue(dialog.getDialog().isShowing());
		assertTrue(Preferences.getInstance(ctx).isFirstRun());

		// Runs the queued first-time download against the content server.
		AppHost.runServices();

		// Once the download ends, the dialog is removed and the first-run flag is cleared.
		assertFalse(dialog.isAdded());
		assertFalse(Preferences.getInstance(ctx).isFirstRun());
		assertEquals(3, CategoryDatabaseHandler.getInstance(ctx).getPostCategories().size());
		assertEquals(5, CategoryDatabaseHandler.getInstance(ctx).getEventCategories().size());
		assertEquals(7, EventDatabaseHandler.getInstance(ctx).getEvents().size());
		// Posts are counted over the three post categories stored above, whose ids are 2, 11 and
		// 49.
		assertEquals(9, PostDatabaseHandler.getInstance(ctx).getPostsByCategoriesId(new int[] {2, 11, 49}).size());
		VideosDatabaseHandler videos = VideosDatabaseHandler.getInstance(ctx);
		assertEquals(4, videos.getVideos().size());
		assertEquals(2, videos.getPlayLists().size());
		assertEquals("cRk7Teatre1", videos.getPlayListVideos("PLrocafortTeatre").get(0).getId());
		FacebookPhotosDatabaseHandler photos = FacebookPhotosDatabaseHandler.getInstance(ctx);
		assertEquals(3, photos.getAlbums().size());
		assertEquals(4, photos.getAlbumPhotos("1001003").size());
		assertEquals(2, photos.getAlbumPhotos("1001002").size());
		assertEquals(5, FacebookPostsDatabaseHandler.getInstance(ctx).getPostsSimple().size());
		// Twitter items are checked in DataStorage, not in a database handler.
		assertEquals(4, DataStorage.getTwitterData().size());

		assertTrue(MainActivityTest.shown(activity) instanceof HomeScreenFragment);
		// The home screen shows downloaded content, not an empty layout.
		assertEquals("Obertes les inscripcions als tallers de tardor",
				((TextView) activity.findViewById(R.id.home_screen_main_title)).getText().toString());
	}

	@Test
	public void aFirstDownloadEndingInTheBackgroundShowsTheHomeScreenOnReturn() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		AppHost.idle();
		// The activity is paused, its state saved and stopped before the download runs, so the
		// download ends while it is in the background.
		controller.pause().saveInstanceState(new Bundle()).stop();
		AppHost.runServices();

		// On restart and resume the dialog must be gone, the running flag cleared and the home
		// screen shown.
		controller.restart().resume();
		AppHost.idle();
		MainActivity activity = controller.get();
		assertNull(activity.getSupportFragmentManager().findFragmentByTag(""));
		assertFalse(DataStorage.isFirstRunRunning());
		assertTrue(MainActivityTest.shown(activity) instanceof HomeScreenFragment);
		assertEquals("Obertes les inscripcions als tallers de tardor",
				((TextView) activity.findViewById(R.id.home_screen_main_title)).getText().toString());
	}

	@Test
	public void offlineTheNoConnectionDialogComesBackUntilOnlineAndNothingIsDownloaded() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so that it can be restored for the relaunch.
		NetworkInfo online = manager.getActiveNetworkInfo();
		// With no active network the app sees itself as offline.
		shadowOf(manager).setActiveNetworkInfo(null);

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog noConnection = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(noConnection.isShowing());
		assertEquals(activity.getString(R.string.main_no_connection_title), shadowOf(noConnection).getTitle().toString());

		// Cancelling, then idling, brings up a new dialog; the negative button below does the
		// same, so neither way of closing it lets the app go on offline.
		noConnection.cancel();
		AppHost.idle();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(noConnection, again);
		assertTrue(again.isShowing());
		again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.idle();
		AlertDialog third = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(again, third);
		assertTrue(third.isShowing());

		// Offline, no service was started, no events were stored and the first-run flag is still
		// set.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
		assertFalse(EventDatabaseHandler.getInstance(ctx).haveEvents());
		assertTrue(Preferences.getInstance(ctx).isFirstRun());

		// After restoring the network, a new process and activity start the downloader service,
		// and running it completes the first run.
		shadowOf(manager).setActiveNetworkInfo(online);
		activity.finish();
		AppHost.newProcess();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(FirstTimeDownloaderService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getComponent().getClassName());
		AppHost.runServices();
		assertFalse(Preferences.getInstance(ctx).isFirstRun());
		assertTrue(EventDatabaseHandler.getInstance(ctx).haveEvents());
	}
}
