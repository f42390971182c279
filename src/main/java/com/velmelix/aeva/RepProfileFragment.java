/*
 * Shows the profile held by the application object: header fields are set straight from it, and
 * the remaining labels are filled by asynchronous content-provider queries. Each query carries an
 * integer token, and RepProfileHandler routes its result by that token to the matching label. The
 * current-week query starts a second query for that week's activity report, whose figure is used
 * to recompute the month, campaign, year-to-date and career totals. Tapping the photo picks an
 * image and posts it as an upload; a progress bar stays up from onActivityResult until a network
 * result or re-show hides it. Listener registration with the host activity follows start, stop and
 * hidden state, and a successful sync reloads everything through updateData.
 */
package com.velmelix.aeva;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.velmelix.db.CollatedActivityReportDbSchema;
import com.velmelix.db.DemoDbSchema;
import com.velmelix.db.NewsfeedDbSchema;
import com.velmelix.db.OfficeDbSchema;
import com.velmelix.db.SalesLevelCommissionsDbSchema;
import com.velmelix.db.WeekDbSchema;
import com.velmelix.db.entity.CollatedActivityReport;
import com.velmelix.db.entity.Office;
import com.velmelix.db.entity.Profile;
import com.velmelix.db.entity.SalesLevelCommissions;
import com.velmelix.db.entity.Week;
import com.velmelix.imageloader.ImageLoader;
import com.velmelix.imageloader.ImageLoader.OnFetchCompleteListener;
import com.velmelix.net.AttachmentRequestEntity;
import com.velmelix.net.BaseOperation;
import com.velmelix.net.BaseOperation.Method;
import com.velmelix.net.SyncOperationListenerInterface;
import com.velmelix.net.WSUrl;
import com.velmelix.utils.L;
import com.velmelix.utils.SelectImageManager;
import com.velmelix.utils.SelectImageManager.OnImageCompleteListener;
import com.velmelix.utils.UIUtils;

import java.util.Locale;

public class RepProfileFragment extends Fragment implements OnClickListener,
		SyncOperationListenerInterface, OnMainActivityResultReceivable {

	private static final String TAG = "RepProfileFragment";

	/**
	 * File name under the app's files directory; the upload reads its attachment from that path,
	 * not from the picked bitmap.
	 */
	private static final String PROFILE_PHOTO = "profile_photo";
	/**
	 * Cookie sent with the demo-count query; token 110 only updates the check-in label when the
	 * result carries this exact cookie.
	 */
	private static final String COOKIE_DEMO_COUNT = "demo_count";

	/**
	 * Root inflated in onCreateView; initViews looks up every child from it.
	 */
	private ViewGroup view;

	private ImageView photoImage;
	private ProgressBar photoProgress;
	private TextView name;
	private TextView title;
	private TextView officeName;
	private TextView repNumber;
	private TextView repNumberLabel;

	private TextView weekCpoCount;
	private TextView monthCpoCount;
	private TextView campaignCpoCount;
	private TextView ytdCpoCount;
	private TextView careerCpoCount;
	private TextView checkinCount;
	private TextView hiCount;

	/**
	 * Shared singleton that both opens the picker dialog and receives onActivityResult, so the
	 * same instance must see both calls.
	 */
	private SelectImageManager selectImageManager;

	/**
	 * Reloaded on each updateData and read by the click handlers and query callbacks; it is null
	 * until the first updateData runs.
	 */
	private Profile profile;

	/**
	 * Created in onCreateView; every query goes through it, and results arrive in
	 * RepProfileHandler.onQueryComplete.
	 */
	private AsyncQueryHandler handler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the layout's root parameters are not resolved against a
		// container.
		view = (ViewGroup) inflater.inflate(R.layout.fragment_rep_profile, null);

		handler = new RepProfileHandler(getActivity().getContentResolver());
		// Initialises the Facebook SDK only when no earlier screen already has.
		if (!FacebookSdk.isInitialized()) {
			FacebookSdk.sdkInitialize(getActivity());
		}
		selectImageManager = SelectImageManager.getInstance();

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews();

		// Shows 0 until the hi-five sum query delivers its value.
		hiCount.setText(String.valueOf(0));
		updateData();
	}

	private void initViews() {
		TextView titleTextView = (TextView) view.findViewById(R.id.actionBarTitle);
		titleTextView.setText(R.string.title_my_profile);

		view.findViewById(R.id.btnSlidingMenu).setOnClickListener(this);
		view.findViewById(R.id.photoLayout).setOnClickListener(this);
		view.findViewById(R.id.salesPerformanceBtn).setOnClickListener(this);
		view.findViewById(R.id.contactInfoBtn).setOnClickListener(this);
				
		photoImage = (ImageView) view.findViewById(R.id.photoImage);
		photoProgress = (ProgressBar) view.findViewById(R.id.photoProgress);
		name = (TextView) view.findViewById(R.id.name);
		title = (TextView) view.findViewById(R.id.title);
		officeName = (TextView) view.findViewById(R.id.officeName);
		repNumber = (TextView) view.findViewById(R.id.repNumber);
		repNumberLabel = (TextView) view.findViewById(R.id.repNumberLabel);
		
		weekCpoCount = (TextView) view.findViewById(R.id.weekCpoCount);
		monthCpoCount = (TextView) view.findViewById(R.id.monthCpoCount);
		campaignCpoCount = (TextView) view.findViewById(R.id.campaignCpoCount);
		ytdCpoCount = (TextView) view.findViewById(R.id.ytdCpoCount);
		careerCpoCount = (TextView) view.findViewById(R.id.careerCpoCount);
		checkinCount = (TextView) view.findViewById(R.id.checkinCount);
		hiCount = (TextView) view.findViewById(R.id.hiCount);
	}

	/**
	 * Sets the synchronous fields first, then starts the queries; each query only sets its own
	 * label, so they may complete in any order.
	 */
	private void updateData() {
		profile = VectorApplication.getInstance().getProfile();
		name.setText(profile.getFullName());
		setPhotoFromUrl(profile.getPhotoS3Uri());
        // An empty rep number switches both label and value to the recruit ID, e.g. rep number ""
        // shows the recruit-ID label with getRecruitID().
        repNumberLabel.setText(TextUtils.isEmpty(profile.getRepNumber()) ? getString(R.string.the_recruit_id) : getString(R.string.rep_upper));
		repNumber.setText(TextUtils.isEmpty(profile.getRepNumber()) ? profile.getRecruitID() : profile.getRepNumber());
		// Assistant and manager titles are fixed strings; every other role gets its title from the
		// level-commission lookup, which leaves the title unchanged if the code is empty or no row
		// matches.
		if (Profile.Role.ROLE_ASSISTANT.toString().equals(profile.getRole())) {
			title.setText(getString(R.string.title_assistant_manager));
		} else if (Profile.Role.ROLE_MANAGER.toString().equals(profile.getRole())) {
			title.setText(getString(R.string.title_manager));
		} else {
			getLevelCommission();
		}
		getOffice();
		getDemoCount();
		getHiFiveCount();
		getWeek();
	}

	@Override
	public void onStart() {
		// A host that is not a BaseActivity only logs; the fragment then gets no network or sync
		// callbacks.
		try {
			((BaseActivity) getActivity()).addNetworkOperationListener(this);
		} catch (ClassCastException e) {
			L.e(TAG, "Parent activity need to extend BaseActivity");
		}
		super.onStart();
	}

	@Override
	public void onStop() {
		try {
			((BaseActivity) getActivity()).removeNetworkOperationListener(this);
		} catch (ClassCastException e) {
			L.e(TAG, "Parrent activity need to extend BaseActivity");
		}
		super.onStop();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// The host can hide the fragment without stopping it, so re-showing reloads the data and
		// listener registration also follows visibility.
		super.onHiddenChanged(hidden);
		if (!hidden) {
			updateData();
		}
		try {
			if (getActivity() != null && !hidden) {
				// A bar still visible on re-show means no network result arrived while hidden; it
				// is hidden and the main menu is asked to refresh anyway.
				if (photoProgress.isShown()) {
					stopProgress();
					getActivity().sendBroadcast(new Intent().setAction("refresh_main_menu"));
				}
				((BaseActivity) getActivity()).addNetworkOperationListener(this);
			} else if (getActivity() != null && hidden) {
				((BaseActivity) getActivity()).removeNetworkOperationListener(this);
			}
		} catch (ClassCastException e) {
			L.e(TAG, "Parrent activity need to extend BaseActivity");
		}
	}

	private void getLevelCommission() {
		// No code means no query, so the title set earlier stays.
		if (!TextUtils.isEmpty(profile.getSalesLevelCommissionsCode())) {
			handler.startQuery(160, null,
					SalesLevelCommissionsDbSchema.CONTENT_URI, SalesLevelCommissionsDbSchema.Query.PROJECTION,
					SalesLevelCommissionsDbSchema.Columns.TITLE_CODE + "=?",
					new String[] { profile.getSalesLevelCommissionsCode() }, null);
		}
	}

	private void getOffice() {
		if (!TextUtils.isEmpty(profile.getOfficeId())) {
			handler.startQuery(80, null, OfficeDbSchema.CONTENT_URI,
					OfficeDbSchema.Query.PROJECTION, OfficeDbSchema.Columns.ID + "=?",
					new String[] { profile.getOfficeId() }, null);
		}
	}

	private void getDemoCount() {
		// count(*) returns a single row even when nothing matches, so the check-in label is always
		// set, to 0 when no demo has a check-in time.
		handler.startQuery(110, COOKIE_DEMO_COUNT,
				DemoDbSchema.CONTENT_URI, new String[] { "count(*)" },
				DemoDbSchema.Columns.CHECK_IN_AT + " IS NOT NULL AND " + DemoDbSchema.Columns.PROFILE_ID + " =?",
				new String[] { profile.getProfileId() }, null);
	}

	private void getHiFiveCount() {
		// Adds up hi-five counts over all newsfeed rows of this profile.
		handler.startQuery(310, null, NewsfeedDbSchema.CONTENT_URI, new String[] {
				"sum(" + NewsfeedDbSchema.Columns.HI_FIVE_COUNT + ")" }, NewsfeedDbSchema.Columns.PROFILE_ID
				+ " =? ", new String[] { profile.getProfileId() }, null);
	}

	private void getWeek() {
		// Picks the row flagged as current week for the profile's company; its result in token 140
		// starts getWeekReport.
		handler.startQuery(140, null, WeekDbSchema.CONTENT_URI,
				WeekDbSchema.Query.PROJECTION, WeekDbSchema.Columns.COMPANY_NUMBER + " = ? and "
						+ WeekDbSchema.Columns.CURRENT_WEEK + " = 1", new String[] { String.valueOf(profile.getCompanyNumber()) }, WeekDbSchema.SORT_ORDER_DESC_LIMIT_1);
	}

	private void getWeekReport(Week week) {
		// Takes the newest weekly report for the profile and that week number, ordering by _id
		// descending with LIMIT 1 appended to the sort clause.
		handler.startQuery(360, null, CollatedActivityReportDbSchema.CONTENT_URI,
				CollatedActivityReportDbSchema.Query.PROJECTION, CollatedActivityReportDbSchema.Columns.PROFILE_ID
						+ "=? and "
						+ CollatedActivityReportDbSchema.Columns.REPORT_TYPE + "=? and "
						+ CollatedActivityReportDbSchema.Columns.WEEK + " = ?", new String[] {
						profile.getProfileId(), CollatedActivityReport.ReportType.WEEK.toString(), String.valueOf(week.getWeek()) },
				CollatedActivityReportDbSchema.Columns._ID + " DESC LIMIT 1");
	}

	private void setPhotoFromUrl(String url) {
		// A null URL keeps whatever image is already shown.
		if (url != null) {
			ImageLoader.getInstance().LoadBitmap(url, new OnFetchCompleteListener() {

				@Override
				public void onFetchComplete(Bitmap result) {
					photoImage.setImageBitmap(result);
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The bar appears before the picker result is handled, so it covers the upload that may
		// follow.
		if (resultCode == Activity.RESULT_OK) {
			startProgress();
		}
		selectImageManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.photoLayout:
			if (UIUtils.isOnline(getActivity())) {
				// The dialog only opens when online; offline taps just show a toast.
				selectImageManager.showSelectImageDialog(getActivity(), new OnImageCompleteListener() {

					@Override
					public void onImageComplete(Bitmap bitmap) {
						// A null bitmap clears the image and skips the upload.
						photoImage.setImageBitmap(bitmap);
						if (bitmap != null) {
							AttachmentRequestEntity attachmentEntity = new AttachmentRequestEntity();
							// The attachment path is the files directory plus "/profile_photo".
							attachmentEntity.setAttachmentPath(getActivity().getFilesDir() + "/" + PROFILE_PHOTO);

							BaseOperation operation = new BaseOperation();
							operation.getEntities().add(attachmentEntity);
							operation.setUrl(WSUrl.UPLOAD_PROFILE_PHOTO);
							operation.setMethod(Method.POST);
							((BaseActivity) getActivity()).sendNetworkOperation(operation);
						}
					}
				});
			} else {
				UIUtils.showSimpleToast(getActivity(), R.string.no_internet);
			}
			break;
		case R.id.btnSlidingMenu:
			((BaseActivity) getActivity()).toggle();			
            break;
		case R.id.contactInfoBtn:
				Intent intent = new Intent(getActivity(), RepProfileContactInfoActivity.class);
                intent.putExtra("rep_profile_id", profile.getId());
				startActivity(intent);
			break;
		case R.id.salesPerformanceBtn:
			Intent perforanceIntent = new Intent(getActivity(), RepManagerPerformanceActivity.class);
			// The performance screen is always opened with the rep role, whatever role the profile
			// has.
			perforanceIntent.putExtra("user_role", Profile.Role.ROLE_REP.toString());
            perforanceIntent.putExtra("rep_profile_id", profile.getProfileId());
            perforanceIntent.putExtra("company_number", profile.getCompanyNumber());
            startActivity(perforanceIntent);
	        break;
		}

	}

	@Override
	public void onNetworkOperation(BaseOperation operation) {
		// Any finished network operation hides the bar; the menu refresh is only broadcast for
		// status 200 with at least one response entity.
		if (operation.getResponseStatusCode() == 200 && operation.getResponseEntities().size() > 0) {
			getActivity().sendBroadcast(new Intent().setAction("refresh_main_menu"));
		}
		stopProgress();
	}

	@Override
	public void onSyncOperation(BaseOperation operation) {
		// Only a successful operation tagged get_sync_operation reloads the data.
		if (operation.getResponseStatusCode() == 200 && "get_sync_operation".equals(operation.getTag())) {
			updateData();
		}
	}

	private void startProgress() {
		photoProgress.setVisibility(View.VISIBLE);
	}

	private void stopProgress() {
		photoProgress.setVisibility(View.GONE);
	}

	class RepProfileHandler extends AsyncQueryHandler {

		public RepProfileHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// Tokens match the ones passed to startQuery above.
			switch (token) {
			case 160:
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					SalesLevelCommissions levelCommission = SalesLevelCommissions.fromCursor(cursor);
					// Upper-cases with US rules so the result does not depend on the device
					// locale.
					title.setText(levelCommission.getTitleDescription().toUpperCase(Locale.US));
					cursor.close();
				}
				break;
			case 80:
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					Office office = Office.fromCursor(cursor); 
					officeName.setText(office.getName());
					cursor.close();
				}
				break;
			case 110:
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					// Token 110 is shared by whoever uses it; the cookie keeps other results out
					// of this label.
					if (COOKIE_DEMO_COUNT.equals(cookie)) {
						checkinCount.setText(String.valueOf(cursor.getInt(0)));
					}
					cursor.close();
				}
				break;
			case 310:
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					hiCount.setText(String.valueOf(cursor.getInt(0)));
					cursor.close();
				}
				break;
			case 140:
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					Week week = Week.fromCursor(cursor);
					// Only the first row is read; the report query is started before this cursor
					// is closed.
					getWeekReport(week);
					cursor.close();
				}
				break;
			case 360:
				// Each total minus the profile's stored week figure, so the report's fresher week
				// figure can replace it: month 5000, week 1200, report week 1500 gives 3800 +
				// 1500, shown as $5,300.
				Integer tabbedMonth = profile.getCpoMonth() - profile.getCpoWeek();
				Integer tabbedCampaign = profile.getCpoCampaign() - profile.getCpoWeek();
				Integer tabbedYtd = profile.getCpoYTD() - profile.getCpoWeek();
				Integer tabbedCareer = profile.getCpoCareer() - profile.getCpoWeek();
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					// Column 3 of the report projection is read as the week figure.
					int weekCpo = cursor.getInt(3);
					// US grouping with a dollar sign, e.g. 1500 becomes "$1,500".
					weekCpoCount.setText(String.format(Locale.US, "$%,d", weekCpo));
					monthCpoCount.setText(String.format(Locale.US, "$%,d", tabbedMonth + weekCpo));
					campaignCpoCount.setText(String.format(Locale.US, "$%,d", tabbedCampaign + weekCpo));
					ytdCpoCount.setText(String.format(Locale.US, "$%,d", tabbedYtd + weekCpo));
					careerCpoCount.setText(String.format(Locale.US, "$%,d", tabbedCareer + weekCpo));
					cursor.close();
				} else {
					// With no report row, the profile's own week figure fills the week cell and is
					// added back to the other cells.
					weekCpoCount.setText(String.format(Locale.US, "$%,d", profile.getCpoWeek()));
					monthCpoCount.setText(String.format(Locale.US, "$%,d", tabbedMonth + profile.getCpoWeek()));
					campaignCpoCount.setText(String.format(Locale.US, "$%,d", tabbedCampaign + profile.getCpoWeek()));
					ytdCpoCount.setText(String.format(Locale.US, "$%,d", tabbedYtd + profile.getCpoWeek()));
					careerCpoCount.setText(String.format(Locale.US, "$%,d", tabbedCareer + profile.getCpoWeek()));
					
				}
				break;
			}
			// Closes cursors no case closed, such as empty ones or unknown tokens.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			super.onQueryComplete(token, cookie, cursor);
		}
	}

}
