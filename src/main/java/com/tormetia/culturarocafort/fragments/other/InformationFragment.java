package com.tormetia.culturarocafort.fragments.other;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tormetia.culturarocafort.R;

/**
 * Information about the town's cultural service. The texts come from the layout's string
 * resources; its contact button calls MainActivity.showContact.
 */
public class InformationFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.information_fragment, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.bar_information_title));
	}
}
