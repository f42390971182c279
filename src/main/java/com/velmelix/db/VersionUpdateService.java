package com.velmelix.db;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.velmelix.utils.PreferencesManager;

public class VersionUpdateService extends IntentService {
    public static final String KEY_RUNNING_UPDATE = "runningVersionUpdate";
    public static final String BROADCAST_ACTION = "versionUpdateFinished";
    private static volatile boolean sUpdateStartedInProcess = false;

    public VersionUpdateService() {
        super("Aeva Version Update Service");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
            db.checkAndReplaceForNewFactoryData();
        } finally {
            PreferencesManager.getInstance().setBoolean(KEY_RUNNING_UPDATE, false);
            Intent broadcastIntent = new Intent(BROADCAST_ACTION);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);
            stopSelf();
        }
    }

    /**
     * Returns true while an update started in this process is flagged as running or has just been
     * started, and false only when no such update is flagged and the database needs no update. The
     * flag is set before
     * startService, so a second call in the meantime returns true instead of starting the service
     * again.
     */
    public static boolean isVersionUpdateInProgress(Context context) {
        //The update runs in this service, off the UI thread
        if(!sUpdateStartedInProcess || !PreferencesManager.getInstance().getBoolean(KEY_RUNNING_UPDATE, false)) {
            boolean startVersionService = DatabaseHelper.getInstance(context).versionNeedsUpdates();
            if(startVersionService) {
                sUpdateStartedInProcess = true;
                PreferencesManager.getInstance().setBoolean(KEY_RUNNING_UPDATE, true);
                Intent updateIntent = new Intent(context, VersionUpdateService.class);
                context.startService(updateIntent);
            }

            return startVersionService;
        }
        return true;
    }
}
