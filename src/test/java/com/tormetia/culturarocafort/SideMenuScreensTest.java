/*
 * Robolectric tests that walk the app's screens: side menu entries by position, home screen tiles,
 * taps through lists, and specific behaviour of favourites, tweets, videos, Facebook posts,
 * contact and the large-screen layout. Navigation goes through openFromMenu and tap, which click
 * and then call AppHost.runServices. Each check reads the shown fragment through
 * MainActivityTest.shown and sums up its content with content(). That method lists the ids of the
 * items in the screen's first list or, when the screen has no list, joins all its texts. bind uses
 * the same id matching to rebind a row into a recycled view. The field activity is set by start,
 * or by hand in tests that build their own controller.
 */
package com.tormetia.culturarocafort;

import static com.tormetia.culturarocafort.MainActivityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.tormetia.culturarocafort.activities.video.VideoPlayerActivity;
import com.tormetia.culturarocafort.database.CategoryDatabaseHandler;
import com.tormetia.culturarocafort.database.DatabaseHandler;
import com.tormetia.culturarocafort.database.EventDatabaseHandler;
import com.tormetia.culturarocafort.database.FacebookPostsDatabaseHandler;
import com.tormetia.culturarocafort.database.VideosDatabaseHandler;
import com.tormetia.culturarocafort.fragments.events.EventCategoriesFragment;
import com.tormetia.culturarocafort.fragments.events.EventViewerFragment;
import com.tormetia.culturarocafort.fragments.events.EventsFragment;
import com.tormetia.culturarocafort.fragments.events.FavoriteEventsFragment;
import com.tormetia.culturarocafort.fragments.events.NextEventsFragment;
import com.tormetia.culturarocafort.fragments.events.SpecialEventsFragment;
import com.tormetia.culturarocafort.fragments.facebook.FacebookFragment;
import com.tormetia.culturarocafort.fragments.home.HomeScreenFragment;
import com.tormetia.culturarocafort.fragments.other.AboutFragment;
import com.tormetia.culturarocafort.fragments.other.ContactFragment;
import com.tormetia.culturarocafort.fragments.other.InformationFragment;
import com.tormetia.culturarocafort.fragments.photos.PhotoGalleryViewerFragment;
import com.tormetia.culturarocafort.fragments.photos.PhotosFragment;
import com.tormetia.culturarocafort.fragments.posts.PostCategoriesFragment;
import com.tormetia.culturarocafort.fragments.posts.PostCategoryFragment;
import com.tormetia.culturarocafort.fragments.posts.PostFragment;
import com.tormetia.culturarocafort.fragments.posts.PostViewerFragment;
import com.tormetia.culturarocafort.fragments.twitter.TwitterFragment;
import com.tormetia.culturarocafort.fragments.videos.VideoFragment;
import com.tormetia.culturarocafort.fragments.videos.VideoPlayListFragment;
import com.tormetia.culturarocafort.fragments.videos.VideoPlayListViewerFragment;
import com.tormetia.culturarocafort.fragments.videos.VideosFragment;
import com.tormetia.culturarocafort.models.FacebookPost;
import com.tormetia.culturarocafort.models.Video;
import com.tormetia.culturarocafort.models.VideoPlayList;
import com.tormetia.culturarocafort.util.DataStorage;
import com.tormetia.culturarocafort.util.Preferences;
import com.tormetia.culturarocafort.views.events.EventItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SideMenuScreensTest {

	/**
	 * Shared by the helpers below; each test sets it before any helper is used.
	 */
	private MainActivity activity;

	@Before
	public void newProcess() throws Exception {
		AppHost.newProcess();
	}

	@Test
	public void everySideMenuEntryOpensItsScreenWithTheStandInsContent() throws Exception {
		start();
		// Events 105 and 102 are marked as favourites, so the favourites entry, at position 5,
		// lists "[102, 105]".
		EventDatabaseHandler.getInstance(activity).insertFavoriteEvent(105);
		EventDatabaseHandler.getInstance(activity).insertFavoriteEvent(102);
		// The row index is the side menu position, and each row holds the expected fragment class,
		// the action bar title resource, and text the content must contain. For example, position
		// 12 opens PostCategoryFragment, titled as the news, listing posts 206 and 207.
		Object[][] entries = {
				{HomeScreenFragment.class, R.string.bar_home_title, "Exposició: Mirades de l'horta"},
				{NextEventsFragment.class, R.string.bar_next_events, "[101, 102, 103, 107, 104, 105]"},
				{PostFragment.class, R.string.bar_posts_title, "[201, 202, 203, 204, 211, 205, 212]"},
				{PostCategoriesFragment.class, R.string.bar_post_categories_title, "[11, 2, 49]"},
				{SpecialEventsFragment.class, R.string.bar_special_events, "[104, 102, 106]"},
				{FavoriteEventsFragment.class, R.string.bar_favorite_title, "[102, 105]"},
				{EventsFragment.class, R.string.bar_events_title, "[105, 104, 107, 103, 102, 101, 106]"},
				{EventCategoriesFragment.class, R.string.bar_categories_title, "[6, 7, 5, 3, 4]"},
				{PhotosFragment.class, R.string.bar_title_photos, "[1001001, 1001002, 1001003]"},
				{VideosFragment.class, R.string.bar_title_videos, "[cRk1Concert, cRk2Teatre0, cRk3Expo000, cRk4Cinema0]"},
				{TwitterFragment.class, R.string.bar_title_twitter,
						"[1980000000000000004, 1980000000000000003, 1980000000000000002, 1980000000000000001]"},
				{FacebookFragment.class, R.string.bar_title_facebook, "[154012934669497_3001, 154012934669497_3002, "
						+ "154012934669497_3003, 154012934669497_3004, 154012934669497_3005]"},
				// The services reuse the posts screen of given categories, titled as the news.
				{PostCategoryFragment.class, R.string.bar_posts_title, "[206, 207]"},
				{InformationFragment.class, R.string.bar_information_title, activity.getString(R.string.information_text)},
				{AboutFragment.class, R.string.bar_title_about, activity.getString(R.string.about_text)}};
		for (int position = 0; position < entries.length; position++) {
			openFromMenu(position);
			assertEquals("entry " + position, entries[position][0], shown(activity).getClass());
			assertEquals("entry " + position, activity.getString((Integer) entries[position][1]),
					activity.getSupportActionBar().getTitle());
			// contains is used instead of equals, so that text-only screens such as information
			// and about can be matched by their main text.
			assertTrue("entry " + position + ": " + content(), content().contains((String) entries[position][2]));
		}
	}

	@Test
	public void everyHomeTileOpensItsScreen() throws Exception {
		start();
		// Each row holds a view id on the home screen, the fragment its click must show and text
		// the content must contain. A single id at the end, such as "1980000000000000001]", checks
		// that the list ends with that item.
		Object[][] tiles = {
				{R.id.home_screen_launch_facebook, FacebookFragment.class, "154012934669497_3005]"},
				{R.id.home_screen_launch_twitter, TwitterFragment.class, "1980000000000000001]"},
				{R.id.home_screen_launch_photos, PhotosFragment.class, "[1001001, 1001002, 1001003]"},
				{R.id.home_screen_launch_videos, VideosFragment.class, "[cRk1Concert, cRk2Teatre0, cRk3Expo000, cRk4Cinema0]"},
				{R.id.linear_last_news, PostFragment.class, "[201, 202, 203, 204, 211, 205, 212]"},
				{R.id.linear_next_events, EventsFragment.class, "[105, 104, 107, 103, 102, 101, 106]"},
				{R.id.home_screen_launch_information, InformationFragment.class, activity.getString(R.string.information_text)},
				{R.id.home_screen_launch_services, PostCategoryFragment.class, "[206, 207]"},
				{R.id.home_screen_launch_contact, ContactFragment.class, activity.getString(R.string.contact_address)},
				{R.id.home_screen_events_second, EventViewerFragment.class, "Concert de la Banda Simfònica"},
				{R.id.home_screen_main_wrapper, PostViewerFragment.class, "Obertes les inscripcions als tallers de tardor"},
				{R.id.home_screen_news_first, PostViewerFragment.class, "Nova secció de còmic a la biblioteca"}};
		for (Object[] tile : tiles) {
			// The home screen is reopened each time, because the previous tile replaced it.
			openFromMenu(0);
			shown(activity).getView().findViewById((Integer) tile[0]).performClick();
			AppHost.runServices();
			// The resource entry name of the tile's id labels the failure message, so a failing
			// tile is named, not numbered.
			String name = activity.getResources().getResourceEntryName((Integer) tile[0]);
			assertEquals(name, tile[1], shown(activity).getClass());
			assertTrue(name + ": " + content(), content().contains((String) tile[2]));
		}
	}

	@Test
	public void aTapOnAListItemOpensThatItem() throws Exception {
		start();
		// side menu entry, then the positions tapped in the lists that open one after another
		Object[][] paths = {
				{1, new int[]{1}, EventViewerFragment.class, "Concert de la Banda Simfònica"},
				{4, new int[]{0}, EventViewerFragment.class, "Cinema a la fresca: Pa negre"},
				// Under date headers: position 0 is the header of the first event's day.
				{6, new int[]{1}, EventViewerFragment.class, "Concert de guitarra clàssica"},
				// Música: its list header, the first day's header, then its latest event.
				{7, new int[]{3, 2}, EventViewerFragment.class, "Concert de guitarra clàssica"},
				{2, new int[]{0}, PostViewerFragment.class, "Obertes les inscripcions als tallers de tardor"},
				// Biblioteca, then its first post below the list header.
				{3, new int[]{0, 1}, PostViewerFragment.class, "Nova secció de còmic a la biblioteca"},
				{12, new int[]{1}, PostViewerFragment.class, "Biblioteca municipal: horaris i serveis"},
				{8, new int[]{0}, PhotoGalleryViewerFragment.class, "[2001001, 2001002, 2001003]"}};
		for (Object[] path : paths) {
			openFromMenu((Integer) path[0]);
			// Taps run in order, and each one runs services before the next, so a later position
			// refers to the list that the earlier tap opened.
			for (int position : (int[]) path[1]) {
				tap(position);
			}
			assertEquals("entry " + path[0], path[2], shown(activity).getClass());
			assertTrue("entry " + path[0] + ": " + content(), content().contains((String) path[3]));
		}
	}

	@Test
	public void aFacebookPostWithALinkOpensItInTheBrowserAndAStatusOpensNothing() throws Exception {
		start();
		// Entry 11 is Facebook: its first post, a status, starts nothing, and its third opens its
		// link with ACTION_VIEW.
		openFromMenu(11);

		tap(0);
		assertNull(shadowOf(activity).getNextStartedActivity());

		tap(2);
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://cultura.rocafort.es/agenda/", browser.getDataString());
	}

	@Test
	public void aVideoOpensThePlayerWithItsId() throws Exception {
		start();
		// Entry 9 is videos; position 1 is the second video, "cRk2Teatre0", which is passed to the
		// player in the videoID extra.
		openFromMenu(9);
		tap(1);

		Intent player = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("cRk2Teatre0", player.getStringExtra("videoID"));
	}

	@Test
	public void tweetsShowTheirAuthorAndTextAndATapOpensNothing() throws Exception {
		start();
		openFromMenu(10);
		AdapterView<?> list = list();
		// Row 3 is bound fresh and must show the author line, a text and a date.
		View row = list.getAdapter().getView(3, null, list);
		assertEquals("Cultura Rocafort @culturarocafort", ((TextView) row.findViewById(R.id.tweet_author)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.tweet_text)).getText().length() > 0);
		assertTrue(((TextView) row.findViewById(R.id.tweet_date)).getText().length() > 0);

		// AdapterView.performItemClick returns false when no item click listener is set, so the
		// list has no tap action at all.
		assertFalse(list.performItemClick(null, 0, 0));
		AppHost.idle();
		assertTrue(shown(activity) instanceof TwitterFragment);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void aListScreenMarkedVisibleBeforeItIsAttachedWaitsForItsActivity() throws Exception {
		// Each list screen is created bare and marked visible with no activity attached; the test
		// passes if none of them throws.
		Class<?>[] screens = {TwitterFragment.class, PostFragment.class, PostCategoriesFragment.class,
				PostCategoryFragment.class, PhotosFragment.class, VideoFragment.class, VideoPlayListFragment.class,
				VideoPlayListViewerFragment.class};
		for (Class<?> screen : screens) {
			// As a pager marks its page before the page's fragment is attached.
			((Fragment) screen.getConstructor().newInstance()).setUserVisibleHint(true);
		}
	}

	@Test
	public void postCategoriesHearTheirDownloadAgainWhenTheAppComesBack() throws Exception {
		// The activity is built directly, so that its controller can pause and resume it.
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
		AppHost.runServices();
		activity = app.get();
		openFromMenu(3);
		app.pause().resume();
		// After the resume, exactly one receiver listens for the categories download, so the
		// download's end reaches the list once.
		Intent downloaded = new Intent("com.tormetia.culturarocafort.downloaded.categories");
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(downloaded).size());
		AppHost.runServices();
		// Running the pending download then fills the list with the three categories.
		assertEquals("[11, 2, 49]", content());
	}

	@Test
	public void contactOpensFromInformationsButtonAndFromTheOptionsMenu() throws Exception {
		start();
		openFromMenu(13);
		// Entry 13 is information; its contact label is found among its text views by exact text
		// and clicked.
		findText(shown(activity).getView(), activity.getString(R.string.bar_title_contact)).performClick();
		AppHost.idle();
		assertTrue(shown(activity) instanceof ContactFragment);
		assertEquals(activity.getString(R.string.bar_title_contact), activity.getSupportActionBar().getTitle());

		openFromMenu(0);
		// The options item is handled by the activity itself, which reports it as consumed by
		// returning true.
		assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_contact)));
		AppHost.idle();
		assertTrue(shown(activity) instanceof ContactFragment);
	}

	@Test
	@Config(qualifiers = "w1024dp-h768dp-large-land-mdpi")
	public void onALargeScreenContactShowsAfterTheScreensOfTheDetailPane() throws Exception {
		start();
		openFromMenu(13);
		View contentFrame = activity.findViewById(R.id.content_frame);
		// While information fills the detail pane, content_frame is hidden.
		assertEquals(View.GONE, contentFrame.getVisibility());
		View information = activity.getSupportFragmentManager().findFragmentById(R.id.item_detail_container).getView();
		findText(information, activity.getString(R.string.bar_title_contact)).performClick();
		AppHost.idle();
		assertEquals(View.VISIBLE, contentFrame.getVisibility());
		// Contact is shown in content_frame, which becomes visible after the detail pane's
		// screens.
		assertTrue(content(), content().contains(activity.getString(R.string.contact_address)));

		// Opening the photos entry hides content_frame again, and the options menu's contact shows
		// it once more.
		openFromMenu(8);
		assertEquals(View.GONE, contentFrame.getVisibility());
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_contact));
		AppHost.idle();
		assertEquals(View.VISIBLE, contentFrame.getVisibility());
		assertTrue(content(), content().contains(activity.getString(R.string.contact_address)));
	}

	@Test
	public void favouritesShowTheEventsMarkedUntilTheyAreUnmarked() throws Exception {
		start();
		openFromMenu(1);
		// Position 5 of the next events list is event 105, which is then marked as a favourite
		// from its viewer.
		tap(5);
		shadowOf(activity).clickMenuItem(R.id.action_favorite);
		AppHost.idle();

		openFromMenu(6);
		// Entry 6 is the events list; its menu item opens the favourites screen, which holds only
		// 105.
		shadowOf(activity).clickMenuItem(R.id.action_favorite_events);
		AppHost.idle();
		assertTrue(shown(activity) instanceof FavoriteEventsFragment);
		assertEquals("[105]", content());

		// Unmarking 105 in its viewer and going back must leave the favourites list empty, so the
		// list reloads on return.
		tap(0);
		shadowOf(activity).clickMenuItem(R.id.action_favorite);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		AppHost.idle();
		assertTrue(shown(activity) instanceof FavoriteEventsFragment);
		assertEquals("[]", content());
	}

	@Test
	public void nextEventsAndFacebookFillFromTheDownloadWhenNothingIsStored() throws Exception {
		start();
		// With the tables cleared, each screen opens empty and fills only after the download runs.
		EventDatabaseHandler.getInstance(activity).clearEvents();
		FacebookPostsDatabaseHandler.getInstance(activity).clearPosts();

		shadowOf(menu()).performItemClick(1);
		AppHost.idle();
		assertEquals("[]", content());
		AppHost.runServices();
		assertEquals("[101, 102, 103, 107, 104, 105]", content());

		shadowOf(menu()).performItemClick(11);
		AppHost.idle();
		assertEquals("[]", content());
		AppHost.runServices();
		assertTrue(content(), content().startsWith("[154012934669497_3001, "));
	}

	@Test
	public void aRecycledRowShowsNoImageWhenItsNextItemHasNone() throws Exception {
		start();
		// Event 107 and posts 211 and 212 come without an image, and so do these.
		DatabaseHandler.getInstance(activity).exec("INSERT INTO event_has_category VALUES ('107','7')");
		VideosDatabaseHandler videos = VideosDatabaseHandler.getInstance(activity);
		videos.insertVideos(new ArrayList<>(List.of(new Video("cRk0Blank00", "Sense imatge", "", "", "2025-01-01 10:00:00", "", 0))));
		videos.insertPlaylists(new ArrayList<>(List.of(new VideoPlayList("PLblank", "Sense imatge", "", "", "2025-01-01 10:00:00", ""))));
		ArrayList<FacebookPost> posts = new ArrayList<>();
		// Four Facebook posts, one per type, with empty fields; as the rows below use them, each
		// one's id is its type name.
		for (String type : new String[]{"status", "photo", "link", "video"}) {
			posts.add(new FacebookPost(type, "", "", "2025-01-01 10:00:00", "2025-01-01 10:00:00", "", "", "", type, "Sense imatge", ""));
		}
		FacebookPostsDatabaseHandler.getInstance(activity).insertPosts(posts);

		// side menu entry, an item with an image, then one without of the same row type
		Object[][] rows = {{6, 105, 107}, {4, 104, 107}, {1, 101, 107}, {2, 201, 211}, {2, 201, 212},
				{9, "cRk1Concert", "cRk0Blank00"}, {9, "PLrocafortMusica", "PLblank"},
				{11, "154012934669497_3001", "status"}, {11, "154012934669497_3002", "photo"},
				{11, "154012934669497_3003", "link"}, {11, "154012934669497_3004", "video"}};
		for (Object[] row : rows) {
			shadowOf(menu()).performItemClick((Integer) row[0]);
			AppHost.idle();
			// On the videos screen the second tab is selected, so that its list is set up too.
			// bind searches every list in the screen, so the videos on the first tab are still
			// found.
			if (shown(activity) instanceof VideosFragment) {
				((TabHost) activity.findViewById(R.id.videos_tabhost)).setCurrentTab(1);
				AppHost.idle();
			}
			// A fresh row is bound for the item with an image; its first ImageView is the one
			// checked.
			View view = bind(row[1], null);
			ImageView image = find(view, ImageView.class);
			// Rows without a placeholder show the image once it has come.
			for (int wait = 0; wait < 100 && image.getDrawable() == null; wait++) {
				Thread.sleep(100);
				AppHost.idle();
			}
			assertNotNull(row[1].toString(), image.getDrawable());
			// The row of the item without an image is bound into the same view, which must be
			// reused and then lose the earlier image.
			assertSame(view, bind(row[2], view));
			AppHost.idle();
			assertNull(row[2].toString(), image.getDrawable());
		}
	}

	@Test
	public void eventCategoriesFillWhenTheDownloadEndsAfterAPause() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		AppHost.runServices();
		activity = main.get();
		// The categories are cleared, so that entry 7 must wait for its download, which ends only
		// after the pause and the resume.
		CategoryDatabaseHandler.getInstance(activity).clearCategories();
		shadowOf(menu()).performItemClick(7);
		AppHost.idle();
		main.pause().resume();
		AppHost.runServices();
		assertEquals(5, list().getCount());
		// Once the list shows its 5 categories, DataStorage's stack must be empty as well.
		assertTrue(DataStorage.isStackEmpty());
	}

	@Test
	public void informationAboutAndContactSpeakSpanishWhenItIsChosen() throws Exception {
		// The language is set before the app starts, so the first screens are built in Spanish.
		Preferences.getInstance(RuntimeEnvironment.getApplication()).setValue("language", "es");
		start();
		openFromMenu(13);
		assertEquals("Información", activity.getSupportActionBar().getTitle());
		assertTrue(content(), content().contains("Servicio de Cultura de Rocafort"));
		openFromMenu(14);
		assertTrue(content(), content().contains("Esta aplicación reúne las noticias"));
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_contact));
		AppHost.idle();
		assertTrue(content(), content().contains("calle Mayor, 10"));
	}

	private void start() throws Exception {
		activity = AppHost.startApp();
	}

	private void openFromMenu(int position) throws Exception {
		shadowOf(menu()).performItemClick(position);
		AppHost.runServices();
	}

	private ListView menu() {
		return (ListView) activity.findViewById(R.id.left_drawer);
	}

	private void tap(int position) throws Exception {
		// The view passed is null and the position counts every row, headers included.
		list().performItemClick(null, position, 0);
		AppHost.runServices();
	}

	private AdapterView<?> list() {
		// The first AdapterView found in depth-first order, or null when the screen has no list.
		return find(shown(activity).getView(), AdapterView.class);
	}

	/** The ids of the items in the shown screen's list, or else all of its texts. */
	private String content() throws Exception {
		AdapterView<?> list = list();
		if (list == null) {
			StringBuilder texts = new StringBuilder();
			for (TextView text : findAll(shown(activity).getView(), TextView.class, new ArrayList<TextView>())) {
				texts.append(text.getText()).append('|');
			}
			return texts.toString();
		}
		List<Object> ids = new ArrayList<>();
		// A list with no adapter yields "[]".
		for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			// Event rows wrap their event, so the event's id is read instead.
			if (item instanceof EventItemView) item = ((EventItemView) item).getEvent();
			if (item == null) continue;
			try {
				Method getId = item.getClass().getMethod("getId");
				// getMethod finds only public methods, but the item's class itself may not be
				// public, so the method is made accessible before invoking it.
				getId.setAccessible(true);
				ids.add(getId.invoke(item));
			} catch (NoSuchMethodException dateHeader) {
			}
		}
		return ids.toString();
	}

	/** Binds the row of the item of this id, in the shown screen's lists, into the given view. */
	private View bind(Object id, View convertView) throws Exception {
		for (AdapterView<?> list : findAll(shown(activity).getView(), AdapterView.class, new ArrayList<AdapterView>())) {
			for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
				Object item = list.getItemAtPosition(i);
				if (item instanceof EventItemView) item = ((EventItemView) item).getEvent();
				try {
					// Both ids are compared as strings, so an expected 105 matches an id of 105
					// whatever its numeric type.
					if (id.toString().equals(String.valueOf(item.getClass().getMethod("getId").invoke(item)))) {
						return list.getAdapter().getView(i, convertView, list);
					}
				} catch (NoSuchMethodException dateHeader) {
				}
			}
		}
		// Reached only when no list in the screen holds an item with this id.
		throw new AssertionError(id + " not listed");
	}

	private static View findText(View root, String text) {
		// Buttons are TextViews too, so a button can be found by its label.
		for (TextView view : findAll(root, TextView.class, new ArrayList<TextView>())) {
			if (text.equals(view.getText().toString())) return view;
		}
		return null;
	}

	private static <T> T find(View root, Class<T> type) {
		List<T> all = findAll(root, type, new ArrayList<T>());
		return all.isEmpty() ? null : all.get(0);
	}

	private static <T> List<T> findAll(View view, Class<T> type, List<T> found) {
		// Adds the view itself before its children, so the results come in depth-first order,
		// parents first.
		if (type.isInstance(view)) found.add(type.cast(view));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				findAll(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
		return found;
	}
}
