/*
 * Shows a confirmation screen before the list is built from a Facebook source; the navigation
 * button follows the checkbox's checked state. onAttach keeps the host as MainActivity for the
 * sliding-menu toggle. onCreateView reads the fromMenu and fromPR flags, inflates the layout and
 * wires listeners through initItems. Tapping the navigation button opens BuildListFragment with
 * both flags passed on unchanged.
 */
package com.velmelix.aeva;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.velmelix.utils.L;
import com.velmelix.view.NavigationButton;

/**
 * Confirmation step shown before building the list from a Facebook source; the navigation
 * button is enabled only while the confirmation checkbox is checked.
 */
public class BuildListFacebookConfirmationFragment extends Fragment implements
		View.OnClickListener, OnMainActivityResultReceivable,
		CompoundButton.OnCheckedChangeListener {

	private final static String TAG = BuildListFacebookConfirmationFragment.class.getSimpleName();

	private ViewGroup view;
	private MainActivity activity;

	private NavigationButton navBarButton;
	private CheckBox checkBox;
	private TextView txtSourceName;
	/**
	 * Entry-path flags: set in onCreateView from the arguments, then copied into the next
	 * fragment's bundle.
	 */
	private boolean fromMenu = false;
	private boolean fromPR = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// With no arguments both flags are false; Bundle.getBoolean also yields false for an
		// absent key.
		if(getArguments() == null){
			fromMenu = false;
			fromPR = false;
		}else{
			fromMenu = getArguments().getBoolean("fromMenu");
			fromPR = getArguments().getBoolean("fromPR");
		}

		view = (ViewGroup) inflater.inflate(R.layout.fragment_build_list_facebook_confirmation,
				null);
		// ACTION BAR BUTTONS
		view.findViewById(R.id.btnSlidingMenu).setOnClickListener(this);


		((TextView)view.findViewById(R.id.actionBarTitleBuildList)).setText(R.string.title_activity_build_your_list);

		navBarButton = (NavigationButton) view.findViewById(R.id.navBarButton);
		navBarButton.setOnClickListener(this);

		// Must run after inflation, because initItems looks its views up in the inflated view.
		initItems();

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the cast fails, only a log line is written and activity stays null.
			this.activity = (MainActivity) getActivity();
		} catch (ClassCastException e) {
			L.e(TAG, "Parent activity need to extend BaseActivity");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initItems() {
		checkBox = (CheckBox) view.findViewById(R.id.checkBox);
		txtSourceName = (TextView) view.findViewById(R.id.txtSourceName);

		checkBox.setOnCheckedChangeListener(this);
		txtSourceName.setOnClickListener(this);

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The only place the button's enabled state is set, so it changes only when the checkbox
		// changes.
		navBarButton.setEnabled(isChecked);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.navBarButton:
				// The new fragment gets the same fromMenu and fromPR values this one received.
				Fragment fragment = new BuildListFragment();
				Bundle bundle = new Bundle();
				bundle.putBoolean("fromMenu", fromMenu);
				bundle.putBoolean("fromPR", fromPR);
				fragment.setArguments(bundle);
				((MainActivity) getActivity()).removeFragmentFromList(fragment);
				((MainActivity) getActivity()).startFragment(fragment);
				break;

			case R.id.txtSourceName:
				// Flipping the checkbox fires onCheckedChanged, which updates the navigation
				// button too.
				checkBox.setChecked(!checkBox.isChecked());
				break;

			case R.id.btnSlidingMenu:

				// toggle the display of the sliding menu
				activity.toggle();
				break;
		}
	}

	public boolean isFromMenu() {
		return fromMenu;
	}
}
