/*
 * Fills the side menu with one row per SideMenuItem, each with a title and an icon, reading the
 * list passed to the constructor without copying it. getView inflates side_menu_item only for new
 * rows and keeps the title and image views in a ViewHolder stored as the row's tag.
 */
package com.tormetia.culturarocafort.adapters.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormetia.culturarocafort.R;
import com.tormetia.culturarocafort.models.SideMenuItem;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;

public class SideMenuAdapter extends ArrayAdapter<SideMenuItem> {

  private ArrayList<SideMenuItem> objects = new ArrayList<SideMenuItem>();

  public SideMenuAdapter(final Context context, final int textviewid, final ArrayList<SideMenuItem> objects) {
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
  public SideMenuItem getItem(final int position) {
    return objects != null ? objects.get(position) : null;
  }

  @Override
  public View getView(final int position, View view, final ViewGroup parent) {
    ViewHolder viewHolder = null;

    // The item is read straight from the list rather than through getItem.
    final SideMenuItem data = objects.get(position);

    if (view == null) {
      final LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      view = inflater.inflate(R.layout.side_menu_item, null);

      viewHolder = new ViewHolder();
      viewHolder.title = (TextView)view.findViewById(R.id.menu_item_title);
      viewHolder.image = (ImageView)view.findViewById(R.id.menu_item_image);
      view.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder)view.getTag();
    }

    // A null item leaves a recycled row showing the previous entry.
    if (data != null) {

      // The title is HTML-unescaped, so "&amp;" shows as "&".
      viewHolder.title.setText(StringEscapeUtils.unescapeHtml4(data.getTitle()));

      // getImage supplies a drawable resource id, and an id that doesn't exist makes getDrawable
      // throw Resources.NotFoundException.
      viewHolder.image.setImageDrawable(getContext().getResources().getDrawable(data.getImage()));

    }

    return view;
  }

  private static class ViewHolder {
    TextView  title;
    ImageView image;

  }

}
