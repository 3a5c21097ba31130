/*
 * Lists the events of the special events category, read from the local database with the category
 * id from Constants. It starts no download of its own; the base class reads the list again on each
 * resume.
 */
package com.tormetia.culturarocafort.fragments.events;

import android.widget.ArrayAdapter;

import com.tormetia.culturarocafort.Constants;
import com.tormetia.culturarocafort.R;
import com.tormetia.culturarocafort.adapters.events.EventByCategoryAdapter;
import com.tormetia.culturarocafort.database.EventDatabaseHandler;
import com.tormetia.culturarocafort.models.Event;

/**
 * Lists the events of the special events category.
 */
public class SpecialEventsFragment extends EventListFragment {

	@Override
	ArrayAdapter<Event> getAdapter() {
		EventDatabaseHandler db = EventDatabaseHandler.getInstance(getActivity().getApplicationContext());
		return new EventByCategoryAdapter(getActivity(), R.layout.event_item,
				db.getSpecialEvents(Constants.special_events_category_id));
	}

	@Override
	int getTitle() {
		return R.string.bar_special_events;
	}
}
