/*
 * Binds a list of Event objects to event_item rows, showing each event's title, start date, venue
 * and a Picasso thumbnail. Rows are recycled through a ViewHolder stored as the row's tag. The
 * layout is inflated and its child views looked up only when no row is passed in.
 */
package com.tormetia.culturarocafort.adapters.events;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormetia.culturarocafort.R;
import com.tormetia.culturarocafort.models.Event;
import com.tormetia.culturarocafort.util.DateUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;

public class NextEventsAdapter extends ArrayAdapter<Event> {
	
	/**
	 * Same list reference the superclass holds. getCount and getItem read it directly, and a null
	 * list reports zero rows.
	 */
	private ArrayList<Event> objects = new ArrayList<Event>();

	public NextEventsAdapter(Context context, int textviewid,
			ArrayList<Event> objects) {
		super(context, textviewid, objects);
		
		this.objects = objects;
		
	}
	
	@Override
	public int getCount() {
		return (objects!=null) ? objects.size() : 0;
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the row id, so ids are not stable when the list changes.
		return position;
	}
	
	@Override
	public Event getItem(int position) {
		return (objects!=null) ? objects.get(position) : null;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Event data = getItem(position);

		ViewHolder holder = null;

		if (view == null) {
			
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			view = vi.inflate(R.layout.event_item, null);
			holder = new ViewHolder();
			
			holder.title = (TextView) view.findViewById(R.id.event_title);
			holder.date = (TextView) view.findViewById(R.id.event_date);
			holder.venue = (TextView) view.findViewById(R.id.event_venue);
			holder.image = (ImageView) view.findViewById(R.id.event_image);
			
			view.setTag(holder);
			
		} else {
			
			holder = (ViewHolder) view.getTag();
			
		}
		
		if (data != null) {
			
            if ( data.getThumbnail() != null && data.getThumbnail().length() > 0 ){
            	
            	// Any exception while building or starting the Picasso request is printed and
            	// swallowed, so the text fields below are still filled for this row.
            	try {
            		
            		// The launcher icon stands in while the image loads and remains if loading
            		// fails; the bitmap is decoded at 150x150.
            		Picasso.with(getContext())
                    .load(data.getThumbnail())
                    .placeholder(R.drawable.ic_launcher)
                    .resize(150, 150)
                    .error(R.drawable.ic_launcher)
                    .into(holder.image);
            		
            	} catch (Exception ex){
            		ex.printStackTrace();
            	}
            	
            	
            } else {
            	// A recycled row drops the earlier event's image and its pending download.
            	Picasso.with(getContext()).cancelRequest(holder.image);
            	holder.image.setImageDrawable(null);
            }
            
            // Titles and venues may carry HTML entities, e.g. "&amp;" is shown as "&".
            holder.title.setText(StringEscapeUtils.unescapeHtml4(data.getTitle()));
            // The start date is formatted by DateUtils.convertToEventDate.
            holder.date.setText(DateUtils.convertToEventDate(data.getStart_date()));
            holder.venue.setText(StringEscapeUtils.unescapeHtml4(data.getVenue()));
            
		}
		
		return view;
	}

	/**
	 * Caches the row's four child views after the first findViewById lookups, so recycled rows are
	 * rebound without searching the layout again.
	 */
	private static class ViewHolder {
		TextView title;
		TextView date;
		TextView venue;
		ImageView image;
	}
}
