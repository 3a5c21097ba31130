/*
 * Tests how the app refreshes its content, run under Robolectric against the local ContentServer.
 * Each test first resets the app's static state through AppHost.newProcess. startAndListen then
 * runs the first full download and records every download broadcast in broadcasts. The first test
 * walks LISTS: it overwrites one stored item and sends the list's push code through
 * GCMIntentService. It then checks whether the ETag and the connection let the service replace
 * that item. The second test checks that failed downloads leave the first run's content in place,
 * and the third checks the post queries' order and de-duplication.
 */
package com.tormetia.culturarocafort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tormetia.culturarocafort.database.CategoryDatabaseHandler;
import com.tormetia.culturarocafort.database.DatabaseHandler;
import com.tormetia.culturarocafort.database.EventDatabaseHandler;
import com.tormetia.culturarocafort.database.FacebookPhotosDatabaseHandler;
import com.tormetia.culturarocafort.database.FacebookPostsDatabaseHandler;
import com.tormetia.culturarocafort.database.PostDatabaseHandler;
import com.tormetia.culturarocafort.database.VideosDatabaseHandler;
import com.tormetia.culturarocafort.models.Event;
import com.tormetia.culturarocafort.models.FacebookAlbum;
import com.tormetia.culturarocafort.models.FacebookPost;
import com.tormetia.culturarocafort.models.Post;
import com.tormetia.culturarocafort.models.PostCategory;
import com.tormetia.culturarocafort.models.Video;
import com.tormetia.culturarocafort.services.CategoryDownloaderService;
import com.tormetia.culturarocafort.services.EventsDownloadService;
import com.tormetia.culturarocafort.services.FacebookAlbumDownloaderService;
import com.tormetia.culturarocafort.services.FacebookPostsDownloaderService;
import com.tormetia.culturarocafort.services.PostDownloaderService;
import com.tormetia.culturarocafort.services.TwitterDownloaderService;
import com.tormetia.culturarocafort.services.YoutubeVideoDownloaderService;
import com.tormetia.culturarocafort.util.DataStorage;
import com.tormetia.culturarocafort.util.Downloader;
import com.tormetia.culturarocafort.util.HttpUtil;
import com.tormetia.culturarocafort.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import stubs.server.ContentServer;
import twitter4j.Status;
import twitter4j.TwitterObjectFactory;

@RunWith(RobolectricTestRunner.class)
public class ContentTest {

	/**
	 * Prepended by the Content constructor, so "posts" becomes the exact action that
	 * PostDownloaderService broadcasts.
	 */
	private static final String PREFIX = "com.tormetia.culturarocafort.downloaded.";
	/**
	 * Written over one stored item, so a later read shows whether a refresh replaced it.
	 */
	private static final String CHANGED = "Canviat al mòbil";

	private MainActivity activity;
	private Context ctx;
	/**
	 * Filled by the receiver registered in startAndListen and cleared by each refresh, which
	 * expects exactly one action in it.
	 */
	private final List<String> broadcasts = new ArrayList<>();

	@Before
	public void newProcess() throws Exception {
		AppHost.newProcess();
	}

	/** One list that the app refreshes: the push code that starts its service, and where it keeps one item. */
	private static class Content {
		final int code;
		/**
		 * table is null only for tweets, which TwitterDownloaderService keeps in DataStorage
		 * alone; standIn is the text the server publishes for the row whose id is id.
		 */
		final String action, eTagKey, table, column, id, standIn;
		/**
		 * Reads the list the app shows from DataStorage, as text, after the service's broadcast.
		 */
		final Supplier<List<String>> published;

		Content(int code, String action, String eTagKey, String table, String column, String id, String standIn,
				Supplier<List<String>> published) {
			this.code = code;
			this.action = PREFIX + action;
			this.eTagKey = eTagKey;
			this.table = table;
			this.column = column;
			this.id = id;
			this.standIn = standIn;
			this.published = published;
		}
	}

	/**
	 * Seven entries, one per action in FirstTimeDownloaderService's DOWNLOADS; startAndListen
	 * listens to these same actions.
	 */
	private static final Content[] LISTS = {
		new Content(11, "events", "eventsETag", "event", "title", "101", "Exposició: Mirades de l'horta",
				() -> texts(DataStorage.getEvents(), Event::getTitle)),
		new Content(12, "posts", "postsETag", "post", "title", "201", "Obertes les inscripcions als tallers de tardor",
				() -> texts(DataStorage.getPosts(), Post::getTitle)),
		new Content(13, "videos", "videosETag", "videos", "title", "cRk1Concert",
				"Concert de primavera de la Banda Simfònica", () -> texts(DataStorage.getVideos(), Video::getTitle)),
		new Content(14, "facebook", "facebookPostsETag", "facebook_posts", "message", "154012934669497_3001",
				"Bon dia! Aquesta setmana comencen els tallers de tardor a la Casa de la Cultura. Encara queden places!",
				() -> texts(DataStorage.getFacebookPosts(), FacebookPost::getMessage)),
		new Content(15, "facebook.albums", "facebookAlbumsETag", "facebook_albums", "name", "1001003", "Cinema a la fresca",
				() -> texts(DataStorage.getFacebookAlbums(), FacebookAlbum::getName)),
		new Content(17, "twitter", "twitterETag", null, null, null,
				"Obertes les inscripcions als tallers de tardor de la Casa de la Cultura! #RocafortCultura",
				() -> texts(DataStorage.getTwitterData(), Status::getText)),
		new Content(18, "categories", "categoriesETag", "post_category", "title", "2", "Notícies",
				() -> texts(DataStorage.getPostCategories(), PostCategory::getTitle)),
	};

	@Test
	public void everyListRefreshesFromTheStandInAndUsesStoredContentWhileTheETagIsUnchangedOrOffline() throws Exception {
		startAndListen();
		ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = manager.getActiveNetworkInfo();
		for (Content list : LISTS) {
			change(list);
			refresh(list);
			// After the first run the saved ETag equals the server's and data is present, so the
			// service skips the download and the edited item survives.
			assertEquals(list.action, CHANGED, stored(list));
			assertTrue(list.action, list.published.get().contains(CHANGED));

			// A different saved ETag would make hasExpired true, but with no active network
			// hasExpired returns false and the download condition also needs a connection.
			Preferences.getInstance(ctx).setValue(list.eTagKey, "\"older\"");
			shadowOf(manager).setActiveNetworkInfo(null);
			refresh(list);
			assertEquals(list.action, CHANGED, stored(list));
			assertTrue(list.action, list.published.get().contains(CHANGED));

			shadowOf(manager).setActiveNetworkInfo(online);
			refresh(list);
			// Online with the ETag still differing, the service downloads and replaces the stored
			// rows, so the server's text comes back.
			assertEquals(list.action, list.standIn, stored(list));
			assertTrue(list.action, list.published.get().contains(list.standIn));
			assertFalse(list.action, list.published.get().contains(CHANGED));
		}
	}

	@Test
	public void aFailedDownloadGivesEmptyTextAndTheServicesKeepTheStoredContent() throws Exception {
		// One address is a path the server does not serve; for the other, port 0 asks for a free
		// port, and closing the socket leaves nothing listening there.
		String missing = System.getProperty("culturarocafort.server") + "/cultura.rocafort.es/api/missing/";
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		String closed = "http://127.0.0.1:" + socket.getLocalPort() + "/";
		socket.close();
		for (String url : new String[] {missing, closed}) {
			Downloader downloader = new Downloader(url);
			downloader.invoke();
			// A non-2xx answer and a refused connection both leave Downloader's result and ETag as
			// "".
			assertEquals(url, "", downloader.getResult());
			assertEquals(url, "", downloader.getETag());
		}
		assertFalse(HttpUtil.getETag(Constants.facebookFeed).isEmpty());
		assertEquals("", HttpUtil.getETag(closed));

		// The first run fills every store, so the counts below are what the failing services must
		// leave untouched.
		startAndListen();
		// The playlists' feed fails as well; its address is fixed.
		ContentServer.unavailable = "/www.googleapis.com/youtube/v3/playlists";
		try {
			for (Class<? extends IntentService> service : Arrays.asList(EventsDownloadService.class,
					PostDownloaderService.class, FacebookPostsDownloaderService.class, TwitterDownloaderService.class,
					CategoryDownloaderService.class, YoutubeVideoDownloaderService.class, FacebookAlbumDownloaderService.class)) {
				// Every service gets the missing address; an empty body parses to no items, and
				// only a non-empty result replaces stored content.
				Robolectric.buildIntentService(service, new Intent(ctx, service).putExtra("url", missing)).create().handleIntent();
				AppHost.idle();
			}
		} finally {
			ContentServer.unavailable = null;
		}
		// Each service broadcasts on every path, failure included, so all seven end actions
		// arrive.
		assertEquals(7, broadcasts.size());
		assertEquals(3, CategoryDatabaseHandler.getInstance(ctx).getPostCategories().size());
		assertEquals(3, DataStorage.getPostCategories().size());
		assertEquals(5, DataStorage.getEventCategories().size());
		assertEquals(4, VideosDatabaseHandler.getInstance(ctx).getVideos().size());
		assertEquals(4, DataStorage.getVideos().size());
		assertEquals(2, VideosDatabaseHandler.getInstance(ctx).getPlayLists().size());
		assertEquals(3, FacebookPhotosDatabaseHandler.getInstance(ctx).getAlbums().size());
		assertEquals(3, DataStorage.getFacebookAlbums().size());
		assertEquals(7, EventDatabaseHandler.getInstance(ctx).getEvents().size());
		assertEquals(9, PostDatabaseHandler.getInstance(ctx).getPostsByCategoriesId(new int[] {2, 11, 49}).size());
		assertEquals(7, DataStorage.getPosts().size());
		assertEquals(5, FacebookPostsDatabaseHandler.getInstance(ctx).getPostsSimple().size());
		assertEquals(5, DataStorage.getFacebookPosts().size());
		assertEquals(4, DataStorage.getTwitterData().size());
	}

	@Test
	public void latestNewsAreTheFiveNewestOfTheNewsCategoryAndPostsByCategoriesComeOnceEach() throws Exception {
		startAndListen();
		PostDatabaseHandler posts = PostDatabaseHandler.getInstance(ctx);
		// Post 208 is sixty days old, post 209 is in category 11 and post 210 is dated yesterday.
		posts.insertPosts(new ArrayList<>(Arrays.asList(post(208, -60, "09:00", 2), post(209, 0, "08:00", 11),
				post(210, -1, "08:00", 2))));

		// Post 210, in category 2, sorts between 201 and 202; 208 is too old for the five newest,
		// and 209 is not in the news category.
		assertEquals(Arrays.asList(201, 210, 202, 203, 204), ids(posts.getLatestNews(Constants.news_category_id)));
		// A post in both requested categories, such as 202, appears once.
		assertEquals(Arrays.asList(209, 202, 206, 207), ids(posts.getPostsByCategoriesId(new int[] {11, 49})));
		assertEquals(Arrays.asList(206, 207), ids(posts.getPostsByCategoryId(49)));
	}

	private void startAndListen() throws Exception {
		activity = AppHost.startApp();
		ctx = activity.getApplicationContext();
		IntentFilter filter = new IntentFilter();
		for (Content list : LISTS) {
			filter.addAction(list.action);
		}
		ctx.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only actions in the filter arrive here, that is, the seven lists' end actions.
				broadcasts.add(intent.getAction());
			}
		}, filter);
	}

	/** A push message with the list's update code, as the app gets it, and the services that it starts. */
	private void refresh(Content list) throws Exception {
		broadcasts.clear();
		// The push "code" extra is a string, as GCMIntentService reads it; the intent needs no
		// component because the service is built directly.
		Robolectric.buildIntentService(GCMIntentService.class, new Intent().putExtra("code", String.valueOf(list.code)))
				.create().handleIntent();
		// Runs the download services that the push message started and delivers their broadcasts.
		AppHost.runServices();
		// The code must start only this list's service, so exactly its own action is heard.
		assertEquals(Arrays.asList(list.action), broadcasts);
	}

	private void change(Content list) throws Exception {
		if (list.table == null) {
			// A one-tweet list built from JSON replaces the kept tweets, giving haveTweets a
			// non-empty list.
			DataStorage.setTwitterData(new ArrayList<>(Arrays.asList(TwitterObjectFactory.createStatus(
					"{\"id\":1,\"text\":\"" + CHANGED + "\",\"created_at\":\"Mon Oct 20 09:15:00 +0000 2025\",\"user\":{\"id\":1}}"))));
		} else {
			// The new text is passed as a bound argument; only the table and column names are
			// joined into the SQL.
			DatabaseHandler.getInstance(ctx).getWritableDatabase().execSQL("UPDATE " + list.table + " SET " + list.column
					+ "=? WHERE id=?", new Object[] {CHANGED, list.id});
		}
	}

	private String stored(Content list) {
		if (list.table == null) {
			return DataStorage.getTwitterData().get(0).getText();
		}
		try (Cursor cursor = DatabaseHandler.getInstance(ctx).getReadableDatabase().rawQuery("SELECT " + list.column
				+ " FROM " + list.table + " WHERE id=?", new String[] {list.id})) {
			// null when no row has that id, which then fails the caller's assertEquals.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		}
	}

	private static <T> List<String> texts(List<T> items, Function<T, String> text) {
		List<String> texts = new ArrayList<>();
		// Maps each item to its text in list order, for the contains checks.
		for (T item : items) {
			texts.add(text.apply(item));
		}
		return texts;
	}

	private static Post post(int id, int day, String time, int category) {
		// The date reads as LocalDate text plus the time and ":00"; for day -1 and "08:00" it is
		// yesterday's date followed by 08:00:00.
		Post post = new Post(id, "Post " + id, "", LocalDate.now().plusDays(day) + " " + time + ":00", "", "", "", "");
		// The post's only category, which the category queries match on.
		post.getCategories().add(new PostCategory(category, "", "", "", 0, 0));
		return post;
	}

	private static List<Integer> ids(List<Post> posts) {
		List<Integer> ids = new ArrayList<>();
		for (Post post : posts) {
			ids.add(post.getId());
		}
		return ids;
	}
}
