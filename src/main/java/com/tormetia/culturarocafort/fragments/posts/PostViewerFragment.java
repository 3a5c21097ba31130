package com.tormetia.culturarocafort.fragments.posts;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormetia.culturarocafort.R;
import com.tormetia.culturarocafort.activities.photos.ImageViewerActivity;
import com.tormetia.culturarocafort.database.PostDatabaseHandler;
import com.tormetia.culturarocafort.models.Post;
import com.tormetia.culturarocafort.util.DataStorage;
import com.tormetia.culturarocafort.util.DateUtils;
import com.tormetia.culturarocafort.util.HTML;
import com.squareup.picasso.Picasso;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.lang3.StringEscapeUtils;

public class PostViewerFragment extends Fragment {

    private Post post;
    private WebView content;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Set options menu for this fragment
        this.setHasOptionsMenu(true);

        // Null when the database has no post for the id. The id is 0 when the "post" argument is
        // missing. With null, the bare layout is returned.
        post = getPostFromIntent();

        View rootView = inflater.inflate(R.layout.post_viewer_activity, container, false);

        // Set post data
        if (post != null) {
            // Set it as selected post data
            DataStorage.setSelectedPost(post);

            // Get view items
            rootView = setInterface(rootView);

            // Set action bar
            setActionbar();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without a post the bare layout shows, with no title to set and no WebView to resume
        if (post != null) {
            // Set action bar
            setActionbar();

            // Restart the media and scripts that stopWebView halted
            content.onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Runs on both pause and stop, so media is halted as soon as the fragment leaves the
        // foreground.
        stopWebView();
    }

    @Override
    public void onPause() {
        super.onPause();

        stopWebView();
    }

    private void stopWebView() {
        // Stop all HTML5 multimedia content; there is none without a post
        if (content == null) {
            return;
        }
        try {
            // Calls WebView.onPause through reflection to halt page media and scripts. If the
            // lookup fails, the empty catches leave playback running.
            Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(content, (Object[]) null);
        } catch (ClassNotFoundException cnfe) {
        } catch (NoSuchMethodException nsme) {
        } catch (InvocationTargetException ite) {
        } catch (IllegalAccessException iae) {
        }
    }

    /**
     * Set all the interface components.
     */

    private View setInterface(View rootView) {
        // Set the post title
        TextView title = (TextView) rootView.findViewById(R.id.post_title);
        title.setText(StringEscapeUtils.unescapeHtml4(post.getTitle()));

        // Set the post date
        TextView date = (TextView) rootView.findViewById(R.id.post_date);
        date.setText(DateUtils.convertToEventDate(post.getDate()));

        // Set post content
        content = (WebView) rootView.findViewById(R.id.post_content);

        rootView = setPostImage(rootView);

        rootView = setPostContent(rootView);

        return rootView;
    }

    /**
     * Sets the content fields of the post.
     */

    private View setPostContent(View rootView) {
        String data = post.getContent();
        // Same view already stored by setInterface; this keeps the method usable on its own.
        content = (WebView) rootView.findViewById(R.id.post_content);

        // Check if post contents are empty
        if (data != null && data.length() == 0) {
            data = this.getResources().getString(R.string.post_no_content);
        }

        data = HTML.getCleanHTML(data, this.getScreenWidth());

        Html.fromHtml(data).toString();

        // A failure in any setting below is logged, and the page still loads with whatever
        // settings were applied.
        try {
            WebSettings settings = content.getSettings();
            String appCachePath = getActivity().getApplicationContext().getCacheDir().getAbsolutePath();
            settings.setAppCachePath(appCachePath);
            settings.setAppCacheEnabled(true);
            // 300 * 1024 = 307200 bytes.
            settings.setAppCacheMaxSize(300 * 1024); // 300 KBytes
            settings.setJavaScriptEnabled(true);
            settings.setPluginState(WebSettings.PluginState.ON);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Display the HTML formatted post contents
        data = HTML.getContentsAsHTML(data, this.getScreenWidth());

        // Relative URLs inside the post resolve against this base URL.
        content.loadDataWithBaseURL("http://news.example", data, "text/html", "UTF-8", "");

        return rootView;
    }

    /**
     * Loads the post image.
     */

    private View setPostImage(View rootView) {
        ImageView image = (ImageView) rootView.findViewById(R.id.post_image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewImage();
            }
        });

        // Set image description
        image.setContentDescription(StringEscapeUtils.unescapeHtml4(post.getTitle()));

        // Load the image only if the post has one
        if (post.getImage() != null && post.getImage().length() > 0) {
            // Load image in background and set it to the ImageView
            String img = post.getImage();

            // This is a resource image
            if (img.equals("assets://images/placeholder.png")) {
                image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                image.setImageDrawable(getResources().getDrawable(R.drawable.placeholder_big));
            } else {
                // The launcher icon shows while loading and stays if loading fails.
                Picasso.with(getActivity().getApplicationContext()).load(img)
                        .placeholder(R.drawable.ic_launcher)
                        .error(R.drawable.ic_launcher).into(image);
            }
        }

        return rootView;
    }

    /**
     * Obtain the requested post from the fragment arguments.
     *
     * @return post to be shown
     */

    private Post getPostFromIntent() {
        // Get post id from the arguments
        int id = getArguments().getInt("post", 0);

        // Retrieve the data from database
        PostDatabaseHandler db = PostDatabaseHandler.getInstance(getActivity().getApplicationContext());
        Post post = db.getPost(id);

        return post;
    }

    /**
     * Sets an intent to view selected image.
     */

    public void viewImage() {
        Intent intent = new Intent(getActivity(), ImageViewerActivity.class);
        intent.putExtra("url", post.getImage());
        startActivity(intent);
    }

    /**
     * Calls an event intent to share the selected item
     */

    private void shareItem() {
        String title = StringEscapeUtils.unescapeHtml4(post.getTitle());
        // Unescapes entities, then strips tags, so the shared text is plain.
        String description = Html.fromHtml(StringEscapeUtils.unescapeHtml4(post.getContent())).toString();
        String date = this.getResources().getString(R.string.post_share_published) + " " + post.getDate();
        String header = this.getResources().getString(R.string.post_share_header);
        // The URL is joined to both strings with no separator, so spacing must come from the
        // string resources.
        String read = this.getResources().getString(R.string.post_share_read_more) + post.getUrl() + this.getResources().getString(R.string.post_share_more);

        // Get formatted share content
        String sharedText = header + title + "\n" + date + "\n\n" + description + "\n\n" + read;

        // Calls the intent to share the text
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharedText);
        startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.post_share_with)));
    }

    /**
     * Start browser intent to see the post on the web.
     */

    public void openInBrowser() {
        final String url = post.getUrl();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Sets action bar text to post title.
     */

    private void setActionbar() {
        ActionBar bar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        bar.setIcon(R.drawable.ic_launcher);
        bar.setHomeButtonEnabled(true);
        bar.setDisplayHomeAsUpEnabled(true);
        // Requires a non-null post.
        bar.setTitle(StringEscapeUtils.unescapeHtml4(post.getTitle()));
    }

    /**
     * Override the onCreateOptionsMenu()
     * to display the menu actions.
     */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_viewers, menu);
    }

    /**
     * Defines the action when a toolbar button is pushed.
     */

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_share:
                // Share the currently displayed post
                this.shareItem();
                break;
        }

        // Only share is handled here; other items go on to their own handlers.
        return item.getItemId() == R.id.action_share;
    }

    /**
     * Returns current device width minus its width divided by 2.5
     */

    private int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Keeps 60% of the width. For example, 1080 px gives 1080 - 432.0 = 648; Math.round
        // returns a long, which is cast to int.
        int width = (int) (Math.round(dm.widthPixels - (dm.widthPixels / 2.5)));

        return width;
    }

}
