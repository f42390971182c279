/*
 * Shows the Facebook login state with a button that logs in or out through the shared
 * FacebookManager singleton. A login is started with facebookHandler, which receives integer
 * status codes in msg.obj and updates the name and button text to match. After the login code it
 * asks the manager for the current user, and the name appears when code 2 arrives.
 * onActivityResult hands every result to the manager unchanged.
 */
package com.velmelix.aeva;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velmelix.facebook.FacebookManager;
import com.velmelix.utils.L;

public class FacebookFragment extends Fragment implements View.OnClickListener, OnMainActivityResultReceivable {

    private static final String TAG = "FacebookFragment";
    private FacebookManager facebookManager = FacebookManager.getInstance();
    private TextView userName;
    private Button loginLogoutButton;
    private ViewGroup view;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = (ViewGroup) inflater.inflate(R.layout.fragment_facebook, null);
        view.findViewById(R.id.sliding_menu_btn).setOnClickListener(this);
        userName = (TextView) view.findViewById(R.id.facebook_user_name);
        loginLogoutButton = (Button) view.findViewById(R.id.facebook_login_logout_btn);
        loginLogoutButton.setOnClickListener(this);
        // The initial state is read synchronously from the manager; when logged out, the name view
        // keeps its layout text.
        if (facebookManager.isLogin()) {
            userName.setText(facebookManager.getUserName());
            loginLogoutButton.setText(getString(R.string.logout));
        } else {
            loginLogoutButton.setText(getString(R.string.login));
        }
        view.findViewById(R.id.filter_btn).setOnClickListener(this);
        return view;
    }

    /**
     * A Handler built without a Looper binds to the thread that constructs the fragment, so these
     * view updates run on that thread.
     */
    Handler facebookHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Messages without a status are ignored; a non-Integer obj would make the cast below
            // throw.
            if (msg == null || msg.obj == null) {
                return;
            }
            int status = (Integer) msg.obj;
            switch (status) {
                case 10:
                    L.i(TAG, "Logout success");
                    userName.setText(getString(R.string.unknown_user));
                    loginLogoutButton.setText(getString(R.string.login));
                    break;
                // A successful login only flips the button; the name is filled later, when the
                // user request started here answers with code 2.
                case 0:
                    L.i(TAG, "Login success");
                    loginLogoutButton.setText(getString(R.string.logout));
                    facebookManager.requestToGetCurrentUser();
                    break;
                case 2:
                    L.i(TAG, "Get profile data success");
                    userName.setText(facebookManager.getUserName());
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sliding_menu_btn:
                ((BaseActivity) getActivity()).toggle();
                break;
            case R.id.facebook_login_logout_btn:
                if (facebookManager.isLogin()) {
                    facebookManager.logout();
                } else {
                    facebookManager.login(getActivity(), facebookHandler);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded without checking the request code; the manager decides which
        // results belong to it.
        facebookManager.onActivityResult(requestCode, resultCode, data);
    }

}
