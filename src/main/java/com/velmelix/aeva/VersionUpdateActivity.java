/*
 * Holds the user on a waiting screen while a version update runs, then forwards them to the screen
 * they were headed to. Other activities call handleOnCreate during start-up; it redirects here
 * with the caller's target class name as an extra. On each resume verifyReadyForFinish asks the
 * update service and, once no update is in progress, switches the views to a finished state. The
 * navigation button then starts the stored class and closes this screen.
 */
package com.velmelix.aeva;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velmelix.db.VersionUpdateService;
import com.velmelix.db.entity.Profile;
import com.velmelix.utils.L;
import com.velmelix.view.NavigationButton;

import static com.velmelix.db.entity.Profile.Role.ROLE_ADMIN;

public class VersionUpdateActivity extends BaseSetupActivity implements View.OnClickListener {

    public static final String KEY_NEXT_ACTIVITY_CLASS = "next_activity_class";

    private TextView updateTitleText;
    private TextView updateMessageText;

    private NavigationButton navBarButton;
    private Class<?> nextActivityClass;
    private ProgressBar updateProgressBar;

    /**
     * Returns true when it redirected and finished the caller, so the caller should stop its own
     * setup; admins are never redirected. Reads the role from the application's profile, which
     * must not be null.
     */
    public static boolean handleOnCreate(Activity activity, Class nextActivityClass) {
        Profile profile = VectorApplication.getInstance().getProfile();
        if (!ROLE_ADMIN.toString().equals(profile.getRole()) && VersionUpdateService.isVersionUpdateInProgress(activity)) {
            Intent intent = new Intent(activity, VersionUpdateActivity.class);
            intent.putExtra(KEY_NEXT_ACTIVITY_CLASS, nextActivityClass.getName());
            activity.startActivity(intent);
            activity.finish();
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_update);
        String nextActivity = getIntent().getStringExtra(KEY_NEXT_ACTIVITY_CLASS);
        // With no target class there is nowhere to continue, so the screen closes at once.
        if (TextUtils.isEmpty(nextActivity)) {
            finish();
        } else {
            init(nextActivity);
        }
    }

    private void init(String nextActivity) {
        try {
            // An unknown class name is only logged, leaving nextActivityClass null.
            nextActivityClass = Class.forName(nextActivity);
        } catch (ClassNotFoundException e) {
            L.d(VersionUpdateActivity.class.getSimpleName(), e.toString());
        }

        TextView actionBarTitle = findViewById(R.id.actionBarTitle);
        actionBarTitle.setText(R.string.title_version_update);

        navBarButton = findViewById(R.id.navBarButton);
        navBarButton.setOnClickListener(this);

        updateTitleText = findViewById(R.id.updateTitleText);
        updateMessageText = findViewById(R.id.updateMessageText);
        updateProgressBar = findViewById(R.id.updateProgressBar);
    }

    @Override
    public void onClick(View view) {
        startNextActivity();
    }

    public void startNextActivity() {
        Intent intent = new Intent(this, nextActivityClass);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        verifyReadyForFinish();
    }

    private void setViewsForFinish() {
        updateProgressBar.setVisibility(View.GONE);
        navBarButton.setEnabled(true);
        updateTitleText.setText(R.string.great);
        updateMessageText.setText(R.string.update_finished_lets_start);
    }

    @Override
    public void verifyReadyForFinish() {
        super.verifyReadyForFinish();
        // Runs on every resume; while the update is still in progress the views stay unchanged.
        if (!VersionUpdateService.isVersionUpdateInProgress(this)) {
            setViewsForFinish();
        }
    }

}
