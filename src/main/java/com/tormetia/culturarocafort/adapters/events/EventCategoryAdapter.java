/*
 * Binds a list of EventCategory objects to rows of the event_category_item layout, each showing
 * the category title and its post count. Rows are recycled through a ViewHolder stored as the
 * view's tag. The layout is inflated and its views looked up only when no row is passed in.
 */
package com.tormetia.culturarocafort.adapters.events;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tormetia.culturarocafort.R;
import com.tormetia.culturarocafort.models.EventCategory;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;

public class EventCategoryAdapter extends ArrayAdapter<EventCategory> {
	
	/**
	 * Kept alongside the superclass's context, while getView itself goes through getContext().
	 */
	private Context context;
	private ArrayList<EventCategory> objects = new ArrayList<EventCategory>();
	
	public EventCategoryAdapter(Context context, int textviewid,
			ArrayList<EventCategory> objects) {
		super(context, textviewid, objects);
		this.context = context;
		this.objects = objects;
		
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
	public EventCategory getItem(int position) {
		return (objects!=null) ? objects.get(position) : null;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Reads the list directly rather than through getItem.
		EventCategory data = objects.get(position);
		
		ViewHolder holder = null;

        if (view == null) {
        	LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.event_category_item, null);

            holder = new ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.event_category_title);
            holder.count = (TextView) view.findViewById(R.id.event_category_count);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        if (data != null) {
        	
        	// The post count is an int turned into text with String.valueOf, so a category with no
        	// posts shows "0".
        	int count = data.getPost_count();

            // HTML entities in the title are unescaped, e.g. "&amp;" is shown as "&".
            holder.title.setText(StringEscapeUtils.unescapeHtml4(data.getTitle()));
            holder.count.setText(String.valueOf(count));
            
        }
		
		return view;
	}

	private static class ViewHolder {
		TextView title;
		TextView count;
	}

}
