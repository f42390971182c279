/*
 * Lets an admin look up a rep by number or ID and then switch the app's session to that rep's
 * account. Tapping the find button sends a GET with the URL-encoded query, tagged as profile info,
 * and the reply (a JSON array of profiles) fills the list through MasqueradeAdapter. A reply
 * tagged with the token tag replaces the stored token and role and wipes sync keys and table data.
 * It then either starts a first sync and requests the profile, or goes to VerifyInfoActivity.
 * Every reply reaches onNetworkOperation because the fragment registers on the host BaseActivity
 * in onAttach and unregisters in onDestroy.
 */
package com.velmelix.aeva;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.velmelix.adapter.MasqueradeAdapter;
import com.velmelix.db.DatabaseHelper;
import com.velmelix.db.entity.LoginResponse;
import com.velmelix.db.entity.Profile;
import com.velmelix.net.BaseOperation;
import com.velmelix.net.GsonWrapper;
import com.velmelix.net.NetworkOperationListenerInterface;
import com.velmelix.net.WSUrl;
import com.velmelix.net.sync.SyncService;
import com.velmelix.utils.L;
import com.velmelix.utils.PreferencesManager;
import com.velmelix.view.CustomEditText;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class MasqueradeAdminFragment extends Fragment implements View.OnClickListener, NetworkOperationListenerInterface {

    private static final String TAG = MasqueradeAdminFragment.class.getSimpleName();

    /**
     * Marks the profile request sent by requestProfile so its reply can be told apart from the
     * search and token replies; MasqueradeBackToAdminFragment uses the same string for its own
     * profile request.
     */
    private static final String PROFILE_OPERATION_TAG = "profile_operation_tag";
    /**
     * Set on the search request in onClick and matched in onNetworkOperation to parse the reply as
     * a profile list.
     */
    public static final String OPERATION_TAG_PROFILE_INFO = "tag_profile_info";
    /**
     * Matched in onNetworkOperation to read the reply as a LoginResponse carrying the new token
     * and role.
     */
    public static final String OPERATION_TAG_PROFILE_TOKEN = "tag_profile_token";

    /**
     * Set in onAttach and stays null when the host is not a BaseActivity; requests, dialogs and
     * the final screen switch all go through it.
     */
    private BaseActivity activity;
    private ViewGroup view;
    private Button findRepButton;

    private CustomEditText repNumberOrRecruitIDEditText;
    private LinearLayout repListLayout;

    private MasqueradeAdapter adapter ;

    // Activity opened once masquerading completes: VerifyInfoActivity or MainActivity
    private Intent nextActivityIntent;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = (ViewGroup) inflater.inflate(R.layout.fragment_masquerade_admin, null);
        view.findViewById(R.id.slidingMenuBtn).setOnClickListener(this);

        findRepButton = (Button) view.findViewById(R.id.findRep);
        findRepButton.setOnClickListener(this);

        repNumberOrRecruitIDEditText = (CustomEditText) view.findViewById(R.id.repNumberOrRecruitIDEditText);

        repListLayout = (LinearLayout) view.findViewById(R.id.repListLayout);
        // Hidden until the first profile-info reply arrives; after that it is shown even when the
        // result is empty or fails to parse.
        repListLayout.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.activity = (BaseActivity) getActivity();
            // From here until onDestroy, every finished operation the activity reports is passed
            // to onNetworkOperation, including ones this fragment did not send.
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

            case R.id.findRep:

                // With blank input only an alert is shown and no request is sent.
                if (TextUtils.isEmpty(repNumberOrRecruitIDEditText.getText())){

                    // missing input
                    AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                    alert.setTitle("Masquerade");
                    alert.setMessage("Please enter the Rep Number or the ID #");
                    alert.setPositiveButton("OK", null);
                    alert.show();

                }else {
                    BaseOperation operation = new BaseOperation();
                    try {
                        // Encoding keeps spaces and symbols from breaking the query string, so "12
                        // 34" is sent as "12+34".
                        operation.setUrl(WSUrl.MASQUERADE_PROFILE_INFO_WITH_QUERY, URLEncoder.encode(repNumberOrRecruitIDEditText.getText().toString(), "UTF-8"));
                        operation.setMethod(BaseOperation.Method.GET);
                        operation.setTag(OPERATION_TAG_PROFILE_INFO);
                        activity.sendNetworkOperation(operation);
                    } catch (UnsupportedEncodingException e) {
                        L.e(TAG, "URL encoder error");
                    }
                }

                // Runs on both branches, so the keyboard closes whether or not a request went out.
                hideSoftKey(repNumberOrRecruitIDEditText);
                break;

            default:
                break;
        }
    }

    private void hideSoftKey(CustomEditText cEditText) {
        InputMethodManager imm =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(cEditText.getWindowToken(), 0);
    }

    @Override
    public void onDestroy() {
        activity.removeNetworkOperationListener(this);
        super.onDestroy();
    }

    @Override
    public void onNetworkOperation(BaseOperation operation) {

        // A null operation or any status other than 200 shows the "can't find" alert, including
        // failed token, profile or metric requests. The untagged metric request matches none of
        // the branches below when it succeeds.
        if (operation != null && operation.getResponseStatusCode() == 200) {
            Gson gson = GsonWrapper.getGson();
            String responseString = operation.getResponseString();

            if (OPERATION_TAG_PROFILE_INFO.equals(operation.getTag())) {

                try {
                    ArrayList<Profile> repsList = new ArrayList<>();
                    // Each array element is read back as JSON text and parsed separately by Gson
                    // into a Profile.
                    JSONArray jar = new JSONArray(responseString);

                    for(int i = 0; i < jar.length(); i ++) {
                        Profile profile = gson.fromJson(jar.getString(i), Profile.class);
                        repsList.add(profile);
                    }

                    // A new adapter is built for every search, so earlier results are dropped
                    // rather than merged.
                    adapter = new MasqueradeAdapter(getActivity(), repsList);
                    ListView list = (ListView)view.findViewById(R.id.listCall);

                    // An empty result sets no adapter, so rows from an earlier search do not stay
                    // on screen.
                    if(repsList.size()>0) {
                        list.setAdapter(adapter);
                    } else {
                        list.setAdapter(null);
                    }

                } catch (JSONException e) {
                    // On a parse error the list keeps whatever adapter it had before, but the
                    // layout below is still made visible.
                    e.printStackTrace();
                }

                repListLayout.setVisibility(View.VISIBLE);

            }else if(OPERATION_TAG_PROFILE_TOKEN.equals(operation.getTag())){ // token returned

                LoginResponse loginResponse = gson.fromJson(responseString, LoginResponse.class);
                PreferencesManager preferencesManager = PreferencesManager.getInstance();
                // The old session's sync keys, token and role are removed, and its tables are
                // cleared, before the new token and role are written. This keeps the previous
                // user's data out of the new session.
                preferencesManager.remove("start_sync_timestamp");
                preferencesManager.remove("end_sync_timestamp");
                preferencesManager.remove("first_sync_action");
                preferencesManager.remove("token");
                preferencesManager.remove("role");

                DatabaseHelper dbHelper = DatabaseHelper.getInstance(getActivity());
                dbHelper.clearAllFieldsFromTables();

                preferencesManager.setString("token", loginResponse.getToken());
                preferencesManager.setString("role", loginResponse.getRole());
                // Flags that the next sync is the first one for this account.
                preferencesManager.setBoolean("first_sync_action", true);

                // With profile setup complete, a first sync starts and the profile request
                // follows; its reply opens MainActivity. Otherwise VerifyInfoActivity opens at
                // once.
                if (loginResponse.getCompletedProfileSetup()) {
                    SyncService.startFirstSync(activity);
                    requestProfile();
                } else {
                    nextActivityIntent = new Intent(activity, VerifyInfoActivity.class);
                    completeMasquerade();
                }

            } else if (PROFILE_OPERATION_TAG.equals(operation.getTag())) {

                // MainActivity is chosen before the metric request, so the screen change does not
                // wait for that reply.
                nextActivityIntent = new Intent(activity, MainActivity.class);

                Profile profile = VectorApplication.getInstance().getProfile();

                // Any role other than ROLE_ADMIN also fires an untagged performance-metric
                // request.
                if (!profile.getRole().equals("ROLE_ADMIN")) {
                    BaseOperation metricOperation = new BaseOperation();
                    metricOperation.setUrl(WSUrl.AVERAGE_PERFORMANCE_METRIC);
                    metricOperation.setMethod(BaseOperation.Method.GET);
                    activity.sendNetworkOperation(metricOperation);

                }

                completeMasquerade();

            }

        }else {

            //alert
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setTitle("Masquerade");
            alert.setMessage("Can't find that user, please try again.");
            alert.setPositiveButton("OK", null);
            alert.show();
        }

    }

    /**
     * Does nothing while nextActivityIntent is null. The target's resolved class name decides the
     * order: for MainActivity the host finishes first and then starts it; for any other target it
     * starts the target first and then finishes.
     */
    private void completeMasquerade() {

        if (nextActivityIntent != null) {
            if (nextActivityIntent.resolveActivity(activity.getPackageManager()).getClassName().equals("com.velmelix.aeva.MainActivity")) {

                activity.finish();
                activity.startActivity(nextActivityIntent);

            } else {
                activity.startActivity(nextActivityIntent);

                activity.finish();
            }
        }
    }

    /**
     * GETs the current profile with PROFILE_OPERATION_TAG, whose reply goes to the MainActivity
     * branch of onNetworkOperation.
     */
    private void requestProfile() {
        BaseOperation operation = new BaseOperation();
        operation.setUrl(WSUrl.PROFILE);
        operation.setTag(PROFILE_OPERATION_TAG);
        operation.setMethod(BaseOperation.Method.GET);
        activity.sendNetworkOperation(operation);
    }


}
