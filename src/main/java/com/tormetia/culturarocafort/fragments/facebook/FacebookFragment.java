/*
 * Shows the Facebook page's posts in a list and refreshes them from the Graph feed. On each resume
 * it first fills the list with the posts stored in the local database, then registers a receiver
 * and starts FacebookPostsDownloaderService. When the service broadcasts, the receiver takes the
 * downloaded posts from DataStorage, wraps each one in the row view of its type and sets a new
 * adapter. The DataStorage process count and the action bar spinner go up when a download starts
 * and down when its broadcast arrives. Tapping a row opens the post's link.
 */
package com.tormetia.culturarocafort.fragments.facebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.tormetia.culturarocafort.R;
import com.tormetia.culturarocafort.adapters.facebook.FacebookPostsAdapter;
import com.tormetia.culturarocafort.database.FacebookPostsDatabaseHandler;
import com.tormetia.culturarocafort.models.FacebookPost;
import com.tormetia.culturarocafort.services.FacebookPostsDownloaderService;
import com.tormetia.culturarocafort.util.DataStorage;
import com.tormetia.culturarocafort.views.facebook.FacebookLinkView;
import com.tormetia.culturarocafort.views.facebook.FacebookPictureView;
import com.tormetia.culturarocafort.views.facebook.FacebookStatusView;
import com.tormetia.culturarocafort.views.facebook.FacebookVideoView;
import com.tormetia.culturarocafort.views.facebook.IListFacebookPostViewItem;

import java.util.ArrayList;

/**
 * Lists the posts of the Facebook page from the local database and refreshes them through
 * FacebookPostsDownloaderService. Tapping a post opens its link.
 */
public class FacebookFragment extends Fragment {

	private ListView list;
	/**
	 * Null whenever no receiver is registered; onPause clears it after unregistering.
	 */
	private FacebookBroadcastReceiver receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the refresh item of menu_fragments appear in the action bar.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.facebook_fragment, container, false);
		list = (ListView) v.findViewById(R.id.facebook_list);
		list.setEmptyView(v.findViewById(R.id.facebook_empty));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Every row item is an IListFacebookPostViewItem, so the post behind it is reached
				// through getPost, whatever its type.
				IListFacebookPostViewItem item = (IListFacebookPostViewItem) list.getItemAtPosition(position);
				String link = item.getPost().getLink();
				// Status posts may carry no link; they only show in the list.
				if (link != null && link.length() > 0) {
					// ACTION_VIEW hands the link to an installed app that can open it.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
				}
			}
		});
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		setActionBar();
		// The stored posts show at once; the download started next replaces them when its
		// broadcast arrives.
		setItemsInListview(FacebookPostsDatabaseHandler.getInstance(getActivity().getApplicationContext()).getPosts());
		startService();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Broadcasts that arrive while paused are not received; the next resume shows the stored
		// posts again and starts another download.
		try {
			if (receiver != null) {
				getActivity().unregisterReceiver(receiver);
				receiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_fragments, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_refresh:
				Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.action_refresh), Toast.LENGTH_SHORT).show();
				startService();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void startService() {
		try {
			// A receiver already held is reused, so a refresh tap during a running download does
			// not register a second one.
			if (receiver == null) {
				receiver = new FacebookBroadcastReceiver();
				// Only broadcasts with this action reach the receiver.
				getActivity().registerReceiver(receiver, new IntentFilter("com.tormetia.culturarocafort.downloaded.facebook"));
			}
			startProgressBarAnimation();
			Intent intent = new Intent(getActivity(), FacebookPostsDownloaderService.class);
			// The feed address asks the Graph API for up to 25 posts of the page.
			intent.putExtra("url", Constants.facebookFeed);
			getActivity().startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setItemsInListview(ArrayList<IListFacebookPostViewItem> items) {
		// Each refresh sets a new adapter over the given items instead of updating the old one.
		list.setAdapter(new FacebookPostsAdapter(getActivity(), R.layout.facebook_item_status, items));
	}

	/**
	 * Wraps each post in the row view of its type, as FacebookPostsDatabaseHandler.getPosts does;
	 * posts of other types are left out.
	 */
	private ArrayList<IListFacebookPostViewItem> transformPostsForListview(ArrayList<FacebookPost> posts) {
		ArrayList<IListFacebookPostViewItem> items = new ArrayList<IListFacebookPostViewItem>();
		// A null post list gives an empty item list, so the empty view is shown.
		if (posts != null) {
			for (FacebookPost post : posts) {
				// The four checks are separate ifs, but a type can equal only one of the strings,
				// so each post gives at most one item.
				String type = post.getType();
				if ("status".equals(type)) items.add(new FacebookStatusView(post));
				if ("link".equals(type)) items.add(new FacebookLinkView(post));
				if ("video".equals(type)) items.add(new FacebookVideoView(post));
				if ("photo".equals(type)) items.add(new FacebookPictureView(post));
			}
		}
		return items;
	}

	private void setActionBar() {
		ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		actionBar.setTitle(getResources().getString(R.string.bar_title_facebook));
	}

	private void startProgressBarAnimation() {
		// Paired with the pop in stopProgressBarAnimation: each started download pushes once, and
		// each received broadcast pops once.
		DataStorage.pushProcess();
		getActivity().setProgressBarIndeterminateVisibility(true);
	}

	private void stopProgressBarAnimation() {
		DataStorage.popProcess();
		getActivity().setProgressBarIndeterminateVisibility(false);
	}

	/**
	 * Reads the posts that the service put in DataStorage before broadcasting.
	 */
	private class FacebookBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The list shows the posts that DataStorage holds when the broadcast arrives, not the
			// database copy.
			setItemsInListview(transformPostsForListview(DataStorage.getFacebookPosts()));
			stopProgressBarAnimation();
		}
	}
}
