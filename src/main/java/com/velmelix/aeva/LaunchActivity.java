/*
 * Entry screen that initializes the Facebook SDK, forces a sync, then restarts the intent saved in
 * preferences as a URI, falling back to LoginActivity when none is saved or it fails to parse.
 */
package com.velmelix.aeva;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.velmelix.net.sync.SyncHelper;
import com.velmelix.utils.PreferencesManager;

import java.net.URISyntaxException;

public class LaunchActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FacebookSdk.sdkInitialize(getApplicationContext());
		SyncHelper.getInstance().startSyncForce(this);

		Intent intent = null;
		String uri = PreferencesManager.getInstance().getString(
				"KEY_SAVED_ACTIVITY_INTENT", null);
		if (uri != null) {
			try {
				intent = Intent.parseUri(uri, 0);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
		if (intent == null) {
			intent = new Intent(this, LoginActivity.class);
		}
		// The launch intent's extras are copied onto whichever intent is started, then this screen
		// finishes.
		intent.putExtras(getIntent());
		if (Config.ENV == Config.Environment.DEVELOPMENT) {
		}
		startActivity(intent);
		finish();

	}

}
