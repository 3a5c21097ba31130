/*
 * Binds twitter4j Status objects to list rows that show the author's name and handle, the tweet
 * text and a formatted date. Rows are recycled through a ViewHolder kept as the row's tag.
 */
package com.tormetia.culturarocafort.adapters.twitter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tormetia.culturarocafort.R;
import com.tormetia.culturarocafort.util.DateUtils;

import java.util.ArrayList;

import twitter4j.Status;

/**
 * Shows each tweet with its author, text and date.
 */
public class TwitterAdapter extends ArrayAdapter<Status> {

	public TwitterAdapter(Context context, int textViewResourceId, ArrayList<Status> objects) {
		super(context, textViewResourceId, objects);
	}

	/**
	 * Child views of one row, stored as its tag so that recycled rows skip the lookups.
	 */
	private static class ViewHolder {
		TextView author;
		TextView text;
		TextView date;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		Status tweet = getItem(position);
		ViewHolder holder;

		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.tweet_item, null);
			holder = new ViewHolder();
			holder.author = (TextView) row.findViewById(R.id.tweet_author);
			holder.text = (TextView) row.findViewById(R.id.tweet_text);
			holder.date = (TextView) row.findViewById(R.id.tweet_date);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		// Name first, then handle: a user named Cultura with screen name culturarocafort gives
		// "Cultura @culturarocafort".
		holder.author.setText(tweet.getUser().getName() + " @" + tweet.getUser().getScreenName());
		holder.text.setText(tweet.getText());
		// The formatter takes seconds since the epoch.
		holder.date.setText(DateUtils.convertFromInstagramDate(tweet.getCreatedAt().getTime() / 1000));
		return row;
	}
}
