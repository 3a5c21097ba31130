package com.tormetia.culturarocafort.fragments.posts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormetia.culturarocafort.MainActivity;
import com.tormetia.culturarocafort.R;
import com.tormetia.culturarocafort.adapters.posts.PostsAdapter;
import com.tormetia.culturarocafort.database.CategoryDatabaseHandler;
import com.tormetia.culturarocafort.database.PostDatabaseHandler;
import com.tormetia.culturarocafort.models.Post;
import com.tormetia.culturarocafort.models.PostCategory;

import java.util.ArrayList;

/**
 * Post category viewer fragment
 */
public class PostCategoryViewerFragment extends Fragment {

    private ListView list;

    /**
     * The saved position of this instance's category, so another category starts at its top.
     */
    private Bundle savedInstance;


    @Override
    public void onResume() {
        super.onResume();

        // Set the action bar
        PostCategory category = getCategoryFromIntent();
        // Runs on every resume, so coming back from a post viewer, which sets its own title, puts
        // the category title back.
        setActionbar(category);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Set options menu for this fragment
        this.setHasOptionsMenu(true);

        View rootView = inflater.inflate(R.layout.post_category_activity, container, false);

        // Get data about the category
        PostCategory category = getCategoryFromIntent();
        // The id comes from the "category" argument and is 0 when that argument is absent.
        ArrayList<Post> posts = getCategoryPosts(category.getId());

        // Set an empty view for the list
        list = (ListView) rootView.findViewById(R.id.post_category_list);
        list.setEmptyView(rootView.findViewById(R.id.post_category_empty));

        // Add the header layout to the listview
        View header = inflater.inflate(R.layout.post_category_header, null);
        // The header becomes list position 0, so every item position is shifted by one. Its data
        // is null, which the click listener relies on.
        list.addHeaderView(header);

        // Set action bar
        setActionbar(category);

        return setCategoryData(rootView, category, posts);
    }

    /**
     * Sets the text for the action bar
     */

    private void setActionbar(PostCategory category) {
        // Assumes the host activity is an ActionBarActivity; any other host makes this cast throw.
        ActionBar bar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        bar.setIcon(R.drawable.ic_launcher);
        bar.setHomeButtonEnabled(true);
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setTitle(category.getTitle());
    }

    /**
     * Obtain posts from database
     *
     * @return all the posts for that category
     */

    private ArrayList<Post> getCategoryPosts(int id) {

        // Connect to database to obtain posts
        PostDatabaseHandler db = PostDatabaseHandler.getInstance(getActivity().getApplicationContext());

        // Get its posts
        ArrayList<Post> posts = db.getPostsByCategoryId(id);

        return posts;
    }

    /**
     * Obtain the requested category from intent extra data.
     *
     * @return category to be shown
     */

    private PostCategory getCategoryFromIntent() {

        // Get category id from the intent
        int id = getArguments().getInt("category", 0);

        // Retrieve the data from database
        CategoryDatabaseHandler db = CategoryDatabaseHandler.getInstance(getActivity().getApplicationContext());
        PostCategory category = db.getPostCategory(id);

        return category;
    }

    /**
     * Set the loaded data to display on the activity
     */

    private View setCategoryData(View rootView, PostCategory category, final ArrayList<Post> posts) {
        // Set category title
        TextView title = (TextView) rootView.findViewById(R.id.post_category_title);
        title.setText(category.getTitle());

        // Set listener to post's selection
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Position includes the header, so tapping the header yields null rather than a
                // Post.
                Post post = (Post) list.getItemAtPosition(position);

                // Skips taps on the header row.
                if (post != null) {
                    // Get clicked post id
                    int post_id = post.getId();

                    // Open the selected post in a new fragment
                    Bundle bundle = new Bundle();
                    // The key "post" must match the one PostViewerFragment reads from its
                    // arguments.
                    bundle.putInt("post", post_id);

                    PostViewerFragment newFragment = new PostViewerFragment();
                    newFragment.setArguments(bundle);

                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

                    // Use different layouts for two-pane mode and one-pane mode
                    if (MainActivity.mTwoPane) {
                        // Replace whatever is in the fragment_container view with this fragment,
                        // and add the transaction to the back stack so the user can navigate back
                        transaction.replace(R.id.item_detail_container, newFragment);
                        // Both layouts add the transaction to the back stack, so Back returns to
                        // this list.
                        transaction.addToBackStack(null);
                    } else {
                        transaction.replace(R.id.content_frame, newFragment);
                        transaction.addToBackStack(null);
                    }

                    // Execute the changes
                    transaction.commit();

                    // Set the displayed fragment for the navigation bar
                    MainActivity.displayedFragment = newFragment;
                }
            }
        });

        // Check if activity exists
        final FragmentActivity a = getActivity();

        // Set up the list items on the UI thread
        if (a != null) {
            // Called from onCreateView, which already runs on the UI thread, so this executes
            // immediately rather than later.
            a.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Set selection adapter
                    list.setAdapter(new PostsAdapter(getActivity().getApplicationContext(), R.layout.post_category_item, posts));

                    // -1 means no saved position; it stays -1 when nothing has been saved yet.
                    int index = -1;
                    int top = 0;

                    // Scroll to the last position
                    if (savedInstance != null) {
                        // Get index and top position of saved list
                        index = savedInstance.getInt("index", -1);
                        top = savedInstance.getInt("top", 0);
                    }

                    // Restore previous position only if found
                    if (index != -1) {
                        // The index counts the header row. Top is the pixel offset of the first
                        // visible row, e.g. -40 when it was scrolled 40 px above the list top.
                        list.setSelectionFromTop(index, top);
                    }
                }
            });
        }

        return rootView;
    }

    /**
     * Override the onCreateOptionsMenu()
     * to display the menu actions.
     */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
    }

    /**
     * Defines the action when a toolbar button is pushed.
     */

    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case android.R.id.home:
                // Home closes the whole activity instead of popping the fragment back stack.
                getActivity().finish();
                break;
        }

        // Only home is handled here; other items go on to their own handlers.
        return item.getItemId() == android.R.id.home;
    }

    /**
     * Save the last position on scroll.
     */

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Retrieve current scroll position
        int index = list.getFirstVisiblePosition();
        View topView = list.getChildAt(0);
        // With no laid-out rows, getChildAt(0) is null and the offset falls back to 0.
        int top = (topView == null) ? 0 : topView.getTop();

        // Save them into bundle
        outState.putInt("index", index);
        outState.putInt("top", top);

        // Keeps this bundle in the field so the next onCreateView of this instance can read it.
        savedInstance = outState;

        super.onSaveInstanceState(outState);
    }
}
