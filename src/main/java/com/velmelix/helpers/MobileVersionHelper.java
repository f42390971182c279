/*
 * Holds the Android app versions published elsewhere and rates the running app against them.
 * Values come either from a JSON string, after which save persists them, or from preferences
 * written earlier by save. getVersionState compares UIUtils.getAppVersion with these values.
 */
package com.velmelix.helpers;

import android.app.Activity;

import com.velmelix.utils.PreferencesManager;
import com.velmelix.utils.UIUtils;

import org.json.JSONObject;

public class MobileVersionHelper {
    private String currentAndroidVersion ="";
    private String nextAndroidVersion ="";
    private String olderAndroidVersion ="";
    private String oldestAndroidVersion ="";
    /**
     * Set only from JSON. It is neither saved nor read back, so a helper built from preferences
     * reports false.
     */
    private boolean deleted = false;


    private final String CURRENT_VERSION = "currentAppVersion";
    private final String NEXT_VERSION = "nextAppVersion";
    private final String OLDER_VERSION = "olderAppVersion";
    private final String OLDEST_VERSION = "oldestAppVersion";

    public MobileVersionHelper() {
        readSavedMobileVersion();
    }

    public MobileVersionHelper(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            currentAndroidVersion = json.getString("currentAndroidVersion");
            nextAndroidVersion = json.getString("nextAndroidVersion");
            olderAndroidVersion = json.getString("olderAndroidVersion");
            oldestAndroidVersion = json.getString("oldestAndroidVersion");
            // Fields are assigned in order. If a key is missing or parsing fails, the fields
            // before it keep their parsed values and the rest stay empty or false. The exception
            // is only printed.
            deleted = json.getBoolean("deleted");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the four strings only when the current version is non-empty, and returns whether it
     * did. Empty other versions are stored as they are.
     */
    public boolean save() {
        boolean result = false;
        if (currentAndroidVersion != null && !currentAndroidVersion.equals("")) {
            PreferencesManager preferencesManager = PreferencesManager.getInstance();
            preferencesManager.setString(CURRENT_VERSION, currentAndroidVersion);
            preferencesManager.setString(NEXT_VERSION, nextAndroidVersion);
            preferencesManager.setString(OLDER_VERSION, olderAndroidVersion);
            preferencesManager.setString(OLDEST_VERSION, oldestAndroidVersion);
            result = true;
        }
        return result;
    }

    private void readSavedMobileVersion() {
        PreferencesManager preferencesManager = PreferencesManager.getInstance();
        currentAndroidVersion = preferencesManager.getString(CURRENT_VERSION, "");
        nextAndroidVersion = preferencesManager.getString(NEXT_VERSION, "");
        olderAndroidVersion = preferencesManager.getString(OLDER_VERSION, "");
        oldestAndroidVersion = preferencesManager.getString(OLDEST_VERSION, "");
    }

    public String getCurrentVersion() {
        return currentAndroidVersion;
    }

    public String getNextVersion() {
        return nextAndroidVersion;
    }

    public String getOlderVersion() {
        return olderAndroidVersion;
    }

    public String getOldestVersion() {
        return oldestAndroidVersion;
    }

    public UIUtils.AppVersionStates getVersionState(Activity activity) {
        UIUtils.AppVersionStates state = null;

        String avtualVersion = UIUtils.getAppVersion(activity);

        // there is no saved values
        if (currentAndroidVersion == null || currentAndroidVersion.equals("")) {
            state = UIUtils.AppVersionStates.UP_TO_DATE;
        } else {
            // Matching current or next counts as up to date, matching older counts as one behind,
            // and anything else counts as more than one behind. Example: with current 3.2, next
            // 3.3 and older 3.1, app 3.3 is up to date, 3.1 is one behind and 3.0 is more than one
            // behind.
            if (!avtualVersion.equals(currentAndroidVersion) && !avtualVersion.equals(nextAndroidVersion)) {
                if (avtualVersion.equals(olderAndroidVersion))
                    state = UIUtils.AppVersionStates.ONE_BEHIND;
                else
                    state = UIUtils.AppVersionStates.MORE_THAN_ONE_BEHIND;
            } else {
                state = UIUtils.AppVersionStates.UP_TO_DATE;
            }
        }


        return state;
    }

    public boolean getDeleted() {
        return deleted;
    }
}
