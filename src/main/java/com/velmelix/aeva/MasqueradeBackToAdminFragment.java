/*
 * Switches the session back from a masqueraded user to the admin account as soon as the fragment
 * is created. onCreate removes sync keys, token and role and clears all table data. It restores
 * the token from the stored admin token, sets the role to ROLE_ADMIN, and requests the profile. A
 * 200 reply to that request finishes the host and opens MainActivity. The masquerade layout is
 * reused here only for its menu button.
 */
package com.velmelix.aeva;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velmelix.db.DatabaseHelper;
import com.velmelix.net.BaseOperation;
import com.velmelix.net.NetworkOperationListenerInterface;
import com.velmelix.net.WSUrl;
import com.velmelix.utils.L;
import com.velmelix.utils.PreferencesManager;

public class MasqueradeBackToAdminFragment extends Fragment implements View.OnClickListener, NetworkOperationListenerInterface {

    private static final String TAG = MasqueradeBackToAdminFragment.class.getSimpleName();

    /**
     * Tags the profile request so its reply is recognised in onNetworkOperation.
     */
    private static final String PROFILE_OPERATION_TAG = "profile_operation_tag";

    private BaseActivity activity;
    private ViewGroup view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clearing the masqueraded user's keys and tables before writing the admin values keeps
        // that user's data out of the admin session.
        PreferencesManager preferencesManager = PreferencesManager.getInstance();
        preferencesManager.remove("start_sync_timestamp");
        preferencesManager.remove("end_sync_timestamp");
        preferencesManager.remove("first_sync_action");
        preferencesManager.remove("token");
        preferencesManager.remove("role");

        DatabaseHelper dbHelper = DatabaseHelper.getInstance(getActivity());
        dbHelper.clearAllFieldsFromTables();

        // The stored admin token becomes the active token; when none is stored, the literal
        // default is written instead.
        preferencesManager.setString("token", preferencesManager.getString("ADMIN_TOKEN", "'"));
        preferencesManager.setString("role", "ROLE_ADMIN");
        // Set to false here, whereas switching into a user's account sets it to true.
        preferencesManager.setBoolean("first_sync_action", false);

        // onAttach runs before onCreate, so activity is already set and registered as listener
        // when this request is sent.
        BaseOperation operation = new BaseOperation();
        operation.setUrl(WSUrl.PROFILE);
        operation.setTag(PROFILE_OPERATION_TAG);
        operation.setMethod(BaseOperation.Method.GET);
        activity.sendNetworkOperation(operation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = (ViewGroup) inflater.inflate(R.layout.fragment_masquerade_admin, null);
        view.findViewById(R.id.slidingMenuBtn).setOnClickListener(this);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.activity = (BaseActivity) getActivity();
            this.activity.addNetworkOperationListener(this);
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.slidingMenuBtn:
                ((BaseActivity) getActivity()).toggle();
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        activity.removeNetworkOperationListener(this);
        super.onDestroy();
    }

    @Override
    public void onNetworkOperation(BaseOperation operation) {
        // Replies that are not 200 are ignored, so a failed profile request leaves the user on
        // this screen with no message.
        if (operation != null && operation.getResponseStatusCode() == 200) {
            if (PROFILE_OPERATION_TAG.equals(operation.getTag())) {

                // The host finishes before MainActivity starts, so back navigation does not return
                // here.
                activity.finish();
                activity.startActivity(new Intent(activity, MainActivity.class));

            }
        }
    }


}
