/*
 * Drives NetworkService against the server that AppDriver starts. send puts a BaseOperation in the
 * intent's "operation" extra, starts the service and runs it. A local receiver appends each
 * returned operation to finished. The test sends a profile request with no token, a login with a
 * wrong password, the same login corrected, and then the profile request again.
 */
package com.velmelix.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.velmelix.AevaTestRunner;
import com.velmelix.AppDriver;
import com.velmelix.aeva.VectorApplication;
import com.velmelix.db.entity.LoginResponse;
import com.velmelix.db.entity.RepLogin;
import com.velmelix.utils.PreferencesManager;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AevaTestRunner.class)
public class NetworkServiceTest {

    /**
     * Filled by the receiver in the order the operations come back; the assertions read it by
     * index in send order.
     */
    private final ArrayList<BaseOperation> finished = new ArrayList<>();

    private void send(BaseOperation operation) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.startService(new Intent(context, NetworkService.class).putExtra("operation", operation));
        // The next assertion reads finished at once, so the test relies on runServices having run
        // the operation and delivered its broadcast before send returns.
        AppDriver.runServices();
    }

    /** An operation goes out as JSON with the stored token, and its answer comes back on the broadcast. */
    @Test
    public void loginThenProfileThroughTheReplacementServer() throws Exception {
        AppDriver.startServer();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finished.add((BaseOperation) intent.getSerializableExtra("operation"));
            }
        }, new IntentFilter("operation"));

        BaseOperation profile = new BaseOperation();
        profile.setUrl(WSUrl.PROFILE);
        send(profile);
        // No token is stored yet, so the server refuses the profile with 403.
        assertEquals(403, finished.get(0).getResponseStatusCode());

        RepLogin wrong = new RepLogin();
        wrong.setRepNumber("10000001");
        wrong.setPassword("wrong123");
        BaseOperation login = new BaseOperation();
        login.setUrl(WSUrl.LOGIN);
        login.setMethod(BaseOperation.Method.POST);
        login.getEntities().add(wrong);
        send(login);
        assertEquals(401, finished.get(1).getResponseStatusCode());
        // A refused login must leave no token in the preferences.
        assertNull(PreferencesManager.getInstance().getString("token", null));

        // The same operation is sent again; only the password on the RepLogin it already holds is
        // changed.
        wrong.setPassword("rep12345");
        send(login);
        LoginResponse response = (LoginResponse) finished.get(2).getResponseEntities().get(0);
        // The service stores the token from the LoginResponse under "token", and the role under
        // "role".
        assertEquals(response.getToken(), PreferencesManager.getInstance().getString("token", null));
        assertEquals("ROLE_REP", PreferencesManager.getInstance().getString("role", null));

        send(profile);
        assertEquals(200, finished.get(3).getResponseStatusCode());
        // The second profile call is answered with the stored token, and its result is kept on the
        // VectorApplication instance.
        assertEquals("10000001", VectorApplication.getInstance().getProfile().getRepNumber());
    }
}
