/*
 * Robolectric tests for the app's videos section. Each test opens the Videos screen through the
 * left drawer, checks the channel and playlist tabs, and clicks an entry. It then checks that a
 * VideoPlayerActivity is started for the expected id, builds that activity and compares its texts
 * and counts. The expected counts are read through Downloader from the same statistics URL the
 * player uses, so they are not hard-coded. Before each test AppHost.newProcess runs, and after
 * each test the default time zone saved at construction is put back.
 */
package com.tormetia.culturarocafort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.google.android.youtube.player.YouTubePlayerView;
import com.tormetia.culturarocafort.activities.video.VideoPlayerActivity;
import com.tormetia.culturarocafort.database.VideosDatabaseHandler;
import com.tormetia.culturarocafort.fragments.videos.VideoPlayListViewerFragment;
import com.tormetia.culturarocafort.fragments.videos.VideosFragment;
import com.tormetia.culturarocafort.models.Video;
import com.tormetia.culturarocafort.util.Downloader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class VideosTest {

	/**
	 * JUnit makes a new instance for every test, so this holds the default zone from before the
	 * test changed it.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void newProcess() throws Exception {
		AppHost.newProcess();
	}

	@After
	public void restoreTheZone() {
		// The channel test sets Europe/Madrid, and without this step later date checks would run
		// in that zone.
		TimeZone.setDefault(zone);
	}

	@Test
	public void aChannelVideoPlaysWithItsTextsAndCounts() throws Exception {
		// The feed's times are UTC; they show in the device's zone, here the town's.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid"));
		MainActivity activity = AppHost.startApp();
		TabHost tabs = openVideos(activity);

		ListView videos = (ListView) tabs.findViewById(R.id.tab_1).findViewById(R.id.video_list);
		// The channel tab lists four videos, and the entry at index 1 is the one whose id is
		// cRk2Teatre0.
		assertEquals(4, videos.getAdapter().getCount());
		View first = videos.getAdapter().getView(0, null, videos);
		assertEquals("Concert de primavera de la Banda Simfònica", text(first, R.id.video_title));

		shadowOf(videos).performItemClick(1);
		VideoPlayerActivity player = play(activity, "cRk2Teatre0");
		assertEquals("Assaig de La casa de Bernarda Alba", text(player, R.id.video_title));
		assertEquals("La companyia de teatre del poble prepara la seua nova obra.", text(player, R.id.video_description));
		assertEquals("11/10/2025 12:30:00", text(player, R.id.video_date));
	}

	@Test
	public void aPlaylistVideoPlaysWithItsTextsAndCounts() throws Exception {
		MainActivity activity = AppHost.startApp();
		TabHost tabs = openVideos(activity);
		// Only the first tab is shown at first, so the test switches to the second and idles so
		// its list is filled before it is read.
		tabs.setCurrentTab(1);
		AppHost.idle();

		ListView playlists = (ListView) tabs.findViewById(R.id.tab_2).findViewById(R.id.video_list);
		assertEquals(2, playlists.getAdapter().getCount());
		View concerts = playlists.getAdapter().getView(0, null, playlists);
		assertEquals("Concerts", text(concerts, R.id.playlist_title));
		assertEquals("2 vídeos", text(concerts, R.id.playlist_videos_count));

		shadowOf(playlists).performItemClick(0);
		AppHost.idle();
		assertTrue(MainActivityTest.shown(activity) instanceof VideoPlayListViewerFragment);
		View viewer = MainActivityTest.shown(activity).getView();
		assertEquals("Concerts", text(viewer, R.id.playlist_title));
		ListView videos = (ListView) viewer.findViewById(R.id.playlist_videos_list);
		assertEquals(3, videos.getAdapter().getCount());

		// Index 2 is the third video of the Concerts playlist, the one with id cRk6Guitarr.
		shadowOf(videos).performItemClick(2);
		VideoPlayerActivity player = play(activity, "cRk6Guitarr");
		assertEquals("Audició de guitarra de l'escola de música", text(player, R.id.video_title));
		assertEquals("16/09/2025 19:30:00", text(player, R.id.video_date));
	}

	@Test
	public void theTabsKeepTheirListsOverATabSwitchAndAResumeAndFillAgainWhenReopened() throws Exception {
		// The activity is built through a controller instead of AppHost.startApp so the test can
		// pause and resume it.
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
		AppHost.runServices();
		TabHost tabs = openVideos(app.get());
		View videos = tabs.findViewById(R.id.tab_1).findViewById(R.id.video_list);
		tabs.setCurrentTab(1);
		AppHost.runServices();
		tabs.setCurrentTab(0);
		app.pause().resume();
		AppHost.runServices();
		// assertSame checks that the tab switch and the pause and resume kept the same list view
		// rather than building a new one.
		assertSame(videos, tabs.findViewById(R.id.tab_1).findViewById(R.id.video_list));

		// Drawer entry 0 leaves the Videos screen, so reopening it must fill the channel list
		// again with its four videos.
		shadowOf((ListView) app.get().findViewById(R.id.left_drawer)).performItemClick(0);
		AppHost.runServices();
		ListView reopened = (ListView) openVideos(app.get()).findViewById(R.id.tab_1).findViewById(R.id.video_list);
		AppHost.runServices();
		assertEquals(4, reopened.getAdapter().getCount());
	}

	@Test
	public void theCountsStayUntouchedWhenTheStatisticsRequestFails() throws Exception {
		// The stand-in cannot decode this id in its query, so the request fails.
		ArrayList<Video> gone = new ArrayList<>();
		gone.add(new Video("cRk%Gone", "Vídeo retirat", "", "", "2025-01-01 10:00:00", "", 0));
		VideosDatabaseHandler.getInstance(RuntimeEnvironment.getApplication()).insertVideos(gone);

		Intent intent = new Intent().putExtra("videoID", "cRk%Gone");
		// The player is started the way the app starts it, with the id in the videoID extra, and
		// the title comes from the row inserted above.
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
		AppHost.idle();
		assertEquals("Vídeo retirat", text(player, R.id.video_title));
		assertEquals("", text(player, R.id.video_views));
		assertEquals("", text(player, R.id.video_likes));
		assertEquals("", text(player, R.id.video_dislikes));
	}

	private static TabHost openVideos(MainActivity activity) {
		// Entry 9 of the drawer opens the Videos screen, as the next assertion checks.
		shadowOf((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(9);
		AppHost.idle();
		assertTrue(MainActivityTest.shown(activity) instanceof VideosFragment);
		return (TabHost) activity.findViewById(R.id.videos_tabhost);
	}

	/** Opens the player that the app started, which cues the video and shows the stand-in's counts. */
	private static VideoPlayerActivity play(Activity activity, String id) throws Exception {
		// Robolectric records the started intent without launching it, so the test builds the
		// player from that intent itself.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(id, intent.getStringExtra("videoID"));
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
		// initialize answers through a posted task, so idling lets the player be created and the
		// video cued before it is checked.
		AppHost.idle();

		assertEquals(id, ((YouTubePlayerView) player.findViewById(R.id.youtube_view)).getPlayer().getCuedVideoId());
		// The id replaces VIDEO_ID in the URL, and the reply must hold items[0].statistics with
		// viewCount, likeCount and dislikeCount.
		Downloader statistics = new Downloader(Constants.youtubeVideoInfoURL.replace("VIDEO_ID", id));
		statistics.invoke();
		JSONObject counts = new JSONObject(statistics.getResult()).getJSONArray("items").getJSONObject(0)
				.getJSONObject("statistics");
		assertEquals(counts.getString("viewCount") + " visitas", text(player, R.id.video_views));
		assertEquals(counts.getString("likeCount") + " likes", text(player, R.id.video_likes));
		assertEquals(counts.getString("dislikeCount") + " dislikes", text(player, R.id.video_dislikes));
		return player;
	}

	private static String text(Activity activity, int id) {
		// The lookup starts from the decor view, so it searches the activity's whole window.
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View view, int id) {
		return EventViewerTest.text(view, id);
	}
}
