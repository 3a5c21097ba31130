package com.tormetia.culturarocafort.fragments.other;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tormetia.culturarocafort.R;

/**
 * The detail pane of the two-pane layout: a WebView in which other screens (VideoFragment) load
 * the page of the item tapped in the list.
 */
public class WebViewFragment extends Fragment {

	/**
	 * The WebView of the pane now shown, or null when none is.
	 */
	private static WebView webView;

	public static WebView getWebView() {
		return webView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		webView = (WebView) inflater.inflate(R.layout.web_view_fragment, container, false);
		return webView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A newer pane may already have taken the field.
		if (webView == getView()) {
			webView = null;
		}
	}
}
