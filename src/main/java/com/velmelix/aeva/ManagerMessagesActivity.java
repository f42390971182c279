/*
 * Hosts the messages fragment for a manager: passes the manager role and the rep profile id from
 * the launching intent as arguments, swaps the fragment into the content layout, and forwards
 * activity results to it.
 */
package com.velmelix.aeva;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.velmelix.db.entity.Profile;

public class ManagerMessagesActivity extends BaseActivity {

    public static final String KEY_REP_PROFILE_ID = "rep_profile_id";

    private RepManagerMessagesFragment fragment;
    private String repProfileId = "";
    
    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);

        setContentView(R.layout.activity_manager_messages);

        if (getIntent() != null) {
            // getStringExtra returns null when the extra is absent, replacing the empty default.
            repProfileId = getIntent().getStringExtra(KEY_REP_PROFILE_ID);
        }

        fragment = new RepManagerMessagesFragment();
        Bundle fargmentBundle = new Bundle();
        fargmentBundle.putString("user_role", Profile.Role.ROLE_MANAGER.toString());
        fargmentBundle.putString(KEY_REP_PROFILE_ID,repProfileId);
        fragment.setArguments(fargmentBundle);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content_layout, fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // commitAllowingStateLoss lets the transaction run even if the activity state was already
        // saved.
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwarded so the fragment gets results of requests started through this activity.
        fragment.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    protected void saveActivityIntent() {
        // do nothing
    }
}
