package com.velmelix.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.facebook.FacebookSdk;

/**
 * The app's Facebook sign-in. This build has no Facebook sign-in service (FacebookSdk is a
 * stand-in), so nobody is ever logged in: a login attempt ends at once as failed and nothing is
 * fetched. Results go to the caller's Handler as an Integer in msg.obj: 0 logged in, 1 login
 * failed, 2 current user loaded, 10 logged out.
 */
public class FacebookManager {

    /**
     * Request code of the sign-in screen; differs from the app's other request codes.
     */
    public static final int FACEBOOK_REQUEST_CODE = 64206;

    private static final int LOGIN_FAILED = 1;
    private static final int USER_LOADED = 2;
    private static final int LOGOUT_SUCCESS = 10;

    private static FacebookManager instance;

    private Handler handler;
    private String userId;
    private String userName;

    public static FacebookManager getInstance() {
        if (instance == null) {
            instance = new FacebookManager();
        }
        return instance;
    }

    public boolean isLogin() {
        return userId != null;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void login(Activity activity, Handler handler) {
        this.handler = handler;
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(activity.getApplicationContext());
        }
        // No sign-in service to open: the attempt fails.
        notifyHandler(LOGIN_FAILED);
    }

    public void logout() {
        userId = null;
        userName = null;
        notifyHandler(LOGOUT_SUCCESS);
    }

    /**
     * Loads the logged-in user's id and name; without a login there is nothing to load.
     */
    public void requestToGetCurrentUser() {
        if (isLogin()) {
            notifyHandler(USER_LOADED);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No sign-in screen is ever started, so no result belongs to it.
    }

    private void notifyHandler(int status) {
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.obj = status;
            handler.sendMessage(message);
        }
    }
}
