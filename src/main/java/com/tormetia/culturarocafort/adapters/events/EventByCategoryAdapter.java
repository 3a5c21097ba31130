/*
 * Binds a list of Event objects to rows of the event_item layout, one row per event, showing the
 * title, formatted date and venue, plus a thumbnail loaded through Picasso. getView reuses a
 * recycled row when the ListView passes one in, taking its cached child views from a ViewHolder
 * stored as the row's tag. It inflates the layout and looks up the views only for a fresh row.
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

public class EventByCategoryAdapter extends ArrayAdapter<Event> {
	
	/**
	 * Points at the same list handed to the superclass, so getCount and getItem read the caller's
	 * list directly, and a null list reports zero rows.
	 */
	private ArrayList<Event> objects = new ArrayList<Event>();

	public EventByCategoryAdapter(Context context, int textviewid,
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
		// The row id is just the position, so an item's id shifts when items before it are
		// inserted or removed.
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

		// Only a fresh row pays for inflation and findViewById. A recycled row already carries the
		// holder set as its tag when it was first inflated, so the cast below holds.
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
			
            // Rows with no thumbnail, null or empty, load nothing and show no image, even when
            // recycled. The image is decoded at 150x150.
            if ( data.getThumbnail() != null && data.getThumbnail().length() > 0 ){
            	Picasso.with(getContext())
                .load(data.getThumbnail())
                .resize(150, 150)
                .into(holder.image);
            } else {
            	Picasso.with(getContext()).cancelRequest(holder.image);
            	holder.image.setImageDrawable(null);
            }
            
            // Titles and venues may carry HTML entities, e.g. "&amp;" is shown as "&".
            holder.title.setText(StringEscapeUtils.unescapeHtml4(data.getTitle()));
            // The date comes from getDate and is formatted by DateUtils.convertToEventDate.
            holder.date.setText(DateUtils.convertToEventDate(data.getDate()));
            holder.venue.setText(StringEscapeUtils.unescapeHtml4(data.getVenue()));
            
		}
		
		return view;
	}

	/**
	 * Keeps the four child views found once per inflated row, so rebinding a recycled row needs no
	 * lookups.
	 */
	private static class ViewHolder {
		TextView title;
		TextView date;
		TextView venue;
		ImageView image;
	}
}
