/*
 * Robolectric tests that open an event from the home screen and check what the event viewer shows
 * and hands on. They cover the labels, the HTML page in the web view, header and static-map image
 * requests, the geocoder cache, the favourite toggle, and the share, "here" and calendar intents.
 * Each test begins with AppHost.newProcess and AppHost.startApp. openEvent then clicks a
 * home-screen slot and idles until the viewer sits in the content frame. Image requests are
 * observed by replacing Picasso's singleton with one that records every requested URI, and
 * expected dates are built as offsets from today.
 */
package com.tormetia.culturarocafort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tormetia.culturarocafort.database.DatabaseHandler;
import com.tormetia.culturarocafort.database.EventDatabaseHandler;
import com.tormetia.culturarocafort.database.GeocoderDatabaseHandler;
import com.tormetia.culturarocafort.fragments.events.EventViewerFragment;
import com.tormetia.culturarocafort.models.LatLng;
import com.tormetia.culturarocafort.util.HTML;
import com.tormetia.culturarocafort.util.StaticMaps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import stubs.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class EventViewerTest {

	/**
	 * Prefix of every expected image URL here; PhotosTest imports it as well.
	 */
	static final String SERVER = ContentServer.startOnce();
	/**
	 * Uses typographic quotation marks, and is compared character for character with the title
	 * label, the action bar, the share text and the calendar extra.
	 */
	static final String TITLE = "Teatre: \u201cLa casa de Bernarda Alba\u201d";
	/**
	 * Geocoded in the map test, and expected unchanged, not URL-encoded, as the query of the geo:
	 * URI.
	 */
	static final String ADDRESS = "Plaça de l'Ajuntament, 1, 46111 Rocafort";

	@Before
	public void newProcess() throws Exception {
		AppHost.newProcess();
	}

	@Test
	public void anEventOpensWithItsDetailsContentAndImage() throws Exception {
		// Must run before startApp so that the viewer's image loads go through the recording
		// Picasso instance.
		List<String> images = recordImages();
		MainActivity activity = AppHost.startApp();
		// The third slot opens event 103, the id that the favourite test checks.
		View viewer = openEvent(activity, R.id.home_screen_events_third).getView();

		assertEquals(TITLE, text(viewer, R.id.event_title));
		assertEquals(TITLE, activity.getSupportActionBar().getTitle());
		// Each date label ends in "h " with a trailing space, so exact equality needs it; day(-10)
		// gives a date ten days before today.
		assertEquals(day(-10) + " 09:00 h ", text(viewer, R.id.event_date));
		assertEquals(day(5) + " 20:00 h ", text(viewer, R.id.event_label_start));
		assertEquals(day(5) + " 22:00 h ", text(viewer, R.id.event_label_end));
		assertEquals("Teatre Municipal", text(viewer, R.id.event_label_venue));
		assertEquals("Carrer de l'Església, 3, 46111 Rocafort", text(viewer, R.id.event_label_place));
		// The shadow keeps the arguments of the last loadDataWithBaseURL call on the content web
		// view.
		ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) viewer.findViewById(R.id.event_content))
				.getLastLoadDataWithBaseURL();
		// The site root is the base URL, so relative links in the content resolve against it.
		assertEquals("http://cultura.rocafort.es", page.baseUrl);
		assertTrue(page.data.startsWith("<!DOCTYPE html><html><head>"));
		assertTrue(page.data.contains("<body><p>La companyia de teatre del poble representa <em>La casa de Bernarda Alba</em>"));
		// The header image is requested by event id from the content server.
		assertTrue(images.contains(SERVER + "/images/event_103.png"));
	}

	@Test
	public void theMapShowsTheGeocodedPositionWhichIsCachedAndOpensInMaps() throws Exception {
		List<String> images = recordImages();
		MainActivity activity = AppHost.startApp();
		openEvent(activity, R.id.home_screen_events_fourth);

		// Geocodes the same address directly; the 0.02 degree tolerance accepts any position near
		// Rocafort.
		LatLng position = StaticMaps.getLatLongFromAddress(activity, ADDRESS);
		assertEquals(39.53, position.latitude(), 0.02);
		assertEquals(-0.41, position.longitude(), 0.02);
		// Plain double concatenation, for example 39.5308 and -0.4147 give "39.5308,-0.4147",
		// which is the form the map URL is expected to carry.
		String center = position.latitude() + "," + position.longitude();
		assertEquals(1, maps(images, center));

		// Leaving and reopening asks for the map image again (count 2), but geocoder_cache still
		// has one row.
		activity.onBackPressed();
		AppHost.idle();
		EventViewerFragment viewer = openEvent(activity, R.id.home_screen_events_fourth);
		assertEquals(2, maps(images, center));
		Cursor cached = DatabaseHandler.getInstance(activity).query("SELECT * FROM geocoder_cache");
		assertEquals(1, cached.getCount());
		cached.close();

		// Clicking the map starts an ACTION_VIEW intent whose geo: URI holds the position and the
		// raw address.
		viewer.getView().findViewById(R.id.event_view_map).performClick();
		Intent maps = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, maps.getAction());
		assertEquals("geo:" + center + "?q=" + ADDRESS, maps.getDataString());
	}

	@Test
	public void aPlaceNotFoundIsNotCachedAndLeavingBeforeTheGeocoderEndsStopsNothing() throws Exception {
		MainActivity activity = AppHost.startApp();
		// Blanks the address of event 107, which the fourth slot opens, so the geocoder has no
		// place to find.
		DatabaseHandler.getInstance(activity).getWritableDatabase()
				.execSQL("UPDATE event SET address = ? WHERE id = ?", new Object[] {"", 107});
		openEvent(activity, R.id.home_screen_events_fourth);
		// An address that is not found leaves no cache row.
		assertFalse(new GeocoderDatabaseHandler(activity).hasPosition(""));
		activity.onBackPressed();
		AppHost.idle();

		List<Runnable> geocoder = new ArrayList<>();
		// Background tasks are queued in the list instead of run, so the viewer can be closed
		// while its geocoding is still pending.
		ShadowPausedAsyncTask.overrideExecutor(geocoder::add);
		openEvent(activity, R.id.home_screen_events_third);
		activity.onBackPressed();
		AppHost.idle();
		// The queued geocoding runs only after the viewer is gone, yet the position is still
		// stored.
		geocoder.forEach(Runnable::run);
		AppHost.idle();
		assertTrue(new GeocoderDatabaseHandler(activity).hasPosition("Carrer de l'Església, 3, 46111 Rocafort"));
	}

	@Test
	public void theFavouriteToggleStoresTheEventAndChangesTheIcon() throws Exception {
		MainActivity activity = AppHost.startApp();
		EventViewerFragment viewer = openEvent(activity, R.id.home_screen_events_third);
		// menu() inflates a fresh RoboMenu through the fragment.
		MenuItem favourite = menu(activity, viewer).findItem(R.id.action_favorite);

		// The first selection stores 103 as a favourite, sets the "on" icon and shows the
		// favourited toast.
		viewer.onOptionsItemSelected(favourite);
		assertTrue(EventDatabaseHandler.getInstance(activity).isFavorited(103));
		assertEquals(R.drawable.ic_favorite_on, shadowOf(favourite.getIcon()).getCreatedFromResId());
		assertEquals(activity.getString(R.string.event_action_favorited), ShadowToast.getTextOfLatestToast());
		// A newly built menu also shows the "on" icon, so the icon follows the stored state when
		// the menu is created.
		MenuItem again = menu(activity, viewer).findItem(R.id.action_favorite);
		assertEquals(R.drawable.ic_favorite_on, shadowOf(again.getIcon()).getCreatedFromResId());

		// A second selection of the same item removes the favourite and restores the "off" icon.
		viewer.onOptionsItemSelected(favourite);
		assertFalse(EventDatabaseHandler.getInstance(activity).isFavorited(103));
		assertEquals(R.drawable.ic_favorite_off, shadowOf(favourite.getIcon()).getCreatedFromResId());
		assertEquals(activity.getString(R.string.event_action_unfavorited), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareImHereAndAddToCalendarHandTheEventOn() throws Exception {
		MainActivity activity = AppHost.startApp();
		EventViewerFragment viewer = openEvent(activity, R.id.home_screen_events_third);
		RoboMenu menu = menu(activity, viewer);
		String url = "http://cultura.rocafort.es/agenda/la-casa-de-bernarda-alba/";

		viewer.onOptionsItemSelected(menu.findItem(R.id.action_share));
		String shared = sent(activity);
		// Share text layout: header and title, start and end labels with dates, place label with
		// venue and place joined by a space, a blank line, then the description as plain text
		// without the em tags that the page keeps.
		assertTrue(shared.startsWith(activity.getString(R.string.event_share_header) + TITLE
				+ activity.getString(R.string.event_share_start) + day(5) + " 20:00 h "
				+ activity.getString(R.string.event_share_end) + day(5) + " 22:00 h "
				+ activity.getString(R.string.event_share_place) + "Teatre Municipal Carrer de l'Església, 3, 46111 Rocafort\n\n"
				+ "La companyia de teatre del poble representa La casa de Bernarda Alba, de Federico García Lorca."));
		assertTrue(shared.endsWith(activity.getString(R.string.event_share_read_more) + url
				+ activity.getString(R.string.event_share_more)));

		// The "here" text is the header, title, event URL and a via suffix, separated by spaces.
		viewer.onOptionsItemSelected(menu.findItem(R.id.action_here));
		assertEquals(activity.getString(R.string.event_here_header) + " " + TITLE + " " + url + ". "
				+ activity.getString(R.string.event_here_via), sent(activity));

		// The calendar button starts ACTION_EDIT on the event type, with begin and end times in
		// milliseconds for the local time zone.
		viewer.getView().findViewById(R.id.event_add_calendar).performClick();
		Intent calendar = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, calendar.getAction());
		assertEquals("vnd.android.cursor.item/event", calendar.getType());
		assertEquals(millis(5, 20), calendar.getLongExtra("beginTime", 0));
		assertEquals(millis(5, 22), calendar.getLongExtra("endTime", 0));
		assertEquals(TITLE, calendar.getStringExtra("title"));
		assertEquals("Carrer de l'Església, 3, 46111 Rocafort", calendar.getStringExtra("eventLocation"));
	}

	@Test
	public void thePageIsFittedToTheWidth() throws Exception {
		// With width 320 the script is dropped, and the img loses its width, height and style. The
		// 560x315 iframe is scaled to 320 wide keeping its ratio: 315 * 320 / 560 = 180.
		String body = HTML.getCleanHTML("<script>alert(1)</script><p>Text</p><img src=\"a.png\" width=\"1200\" "
				+ "height=\"800\" style=\"float:left\"><iframe width=\"560\" height=\"315\" src=\"v\"></iframe>", 320);
		assertEquals("<p>Text</p><img src=\"a.png\"><iframe width=\"320\" height=\"180\" src=\"v\"></iframe>", body);
		// The page wrapper adds a CSS rule that caps media at the same 320 px width.
		String page = HTML.getContentsAsHTML(body, 320);
		assertTrue(page.contains("img, iframe, video { max-width: 320px; height: auto; }"));
		assertTrue(page.endsWith("<body>" + body + "</body></html>"));
		// Null content gives an empty body instead of an exception.
		assertEquals("", HTML.getCleanHTML(null, 320));
	}

	@Test
	public void theMapAddressCarriesThePositionAndSize() throws Exception {
		// Center and marker are the same "lat,lng" pair, the zoom is fixed at 16, and the size is
		// width x height.
		assertEquals(Constants.staticMapsURL + "?center=39.5308,-0.4147&zoom=16&size=480x300&markers=39.5308,-0.4147",
				new StaticMaps().getURLForImageAtPosition(new LatLng(39.5308, -0.4147), 480, 300));
	}

	/** Records the address of every image that the app asks Picasso for from now on. */
	static List<String> recordImages() throws Exception {
		final List<String> asked = new ArrayList<>();
		// Picasso.setSingletonInstance throws when a singleton already exists, so the private
		// static field is cleared by reflection first.
		Field singleton = Picasso.class.getDeclaredField("singleton");
		singleton.setAccessible(true);
		singleton.set(null, null);
		Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication())
				.requestTransformer(request -> {
					asked.add(String.valueOf(request.uri));
					return request;
				}).build());
		// The list keeps growing as the app loads images; callers clear it to look at later
		// requests only.
		return asked;
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The text that the app hands to the chooser that it starts. */
	static String sent(MainActivity activity) {
		// Consumes the next started activity, which is a chooser wrapping the ACTION_SEND intent
		// in EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	private static EventViewerFragment openEvent(MainActivity activity, int slot) {
		// Idling lets the click's fragment transaction complete; the cast fails if the content
		// frame holds another fragment.
		activity.findViewById(slot).performClick();
		AppHost.idle();
		return (EventViewerFragment) MainActivityTest.shown(activity);
	}

	private static RoboMenu menu(MainActivity activity, EventViewerFragment viewer) {
		// A new menu on each call, so items reflect the fragment's state at that moment.
		RoboMenu menu = new RoboMenu(activity);
		viewer.onCreateOptionsMenu(menu, activity.getMenuInflater());
		return menu;
	}

	private static int maps(List<String> images, String center) {
		int count = 0;
		for (String image : images) {
			// The trailing "&" keeps a shorter center from matching a longer one, for example
			// "39.53,-0.41" against "39.53,-0.412".
			if (image.startsWith(Constants.staticMapsURL + "?center=" + center + "&")) count++;
		}
		return count;
	}

	private static String day(int days) {
		// For example, day(5) is the date five days after today, as dd/MM/yyyy.
		return LocalDate.now().plusDays(days).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
	}

	private static long millis(int days, int hour) {
		// The given hour, on the day that many days from today, in the system default zone, as
		// epoch milliseconds.
		return LocalDate.now().plusDays(days).atTime(hour, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}
}
