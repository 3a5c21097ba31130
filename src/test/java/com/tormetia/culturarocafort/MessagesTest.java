/*
 * Tests of the push message list and viewer. Setup starts the app, pushes two messages, taps the
 * messages action, and builds MessagesActivity from the intent that the main activity started,
 * keeping that controller and its ListView for each test. A row counts as unread when its image
 * has a drawable. Rows are found by title, not by index, so the list order is not assumed.
 */
package com.tormetia.culturarocafort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormetia.culturarocafort.activities.messages.MessageViewerActivity;
import com.tormetia.culturarocafort.activities.messages.MessagesActivity;
import com.tormetia.culturarocafort.models.GCMMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	private ActivityController<MessagesActivity> messages;
	private ListView list;

	@Before
	public void newProcess() throws Exception {
		AppHost.newProcess();
		MainActivity main = AppHost.startApp();
		// The arguments are id, contents and title, judging by what the viewer shows for "Primer".
		PushMessageTest.push("0", "Concert a les 19:00", "Primer");
		PushMessageTest.push("1", "Teatre dissabte", "Segon");
		shadowOf(main).clickMenuItem(R.id.action_messages);
		// Builds the activity from the intent the menu click started, so it receives whatever the
		// main activity put in it.
		messages = Robolectric.buildActivity(MessagesActivity.class, nextStarted()).setup();
		list = (ListView) messages.get().findViewById(R.id.messages_list);
	}

	@Test
	public void listMarksUnreadMessagesAndOpeningOneMarksItRead() throws Exception {
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(unread(row("Primer")));
		assertTrue(unread(row("Segon")));

		shadowOf(list).performItemClick(position("Primer"));
		// The row click starts MessageViewerActivity; it is built from that started intent.
		ActivityController<MessageViewerActivity> controller = Robolectric.buildActivity(MessageViewerActivity.class, nextStarted()).setup();
		MessageViewerActivity viewer = controller.get();
		assertEquals("Primer", ((TextView) viewer.findViewById(R.id.message_title)).getText().toString());
		assertEquals("Concert a les 19:00", ((TextView) viewer.findViewById(R.id.message_contents)).getText().toString());
		assertEquals("Primer", viewer.getSupportActionBar().getTitle());
		// Turned, the viewer shows the same message again.
		viewer = controller.recreate().get();
		assertEquals("Primer", ((TextView) viewer.findViewById(R.id.message_title)).getText().toString());

		// Pausing and resuming the list brings it up to date: "Primer" is now read and "Segon"
		// still unread.
		messages.pause().resume();
		assertFalse(unread(row("Primer")));
		assertTrue(unread(row("Segon")));

		// The row of an unread message, reused for a read one, shows it read and names it.
		View reused = list.getAdapter().getView(position("Primer"), row("Segon"), list);
		assertFalse(unread(reused));
		assertEquals("Primer", reused.getContentDescription());
		for (int text : new int[]{R.id.message_date, R.id.message_text}) {
			assertEquals(((TextView) row("Primer").findViewById(text)).getCurrentTextColor(),
					((TextView) reused.findViewById(text)).getCurrentTextColor());
		}
	}

	@Test
	public void markAllAsRead() throws Exception {
		// Marks every message read, both in the rows and in storage, and shows a toast.
		shadowOf(messages.get()).clickMenuItem(R.id.action_messages_readed);

		assertFalse(unread(row("Primer")));
		assertFalse(unread(row("Segon")));
		for (GCMMessage message : PushMessageTest.messages().getMessages()) {
			assertTrue(message.getReaded());
		}
		assertEquals(messages.get().getString(R.string.messages_marked_as_readed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clearAllEmptiesTheList() throws Exception {
		// Clearing empties the adapter and storage and shows the empty view.
		shadowOf(messages.get()).clickMenuItem(R.id.action_messages_clear);

		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, PushMessageTest.messages().getMessages().size());
		assertEquals(View.VISIBLE, messages.get().findViewById(R.id.messages_list_empty).getVisibility());
		assertEquals(messages.get().getString(R.string.messages_cleared), ShadowToast.getTextOfLatestToast());
	}

	private static Intent nextStarted() {
		// Consumes the next started activity from the application's queue.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private int position(String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (title.equals(((GCMMessage) list.getAdapter().getItem(i)).getTitle())) {
				return i;
			}
		}
		// Fails the test with the missing title instead of returning an invalid index.
		throw new AssertionError(title + " not listed");
	}

	private View row(String title) {
		// A null convertView builds a fresh row; the title check guards the position lookup.
		View row = list.getAdapter().getView(position(title), null, list);
		assertEquals(title, ((TextView) row.findViewById(R.id.message_title)).getText().toString());
		return row;
	}

	private static boolean unread(View row) {
		return ((ImageView) row.findViewById(R.id.message_image)).getDrawable() != null;
	}
}
