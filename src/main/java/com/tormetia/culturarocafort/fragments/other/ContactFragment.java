package com.tormetia.culturarocafort.fragments.other;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tormetia.culturarocafort.R;

/**
 * Contact details of the town's cultural service. The texts come from the layout's string
 * resources. MainActivity.showContact, the menu's contact entry and the home tile open it.
 */
public class ContactFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.contact_fragment, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.bar_title_contact));
	}
}
