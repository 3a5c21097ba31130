package com.tormetia.culturarocafort.fragments.events;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tormetia.culturarocafort.MainActivity;
import com.tormetia.culturarocafort.R;
import com.tormetia.culturarocafort.models.Event;

/**
 * A list of events from the local database (next, special and favourite events), read again on
 * every resume so that a change made in the event viewer shows on return. Tapping an event opens
 * an EventViewerFragment.
 */
abstract class EventListFragment extends Fragment {

	private ListView list;

	/** An adapter over the events to show, read from the database. */
	abstract ArrayAdapter<Event> getAdapter();

	/** The string resource of the action bar title. */
	abstract int getTitle();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.events_fragment, container, false);
		list = (ListView) v.findViewById(R.id.events_list);
		list.setEmptyView(v.findViewById(R.id.events_empty));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Event event = (Event) list.getItemAtPosition(position);
				if (event != null) {
					openEvent(event.getId());
				}
			}
		});
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(getTitle()));
		showEvents();
	}

	void showEvents() {
		list.setAdapter(getAdapter());
	}

	private void openEvent(int eventId) {
		Bundle arguments = new Bundle();
		arguments.putInt("event", eventId);
		EventViewerFragment fragment = new EventViewerFragment();
		fragment.setArguments(arguments);
		int container = MainActivity.mTwoPane ? R.id.item_detail_container : R.id.content_frame;
		getActivity().getSupportFragmentManager().beginTransaction().replace(container, fragment).addToBackStack(null).commit();
		MainActivity.displayedFragment = fragment;
	}
}
