/*
 * Builds the rows of a list of Facebook posts, choosing one of four layouts from each item's view
 * type: 0 status, 1 picture, 2 link and 3 video. getView casts the item to the view class for its
 * type, inflates that type's layout once, and keeps its child views in a holder stored as the
 * row's tag. It then fills the image through Picasso and the text through HTML unescaping and
 * DateUtils. Item types must stay within 0 to 3, the range getViewTypeCount reports, because
 * ListView recycles rows per type and each recycled row's tag is cast to that type's holder class.
 */
package com.tormetia.culturarocafort.adapters.facebook;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormetia.culturarocafort.R;
import com.tormetia.culturarocafort.models.FacebookPost;
import com.tormetia.culturarocafort.util.DateUtils;
import com.tormetia.culturarocafort.views.facebook.FacebookLinkView;
import com.tormetia.culturarocafort.views.facebook.FacebookPictureView;
import com.tormetia.culturarocafort.views.facebook.FacebookStatusView;
import com.tormetia.culturarocafort.views.facebook.FacebookVideoView;
import com.tormetia.culturarocafort.views.facebook.IListFacebookPostViewItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;

public class FacebookPostsAdapter extends ArrayAdapter<IListFacebookPostViewItem> {

  /**
   * Holds the very list passed to the constructor, not a copy, so the count and items always read
   * the caller's list.
   */
  private ArrayList<IListFacebookPostViewItem>      objects = new ArrayList<IListFacebookPostViewItem>();

  public FacebookPostsAdapter(Context context, int textviewid, ArrayList<IListFacebookPostViewItem> objects) {
    super(context, textviewid, objects);
    this.objects = objects;
  }

  public int getCount() {
    // A null list gives an empty view with zero rows.
    return this.objects != null ? this.objects.size() : 0;
  }

  @Override
  public int getViewTypeCount() {
    // Status, picture, link and video posts.
    return 4;
  }

  public long getItemId(int position) {
    // Ids follow the row position, not the post, so an id changes when posts are inserted or
    // removed above it.
    return position;
  }

  @Override
  public int getItemViewType(int position) {
    // The type comes from the item itself, and it picks both the branch in getView and which
    // recycled rows ListView offers as convertView.
    return this.getItem(position).getViewType();
  }

  public IListFacebookPostViewItem getItem(int position) {
    return this.objects != null ? this.objects.get(position) : null;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    View view = null;
    int type = getItemViewType(position);
    // The inflater is only used when convertView is null and a new row must be built.
    final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    if (type == 0) {

      // Items of type 0 must be FacebookStatusView, or this cast throws ClassCastException.
      FacebookStatusView idata = (FacebookStatusView) getItem(position);
      final FacebookPost post = idata.getPost();
      FacebookStatusViewHolder viewHolder = null;

      if (convertView == null) {
        view = inflater.inflate(R.layout.facebook_item_status, null);
        viewHolder = new FacebookStatusViewHolder();
        viewHolder.message = (TextView) view.findViewById(R.id.facebook_item_text);
        viewHolder.image = (ImageView) view.findViewById(R.id.facebook_item_image);
        viewHolder.date = (TextView) view.findViewById(R.id.facebook_item_published);
        // The tag keeps the holder with the row, so a recycled row is refilled without calling
        // findViewById again.
        view.setTag(viewHolder);
      } else {
        view = convertView;
        viewHolder = (FacebookStatusViewHolder) view.getTag();
      }

      // With a null post, a recycled row keeps the previous post's content and a new row keeps the
      // layout's defaults.
      if (post != null) {

        // The thumbnail must not be null, since the length check below would throw.
        String thumbnail = post.getThumbnail();

        // An empty thumbnail skips the download and leaves no image, even in a recycled row.
        // Picasso shows the launcher icon while loading and again if loading fails.
        if (thumbnail.length() > 0) {
          // If thumbnail exists, we download it.
          Picasso.with(getContext()).load(thumbnail).placeholder(R.drawable.ic_launcher).error(R.drawable.ic_launcher).into(viewHolder.image);
        } else {
          Picasso.with(getContext()).cancelRequest(viewHolder.image);
          viewHolder.image.setImageDrawable(null);
        }

        // Then we set the status text.
        viewHolder.message.setText(StringEscapeUtils.unescapeHtml4(post.getMessage()));
        // Dates are formatted with the post format from DateUtils, while the messages list uses
        // the event format.
        viewHolder.date.setText(DateUtils.convertToPostDate(post.getPublished()));

      }

    } else if (type == 1) {

      // Picture rows load the full image from getImage rather than the thumbnail used by status
      // rows.
      FacebookPictureView idata = (FacebookPictureView) getItem(position);
      final FacebookPost post = idata.getPost();
      FacebookPhotoViewHolder viewHolder = null;

      if (convertView == null) {
        view = inflater.inflate(R.layout.facebook_item_picture, null);
        viewHolder = new FacebookPhotoViewHolder();
        viewHolder.message = (TextView) view.findViewById(R.id.facebook_item_text);
        viewHolder.image = (ImageView) view.findViewById(R.id.facebook_item_image);
        viewHolder.date = (TextView) view.findViewById(R.id.facebook_item_published);
        view.setTag(viewHolder);
      } else {
        view = convertView;
        viewHolder = (FacebookPhotoViewHolder) view.getTag();
      }

      if (post != null) {

        // As with the thumbnail, getImage must not return null here.
        String image = post.getImage();

        if (image.length() > 0) {
          // If the image exists, we download it.
          Picasso.with(getContext()).load(image).placeholder(R.drawable.ic_launcher).error(R.drawable.ic_launcher).into(viewHolder.image);
        } else {
          // A recycled row drops the other post's image and its pending download.
          Picasso.with(getContext()).cancelRequest(viewHolder.image);
          viewHolder.image.setImageDrawable(null);
        }

        // Then we set the post text.
        viewHolder.message.setText(StringEscapeUtils.unescapeHtml4(post.getMessage()));
        viewHolder.date.setText(DateUtils.convertToPostDate(post.getPublished()));

      }

    } else if (type == 2) {
      // Link rows use a different holder with link and name fields instead of a message field.
      FacebookLinkView idata = (FacebookLinkView) getItem(position);
      final FacebookPost post = idata.getPost();
      FacebookLinkViewHolder viewHolder = null;

      if (convertView == null) {
        view = inflater.inflate(R.layout.facebook_item_link, null);
        viewHolder = new FacebookLinkViewHolder();
        viewHolder.link = (TextView) view.findViewById(R.id.facebook_item_link);
        viewHolder.name = (TextView) view.findViewById(R.id.facebook_item_name);
        viewHolder.image = (ImageView) view.findViewById(R.id.facebook_item_image);
        viewHolder.date = (TextView) view.findViewById(R.id.facebook_item_published);
        view.setTag(viewHolder);
      } else {
        view = convertView;
        viewHolder = (FacebookLinkViewHolder) view.getTag();
      }

      if (post != null) {

        String image = post.getImage();

        if (image.length() > 0) {
          // If the image exists, we download it.
          Picasso.with(getContext()).load(image).placeholder(R.drawable.ic_launcher).error(R.drawable.ic_launcher).into(viewHolder.image);
        } else {
          // A recycled row drops the other post's image and its pending download.
          Picasso.with(getContext()).cancelRequest(viewHolder.image);
          viewHolder.image.setImageDrawable(null);
        }

        // Then we set the link text.

        String source = post.getMessage();
        // Unlike the other text fields, the message is shown without HTML unescaping, so a message
        // containing "&amp;" shows those five characters as written.
        viewHolder.link.setText(source);

        // The post name fills the title line and is unescaped, so "&amp;" shows as "&".
        viewHolder.name.setText(StringEscapeUtils.unescapeHtml4(post.getName()));

        viewHolder.date.setText(DateUtils.convertToPostDate(post.getPublished()));
      }
    } else if (type == 3) {
      FacebookVideoView idata = (FacebookVideoView) getItem(position);
      final FacebookPost post = idata.getPost();
      FacebookVideoViewHolder viewHolder = null;

      if (convertView == null) {
        view = inflater.inflate(R.layout.facebook_item_video, null);
        viewHolder = new FacebookVideoViewHolder();

        viewHolder.message = (TextView) view.findViewById(R.id.facebook_item_text);
        viewHolder.image = (ImageView) view.findViewById(R.id.facebook_item_image);
        viewHolder.date = (TextView) view.findViewById(R.id.facebook_item_published);
        view.setTag(viewHolder);
      } else {
        view = convertView;
        viewHolder = (FacebookVideoViewHolder) view.getTag();
      }

      if (post != null) {

        String image = post.getImage();

        // ImageView.setAlpha(int) takes 0 to 255, so 80 makes the image about 31 percent opaque.
        viewHolder.image.setAlpha(80); // We use partial transparency for the video overlay on image.

        if (image.length() > 0) {
          // If the image exists, we download it.
          Picasso.with(getContext()).load(image).placeholder(R.drawable.ic_launcher).error(R.drawable.ic_launcher).into(viewHolder.image);
        } else {
          // A recycled row drops the other post's image and its pending download.
          Picasso.with(getContext()).cancelRequest(viewHolder.image);
          viewHolder.image.setImageDrawable(null);
        }

        viewHolder.image.setAlpha(80); // We use partial transparency for the video overlay on image.

        viewHolder.message.setText(StringEscapeUtils.unescapeHtml4(post.getMessage()));
        viewHolder.date.setText(DateUtils.convertToPostDate(post.getPublished()));

        // The listener is replaced on every bind and captures this post, so a tap on a recycled
        // row opens the current post's link through ACTION_VIEW, in whatever app handles that URI.
        viewHolder.image.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            Intent videoClient = new Intent(Intent.ACTION_VIEW);
            videoClient.setData(Uri.parse(post.getLink()));
            getContext().startActivity(videoClient);
          }
        });
      }
    } else {
      // An unknown type returns convertView as it is, without binding any data.
      view = convertView;
    }
    return view;
  }

  /**
   * The holder fields are looked up once when the row is inflated and reused for every post the
   * row later shows.
   */
  private static class FacebookStatusViewHolder {
    TextView date;
    TextView message;
    ImageView           image;

  }
  
  private static class FacebookPhotoViewHolder {
    TextView date;
    TextView message;
    ImageView           image;
    TextView caption;

  }
  
  /**
   * Link row views.
   */
  private static class FacebookLinkViewHolder {
    /**
     * In link rows, link shows the post message and name shows the post name.
     */
    TextView link;
    TextView name;
    TextView date;
    TextView description;
    ImageView           image;

  }
  
  private static class FacebookVideoViewHolder {
    TextView date;
    TextView caption;

    TextView message;
    ImageView           image;

  }
}
