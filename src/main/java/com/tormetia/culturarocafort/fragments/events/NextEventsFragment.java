/*
 * Shows the upcoming events stored in the local database. On every resume, and on each refresh
 * tap, it starts EventsDownloadService for the current language. A receiver registered before the
 * service starts, and unregistered on pause, rereads the list when the download's broadcast
 * arrives. Each start pushes one DataStorage process and shows the action bar spinner. Each
 * received broadcast pops one process and hides the spinner.
 */
package com.tormetia.culturarocafort.fragments.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.tormetia.culturarocafort.Constants;
import com.tormetia.culturarocafort.R;
import com.tormetia.culturarocafort.adapters.events.NextEventsAdapter;
import com.tormetia.culturarocafort.database.EventDatabaseHandler;
import com.tormetia.culturarocafort.models.Event;
import com.tormetia.culturarocafort.services.EventsDownloadService;
import com.tormetia.culturarocafort.util.DataStorage;

/**
 * Lists the next events and refreshes them through EventsDownloadService.
 */
public class NextEventsFragment extends EventListFragment {

	/**
	 * Non-null only while registered; onPause clears it so that the next start registers a new
	 * one.
	 */
	private NextEventsBroadcastReceiver receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed for the refresh item of menu_fragments to appear.
		setHasOptionsMenu(true);
	}

	@Override
	ArrayAdapter<Event> getAdapter() {
		EventDatabaseHandler db = EventDatabaseHandler.getInstance(getActivity().getApplicationContext());
		return new NextEventsAdapter(getActivity(), R.layout.event_item, db.getNextEvents());
	}

	@Override
	int getTitle() {
		return R.string.bar_next_events;
	}

	@Override
	public void onResume() {
		// The base onResume has already shown the stored events, so the list is filled before the
		// download ends.
		super.onResume();
		startService();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Broadcasts sent while paused are not received here; the next onResume reads the database
		// again and starts another download.
		try {
			if (receiver != null) {
				getActivity().unregisterReceiver(receiver);
				receiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_fragments, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_refresh:
				Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.action_refresh), Toast.LENGTH_SHORT).show();
				startService();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void startService() {
		try {
			// A receiver already held is reused, so tapping refresh during a running download does
			// not register a second one.
			if (receiver == null) {
				receiver = new NextEventsBroadcastReceiver();
				// Only broadcasts with this action reach the receiver.
				getActivity().registerReceiver(receiver, new IntentFilter("com.tormetia.culturarocafort.downloaded.events"));
			}
			DataStorage.pushProcess();
			getActivity().setProgressBarIndeterminateVisibility(true);
			Intent intent = new Intent(getActivity(), EventsDownloadService.class);
			// The URL carries the language read at start time, so a language change applies from
			// the next download.
			intent.putExtra("url", Constants.getEventsURL(getActivity().getApplicationContext()));
			getActivity().startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The service stores the downloaded events before it broadcasts, so the next ones are read
	 * from the database again.
	 */
	private class NextEventsBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast pops one process, matching one push made in startService.
			showEvents();
			DataStorage.popProcess();
			getActivity().setProgressBarIndeterminateVisibility(false);
		}
	}
}
