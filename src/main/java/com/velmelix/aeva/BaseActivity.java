/*
 * Base screen for the app's activities. It sets up a sliding side menu chosen by the signed-in
 * profile's role, passes network results to registered listeners, and ties sync and crash
 * reporting to the activity lifecycle. Subclasses hand a BaseOperation to NetworkService through
 * sendNetworkOperation. Results come back as local broadcasts with the action "operation", which
 * NetworkBroadcastReceiver receives only between onResume and onPause and routes by tag to either
 * the sync listeners or the network listeners. A second local receiver, registered in onStart and
 * removed in onDestroy, finishes the activity on the auto-logout action, and the insert and update
 * helpers record each change in SyncHelper before passing it to an AsyncQueryHandler.
 */
package com.velmelix.aeva;

import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

import com.flurry.android.FlurryAgent;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.velmelix.db.entity.BaseEntity;
import com.velmelix.db.entity.Profile;
import com.velmelix.net.BaseOperation;
import com.velmelix.net.NetworkOperationListenerInterface;
import com.velmelix.net.NetworkService;
import com.velmelix.net.SyncOperationListenerInterface;
import com.velmelix.net.sync.SyncHelper;
import com.velmelix.slidingmenu.AssistantMenuFragment;
import com.velmelix.slidingmenu.ManagerMenuFragment;
import com.velmelix.slidingmenu.SlidingMenuFragment;
import com.velmelix.utils.PreferencesManager;
import com.velmelix.utils.UIUtils;

import java.util.ArrayList;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

public class BaseActivity extends SlidingFragmentActivity {

    /**
     * Passes operation results on to listeners; created in onCreate and registered only while the
     * activity is resumed.
     */
    protected BroadcastReceiver receiver;

    protected IntentFilter filter;

    /**
     * Holds every listener ever added, including those that also implement the sync interface;
     * these receive only operations whose tag isSyncOperation rejects.
     */
    protected ArrayList<NetworkOperationListenerInterface> networkOperationListeners;

    /**
     * Holds the added listeners that also implement SyncOperationListenerInterface; only these
     * receive operations with a sync tag.
     */
    protected ArrayList<SyncOperationListenerInterface> syncOperationListeners;

    /**
     * Set in initSlidingMenu, so setSlidingMenuStatus needs initSlidingMenu to have run first.
     */
    protected SlidingMenu sm;

    /**
     * Preference flag read in onResume; when it is true it is cleared and a forced sync starts.
     */
    public static final String KEY_LOST_SCHEDULE = "KEY_LOST_SCHEDULE";

    /**
     * Preference key under which onCreate stores the launching intent as a URI string.
     */
    public static final String KEY_SAVED_ACTIVITY_INTENT = "KEY_SAVED_ACTIVITY_INTENT";

    /**
     * Chosen by role in initSlidingMenu; each typed getter returns it only when it has the
     * matching class.
     */
    protected Fragment mainMenuFragment;

    public static final String AUTO_LOGOUT_ACTION = "ACTION_AUTO_LOGOUT";

    private IntentFilter autoLogoutFilter;

    private AutoLogoutReceiver autoLogoutReceiver;

    /**
     * Finishes this activity when a broadcast with the auto-logout action arrives; an intent with
     * any other or no action is ignored.
     */
    class AutoLogoutReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && AUTO_LOGOUT_ACTION.equals(intent.getAction())) {
                BaseActivity.this.finish();
            }
        }
    }

    protected SyncHelper syncHelper;

    /**
     * Creates both listener lists at construction, so they exist before any lifecycle callback or
     * fragment attach adds to them.
     */
    public BaseActivity() {
        networkOperationListeners = new ArrayList<NetworkOperationListenerInterface>();
        syncOperationListeners = new ArrayList<SyncOperationListenerInterface>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs on every creation, so the stored intent is the one of the most recently created
        // activity.
        saveActivityIntent();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        receiver = new NetworkBroadcastReceiver();

        // Matches broadcasts whose action is "operation"; the same string is the extra key the
        // receiver reads the operation from.
        filter = new IntentFilter("operation");

        autoLogoutReceiver = new AutoLogoutReceiver();

        autoLogoutFilter = new IntentFilter(AUTO_LOGOUT_ACTION);

        syncHelper = SyncHelper.getInstance();

        // initSlidingMenu later places the menu fragment into R.id.menu_frame of this layout.
        setBehindContentView(R.layout.frame_sliding_menu);
    }

    /**
     * toUri(0) turns the launching intent into a plain string so it can be kept as a preference;
     * subclasses may override this to change or skip it.
     */
    protected void saveActivityIntent() {
        PreferencesManager.getInstance().setString(KEY_SAVED_ACTIVITY_INTENT, getIntent().toUri(0));
    }

    /**
     * Picks the menu fragment from the profile role. Assistants and managers get their own
     * fragments, and any other role gets SlidingMenuFragment with the role in key_role. For
     * example, a manager with showRepMenuForManager set to true gets a ManagerMenuFragment forced
     * to the default rep menu.
     */
    public void initSlidingMenu(boolean showRepMenuForManager) {
        Profile profile = VectorApplication.getInstance().getProfile();
        Bundle args = new Bundle();
        if (profile != null) {
            if (Profile.Role.ROLE_ASSISTANT.equals(profile.getRole())) {
                mainMenuFragment = new AssistantMenuFragment();
            } else if (Profile.Role.ROLE_MANAGER.equals(profile.getRole())) {
                mainMenuFragment = new ManagerMenuFragment();
                if (showRepMenuForManager) {
                    ((ManagerMenuFragment) mainMenuFragment).setForceDefaultRepMenu(true);
                }
            } else {
                mainMenuFragment = new SlidingMenuFragment();
                args.putString("key_role", profile.getRole());
                mainMenuFragment.setArguments(args);
            }
        }

        // Covers a missing profile by falling back to the rep role; a fragment left from an
        // earlier call is kept and reused instead.
        if (mainMenuFragment == null) {
            mainMenuFragment = new SlidingMenuFragment();
            args.putString("key_role", Profile.Role.ROLE_REP.toString());
            mainMenuFragment.setArguments(args);
        }

        FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
        // replace removes any earlier menu fragment from the frame, so calling this again does not
        // stack menus.
        t.replace(R.id.menu_frame, mainMenuFragment).commit();

        sm = getSlidingMenu();
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.menu_shadow);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setFadeDegree(0.35f);
        sm.setTouchModeAbove(2);
        sm.setTouchModeBehind(2);

        sm.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

            @Override
            public void onOpened() {
                // Sent as a global broadcast rather than through LocalBroadcastManager each time
                // the menu opens, and the keyboard is hidden so it is not left over the menu.
                sendBroadcast(new Intent().setAction("refresh_new_feedback_count"));
                UIUtils.hideSoftKeyboard(BaseActivity.this, getWindow().getDecorView());
            }

        });
    }

    /**
     * Sets the touch mode above to 0 when the menu should be usable, and otherwise to 2, the value
     * initSlidingMenu starts with.
     */
    protected void setSlidingMenuStatus(boolean showSlidingMenu) {
        sm.setTouchModeAbove(showSlidingMenu ? 0 : 2);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, Config.FLURRY_KEY);
        // Added in onStart but removed only in onDestroy, so a stopped activity in the back stack
        // still finishes on auto-logout.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                autoLogoutReceiver, autoLogoutFilter);
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Results are delivered only while the activity is resumed; broadcasts sent while it is
        // paused do not reach the listeners.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver,
                filter);

        checkForCrashes();

        VectorApplication.activityResumed();

        // The flag is read and then cleared, so one lost schedule leads to one forced sync rather
        // than one per resume.
        if (PreferencesManager.getInstance().getBoolean(KEY_LOST_SCHEDULE, false)) {
            PreferencesManager.getInstance().setBoolean(KEY_LOST_SCHEDULE, false);

            SyncHelper.getInstance().startSyncForce(BaseActivity.this);
        }
    };

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);
        super.onPause();
        VectorApplication.activityPaused();
    };

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onStart.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(
                autoLogoutReceiver);
        super.onDestroy();
    }

    /**
     * Reads the BaseOperation from the "operation" extra and routes it by tag: sync tags go only
     * to syncOperationListeners, and all other tags go to networkOperationListeners. Broadcasts
     * without the extra are ignored, and null list entries are skipped.
     */
    class NetworkBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context c, Intent i) {
            BaseOperation operation = (BaseOperation) i
                    .getSerializableExtra("operation");
            if (operation != null) {

                if (isSyncOperation(operation)) {
                    for (SyncOperationListenerInterface syncListener : syncOperationListeners) {
                        if (syncListener != null) {
                            syncListener.onSyncOperation(operation);
                        }
                    }
                } else {
                    for (NetworkOperationListenerInterface netListener : networkOperationListeners) {
                        if (netListener != null) {
                            netListener.onNetworkOperation(operation);
                        }
                    }
                }
            }
        }
    }

    /**
     * Hands the operation to NetworkService as a serializable extra; the result arrives later
     * through NetworkBroadcastReceiver. A null operation is dropped without notice.
     */
    public void sendNetworkOperation(BaseOperation operation) {
        if (operation != null) {
            Intent intent = new Intent(this, NetworkService.class);
            intent.putExtra("operation", operation);

            startService(intent);
        }
    }

    /**
     * Three tags count as sync operations. equals is called on the literals, so a null tag simply
     * returns false.
     */
    protected boolean isSyncOperation(BaseOperation operation) {
        return "get_sync_operation".equals(operation.getTag())
                || "send_sync_operation".equals(operation.getTag())
                || "test_if_valid_token".equals(operation.getTag());
    }

    /**
     * A listener that implements both interfaces is added to both lists. Adding the same listener
     * twice adds it twice, and it is then called twice for each operation.
     */
    public void addNetworkOperationListener(NetworkOperationListenerInterface listener) {
        networkOperationListeners.add(listener);

        if (listener instanceof SyncOperationListenerInterface) {
            syncOperationListeners.add((SyncOperationListenerInterface) listener);
        }
    }

    /**
     * ArrayList.remove drops only the first match, so a listener added twice stays registered
     * once.
     */
    public void removeNetworkOperationListener(NetworkOperationListenerInterface listener) {
        networkOperationListeners.remove(listener);
        syncOperationListeners.remove(listener);
    }

    /**
     * Registers HockeyApp crash reporting on every resume outside the development environment.
     * Crashes upload automatically, and both ignoreDefaultHandler and onCrashesFound return the
     * inverse of Config.LOG_ENABLED.
     */
    private void checkForCrashes() {
        if (!Config.ENV.equals(Config.Environment.DEVELOPMENT)) {
            CrashManager.register(this, Config.HOCKEY_APP_KEY, new CrashManagerListener() {
                @Override
                public boolean ignoreDefaultHandler() {
                    return !Config.LOG_ENABLED;
                }

                @Override
                public String getUserID() {
                    // Reports no user ID when no profile is loaded.
                    Profile profile = VectorApplication.getInstance().getProfile();
                    return profile != null ? profile.getProfileId() : null;
                }

                @Override
                public boolean shouldAutoUploadCrashes() {
                    return true;
                }

                @Override
                public boolean onCrashesFound() {
                    return !Config.LOG_ENABLED;
                }
            });
        }
    }

    /**
     * Same as the five-argument form with a null cookie.
     */
    public void startInsertWithSync(AsyncQueryHandler handler, BaseEntity entity, int token,
            Uri uri) {
        startInsertWithSync(handler, entity, token, null, uri);
    }

    /**
     * Records the entity as a new create in SyncHelper first and then starts the async insert with
     * its content values; the sync record is made before the insert result is known. syncHelper is
     * fetched again if it is null.
     */
    protected void startInsertWithSync(AsyncQueryHandler handler, BaseEntity entity, int token,
            Object cookie, Uri uri) {
        if (syncHelper == null) {
            syncHelper = SyncHelper.getInstance();
        }

        syncHelper.newCreate(entity);

        handler.startInsert(token, cookie, uri, entity.toContentValues());

    }

    protected void startUpdateWithSync(AsyncQueryHandler handler, BaseEntity newEntity,
            BaseEntity oldEntity, int token, Uri uri, String whereClause, String[] whereArgs) {
        startUpdateWithSync(handler, newEntity, oldEntity, token, null, uri, whereClause, whereArgs);
    }

    /**
     * Unlike the insert path, this does not fetch syncHelper again, so it relies on onCreate or
     * getSyncHelper having set it. The old entity is passed before the new one.
     */
    protected void startUpdateWithSync(AsyncQueryHandler handler, BaseEntity newEntity,
            BaseEntity oldEntity, int token, String cookie, Uri uri, String whereClause,
            String[] whereArgs) {
        syncHelper.newUpdate(oldEntity, newEntity);

        handler.startUpdate(
                token, cookie, uri, newEntity.toContentValues(), whereClause, whereArgs);

    }

    /**
     * Lazily fetches the singleton for callers that may run before onCreate has set it.
     */
    protected SyncHelper getSyncHelper() {
        if (syncHelper == null) {
            syncHelper = SyncHelper.getInstance();
        }
        return syncHelper;
    }

    /**
     * Returns null when no menu exists yet or when the menu belongs to another role.
     */
    public AssistantMenuFragment getAssistantMenuFragment() {
        return (mainMenuFragment instanceof AssistantMenuFragment) ? ((AssistantMenuFragment) mainMenuFragment)
                : null;
    }

    public ManagerMenuFragment getManagerMenuFragment() {
        return (mainMenuFragment instanceof ManagerMenuFragment) ? ((ManagerMenuFragment) mainMenuFragment)
                : null;
    }

    /**
     * Consumes every DPAD_LEFT key event, both press and release, so it never reaches the views or
     * the sliding menu; all other keys pass through.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Replaces only the network listener list with an empty one; syncOperationListeners is left as
     * it is, so sync listeners still receive sync operations.
     */
    public void removeNetworkOperationListeners() {
        networkOperationListeners = new ArrayList<NetworkOperationListenerInterface>();
    }
}
