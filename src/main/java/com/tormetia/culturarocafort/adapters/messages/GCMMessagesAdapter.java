/*
 * Shows received push messages as rows with a title, date and text, styled by read state from the
 * list passed to the constructor. Unread messages get the closed indicator icon, a bold title and
 * black date and text, while read ones get no icon, a normal title and grey date and text. Both
 * branches set all four of these styles, so a recycled row never keeps the look of the message it
 * showed before. Views are found once per inflated row and kept in a ViewHolder tag.
 */
package com.tormetia.culturarocafort.adapters.messages;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormetia.culturarocafort.R;
import com.tormetia.culturarocafort.models.GCMMessage;
import com.tormetia.culturarocafort.util.DateUtils;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;

public class GCMMessagesAdapter extends ArrayAdapter<GCMMessage> {

  private ArrayList<GCMMessage> objects = new ArrayList<GCMMessage>();

  public GCMMessagesAdapter(final Context context, final int textviewid, final ArrayList<GCMMessage> objects) {
    super(context, textviewid, objects);
    this.objects = objects;
  }

  @Override
  public int getCount() {
    return objects != null ? objects.size() : 0;
  }

  @Override
  public long getItemId(final int position) {
    return position;
  }

  @Override
  public GCMMessage getItem(final int position) {
    return objects != null ? objects.get(position) : null;
  }

  @Override
  public View getView(final int position, View view, final ViewGroup parent) {
    ViewHolder viewHolder = null;

    final GCMMessage message = objects.get(position);

    if (view == null) {
      final LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      view = inflater.inflate(R.layout.message_item, null);

      viewHolder = new ViewHolder();
      viewHolder.title = (TextView)view.findViewById(R.id.message_title);
      viewHolder.received = (TextView)view.findViewById(R.id.message_date);
      viewHolder.text = (TextView)view.findViewById(R.id.message_text);
      viewHolder.image = (ImageView)view.findViewById(R.id.message_image);

      view.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder)view.getTag();
    }

    if (message != null) {
      // The row and its title both get the unescaped title as content description, so screen
      // readers announce the message title.
      view.setContentDescription(StringEscapeUtils.unescapeHtml4(message.getTitle()));
      viewHolder.title.setText(StringEscapeUtils.unescapeHtml4(message.getTitle()));
      viewHolder.title.setContentDescription(StringEscapeUtils.unescapeHtml4(message.getTitle()));
      // Dates use the event format from DateUtils, not the post format used in the Facebook list.
      viewHolder.received.setText(DateUtils.convertToEventDate(message.getReceived()));
      viewHolder.text.setText(StringEscapeUtils.unescapeHtml4(message.getMessage()));

      // getReaded false means the message has not been read yet and is shown in the unread style.
      if (message.getReaded() == false) {
        viewHolder.image.setImageDrawable(getContext().getResources().getDrawable(R.drawable.message_indicator_closed));
        viewHolder.title.setTextAppearance(getContext(), R.style.boldText);

        // "#000000" parses to opaque black.
        viewHolder.received.setTextColor(Color.parseColor("#000000"));
        viewHolder.text.setTextColor(Color.parseColor("#000000"));
      } else {
        // A recycled row loses the unread marks, back to the layout's look.
        viewHolder.image.setImageDrawable(null);
        viewHolder.title.setTextAppearance(getContext(), R.style.normalText);

        // Read messages use the text_grey colour resource for both the date and the text.
        viewHolder.received.setTextColor(getContext().getResources().getColor(R.color.text_grey));
        viewHolder.text.setTextColor(getContext().getResources().getColor(R.color.text_grey));
      }

    }

    return view;
  }

  private static class ViewHolder {
    private TextView  title;
    private TextView  received;
    private TextView  text;
    private ImageView image;

  }

}
