package com.tormetia.culturarocafort.fragments.events;

import android.widget.ArrayAdapter;

import com.tormetia.culturarocafort.R;
import com.tormetia.culturarocafort.adapters.events.NextEventsAdapter;
import com.tormetia.culturarocafort.database.EventDatabaseHandler;
import com.tormetia.culturarocafort.models.Event;

/**
 * Lists the events marked as favourite in the event viewer (side menu and EventsFragment's menu).
 */
public class FavoriteEventsFragment extends EventListFragment {

	@Override
	ArrayAdapter<Event> getAdapter() {
		EventDatabaseHandler db = EventDatabaseHandler.getInstance(getActivity().getApplicationContext());
		return new NextEventsAdapter(getActivity(), R.layout.event_item, db.getFavoriteEvents());
	}

	@Override
	int getTitle() {
		return R.string.bar_favorite_title;
	}
}
