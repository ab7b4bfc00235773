/*
 * Creates the busybox pager's pages from a position argument and keeps each page's controller in a
 * static three-slot array that other screens read through getData. onCreateView inflates
 * page_installer for position 1 and page_list for the rest. It then stores AppletList,
 * BusyboxInstaller or Scripter in slot 0, 1 or 2.
 */
package com.valdaza.busybox.installer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * One page of BusyboxActivity's pager. Each page builds its controller on its inflated layout:
 * 0 AppletList, 1 BusyboxInstaller, 2 Scripter; getData(position) hands that controller out.
 */
public class BusyboxFragment extends Fragment {

	private static final String KEY_POSITION = "position";
	/**
	 * Shared by all instances; a slot is null until its page's view is first created and is
	 * replaced each time that view is made again.
	 */
	private static final Object[] sData = new Object[3];

	public static BusyboxFragment newInstance(int position) {
		BusyboxFragment fragment = new BusyboxFragment();
		Bundle args = new Bundle();
		args.putInt(KEY_POSITION, position);
		fragment.setArguments(args);
		return fragment;
	}

	public static Object getData(int position) {
		// Positions outside 0 to 2 throw ArrayIndexOutOfBoundsException.
		return sData[position];
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Read from the arguments set by newInstance, which the fragment manager keeps when it
		// recreates the fragment.
		int position = getArguments().getInt(KEY_POSITION);
		ViewGroup root = (ViewGroup) inflater.inflate(
				position == 1 ? R.layout.page_installer : R.layout.page_list, container, false);
		switch (position) {
			case 0:
				sData[0] = new AppletList(getActivity(), root);
				break;
			case 1:
				sData[1] = new BusyboxInstaller(getActivity(), root);
				break;
			// Any position other than 0 or 1 builds a Scripter in slot 2.
			default:
				sData[2] = new Scripter(getActivity(), root);
				break;
		}
		return root;
	}
}
