package com.velmelix.net;

import android.content.Intent;
import android.text.TextUtils;

import com.velmelix.aeva.VectorApplication;
import com.velmelix.db.entity.AveragePerformanceMetric;
import com.velmelix.db.entity.LoginResponse;
import com.velmelix.db.entity.Profile;
import com.velmelix.net.sync.SyncService;

/**
 * Runs the BaseOperation handed over as the "operation" extra, one at a time.
 */
public class NetworkService extends BaseNetworkService {

    private static final int USER_INACTIVE_ERROR_CODE = 488;
    private static final int ACCESS_DENIED_ERROR_CODE = 403;

    public NetworkService() {
        super("NetworkService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        BaseOperation operation = (BaseOperation) intent.getSerializableExtra("operation");
        if (operation != null) {
            executeRequest(operation);
        }
    }

    /**
     * A signed-in user whose token is refused or who was made inactive is logged out.
     */
    @Override
    protected void processResponse(BaseOperation operation) {
        int code = operation.getResponseStatusCode();
        if ((code == ACCESS_DENIED_ERROR_CODE || code == USER_INACTIVE_ERROR_CODE)
                && !TextUtils.isEmpty(preferencesManager.getString("token", null))) {
            new AutoLogoutHelper().doAutoLogout(getApplicationContext(),
                    code == USER_INACTIVE_ERROR_CODE ? operation.getResponseError() : "");
        }
        super.processResponse(operation);
    }

    /**
     * Keeps the token and role of a login (and starts its first sync), the user's Profile and
     * the average performance metric, which the screens read later.
     */
    @Override
    protected void saveData(BaseOperation operation) {
        if (operation.getResponseEntities().isEmpty()) {
            return;
        }
        switch (WSUrl.matchUrl(operation.getUrl())) {
            case WSUrl.LOGIN_ID:
            case WSUrl.TRAINEE_LOGIN_ID:
            case WSUrl.TRAINEE_FIRST_LOGIN_ID:
                LoginResponse loginResponse = (LoginResponse) operation.getResponseEntities().get(0);
                preferencesManager.setString("token", loginResponse.getToken());
                preferencesManager.setString("role", loginResponse.getRole());
                // A new session begins with the first sync, as after a masquerade.
                preferencesManager.setBoolean("first_sync_action", true);
                SyncService.startFirstSync(getApplicationContext());
                break;
            case WSUrl.PROFILE_ID:
                VectorApplication.getInstance().setProfile((Profile) operation.getResponseEntities().get(0));
                break;
            case WSUrl.AVERAGE_PERFORMANCE_METRIC_ID:
                VectorApplication.getInstance().setAveragePerformanceMetric(
                        (AveragePerformanceMetric) operation.getResponseEntities().get(0));
                break;
            default:
                break;
        }
    }
}
