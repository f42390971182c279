package com.velmelix.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;

import com.velmelix.aeva.BaseActivity;
import com.velmelix.aeva.LoginActivity;
import com.velmelix.aeva.R;
import com.velmelix.dialog.ErrorDialog;
import com.velmelix.net.sync.SyncService;
import com.velmelix.utils.PreferencesManager;
import com.velmelix.utils.UIUtils;

/**
 * Logs the user out when the server refuses the session, and tells why on the login screen.
 */
public class AutoLogoutHelper {

    private static final String EXTRA_AUTO_LOGOUT_MESSAGE = "key_auto_logout_message";

    /**
     * Clears the user's data, closes every screen and opens Login, which shows the message (or a
     * default one when the server gave none).
     */
    public void doAutoLogout(Context context, String message) {
        UIUtils.doLogout(context, false);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BaseActivity.AUTO_LOGOUT_ACTION));

        Intent loginIntent = new Intent(context, LoginActivity.class);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        loginIntent.putExtra(EXTRA_AUTO_LOGOUT_MESSAGE, message == null ? "" : message);
        context.startActivity(loginIntent);
    }

    /**
     * The local tables were dropped: fetch everything again from the start.
     */
    public void doAutoReSync(Context context) {
        PreferencesManager preferencesManager = PreferencesManager.getInstance();
        preferencesManager.remove(SyncService.START_SYNC_TIMESTAMP);
        preferencesManager.remove(SyncService.END_SYNC_TIMESTAMP);
        preferencesManager.remove(SyncService.CURRENT_PAGE);
        preferencesManager.remove(SyncService.PAGE_COUNT);
        SyncService.startFirstSync(context);
    }

    public static void tryShowMessage(Activity activity, Intent intent) {
        if (intent != null && intent.hasExtra(EXTRA_AUTO_LOGOUT_MESSAGE)) {
            String message = intent.getStringExtra(EXTRA_AUTO_LOGOUT_MESSAGE);
            if (TextUtils.isEmpty(message)) {
                message = activity.getString(R.string.auto_logout_message);
            }
            new ErrorDialog(activity, Html.fromHtml(message));
            intent.removeExtra(EXTRA_AUTO_LOGOUT_MESSAGE);
        }
    }
}
