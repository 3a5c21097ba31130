package com.tormetia.culturarocafort.fragments.posts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.Toast;

import com.tormetia.culturarocafort.Constants;
import com.tormetia.culturarocafort.MainActivity;
import com.tormetia.culturarocafort.R;
import com.tormetia.culturarocafort.adapters.posts.PostsAdapter;
import com.tormetia.culturarocafort.database.PostDatabaseHandler;
import com.tormetia.culturarocafort.models.Post;
import com.tormetia.culturarocafort.services.PostDownloaderService;
import com.tormetia.culturarocafort.util.DataStorage;

import java.util.ArrayList;

/**
 * New posts viewer fragment
 */
public class PostFragment extends Fragment {

    private ListView list;
    /**
     * Per-instance receiver, while isRegistered is static and shared by all instances.
     */
    private PostBroadcastReceiver receiver;

    private static Bundle savedInstance;
    /**
     * startService registers only when this flag is false and receiver is null. onPause clears
     * both, so each pause/resume cycle registers exactly once.
     */
    private static boolean isRegistered;

    // Called when the fragment is created
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A retained instance keeps its fields, including receiver, across configuration changes,
        // and onCreate is not called again then.
        this.setRetainInstance(true);

        // Set options menu for this fragment
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        setActionBar();

        // Get all posts from database
        ArrayList<Post> posts = getPostsFromDatabase();

        // Set listview content from database records if there is any
        if (posts.size() > 0) {
            // With no posts the adapter stays unset, so the list shows its empty view.
            setItemsInListview(posts);
        }

        // Call service to update local cache
        startService();
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            if (isRegistered == true) {
                // Undoes the registration made in startService; onResume registers again through
                // startService.
                getActivity().unregisterReceiver(receiver);
                isRegistered = false;
                receiver = null;
            }
        } catch (Exception ex) {
            // unregisterReceiver throws if the receiver is not registered, so errors here are
            // logged and the flags are left unchanged.
            ex.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Save position on stop activity
        onSaveInstanceState(new Bundle());
    }

    // Called to have the fragment instantiate its user interface view.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Set options menu for this fragment
        this.setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.posts_fragment, container, false);

        // Display a ListView on this fragment
        list = (ListView) view.findViewById(R.id.blog_list);
        // Shown while no adapter is set or the adapter is empty.
        list.setEmptyView(view.findViewById(R.id.posts_empty));

        // Get all posts from database
        ArrayList<Post> posts = getPostsFromDatabase();

        // Set listview content from database records if there is any
        if (posts.size() > 0) {
            setItemsInListview(posts);
        }

        // Starts the progress bar animation
        startProgressBarAnimation();

        // Call service to update local cache
        startService();

        return view;
    }

    /**
     * Set all posts data into the list view.
     */

    private void setItemsInListview(final ArrayList<Post> items) {
        // Set OnItemClickListener so we can be notified on item clicks
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // This list has no header, so position maps straight to a Post.
                Post post = (Post) list.getItemAtPosition(position);

                // Get clicked post id
                int post_id = post.getId();

                // Open the selected post in a new fragment
                Bundle bundle = new Bundle();
                bundle.putInt("post", post_id);

                PostViewerFragment newFragment = new PostViewerFragment();
                newFragment.setArguments(bundle);

                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

                // Use different layouts for two-pane mode and one-pane mode
                if (MainActivity.mTwoPane) {
                    // Replace whatever is in the fragment_container view with this fragment,
                    // and add the transaction to the back stack so the user can navigate back
                    transaction.replace(R.id.item_detail_container, newFragment);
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
        });

        // Check if activity exists
        final FragmentActivity a = getActivity();

        // Set the adapter and restore the scroll position on the UI thread
        if (a != null) {
            // Broadcasts registered this way are delivered on the main thread, so from onReceive
            // this also runs immediately.
            a.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Set selection adapter
                    list.setAdapter(new PostsAdapter(getActivity(), R.layout.post_item, items));

                    int index = -1;
                    int top = 0;

                    // Scroll to the last position
                    if (savedInstance != null) {
                        // Get index and top position of saved list
                        index = savedInstance.getInt("index", -1);
                        top = savedInstance.getInt("top", 0);
                    }

                    if (index != -1) {
                        list.setSelectionFromTop(index, top);
                    }

                    // Pops one process for every call, whether it came from resume, creation or a
                    // broadcast.
                    stopProgressBarAnimation();
                }
            });
        }
    }

    /**
     * Override the onCreateOptionsMenu()
     * to display the menu actions.
     */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragments, menu);
    }

    /**
     * Defines the action when a toolbar button is pushed.
     */

    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        boolean handle = false;

        switch (item.getItemId()) {
            case R.id.action_refresh:
                // Call refresh method
                Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.action_refresh), Toast.LENGTH_SHORT).show();

                startProgressBarAnimation();

                // Call service to update local cache
                startService();

                handle = true;
                break;
            default:
                // Items other than refresh return whatever the base class reports.
                handle = super.onOptionsItemSelected(item);
        }

        return handle;
    }

    /**
     * Get all posts from database.
     * <p/>
     * return arraylist with all posts fetched from database
     */

    private ArrayList<Post> getPostsFromDatabase() {
        // Connect to database to obtain visible posts
        PostDatabaseHandler db = PostDatabaseHandler.getInstance(getActivity().getApplicationContext());

        // Get all posts from local database
        ArrayList<Post> posts = db.getPostsByCategoryId(Constants.news_category_id);

        return posts;
    }

    private void startService() {
        // Call service to update local cache
        try {
            // Only broadcasts with exactly this action reach PostBroadcastReceiver.
            IntentFilter filter = new IntentFilter(
                    "com.tormetia.culturarocafort.downloaded.posts");

            // Register the receiver only if it is not registered yet
            if (isRegistered == false && receiver == null) {

                // Registers the receiver to be notified when downloaded posts
                receiver = new PostBroadcastReceiver();
                // Registered against the current activity; if the activity is gone, the exception
                // is caught below and the service is not started.
                getActivity().registerReceiver(receiver, filter);

                // Indicate that receiver was set
                isRegistered = true;
            }

            // Call service to update local cache
            Intent intent = new Intent(getActivity(), PostDownloaderService.class);
            // The posts URL is handed to the service as the "url" extra.
            intent.putExtra("url", Constants.getPostsURL(getActivity().getApplicationContext()));

            // Start service with intent info
            getActivity().startService(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setActionBar() {
        ActionBar bar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        bar.setTitle(getResources().getString(R.string.bar_posts_title));
    }

    /**
     * Updates the action bar when this fragment is visible.
     */

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && getActivity() != null) {
            setActionBar();
        }
    }

    /**
     * Starts the activity progress bar animation.
     */

    private void startProgressBarAnimation() {

        // Register a new running process
        DataStorage.pushProcess();

        getActivity().setProgressBarIndeterminateVisibility(true);
    }

    /**
     * Stops the activity progress bar animation.
     */

    private void stopProgressBarAnimation() {

        // Remove a finished process
        DataStorage.popProcess();

        getActivity().setProgressBarIndeterminateVisibility(false);
    }

    /**
     * Save the last position on scroll.
     */

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Retrieve current scroll position
        int index = list.getFirstVisiblePosition();
        View topView = list.getChildAt(0);
        // Offset of the first visible row, or 0 when nothing is laid out.
        int top = (topView == null) ? 0 : topView.getTop();

        // Save them into bundle
        outState.putInt("index", index);
        outState.putInt("top", top);

        // Static, so the position is shared with any later instance of this fragment.
        savedInstance = outState;

        super.onSaveInstanceState(outState);
    }


    /**
     * Called when a broadcast is received
     */
    private class PostBroadcastReceiver extends BroadcastReceiver {

        /**
         * Reads the posts from DataStorage, not from the broadcast intent. Combined with the pop
         * inside setItemsInListview, each broadcast pops two processes.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            // Get the downloaded posts
            ArrayList<Post> list = DataStorage.getPosts();

            // Set retrieved posts
            setItemsInListview(list);

            stopProgressBarAnimation();
        }
    }
}
