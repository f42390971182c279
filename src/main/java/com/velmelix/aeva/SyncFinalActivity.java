/*
 * Holds the user on a waiting screen until the first synchronisation and any version update
 * finish, then lets them go on to a chosen next activity. handleOnCreate is the entry point: a
 * caller passes itself and its intended next class, and for non-admin profiles during the first
 * sync it is replaced by this screen with the class name as an extra. onResume registers for
 * operation callbacks and checks the stored token. Sync results then drive verifyReadyForFinish,
 * which switches the views to the finished state, or showSyncError, which flips the animator to a
 * retry link. Tapping the navigation button opens the target class.
 */
package com.velmelix.aeva;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.velmelix.db.VersionUpdateService;
import com.velmelix.db.entity.Profile;
import com.velmelix.net.BaseOperation;
import com.velmelix.net.SyncOperationListenerInterface;
import com.velmelix.net.sync.SyncService;
import com.velmelix.utils.L;
import com.velmelix.utils.PreferencesManager;
import com.velmelix.utils.UIUtils;
import com.velmelix.view.NavigationButton;

import java.net.HttpURLConnection;

public class SyncFinalActivity extends BaseSetupActivity implements
        SyncOperationListenerInterface, View.OnClickListener {

    public static final String KEY_NEXT_ACTIVITY_CLASS = "next_activity_class";

    /**
     * Resolved in init from the KEY_NEXT_ACTIVITY_CLASS extra; it stays null if the name cannot be
     * loaded.
     */
    private Class<?> nextActivityClass;

    // views from layout.
    private TextView syncTitleTxt;
    private TextView syncMessageTxt;
    private ViewAnimator syncProgressSwitcher;
    private View progressSyncLayout;
    private ProgressBar syncProgressBar;
    private View retrySyncLayout;
    private TextView restartSyncTxt;
    private NavigationButton navBarButton;

    /**
     * Returns true only when it has started this screen and finished the given activity, which
     * happens for a profile whose role is not ROLE_ADMIN while the first sync is running.
     * Otherwise it does nothing and returns false, so the caller can carry on.
     */
    public static boolean handleOnCreate(Activity activity, Class nextActivityClass) {
        boolean isStartNewActivity = false;

        Profile profile = VectorApplication.getInstance().getProfile();
        if (!Profile.Role.ROLE_ADMIN.toString().equals(profile.getRole())) {
            if (SyncService.isFirstSyncInProgress()) {
                final Intent intent = new Intent(activity, SyncFinalActivity.class);
                // The class is passed by name because onCreate rebuilds it with Class.forName.
                intent.putExtra(KEY_NEXT_ACTIVITY_CLASS, nextActivityClass.getName());
                activity.startActivity(intent);
                activity.finish();
                isStartNewActivity = true;
            }
        }
        return isStartNewActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_final);

        final Intent intent = getIntent();
        String nextActivityClassName = intent.getStringExtra(KEY_NEXT_ACTIVITY_CLASS);
        // Without a target name there is nothing to continue to, so the screen closes before init
        // and no views are bound.
        if (TextUtils.isEmpty(nextActivityClassName)) {
            finish();
        } else {
            init(nextActivityClassName);
        }
    }

    private void init(String nextActivityClassName) {
        // A failed lookup is only logged; the rest of init still binds the views.
        try {
            nextActivityClass = Class.forName(nextActivityClassName);
        } catch (ClassNotFoundException e) {
            L.d(SyncFinalActivity.class.getSimpleName(), e.toString());
        }

        ((TextView) findViewById(R.id.actionBarTitle)).setText(R.string.title_sync_final);

        navBarButton = (NavigationButton) findViewById(R.id.navBarButton);
        navBarButton.setOnClickListener(this);

        syncTitleTxt = (TextView) findViewById(R.id.syncTitleTxt);
        syncMessageTxt = (TextView) findViewById(R.id.syncMessageTxt);
        syncProgressBar = (ProgressBar) findViewById(R.id.syncProgressBar);
        progressSyncLayout = findViewById(R.id.progress_sync_layout);
        syncProgressSwitcher = (ViewAnimator) findViewById(R.id.syncProgressSwitcher);
        retrySyncLayout = findViewById(R.id.restartSyncLayout);
        restartSyncTxt = (TextView) retrySyncLayout.findViewById(R.id.restartSyncTxt);
        restartSyncTxt.setOnClickListener(this);

        // Underlines the whole retry text so it reads as a link; the span runs from index 0 to the
        // text length.
        SpannableString spanString = new SpannableString(restartSyncTxt.getText());
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        restartSyncTxt.setText(spanString);
    }

    @Override
    protected void onResume() {
        // Registered before super.onResume and removed in onPause, so sync callbacks arrive only
        // while this screen is in front.
        addNetworkOperationListener(this);
        super.onResume();

        final String userToken = PreferencesManager.getInstance().getString("token", null);

        // A missing or empty stored token logs the user out and closes this screen instead of
        // waiting for a sync.
        if (TextUtils.isEmpty(userToken)) {
            UIUtils.doLogout(this, true);
            finish();
        } else {
            // The finished state is rechecked on every resume because the sync may have ended
            // while the screen was paused; being offline then shows the retry view.
            verifyReadyForFinish();
            if (!UIUtils.isOnline(this)) {
                showSyncError();
            }
        }
    }

    @Override
    protected void onPause() {
        removeNetworkOperationListener(this);
        super.onPause();
    }

    public void startNextActivity() {
        Intent intent = new Intent(this, nextActivityClass);
        startActivity(intent);
        finish();
    }

    private void setViewsForFinish() {
        syncProgressBar.setVisibility(View.GONE);
        navBarButton.setEnabled(true);
        syncTitleTxt.setText(R.string.great);
        syncMessageTxt.setText(R.string.sync_finished_lets_start);
    }

    @Override
    public void onNetworkOperation(BaseOperation operation) {
    }

    @Override
    public void onSyncOperation(BaseOperation operation) {
        // Only operations tagged get_sync_operation matter: HTTP 200 rechecks readiness, and any
        // other status shows the retry view.
        if (operation.getResponseStatusCode() == HttpURLConnection.HTTP_OK) {
            if ("get_sync_operation".equals(operation.getTag())) {
                verifyReadyForFinish();
            }
        } else {
            if ("get_sync_operation".equals(operation.getTag())) {
                showSyncError();
            }
        }
    }

    private void showSyncError() {
        // Child 0 is the progress view and child 1 the retry view; the index guards stop repeated
        // calls from advancing the animator past the wanted child.
        if (syncProgressSwitcher.getDisplayedChild() == 0) {
            syncProgressSwitcher.showNext();
        }
    }

    private void hideSyncError() {
        if (syncProgressSwitcher.getDisplayedChild() == 1) {
            syncProgressSwitcher.showNext();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.navBarButton:
                startNextActivity();
                break;
            case R.id.restartSyncTxt:
                // Restarts the sync and returns to the progress child at once, before any result
                // arrives.
                getSyncHelper().startSyncForce(this);
                hideSyncError();
                break;
        }
    }

    @Override
    public void verifyReadyForFinish() {
        super.verifyReadyForFinish();
        // The finished views appear only when both the first sync and the version update are done;
        // otherwise the progress state stays.
        if (!SyncService.isFirstSyncInProgress()
                && !VersionUpdateService.isVersionUpdateInProgress(this)) {
            setViewsForFinish();
        }
    }
}
