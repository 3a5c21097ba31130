/*
 * Robolectric tests of when RateAppDialog appears and what its buttons do. The time of the first
 * start and the launch count are written straight into Preferences under date_firstlaunch and
 * launch_count. start then builds a fresh MainActivity, and rateDialog looks among its support
 * fragments for the dialog. In setup the first start must show no dialog, so each test counts
 * starts from the second.
 */
package com.tormetia.culturarocafort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;

import com.tormetia.culturarocafort.dialogs.RateAppDialog;
import com.tormetia.culturarocafort.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RateAppTest {

	/**
	 * Milliseconds in a day: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	@Before
	public void newProcess() throws Exception {
		AppHost.newProcess();
		assertNull(rateDialog(AppHost.startApp()));
	}

	@Test
	public void showsFromTheFifthStartTwoDaysAfterTheFirst() throws Exception {
		// Two days after the first start, starts 2 to 4 show nothing and start 5 shows the dialog,
		// leaving launch_count at 5.
		firstStartDaysAgo(2);
		for (int i = 2; i <= 4; i++) {
			assertNull(rateDialog(start()));
		}
		RateAppDialog dialog = rateDialog(start());
		assertTrue(dialog.getDialog().isShowing());
		assertEquals(5, Preferences.getInstance(RuntimeEnvironment.getApplication()).getValueInt("launch_count"));
	}

	@Test
	public void waitsTwoDaysAfterTheFirstStart() throws Exception {
		// 1.9 days is 164,160,000 ms, just short of two days, so even six starts show no dialog.
		firstStartDaysAgo(1.9);
		for (int i = 2; i <= 6; i++) {
			assertNull(rateDialog(start()));
		}
	}

	@Test
	public void neverKeepsItAwayAndLaterAsksAgain() throws Exception {
		firstStartDaysAgo(3);
		// Setting the count to 4 makes the next start the fifth, which shows the dialog at once.
		Preferences.getInstance(RuntimeEnvironment.getApplication()).setValueInt("launch_count", 4);

		RateAppDialog dialog = rateDialog(start());
		// "Remind" closes the dialog, and the next start asks again.
		dialog.getView().findViewById(R.id.rate_button_remind).performClick();
		AppHost.idle();
		assertNull(dialog.getDialog());
		dialog = rateDialog(start());
		// "Ko" closes the dialog, and no later start shows it.
		dialog.getView().findViewById(R.id.rate_button_ko).performClick();
		AppHost.idle();
		assertNull(dialog.getDialog());
		assertNull(rateDialog(start()));
		assertNull(rateDialog(start()));
	}

	@Test
	public void rateOpensTheStoreTheWebPageOrTellsThatNeitherCan() throws Exception {
		firstStartDaysAgo(3);
		Preferences.getInstance(RuntimeEnvironment.getApplication()).setValueInt("launch_count", 4);
		// With checkActivities on, Robolectric refuses to start an activity that no installed app
		// resolves, so only the addresses registered in rate can open.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

		// The store address is handled first, then the web address alone, as each call registers a
		// handler only for its own address.
		rate(Uri.parse("market://details?id=com.delegatelabs.rocafortapp"));
		rate(Uri.parse("https://play.google.com/store/apps/details?id=com.delegatelabs.rocafortapp"));
		// With no handler left for either address, OK starts nothing and shows the "no store"
		// toast instead.
		View ok = rateDialog(start()).getView().findViewById(R.id.rate_button_ok);
		ok.performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(ok.getContext().getString(R.string.rate_dialog_noplay), ShadowToast.getTextOfLatestToast());
	}

	/** Rates with one app that opens the given address installed, and checks that it opens. */
	private void rate(Uri handled) throws Exception {
		Intent view = new Intent(Intent.ACTION_VIEW, handled);
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new android.content.pm.ActivityInfo();
		app.activityInfo.packageName = "store";
		app.activityInfo.name = "store.View";
		// A single fake app is registered to resolve exactly this VIEW intent.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(view, app);

		rateDialog(start()).getView().findViewById(R.id.rate_button_ok).performClick();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(handled, started.getData());
		// The handler is removed so that the next call, or the final check, sees only its own
		// setup.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeResolveInfosForIntent(view, "store");
	}

	private static void firstStartDaysAgo(double days) {
		// The product is cut to whole milliseconds, so 1.9 days is stored as 164,160,000 ms before
		// now.
		Preferences.getInstance(RuntimeEnvironment.getApplication()).setValueLong("date_firstlaunch",
				System.currentTimeMillis() - (long) (days * DAY));
	}

	private static MainActivity start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Pending work is run so that a dialog shown after setup is already in the fragment
		// manager.
		AppHost.idle();
		return activity;
	}

	private static RateAppDialog rateDialog(MainActivity activity) {
		List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
		// getFragments may give null, which is treated as no dialog.
		if (fragments != null) {
			for (Fragment fragment : fragments) {
				if (fragment instanceof RateAppDialog) {
					return (RateAppDialog) fragment;
				}
			}
		}
		return null;
	}
}
