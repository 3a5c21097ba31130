package com.tormetia.culturarocafort.fragments.posts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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
import android.widget.Toast;

import com.tormetia.culturarocafort.MainActivity;
import com.tormetia.culturarocafort.R;
import com.tormetia.culturarocafort.adapters.posts.PostsAdapter;
import com.tormetia.culturarocafort.database.CategoryDatabaseHandler;
import com.tormetia.culturarocafort.database.PostDatabaseHandler;
import com.tormetia.culturarocafort.models.Post;
import com.tormetia.culturarocafort.models.PostCategory;

import java.util.ArrayList;

/***
 * Fragment who manages the posts which corresponds with the given category.
 * 
 * 
 */
public class PostCategoryFragment extends Fragment {

	/** The view to show the post list of the category. */
	private ListView list;	
	
	/**
	 * Category ids from the arguments. It must be non-null and non-empty, because onCreateView
	 * reads element 0 to title the header.
	 */
	private int[] categories;
	
	/** Saved instance. */
	private static Bundle savedInstance;	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// As long as this fragment has items we confirm the activity that there are options menu
		setHasOptionsMenu(true);
		// Read in onCreate so both onCreateView and onResume can use it. Requires arguments
		// holding "categories".
		this.categories = getCategoriesFromIntent();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	    // Set it as the actionbartitle
		setActionBar();
	    // Reloads from the database on each resume, so posts stored while the fragment was hidden
	    // show up.
	    final ArrayList<Post> posts = getPostsFromDatabase(this.categories);
	    // We call setItemsInListView for listing the posts into the listview
	    if (posts.size() > 0) {
		   setItemsInListview(posts);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Sets the menu for this fragment
		setHasOptionsMenu(true);
		View view = inflater.inflate(R.layout.post_categories_fragment, container, false);
		// Gets the listview from the xml
		list = (ListView) view.findViewById(R.id.post_category_list);
		// Sets the empty view in case there is nothing to show to the user		
		list.setEmptyView(view.findViewById(R.id.post_category_empty));	
		// The header occupies position 0, so every post's list position is one above its index in
		// posts.
		list.addHeaderView(inflater.inflate(R.layout.post_category_header, null));
		// Sets the header
		TextView category_text = (TextView)view.findViewById(R.id.post_category_title);
		// Sets the right value to the header
		//  We get the posts from the database
		final ArrayList<Post> posts = getPostsFromDatabase(this.categories);
		//  We have to set category name
		PostCategory category = getPostCategory(this.categories[0]);
		// When the category is not in the database, the header keeps the text from its layout.
		if (category != null)
			category_text.setText(category.getTitle());
		// We call setItemsInListView for listing the posts into the listview
		if (posts.size() > 0) {
		   setItemsInListview(posts);
		}		
		// Return the view
		return view;
	}



	/***
	 * Sets the items in the list view to be shown, which are the posts of the given category id sent though the intent
	 */
	private void setItemsInListview(final ArrayList<Post> items) {  
        // Set the onitemclick listener
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		      // Position 0 is the header and opens nothing.
		      if(position > 0) {
			    // ListView wraps its adapter to account for headers, so this returns the post
			    // itself, not the one at index position.
			    Post item = (Post)list.getItemAtPosition(position);
				final int post = item.getId();
				Bundle bundle = new Bundle();
			   	// And we set the id in the bundle
			   	bundle.putInt("post",post);
			    PostViewerFragment fragment = new PostViewerFragment();
			    fragment.setArguments(bundle);
		      	if(MainActivity.mTwoPane) {		     		        
		      		android.support.v4.app.FragmentTransaction fragment_transaction = getActivity().getSupportFragmentManager().beginTransaction();
		      		fragment_transaction.replace(R.id.item_detail_container,fragment).addToBackStack(null).commit();
		      	}
		      	else {
		     		android.support.v4.app.FragmentTransaction fragment_transaction = getActivity().getSupportFragmentManager().beginTransaction();
		      		fragment_transaction.replace(R.id.content_frame,fragment).addToBackStack(null).commit();
		      	} 
		      	MainActivity.displayedFragment=fragment;
		      }
			}
		});
		FragmentActivity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Set the post adapter to the view
					list.setAdapter(new PostsAdapter(getActivity(), R.layout.post_item, items));
					// Scroll the listview to the last scroll position
					int index = -1;
					int top = 0;
					// This static bundle belongs to this class and is separate from the one in
					// PostCategoriesFragment. The saved index counts the header as row 0.
					if(savedInstance != null) {
						index = savedInstance.getInt("index", -1);
						top = savedInstance.getInt("top", 0);
					}		 
					if (index != -1) {
						list.setSelectionFromTop(index, top);
					}
				}	
			});
		}  
	}



	/***
	 * This is for setting the menu contained in menu_fragments into the actionbar
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_fragments, menu);	
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
	    switch (item.getItemId()) {
	        case R.id.action_refresh:
	            Toast.makeText(getActivity().getApplicationContext(), this.getResources().getString(R.string.action_refresh), Toast.LENGTH_SHORT).show(); 
	            // Refresh here only shows the toast and starts no download.
	            return true;
	        default:
	        	break;
	    	}
	    return super.onOptionsItemSelected(item);
	}


	
	/***
	 * Gets a certain category from the database
	 * */
	private PostCategory getPostCategory(int category) {		
		CategoryDatabaseHandler db_categories = CategoryDatabaseHandler.getInstance(this.getActivity().getApplicationContext());
		PostCategory post_category = db_categories.getPostCategory(category);
		return post_category;
	}
	
	/***
	 * Gets all the posts from the database that corresponds with the categories requested.
	 * */
	private ArrayList<Post> getPostsFromDatabase(int[] categories) {		
		PostDatabaseHandler db_posts = PostDatabaseHandler.getInstance(getActivity().getApplicationContext());
		ArrayList<Post> posts = db_posts.getPostsByCategoriesId(categories);
		return posts;
	}



	/***
	 * Gets the category ids sent with the fragment arguments.
	 * */
	public int[] getCategoriesFromIntent() {			
		// getArguments() is null when the fragment was created without arguments.
		int[] categories = getArguments().getIntArray("categories");
		return categories;
	}

	
	/***
	 * Sets ActionBar whenever the user selects this tab.
	 */
	private void setActionBar() {
		ActionBar ab = ((ActionBarActivity) getActivity()).getSupportActionBar();
        ab.setTitle(this.getResources().getString(R.string.bar_posts_title));
	}
	
	
	/***
	 * This is for updating the actionbar title as soon the fragment is set to visible
	 * through the containers
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);
	    if (isVisibleToUser && getActivity() != null) {
	    	setActionBar();
	    }
	}

	/***
	 * This is for saving the listview position
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the first visible row and its pixel offset. The header counts as a row, matching
		// how the index is restored.
		int index = list.getFirstVisiblePosition();
		View v = list.getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		outState.putInt("index", index);
		outState.putInt("top", top);
		savedInstance = outState;
		super.onSaveInstanceState(outState);
	}
}
