/*
 * Robolectric tests of the post viewer screen. Most tests reach it through openLatestNews, which
 * taps the home screen's main tile and returns the fragment that MainActivityTest.shown reports.
 * They then check the title, the date, the HTML content, the image, the share text and the image
 * viewer that a tap on the image starts. Image loads are read from the list that
 * EventViewerTest.recordImages returns, which the tests treat as the image addresses requested so
 * far. The last test places the viewer by hand for a post id the database lacks, and checks that
 * it survives a pause and a resume.
 */
package com.tormetia.culturarocafort;

import static com.tormetia.culturarocafort.EventViewerTest.SERVER;
import static com.tormetia.culturarocafort.EventViewerTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.tormetia.culturarocafort.activities.photos.ImageViewerActivity;
import com.tormetia.culturarocafort.fragments.posts.PostViewerFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PostViewerTest {

	/**
	 * The same title is expected in the viewer's title view, in the action bar and in the shared
	 * text.
	 */
	static final String TITLE = "Obertes les inscripcions als tallers de tardor";

	@Before
	public void newProcess() throws Exception {
		AppHost.newProcess();
	}

	@Test
	public void theLatestNewsOpensWithItsDetailsContentAndImage() throws Exception {
		// Recording starts before the app does, so that the load made while the post opens is
		// captured.
		List<String> images = EventViewerTest.recordImages();
		MainActivity activity = AppHost.startApp();
		View viewer = openLatestNews(activity).getView();

		assertEquals(TITLE, text(viewer, R.id.post_title));
		assertEquals(TITLE, activity.getSupportActionBar().getTitle());
		// The post is dated the day before the test runs, at 09:30, so the expected text is built
		// from today's date. It reads as yesterday's day, month and four-digit year, separated by
		// slashes, then " 09:30 h " with a trailing space.
		assertEquals(LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))
				+ " 09:30 h ", text(viewer, R.id.post_date));
		// The body is loaded into a WebView, not set on a text view. Robolectric's shadow keeps
		// the data last passed to loadDataWithBaseURL, so the test checks the page's opening
		// wrapper and the end of its body.
		String page = shadowOf((WebView) viewer.findViewById(R.id.post_content)).getLastLoadDataWithBaseURL().data;
		assertTrue(page.startsWith("<!DOCTYPE html><html><head>"));
		assertTrue(page.endsWith("<body><p>Des de hui podeu inscriure-vos als tallers de tardor de la Casa de la Cultura: "
				+ "pintura, ceràmica, teatre i escriptura creativa.</p><p>Les places són limitades.</p></body></html>"));
		// The list holds every image address requested, so contains is enough even if other images
		// loaded before this one.
		assertTrue(images.contains(SERVER + "/images/post_201.png"));
	}

	@Test
	public void shareHandsThePostOn() throws Exception {
		MainActivity activity = AppHost.startApp();
		// The share action is sent straight to the fragment's onOptionsItemSelected instead of
		// through the activity's menu.
		openLatestNews(activity).onOptionsItemSelected(new RoboMenuItem(R.id.action_share));

		String shared = EventViewerTest.sent(activity);
		// The shared date is written as yesterday in ISO form with seconds, "09:30:00", unlike the
		// dd/MM/yyyy form the viewer shows. A blank line follows it, then the post's text, which
		// is checked only by its start.
		assertTrue(shared.startsWith(activity.getString(R.string.post_share_header) + TITLE + "\n"
				+ activity.getString(R.string.post_share_published) + " " + LocalDate.now().minusDays(1) + " 09:30:00\n\n"
				+ "Des de hui podeu inscriure-vos als tallers de tardor"));
		// The shared text ends with the read-more label, the post's web address and the closing
		// text.
		assertTrue(shared.endsWith(activity.getString(R.string.post_share_read_more)
				+ "http://cultura.rocafort.es/obertes-les-inscripcions-als-tallers-de-tardor/"
				+ activity.getString(R.string.post_share_more)));
	}

	@Test
	public void theImageOpensFullSizeInTheImageViewer() throws Exception {
		List<String> images = EventViewerTest.recordImages();
		MainActivity activity = AppHost.startApp();
		openLatestNews(activity).getView().findViewById(R.id.post_image).performClick();

		// Tapping the image starts the image viewer, which Robolectric records instead of
		// launching it, so the intent is read from the activity's shadow.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImageViewerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(SERVER + "/images/post_201.png", intent.getStringExtra("url"));
		// The list is cleared here, so the next assertion sees only what the image viewer loads,
		// without the post viewer's earlier load of the same address.
		images.clear();
		ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
		// The image viewer loads exactly one address, the one passed in the "url" extra.
		assertEquals(List.of(SERVER + "/images/post_201.png"), images);
		assertNotNull(((ImageView) viewer.findViewById(R.id.image_viewer_image)).getDrawable());
	}

	@Test
	public void postsAndAnEventWithoutAnImageShowTheLayoutsEmptyImageOnTheHomeScreenTheNewsAndTheViewer() throws Exception {
		MainActivity activity = AppHost.startApp();
		// The fourth event and the fourth news item on the home screen have no image, so their
		// image views must stay without a drawable.
		View home = MainActivityTest.shown(activity).getView();
		assertEquals("Titelles a la plaça", text(home, R.id.home_screen_events_fourth_title));
		assertNull(((ImageView) home.findViewById(R.id.home_screen_events_fourth_picture)).getDrawable());
		assertEquals("Nou horari de la Casa de la Cultura", text(home, R.id.home_screen_news_fourth_title));
		assertNull(((ImageView) home.findViewById(R.id.home_screen_news_fourth_picture)).getDrawable());

		// 211 has no image keys, 212 has empty ones.
		String[][] posts = {{"4", "Nou horari de la Casa de la Cultura"}, {"6", "Resultats de l'enquesta cultural"}};
		// Each pass reopens the news list from side menu entry 2, because tapping a row replaced
		// the list with the viewer.
		for (String[] post : posts) {
			shadowOf((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(2);
			AppHost.idle();
			ListView news = (ListView) MainActivityTest.shown(activity).getView().findViewById(R.id.blog_list);
			int position = Integer.parseInt(post[0]);
			// The row is bound fresh, with no view to recycle, so an empty image comes from the
			// adapter itself and not from a previous row.
			View row = news.getAdapter().getView(position, null, news);
			assertEquals(post[1], text(row, R.id.blog_title));
			assertNull(((ImageView) row.findViewById(R.id.blog_image)).getDrawable());

			// Clicking the row opens that post, and the viewer must also leave its image view
			// empty.
			news.performItemClick(row, position, 0);
			AppHost.idle();
			View viewer = MainActivityTest.shown(activity).getView();
			assertEquals(post[1], text(viewer, R.id.post_title));
			assertNull(((ImageView) viewer.findViewById(R.id.post_image)).getDrawable());
		}
	}

	@Test
	public void aPostGoneFromTheDatabaseOpensTheBareViewerThatSurvivesLeavingAndComingBack() throws Exception {
		// The activity is built directly instead of through AppHost.startApp, so that its
		// controller can later pause and resume it; its services are run by hand on the next line.
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
		AppHost.runServices();
		PostViewerFragment viewer = new PostViewerFragment();
		Bundle missing = new Bundle();
		// Post 999 is not in the database, so the viewer opens with no post to show.
		missing.putInt("post", 999);
		viewer.setArguments(missing);
		app.get().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, viewer).commit();
		// The static is set to the fragment placed by hand, because this transaction does not go
		// through the side menu.
		MainActivity.displayedFragment = viewer;
		AppHost.idle();
		assertTrue(viewer.isResumed());
		// After a pause and a resume the viewer still exists and shows an empty title instead of
		// failing.
		app.pause().resume();
		assertEquals("", text(viewer.getView(), R.id.post_title));
	}

	/**
	 * The main tile of the home screen opens the latest news item; the cast fails if anything
	 * other than a PostViewerFragment is shown.
	 */
	private static PostViewerFragment openLatestNews(MainActivity activity) {
		activity.findViewById(R.id.home_screen_main_wrapper).performClick();
		AppHost.idle();
		return (PostViewerFragment) MainActivityTest.shown(activity);
	}
}
