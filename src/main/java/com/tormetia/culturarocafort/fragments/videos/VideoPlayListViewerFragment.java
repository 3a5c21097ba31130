package com.tormetia.culturarocafort.fragments.videos;

import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormetia.culturarocafort.R;
import com.tormetia.culturarocafort.activities.video.VideoPlayerActivity;
import com.tormetia.culturarocafort.adapters.videos.VideoAdapter;
import com.tormetia.culturarocafort.database.VideosDatabaseHandler;
import com.tormetia.culturarocafort.models.Video;
import com.tormetia.culturarocafort.models.VideoPlayList;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 
 * Visualiza los videos de una lista de reproduccion
 */
public class VideoPlayListViewerFragment extends Fragment {
	/** Lista de videos de una Lista de reproduccion */
	private ListView list;
	/** Instancia la lista */
	private Bundle savedInstance = null;
	/** Playlist detro del fragment */
	VideoPlayList playlist;

	/**
	 * The playlist is loaded here, before onCreateView reads its title, description, thumbnail and
	 * videos. getPlayListFromIntent needs both the arguments and the activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		/** Obtener la playlist del intent */
		playlist = getPlayListFromIntent();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		setHasOptionsMenu(true);

		View view = inflater.inflate(
		        R.layout.video_playlist_viewer_fragment, container, false);

		/** La listview que muestra los videos */
		list = (ListView) view.findViewById(R.id.playlist_videos_list);
		// When the playlist has no videos no adapter is set, so this view is what the user sees.
		list.setEmptyView(view.findViewById(R.id.post_category_empty));

		/** Cabecera de dicha listview */
		list.addHeaderView(inflater.inflate(
		        R.layout.video_playlist_viewer_header, null));

		/** Rellenar la cabecera con la informacion de la playlist */
		TextView title = (TextView) view.findViewById(R.id.playlist_title);
		title.setText(playlist.getTitle());

		TextView description = (TextView) view
		        .findViewById(R.id.playlist_description);
		description.setText(playlist.getDescription());

		ImageView image = (ImageView) view.findViewById(R.id.playlist_image);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		Picasso.with(getActivity().getApplicationContext())
		        .load(playlist.getThumbnail()).placeholder(R.drawable.ic_launcher)
		        .error(R.drawable.ic_launcher).into(image);

		/** Lista de videos */
		final ArrayList<Video> videos = playlist
		        .getVideos(getActivity().getApplicationContext());

		// With no videos there is neither an adapter nor a click listener.
		if (videos.size() > 0) {
			setItemsInListview(videos);
		}

		return view;
	}

	/**
	 * Rellena la listView con los videos de las reproducciones
	 * 
	 * @param items
	 */
	private void setItemsInListview(final ArrayList<Video> items) {
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			        final int position, long id) {

				// Position 0 is the header. getItemAtPosition already accounts for the header
				// offset, so the raw position is passed straight through.
				if (position > 0) {

					Video item = (Video) list.getItemAtPosition(position);
					String videoId = item.getId();

					Intent videoClient = new Intent(
					        getActivity().getApplicationContext(),
					        VideoPlayerActivity.class);
					videoClient.putExtra("videoID", videoId);
					startActivity(videoClient);

				}
			}
		});

		/** Anadir a la listview con un adapter */
		final FragmentActivity parentActivity = getActivity();
		// getActivity returns null once the fragment is detached, and in that case the adapter is
		// never set.
		if (parentActivity != null) {
			parentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					list.setAdapter(new VideoAdapter(getActivity(),
					        R.layout.video_item, items));

					/** Setear el saved instance de la lista, si existe */
					int index = -1, top = 0;
					// savedInstance belongs to this instance, so another playlist starts at its
					// top. An index of -1 means nothing was saved.
					if (savedInstance != null) {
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

	// Opciones del menu

	/**
	 * Cargar el menu fragment general
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_fragments, menu);
	}

	/**
	 * Listener del menu opcion seleccionada
	 */

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		/** Accion en el boton de refreshco */
		case R.id.action_refresh:
			Toast.makeText(
			        getActivity().getApplicationContext(),
			        getResources().getString(R.string.action_refresh),
			        Toast.LENGTH_SHORT).show();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void setActionBar() {
		// The cast assumes the host activity is an ActionBarActivity; any other host throws
		// ClassCastException.
		ActionBarActivity actionBarActivity = (ActionBarActivity) getActivity();
		ActionBar actionBar = actionBarActivity.getSupportActionBar();
		actionBar.setTitle(getResources().getString(R.string.bar_posts_title));

	}

	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// The bar title is only changed when the fragment becomes visible to the user.
		if (isVisibleToUser && getActivity() != null) {
			setActionBar();
		}
	}

	/**
	 * Obtiene la playlist del argumentos
	 * 
	 * @return
	 */
	public VideoPlayList getPlayListFromIntent() {
		// The arguments must hold the playlist id under "id"; a fragment created without arguments
		// throws here.
		String id = getArguments().getString("id");

		VideosDatabaseHandler db = VideosDatabaseHandler.getInstance(
		        getActivity().getApplicationContext());
		VideoPlayList playList = db.getPlayList(id);

		return playList;
	}

	/**
	 * Guarda el indice y la posicion superior de la lista para restaurarla
	 * despues
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {

		// Salvar el index y top position de cada listView
		int index = list.getFirstVisiblePosition();
		// Child 0 is the first visible row. Its top is negative when that row is partly scrolled
		// off, e.g. 30px above the edge gives top -30, which setSelectionFromTop(index, -30)
		// restores exactly.
		View v = list.getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		outState.putInt("index", index);
		outState.putInt("top", top);

		// Kept in a field of this instance, and read back when the adapter is set.
		savedInstance = outState;

		super.onSaveInstanceState(outState);

	}
}
