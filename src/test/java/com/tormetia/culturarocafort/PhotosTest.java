/*
 * Tests of the Facebook photo screens. They cover the album grid reached from side-menu row 8,
 * with cover thumbnails, names and photo counts, and albums opening as a photo grid either in
 * PhotoGalleryViewerFragment or in PhotoGalleryViewerActivity by album id. They also cover
 * PhotoViewerActivity, where the pager and the thumbnail strip follow each other. Image requests
 * are recorded with EventViewerTest.recordImages, and grid taps are checked through the intent
 * they start.
 */
package com.tormetia.culturarocafort;

import static com.tormetia.culturarocafort.EventViewerTest.SERVER;
import static com.tormetia.culturarocafort.EventViewerTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;

import com.tormetia.culturarocafort.activities.photos.PhotoGalleryViewerActivity;
import com.tormetia.culturarocafort.activities.photos.PhotoViewerActivity;
import com.tormetia.culturarocafort.fragments.photos.PhotoGalleryViewerFragment;
import com.tormetia.culturarocafort.fragments.photos.PhotosFragment;
import com.tormetia.culturarocafort.models.FacebookPhoto;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

	@Before
	public void newProcess() throws Exception {
		AppHost.newProcess();
	}

	@Test
	public void theAlbumsShowTheirCoverNameAndPhotoCount() throws Exception {
		List<String> images = EventViewerTest.recordImages();
		MainActivity activity = AppHost.startApp();
		GridView albums = openPhotos(activity);

		assertEquals(3, albums.getAdapter().getCount());
		// Cleared so that only the requests made by the two getView calls below are compared.
		images.clear();
		View first = albums.getAdapter().getView(0, null, albums);
		assertEquals("Cinema a la fresca", text(first, R.id.album_name));
		assertEquals("4 fotos", text(first, R.id.album_count));
		View second = albums.getAdapter().getView(1, null, albums);
		assertEquals("Exposició Mirades de l'horta", text(second, R.id.album_name));
		assertEquals("2 fotos", text(second, R.id.album_count));
		// Exactly two thumbnail requests, in the order the rows were built, one cover per album.
		assertEquals(List.of(SERVER + "/images/photo_2003001_thumb.png", SERVER + "/images/photo_2002001_thumb.png"), images);
	}

	@Test
	public void anAlbumOpensAsAGridWhosePhotosOpenFullSize() throws Exception {
		MainActivity activity = AppHost.startApp();
		// Opens the first album, "Cinema a la fresca" with id 1001003.
		shadowOf(openPhotos(activity)).performItemClick(0);
		AppHost.idle();

		assertTrue(MainActivityTest.shown(activity) instanceof PhotoGalleryViewerFragment);
		assertEquals("Cinema a la fresca", activity.getSupportActionBar().getTitle());
		GridView photos = (GridView) MainActivityTest.shown(activity).getView().findViewById(R.id.gridview);
		assertPhotosOpenFullSize(activity, photos, 4, "1001003", "2003003");
	}

	@Test
	public void theGalleryActivityShowsTheAlbumOfItsId() throws Exception {
		AppHost.startApp();
		// The gallery activity reads the album id from the "id" extra.
		Intent intent = new Intent().putExtra("id", "1001001");
		PhotoGalleryViewerActivity gallery = Robolectric.buildActivity(PhotoGalleryViewerActivity.class, intent).setup().get();

		assertEquals("Festa de la Música", gallery.getSupportActionBar().getTitle());
		assertPhotosOpenFullSize(gallery, (GridView) gallery.findViewById(R.id.gridview), 3, "1001001", "2001003");
	}

	@Test
	public void aPhotoOpensFullSizeAtItsPositionAndTheStripFollowsThePages() throws Exception {
		List<String> images = EventViewerTest.recordImages();
		AppHost.startApp();
		// The same "album_id" and "image_position" extras that a grid tap sends.
		Intent intent = new Intent().putExtra("album_id", "1001003").putExtra("image_position", 2);
		PhotoViewerActivity viewer = Robolectric.buildActivity(PhotoViewerActivity.class, intent).setup().get();
		AppHost.idle();

		assertEquals("Cinema a la fresca", viewer.getSupportActionBar().getTitle());
		ViewPager pages = (ViewPager) viewer.findViewById(R.id.photo_viewer_pager);
		Gallery strip = (Gallery) viewer.findViewById(R.id.photo_viewer_gallery);
		assertEquals(4, pages.getAdapter().getCount());
		assertEquals(2, pages.getCurrentItem());
		assertEquals(2, strip.getSelectedItemPosition());
		// Building page 2 requests only the full-size image of the third photo, 2003003.
		images.clear();
		pages.getAdapter().instantiateItem(pages, 2);
		assertEquals(List.of(SERVER + "/images/photo_2003003.png"), images);

		// The pager moves the strip's selection, and a strip tap moves the pager back.
		pages.setCurrentItem(3);
		assertEquals(3, strip.getSelectedItemPosition());
		shadowOf(strip).performItemClick(0);
		assertEquals(0, pages.getCurrentItem());
	}

	private static GridView openPhotos(MainActivity activity) {
		// Side-menu row 8 opens the photos screen.
		shadowOf((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(8);
		AppHost.idle();
		assertTrue(MainActivityTest.shown(activity) instanceof PhotosFragment);
		return (GridView) MainActivityTest.shown(activity).getView().findViewById(R.id.gridview);
	}

	/** The grid shows the album's photos in the order received; a tap opens the viewer at that photo. */
	private static void assertPhotosOpenFullSize(Activity activity, GridView photos, int count, String album,
			String third) {
		assertEquals(count, photos.getAdapter().getCount());
		// The photo at position 2 is the third one received, identified by its id.
		assertEquals(third, ((FacebookPhoto) photos.getItemAtPosition(2)).getId());

		shadowOf(photos).performItemClick(2);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PhotoViewerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(album, intent.getStringExtra("album_id"));
		// A default of -1 makes a missing extra fail the check.
		assertEquals(2, intent.getIntExtra("image_position", -1));
	}
}
