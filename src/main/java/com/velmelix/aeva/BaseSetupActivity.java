/*
 * Serves as a base for setup screens and reacts to a local "versionUpdateFinished" broadcast by
 * calling verifyReadyForFinish, which subclasses override. The receiver is registered only while
 * the activity is resumed, so it misses broadcasts sent while the activity is paused.
 */
package com.velmelix.aeva;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

public class BaseSetupActivity extends BaseActivity {
    protected BroadcastReceiver receiverBroadcast;
    protected IntentFilter filterVersionUpdated;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        receiverBroadcast = new VersionUpdateServiceReceiver();
        filterVersionUpdated = new IntentFilter("versionUpdateFinished");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so the calls stay paired.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiverBroadcast, filterVersionUpdated);
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiverBroadcast);
        super.onPause();
    }

    public void verifyReadyForFinish() {
        // called when the version update has finished; subclasses override
    }

    class VersionUpdateServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again here before the hook is called.
            if (intent.getAction().equals("versionUpdateFinished")) {
                verifyReadyForFinish();
            }
        }
    }
}
