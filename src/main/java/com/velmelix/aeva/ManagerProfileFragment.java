/*
 * Shows the manager's profile summary: photo, name, title, office name and four CPO dollar totals.
 * Profile values are drawn at once, then a chain of queries refines them: the office query (token
 * 80) starts the current-week query (140), which starts the weekly report query (360), whose week
 * amount replaces the office's stored week amount inside the month, campaign and year-to-date
 * totals. Tapping the photo picks an image and uploads it through the hosting BaseActivity, and
 * any network reply hides the upload spinner. Network callbacks are registered only while the
 * fragment is started and shown.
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velmelix.db.CollatedActivityReportDbSchema;
import com.velmelix.db.OfficeDbSchema;
import com.velmelix.db.SalesLevelCommissionsDbSchema;
import com.velmelix.db.WeekDbSchema;
import com.velmelix.db.entity.CollatedActivityReport;
import com.velmelix.db.entity.Office;
import com.velmelix.db.entity.Profile;
import com.velmelix.db.entity.SalesLevelCommissions;
import com.velmelix.db.entity.Week;
import com.velmelix.imageloader.ImageLoader;
import com.velmelix.net.AttachmentRequestEntity;
import com.velmelix.net.BaseOperation;
import com.velmelix.net.NetworkOperationListenerInterface;
import com.velmelix.net.WSUrl;
import com.velmelix.utils.L;
import com.velmelix.utils.SelectImageManager;
import com.velmelix.utils.UIUtils;

import java.util.Locale;

public class ManagerProfileFragment extends Fragment implements View.OnClickListener,
        NetworkOperationListenerInterface, OnMainActivityResultReceivable {

    /**
     * Log tag for the listener-registration errors logged below.
     */
    private static final String TAG = "RepProfileFragment";
    /**
     * File name, under the app's files directory, of the image the photo upload sends.
     */
    private static final String PROFILE_PHOTO = "profile_photo";
    /**
     * Marks the upload operation so onNetworkOperation can recognise its reply.
     */
    private static final String ADD_PHOTO_OPERATION_TAG = "add_photo_operation_tag";
    private ViewGroup view;

    /**
     * Read again from the application each time fillInData runs.
     */
    private Profile profile = VectorApplication.getInstance().getProfile();

    private ImageView photoImage;
    private ProgressBar photoProgress;

    private TextView name;
    private TextView title;
    private TextView officeName;

    private TextView weekCpoCount;
    private TextView monthCpoCount;
    private TextView campaignCpoCount;
    private TextView ytdCpoCount;

    /**
     * Set by the office branch and read by the weekly report branch, which can only run after the
     * office branch has started the week query.
     */
    private Office office;

    /**
     * Shared singleton; results from the image picker are forwarded to it in onActivityResult.
     */
    private SelectImageManager selectImageManager = SelectImageManager.getInstance();

    private AsyncQueryHandler handler;

    class ManagerProfileHandler extends AsyncQueryHandler {

        public ManagerProfileHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            switch (token) {

                // sales level commission query
                case 160:
                    // Only the first row is used; an empty result leaves the title as it was.
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        SalesLevelCommissions levelComm = SalesLevelCommissions.fromCursor(cursor);

                        title.setText(levelComm.getTitleDescription().toUpperCase(Locale.US));
                        cursor.close();
                    }
                    break;

                // office query
                case 80:
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        office = Office.fromCursor(cursor);
                        officeName.setText(office.getName());
                        cursor.close();

                        // The week query starts only after office is assigned, so the 360 branch
                        // can always read the office totals.
                        getWeek();
                    }
                    break;

                // current week query
                case 140:
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        Week week = Week.fromCursor(cursor);
                        // The week number found here feeds the report query.
                        getWeekReport(week);
                        cursor.close();
                    }
                    break;

                // weekly collated activity report query
                case 360:
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        // The fourth projected column is read as the report's week amount.
                        int reportWeekCpo = cursor.getInt(3);

                        weekCpoCount.setText(String.format(Locale.US, "$%,d", reportWeekCpo));

                        // The office's stored week amount is swapped for the report's: month 5000,
                        // stored week 1200, report week 1500 gives 5000 - 1200 + 1500 = 5300,
                        // shown as $5,300.
                        monthCpoCount.setText(String.format(
                                Locale.US,
                                "$%,d",
                                office.getCpoMonth() - office.getCpoWeek() + reportWeekCpo));

                        // The same swap applied to the campaign total.
                        campaignCpoCount.setText(String.format(
                                Locale.US,
                                "$%,d",
                                office.getCpoCampaign() - office.getCpoWeek() + reportWeekCpo));

                        // The same swap for the year-to-date total; %,d with Locale.US adds comma
                        // thousands separators.
                        ytdCpoCount.setText(String.format(Locale.US, "$%,d", office.getCpoYTD()
                                - office.getCpoWeek() + reportWeekCpo));

                        cursor.close();
                    }
                    break;

                default:
                    break;
            }

            // The branches close cursors only when they held rows, so this catches empty cursors
            // and unknown tokens and leaves none open.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            super.onQueryComplete(token, cookie, cursor);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The handler is created before fillInData, because fillInData starts queries on it.
        view = (ViewGroup) inflater.inflate(R.layout.fragment_manager_profile, null);
        handler = new ManagerProfileHandler(getActivity().getContentResolver());
        initViews();
        fillInData();
        return view;
    }

    private void initViews() {
        ((TextView) view.findViewById(R.id.actionBarTitle)).setText(R.string.title_my_profile);
        // The fragment handles clicks for the menu button, the photo area and the two navigation
        // buttons.
        view.findViewById(R.id.btnSlidingMenu).setOnClickListener(this);
        view.findViewById(R.id.photoLayout).setOnClickListener(this);
        view.findViewById(R.id.officePerformanceBtn).setOnClickListener(this);
        view.findViewById(R.id.contactInfoBtn).setOnClickListener(this);
        photoImage = (ImageView) view.findViewById(R.id.photoImage);
        photoProgress = (ProgressBar) view.findViewById(R.id.photoProgress);

        name = (TextView) view.findViewById(R.id.name);
        title = (TextView) view.findViewById(R.id.title);
        officeName = (TextView) view.findViewById(R.id.officeName);

        weekCpoCount = (TextView) view.findViewById(R.id.weekCpoCount);
        monthCpoCount = (TextView) view.findViewById(R.id.monthCpoCount);
        campaignCpoCount = (TextView) view.findViewById(R.id.campaignCpoCount);
        ytdCpoCount = (TextView) view.findViewById(R.id.ytdCpoCount);
    }

    private void fillInData() {
        // Re-read so that a profile object replaced in the application is used when the fragment
        // is shown again.
        profile = VectorApplication.getInstance().getProfile();

        name.setText(profile.getFullName());

        // The week shows $0 until the report query supplies a figure; the other totals start from
        // the profile and are later replaced by office-based figures.
        weekCpoCount.setText("$0");
        monthCpoCount.setText(String.format(Locale.US, "$%,d", profile.getCpoMonth()));
        campaignCpoCount.setText(String.format(Locale.US, "$%,d", profile.getCpoCampaign()));
        ytdCpoCount.setText(String.format(Locale.US, "$%,d", profile.getCpoYTD()));

        // A null photo uri leaves the image unchanged.
        setPhotoFromUrl(profile.getPhotoS3Uri());

        // Assistants and managers get a fixed title string; any other role gets its title from the
        // commission table, if the profile has a code.
        if (Profile.Role.ROLE_ASSISTANT.toString().equals(profile.getRole())) {
            title.setText(getString(R.string.title_assistant_manager));
        } else if (Profile.Role.ROLE_MANAGER.toString().equals(profile.getRole())) {
            title.setText(getString(R.string.title_manager));
        } else {
            getLevelCommission();
        }

        // Starts the office, week and report query chain.
        getOffice();
    }

    @Override
    public void onStart() {
        // Registration assumes the host extends BaseActivity; otherwise the cast fails and only an
        // error is logged.
        try {
            ((BaseActivity) getActivity()).addNetworkOperationListener(this);
        } catch (ClassCastException e) {
            L.e(TAG, "Parrent activity need to extend BaseActivity");
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        // Unregisters so that network callbacks stop while the fragment is stopped.
        try {
            ((BaseActivity) getActivity()).removeNetworkOperationListener(this);
        } catch (ClassCastException e) {
            L.e(TAG, "Parrent activity need to extend BaseActivity");
        }
        super.onStop();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Showing the fragment again redraws everything from the profile and restarts the query
        // chain.
        if (!hidden) {
            fillInData();
        }

        // The network listener follows visibility too: it is added when the fragment is shown and
        // removed when it is hidden.
        try {
            if (getActivity() != null && !hidden) {
                if (Profile.Role.ROLE_ASSISTANT.toString().equals(profile.getRole())) {
                    title.setText(getString(R.string.title_assistant_manager));
                } else if (Profile.Role.ROLE_MANAGER.toString().equals(profile.getRole())) {
                    title.setText(getString(R.string.title_manager));
                } else {
                    getLevelCommission();
                }

                // If the upload spinner is still visible when the fragment reappears, it is hidden
                // and the refresh_main_menu broadcast is sent, as a successful upload reply would
                // do.
                if (photoProgress.isShown()) {
                    stopProgress();
                    getActivity().sendBroadcast(new Intent().setAction("refresh_main_menu"));
                }

                getOffice();

                ((BaseActivity) getActivity()).addNetworkOperationListener(this);
            } else if (getActivity() != null && hidden) {
                ((BaseActivity) getActivity()).removeNetworkOperationListener(this);
            }
        } catch (ClassCastException e) {
            L.e(TAG, "Parrent activity need to extend BaseActivity");
        }
    }

    private void getLevelCommission() {
        // Skipped when the profile has no commission code.
        if (!TextUtils.isEmpty(profile.getSalesLevelCommissionsCode())) {
            handler.startQuery(160, null,
                    SalesLevelCommissionsDbSchema.CONTENT_URI,
                    SalesLevelCommissionsDbSchema.Query.PROJECTION,
                    SalesLevelCommissionsDbSchema.Columns.TITLE_CODE + "=?",
                    new String[] {
                        profile.getSalesLevelCommissionsCode()
                    }, null);
        }
    }

    private void getOffice() {
        // Token 80 sends the office row to the branch that then starts the week query.
        handler.startQuery(80, null, OfficeDbSchema.CONTENT_URI,
                OfficeDbSchema.Query.PROJECTION, OfficeDbSchema.Columns.ID + "=?",
                new String[] {
                    profile.getOfficeId()
                }, null);
    }

    private void getWeek() {
        // Selects the company's rows flagged as current week, passing SORT_ORDER_DESC_LIMIT_1 as
        // the sort order; the 140 branch reads only the first row.
        handler.startQuery(140, null, WeekDbSchema.CONTENT_URI,
                WeekDbSchema.Query.PROJECTION, WeekDbSchema.Columns.COMPANY_NUMBER
                        + " = ? and " + WeekDbSchema.Columns.CURRENT_WEEK + " = 1",
                new String[] {
                    String.valueOf(profile.getCompanyNumber())
                }, WeekDbSchema.SORT_ORDER_DESC_LIMIT_1);
    }

    private void getWeekReport(Week week) {
        // Selects this office's WEEK-type reports for the given week number, ordered by date time;
        // the 360 branch reads only the first row.
        handler.startQuery(360, null,
                CollatedActivityReportDbSchema.CONTENT_URI,
                CollatedActivityReportDbSchema.Query.PROJECTION,
                CollatedActivityReportDbSchema.Columns.OFFICE_ID + "=? and "
                        + CollatedActivityReportDbSchema.Columns.REPORT_TYPE + "=? and "
                        + CollatedActivityReportDbSchema.Columns.WEEK + " = ?",
                new String[] {
                        profile.getOfficeId(), CollatedActivityReport.ReportType.WEEK.toString(),
                        String.valueOf(week.getWeek())
                },
                CollatedActivityReportDbSchema.Columns.DATE_TIME + "");
    }

    private void setPhotoFromUrl(String url) {
        // A null url skips loading; otherwise the callback shows whatever bitmap the loader
        // returns.
        if (url != null) {
            ImageLoader.getInstance().LoadBitmap(url, new ImageLoader.OnFetchCompleteListener() {

                @Override
                public void onFetchComplete(Bitmap result) {
                    photoImage.setImageBitmap(result);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A successful picker result shows the spinner; it is hidden when a network operation
        // reports back.
        if (resultCode == Activity.RESULT_OK) {
            startProgress();
        }
        // Every result is forwarded, whatever its code.
        selectImageManager.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btnSlidingMenu:
                ((BaseActivity) getActivity()).toggle();
                break;

            case R.id.photoLayout:
                // When offline, a toast is shown instead of the picker.
                if (UIUtils.isOnline(getActivity())) {
                    selectImageManager.showSelectImageDialog(getActivity(),
                            new SelectImageManager.OnImageCompleteListener() {
                                @Override
                                public void onImageComplete(Bitmap bitmap) {
                                    // The picked bitmap is shown even when null, but only a
                                    // non-null bitmap starts an upload.
                                    photoImage.setImageBitmap(bitmap);

                                    if (bitmap != null) {
                                        AttachmentRequestEntity atatchmentEntity = new AttachmentRequestEntity();
                                        // The upload reads the image by path, so the file must
                                        // exist as profile_photo in the app's files directory.
                                        atatchmentEntity.setAttachmentPath(getActivity().getFilesDir() + "/" + PROFILE_PHOTO);
                                        BaseOperation operation = new BaseOperation();
                                        operation.getEntities().add(atatchmentEntity);
                                        operation.setUrl(WSUrl.UPLOAD_PROFILE_PHOTO);
                                        operation.setTag(ADD_PHOTO_OPERATION_TAG);
                                        operation.setMethod(BaseOperation.Method.POST);
                                        ((BaseActivity) getActivity()).sendNetworkOperation(operation);
                                    }
                                }
                            });
                } else {
                    UIUtils.showSimpleToast(getActivity(), R.string.no_internet);
                }
                break;

            case R.id.officePerformanceBtn:
                intent = new Intent(getActivity(), RepManagerPerformanceActivity.class);
                // Opens the performance screen in manager mode through the user_role extra.
                intent.putExtra("user_role", Profile.Role.ROLE_MANAGER.toString());
                startActivity(intent);
                break;

            case R.id.contactInfoBtn:
                intent = new Intent(getActivity(), ManagerProfileContactInfoActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    @Override
    public void onNetworkOperation(BaseOperation operation) {
        // The menu refresh needs a 200 status, at least one response entity and the photo tag; the
        // spinner is hidden after every operation, whether or not it succeeded.
        if (operation.getResponseStatusCode() == 200) {
            if (operation.getResponseEntities().size() > 0) {
                if (ADD_PHOTO_OPERATION_TAG.equals(operation.getTag())) {
                    getActivity().sendBroadcast(new Intent().setAction("refresh_main_menu"));
                }
            }
        }
        stopProgress();
    }

    private void startProgress() {
        photoProgress.setVisibility(View.VISIBLE);
    }

    private void stopProgress() {
        photoProgress.setVisibility(View.GONE);
    }
}
