package com.tormetia.culturarocafort.fragments.videos;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.tormetia.culturarocafort.R;
import com.tormetia.culturarocafort.util.DataStorage;

/**
 * 
 * Fragmento que lleva las pestanhas de los todos los videos, y las playlists de videos por otro
 */
public class VideosFragment extends Fragment implements TabHost.OnTabChangeListener {
	/** Tabs */
	private TabHost tabHost;
	/** Referencia al tab actual */
	private static int currentTab = 0;

	/**
	 * currentTab is static, so the last selected tab (0 videos, 1 playlists) survives recreation
	 * of this fragment.
	 */
	@Override
	public void onResume() {
		super.onResume();
		/** Cargar la tab la ultima seleccionada de videos */
		if (currentTab == 0) {
			updateTab("video_channel", R.id.tab_1);
		} else {
			updateTab("video_playlists", R.id.tab_2);
		}
		tabHost.setCurrentTab(currentTab);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.videos_fragment, container, false);

		/** Setear el tabHost de las utlimas videos y las playlists */
		tabHost = (TabHost) view.findViewById(R.id.videos_tabhost);
		setupTabs();
		tabHost.setOnTabChangedListener(this);
		// The tabs are added before the listener is registered and tab 0 is already current, so
		// neither step fires onTabChanged. That is why the first tab is loaded explicitly below.
		tabHost.setCurrentTab(0);
		updateTab("video_channel", R.id.tab_1);

		return view;
	}

	/**
	 * Activar el proceso de animacion del progress bar
	 */
	public void startProgressBarAnimation() {
		// Each push here is meant to be matched by the popProcess in stopProgressBarAnimation.
		DataStorage.pushProcess();
		getActivity().setProgressBarIndeterminateVisibility(true);
	}

	/**
	 * Desactivar el prgess bar animation
	 */
	public void stopProgressBarAnimation() {

		DataStorage.popProcess();
		getActivity().setProgressBarIndeterminateVisibility(false);
	}

	/**
	 * Crear los dos tabs para los videos y las playlists
	 */

	private void setupTabs() {
		// A TabHost found by id needs setup() before any addTab call.
		tabHost.setup();
		tabHost.addTab(newTab("video_channel", getString(R.string.videos_tab_videos), R.id.tab_1));
		tabHost.addTab(newTab("video_playlists", getString(R.string.videos_tab_playlists), R.id.tab_2));
	}

	// FRAGMENTOS TABS

	/**
	 * Cargar el menu fragment general
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_fragments, menu);
	}

	/**
	 * Crea los tabs principales
	 * 
	 * @param tag
	 * @param label
	 * @param tabContentId
	 * @return
	 */
	private TabHost.TabSpec newTab(String tag, String label, int tabContentId) {
		// These tags are the ids onTabChanged and onResume compare against, so the strings have to
		// stay identical.
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
		tabSpec.setIndicator(label);// Etiquetamos el tab header
		tabSpec.setContent(tabContentId);

		return tabSpec;
	}

	/**
	 * Cuando cambiamos de tab, actualizar la variable del tab
	 */
	@Override
	public void onTabChanged(String tabId) {

		if (tabId.equals("video_channel")) {
			currentTab = 0;
			updateTab(tabId, R.id.tab_1);

		} else if (tabId.equals("video_playlists")) {
			currentTab = 1;
			updateTab(tabId, R.id.tab_2);

		}
	}

	/**
	 * Actualiza el tab actual
	 * 
	 * @param tabId
	 * @param placeholder
	 */
	private void updateTab(String tabId, int placeholder) {

		// The tabs' fragments are this fragment's children, so they go with it and a new VideosFragment
		// fills its tabs anew; the tag finds the one already placed.
		FragmentManager fm = getChildFragmentManager();
		if (fm.findFragmentByTag(tabId) == null) {
			Fragment fragment = null;
			if (tabId.equals("video_channel")) {
				fragment = new VideoFragment();
			} else {
				fragment = new VideoPlayListFragment();
			}
			fm.beginTransaction().replace(placeholder, fragment, tabId).commit();
		}
	}

}
