/*
 * Shows one list that mixes event rows and date header rows, picking each row's layout from the
 * item's own view type. Type 0 items are EventItemView wrappers whose Event fills the
 * event_list_item layout with a Picasso thumbnail, title, start date and venue. Type 1 items are
 * EventHeaderView entries whose shown date fills the header layout. When the device locale is
 * "ca", Spanish weekday names in that date become Catalan. Each layout keeps its own holder class
 * as the row's tag.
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
import com.tormetia.culturarocafort.util.LocaleUtil;
import com.tormetia.culturarocafort.views.events.EventHeaderView;
import com.tormetia.culturarocafort.views.events.EventItemView;
import com.tormetia.culturarocafort.views.events.IListViewItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;

public class EventsAdapter extends ArrayAdapter<IListViewItem> {
	
	private ArrayList<IListViewItem> objects = new ArrayList<IListViewItem>();
	/**
	 * Built once from the constructor's context and asked for the locale each time a header row is
	 * bound.
	 */
	private LocaleUtil localeUtil;

	public EventsAdapter(Context context, int textviewid,
			ArrayList<IListViewItem> objects) {
		super(context, textviewid, objects);
		
		this.objects = objects;
		localeUtil = new LocaleUtil(context);
		
	}
	
	/**
	 * ListView keeps a separate recycling pool for each type, so every getViewType value must fall
	 * in 0..1. A recycled view handed to getView then has the same type as the row, which is what
	 * makes the holder casts below hold.
	 */
	@Override
	public int getViewTypeCount() {
		// 2 views
		return 2;
	}
	
	@Override
	public int getCount() {
		return (objects!=null) ? objects.size() : 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Delegates to the item itself, so the list's contents decide which layout each row gets.
		return getItem(position).getViewType();
	}
	
	@Override
	public IListViewItem getItem(int position) {
		return (objects!=null) ? objects.get(position) : null;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		int type = getItemViewType(position);

		EventViewHolder holder_event = null;
		HeaderViewHolder holder_header = null;
		
		// Looked up on every call, even when a recycled view means nothing is inflated.
		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View view = null;
		
		// 0: event item, 1: date header
		if ( type == 0 ){
			
			// A type 0 item is cast to EventItemView, and the Event is taken from that wrapper.
			EventItemView idata = (EventItemView) getItem(position);
			Event data = idata.getEvent();
			
			if (convertView == null) {
				
				view = vi.inflate(R.layout.event_list_item, null);
				holder_event = new EventViewHolder();
				
				holder_event.title = (TextView) view.findViewById(R.id.event_title);
				holder_event.date = (TextView) view.findViewById(R.id.event_date);
				holder_event.venue = (TextView) view.findViewById(R.id.event_venue);
				holder_event.image = (ImageView) view.findViewById(R.id.event_image);
				
				view.setTag(holder_event);
				
			} else {
				
				holder_event = (EventViewHolder) convertView.getTag();
				view = convertView;
				
			}


			if (data != null) {
				
	            if ( data.getThumbnail() != null && data.getThumbnail().length() > 0 ){
	            	// The launcher icon shows while the download runs and stays if it fails; the
	            	// image is decoded at 150x150.
	            	Picasso.with(getContext())
	                .load(data.getThumbnail())
	                .resize(150, 150)
	                .placeholder(R.drawable.ic_launcher)
	                .error(R.drawable.ic_launcher)
	                .into(holder_event.image);
	            } else {
	            	// A recycled row drops the earlier event's image and its pending download.
	            	Picasso.with(getContext()).cancelRequest(holder_event.image);
	            	holder_event.image.setImageDrawable(null);
	            }
	            
	            holder_event.title.setText(StringEscapeUtils.unescapeHtml4(data.getTitle()));
	            // Event rows show the start date, formatted by DateUtils.convertToEventDate.
	            holder_event.date.setText(DateUtils.convertToEventDate(data.getStart_date()));
	            holder_event.venue.setText(StringEscapeUtils.unescapeHtml4(data.getVenue()));
	            
			}
			
		} else if ( type == 1 ) {
			
			String locale = localeUtil.getLocale();
			
			EventHeaderView idata = (EventHeaderView) getItem(position);
			String date = idata.getShownDate();
			
			// Let's manually translate the days of the week into Catalan...
			if ( locale.equals("ca") ){
				// Each Spanish weekday name is swapped as a substring, so "lunes 5" becomes
				// "dilluns 5". In any other locale the date is shown as it is.
				date = date
						.replace("lunes", "dilluns")
						.replace("martes", "dimarts")
						.replace("miércoles", "dimecres")
						.replace("jueves", "dijous")
						.replace("viernes", "divendres")
						.replace("sábado", "dissabte")
						.replace("domingo", "diumenge");
			}
			
			if ( convertView == null ){
				
				view = vi.inflate(R.layout.header, null);
				holder_header = new HeaderViewHolder();
				holder_header.header = (TextView) view.findViewById(R.id.header_text);
				
				view.setTag(holder_header);
				
			} else {
				
				holder_header = (HeaderViewHolder) convertView.getTag();
				view = convertView;
				
			}
			
			holder_header.header.setText(date);
			
		} else {
			
			// Any other type value returns the view the ListView passed in, with no data bound.
			view = convertView;
			
		}
		
		return view;
	}
	
	/**
	 * Caches an event row's four child views after their first lookup.
	 */
	private static class EventViewHolder {
		TextView title;
		TextView date;
		TextView venue;
		ImageView image;
	}
	
	/**
	 * Holder for the single TextView of a header row.
	 */
	private static class HeaderViewHolder{
		TextView header;
	}
}
