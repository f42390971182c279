/*
 * Hosts a NotificationsFragment as a full screen. onCreate copies the role and rep profile id from
 * the launching intent into the fragment's arguments, flags the fragment as running inside an
 * activity, and swaps it into the content layout. Activity results are then passed on to that same
 * fragment.
 */
package com.velmelix.aeva;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.velmelix.db.entity.Profile;

public class RepNotificationActivity extends BaseActivity {

    public static final String KEY_USER_ROLE = "user_role";
    public static final String KEY_REP_PROFILE_ID = "rep_profile_id";
    private NotificationsFragment fragment;
    private String role = Profile.Role.ROLE_REP.toString();
    private String repProfileId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rep_notification);

        // Extras read here overwrite the default role and the empty id, so the fragment receives
        // whatever the intent carried.
        if (getIntent() != null) {
            role = getIntent().getStringExtra(KEY_USER_ROLE);
            repProfileId = getIntent().getStringExtra(KEY_REP_PROFILE_ID);
        }

        fragment = new NotificationsFragment();

        Bundle fragmentBundle = new Bundle();
        fragmentBundle.putString(KEY_USER_ROLE, role);
        fragmentBundle.putString(KEY_REP_PROFILE_ID, repProfileId);
        // The "is_activity" flag tells the fragment that this activity is its host.
        fragmentBundle.putBoolean("is_activity", true);

        fragment.setArguments(fragmentBundle);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content_layout, fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // Committing while allowing state loss lets the swap go through even if the activity's
        // state has already been saved.
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This relies on fragment being assigned in onCreate, so every result reaches the instance
        // created there.
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void saveActivityIntent() {

    }
}
