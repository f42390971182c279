/*
 * Shows the merge-duplicates screen and decides, from its arguments, how it is framed and where
 * its next button leads. onCreateView reads fromMenu, fromPR and key_recruit_data, then shows one
 * of two action bars, anchors the header below the visible one and picks the hint text. onClick
 * uses the same flags: in the menu flow it starts the next fragment through a MainActivity host
 * and passes the recruit data on, and otherwise it starts SourceOrLeadActivity and finishes its
 * own host. onAttach must have run before a non-menu click, since that branch uses the activity
 * field.
 */
package com.velmelix.aeva;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmelix.aeva.recruiting.entity.RecruitGetDataResponse;
import com.velmelix.dialog.DefaultInfoDialog;
import com.velmelix.dialog.DialogButtonPressedListener;
import com.velmelix.model.InfoDialogItem;
import com.velmelix.utils.L;
import com.velmelix.view.NavigationButton;

import java.util.ArrayList;

public class MergeDuplicatesFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = MergeDuplicatesFragment.class.getSimpleName();
	/**
	 * MergeDuplicatesActivity's bundle holds only topMenuType, so this reads false there and the
	 * activity-style bar is shown.
	 */
	private boolean fromMenu = false;
	private boolean fromPR = false;
	/**
	 * Set in onAttach; it stays null when the host is not a BaseActivity.
	 */
	private BaseActivity activity;
	private LinearLayout mergeHeader;
	private View actionBar;
	private View actionBarActivity;
	private TextView mergeHint;
	private NavigationButton navBarButton;
	private ViewGroup view;
	/**
	 * Not used here except to be forwarded unchanged, under the same key, to whichever fragment
	 * onClick starts.
	 */
	private RecruitGetDataResponse recruitData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = (ViewGroup) inflater.inflate(R.layout.fragment_merge_duplicates,
				null);
		view.findViewById(R.id.btnSlidingMenu).setOnClickListener(this);
		mergeHeader = (LinearLayout) view.findViewById(R.id.mergeHeader);

		if(getArguments() == null)
		{
			fromMenu = false;
		}
		else
		{
			fromMenu = getArguments().getBoolean("fromMenu");
			fromPR = getArguments().getBoolean("fromPR");
			recruitData = (RecruitGetDataResponse) getArguments().getSerializable(
					"key_recruit_data");
		}

		actionBarActivity = view.findViewById(R.id.actionBarActivity);
		actionBar = view.findViewById(R.id.actionBar);
		// The cast needs the header's parent to be a RelativeLayout. The rule is added to the
		// existing params and set back, so the header sits directly beneath whichever bar stays
		// visible.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mergeHeader.getLayoutParams();
		if(fromMenu)
		{
			actionBar.setVisibility(View.VISIBLE);
			actionBarActivity.setVisibility(View.GONE);
			params.addRule(RelativeLayout.BELOW, R.id.actionBar);
		}
		else
		{
			actionBar.setVisibility(View.GONE);
			actionBarActivity.setVisibility(View.VISIBLE);
			params.addRule(RelativeLayout.BELOW, R.id.actionBarActivity);
		}
		mergeHeader.setLayoutParams(params);
		
		TextView actionBarTitle = (TextView) view.findViewById(R.id.actionBarTitleMergeDuplicates);
		actionBarTitle.setText(R.string.title_activity_merge_duplicates);
		
		navBarButton = ((NavigationButton) view.findViewById(R.id.navBarButton));
		navBarButton.setOnClickListener(this);
		navBarButton.setEnabled(true);
		mergeHint = (TextView) view.findViewById(R.id.mergeHintTextView);
		// fromPR chooses the personal-recruit wording; otherwise the generic already-merged text
		// is shown.
		if(fromPR) {
			mergeHint.setText(R.string.fragment_merged_duplicates_pr);
		}
		else
		{
			mergeHint.setText(R.string.already_merged_contacts);
		}

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			this.activity = (BaseActivity) getActivity();
		} catch (ClassCastException e) {
			L.e(TAG, "Parent activity need to extend BaseActivity");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
 
	@Override
	public void onHiddenChanged(boolean isHidden) {
		super.onHiddenChanged(isHidden);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navBarButton:
			// With both flags set, this builds a four-line help dialog whose button starts
			// MergePersonalRecruitFragment with topMenuType "fragment" and the recruit data; the
			// host must be a MainActivity.
			if(fromMenu && fromPR)
			{
				ArrayList<InfoDialogItem> messageText = new ArrayList<InfoDialogItem>();
				messageText.add(new InfoDialogItem(R.drawable.btn_check_on_holo_light, R.string.help_line2));
				messageText.add(new InfoDialogItem(R.drawable.ic_expand_grey_bottom, R.string.help_line3));
				messageText.add(new InfoDialogItem(R.drawable.ic_besttocall_metal_default, R.string.help_line4));
				messageText.add(new InfoDialogItem(R.drawable.ic_edit, R.string.help_line5));
				DefaultInfoDialog dialog = new DefaultInfoDialog(getActivity(), 0, getString(R.string.help_howto), messageText);
				dialog.setOnButtonPressedlistener(new DialogButtonPressedListener() {

					@Override
					public void onButtonPressed() {
						Fragment fragment = new MergePersonalRecruitFragment();
						Bundle args = new Bundle();
						args.putString("topMenuType", "fragment");
						args.putSerializable("key_recruit_data", recruitData);
						fragment.setArguments(args);
						((MainActivity)getActivity()).removeFragmentFromList(fragment);
						((MainActivity)getActivity()).removeNetworkOperationListeners();
						((MainActivity)getActivity()).startFragment(fragment);
						
					}
				});
			}
			else if(fromMenu)
			{
				Fragment fragment;
				fragment = new SourceOrLeadFragment();
				Bundle args = new Bundle();
				args.putBoolean("fromMenu", true);
				args.putSerializable("key_recruit_data", recruitData);
				fragment.setArguments(args);
				((MainActivity)getActivity()).removeFragmentFromList(fragment);
				((MainActivity)getActivity()).startFragment(fragment);
			}
			else {
				// Outside the menu flow, the host is replaced by SourceOrLeadActivity instead of a
				// fragment being swapped in.
				Intent i = new Intent(activity, SourceOrLeadActivity.class);
				startActivity(i);
				activity.finish();
			}
			break;
		case R.id.btnSlidingMenu:
			((BaseActivity)getActivity()).toggle();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public boolean isFromMenu() {
		return fromMenu;
	}
	
}
