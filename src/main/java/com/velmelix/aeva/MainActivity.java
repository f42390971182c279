/*
 * Hosts the signed-in user's screens as fragments in one content frame, choosing the first screen
 * by profile role and switching screens on menu intents, notification intents and the back key.
 * startFragment keeps one cached instance per fragment class, hiding the current one and showing
 * or adding the next, so onCreate, onNewIntent and onBackPressed all route through it. On create
 * it also registers the device for GCM push messages when needed and starts a metric request and
 * an app-version query. Sync and network results come back through two listeners that are
 * registered only between onResume and onPause.
 */
package com.velmelix.aeva;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;

import com.atlassian.jconnect.droid.Api;
import com.atlassian.jconnect.droid.config.JmcInit;
import com.flurry.android.FlurryAgent;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.velmelix.aeva.recruiting.ConfirmationFragment;
import com.velmelix.db.entity.Office;
import com.velmelix.db.entity.Profile;
import com.velmelix.dialog.ErrorDialog;
import com.velmelix.helpers.MobileVersionHelper;
import com.velmelix.net.BaseOperation;
import com.velmelix.net.NetworkOperationListenerInterface;
import com.velmelix.net.SyncOperationListenerInterface;
import com.velmelix.net.WSUrl;
import com.velmelix.slidingmenu.SlidingMenuFragment;
import com.velmelix.utils.L;
import com.velmelix.utils.PreferencesManager;
import com.velmelix.utils.UIUtils;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements NetworkOperationListenerInterface {


	/**
	 * Cache of fragments already added to the content frame, normally one per class; startFragment
	 * needs it, and onCreate creates it.
	 */
	private ArrayList<Fragment> mFragmentList;
	/**
	 * The fragment currently shown; it is hidden on the next switch, receives forwarded activity
	 * results and decides whether back leaves the app.
	 */
	private Fragment lastFragment;
	/**
	 * Routes sync results by tag: a successful get refreshes the shown fragment if it is
	 * IUpdatable, and a failed push or token check shows an error; syncCompleted runs whatever the
	 * tag or status.
	 */
	SyncOperationListenerInterface updateListener = new SyncOperationListenerInterface() {
		@Override
		public void onSyncOperation(BaseOperation operation) {
			if ("get_sync_operation".equals(operation.getTag())) {
				if (operation.getResponseStatusCode() == 200) {
					if (lastFragment != null && lastFragment instanceof IUpdatable) {
						((IUpdatable) getLastFragment()).update();
					}
				}
			} else if ("send_sync_operation".equals(operation.getTag())) {
				if(operation.getResponseStatusCode() != 200)
				{
					UIUtils.showErrorMessage(MainActivity.this, getString(R.string.sync_push_error_title), operation.getResponseError());
				}				
			} else if ("test_if_valid_token".equals(operation.getTag())) {
				if(operation.getResponseStatusCode() != 200)
				{
					UIUtils.showErrorMessage(MainActivity.this, getString(R.string.sync_verify_token_error_title), operation.getResponseError());
				}
            }
			syncCompleted();
		}

		@Override
		public void onNetworkOperation(BaseOperation operation) {

		}
	};
	AsyncQueryHandler handler;

	public static final String TAG_REGISTER = "tag_register";

	public static final String KEY_MENU_ID = "key_menu_id";
	public static final String KEY_ROLE = "key_role";
	public static final String KEY_IS_FROM_GCM = "key_fs_id";
    public static final String KEY_IS_REP_ID = "key_is_rep_id";
	static final String TAG = "GCM Demo";
	/**
	 * Set only when the profile role is admin, so the back handler can return to this same
	 * instance.
	 */
	private MasqueradeAdminFragment homeAdminFragment;
    static final int CHOOSE_ACCOUNT_REQUEST_CODE = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The rest of setup runs only when neither of these helpers takes over on create.
        if (!SyncFinalActivity.handleOnCreate(this, getClass()) && !VersionUpdateActivity.handleOnCreate(this, getClass())) {
            initSlidingMenu(false);
            setSlidingMenuStatus(true);
            setContentView(R.layout.activity_main);
            JmcInit.start(this);

            FlurryAgent.logEvent("MainActivity onCreate");
            //MobilePush
            try {
                GCMRegistrar.checkDevice(this);

                GCMRegistrar.checkManifest(this);

                // Registers when GCMRegistrar holds no id, or when the locally stored id is
                // missing or was saved under another app version.
                if (GCMRegistrar.getRegistrationId(this).equals("") || getRegistrationId(getApplicationContext()).equals("")) {
                    GCMRegistrar.register(this, Config.SENDER_ID);
                }
            } catch (Exception ex) {
                // Any failure in the checks or registration is logged and setup continues without
                // push.
                L.e(TAG, "Device does not have package com.google.android.gsf");
            }

            if (mFragmentList == null) {
                mFragmentList = new ArrayList<Fragment>();
            }

            Fragment fragment;
            Profile profile = VectorApplication.getInstance().getProfile();
            if (profile == null || profile.getRole() == null) {
                // Without a profile role no screen can be chosen, so the activity closes.
                finish();
            } else {

                if (Profile.Role.ROLE_ASSISTANT.toString().equals(profile.getRole())) {
                    fragment = new RepDashboardFragment();
                    startFragment(fragment);

                } else if (Profile.Role.ROLE_MANAGER.toString().equals(profile.getRole())) {
                    fragment = new ManagerDashboardFragment();
                    startFragment(fragment);
                } else if (Profile.Role.ROLE_ADMIN.toString().equals(profile.getRole())) {
                    homeAdminFragment = new MasqueradeAdminFragment();
                    startFragment(homeAdminFragment);
                } else {

                    PreferencesManager preferencesManager = PreferencesManager.getInstance();
                    // The one-shot "show_build_list" preference opens the build list with fromMenu
                    // set, which makes startFragment add a fresh instance; the flag is then
                    // removed so the next launch opens the dashboard.
                    if (preferencesManager.getBoolean("show_build_list", false)) {
                        if (Config.ENABLE_FACEBOOK_MESSAGING) {
                            fragment = new BuildListFragment();
                        } else {
                            fragment = new BuildListFacebookConfirmationFragment();
                        }
                        Bundle args = new Bundle();
                        args.putBoolean("fromMenu", true);
                        fragment.setArguments(args);
                        startFragment(fragment);
                        preferencesManager.remove("show_build_list");
                    } else {
                        startFragment(SlidingMenuFragment.getFragmentByMenuId(R.id.menu_item_dashboard, profile.getRole()));
                    }
                }


                // Every role except admin requests the average performance metric; its reply
                // reaches onNetworkOperation.
                if (!profile.getRole().equals("ROLE_ADMIN")) {
                    BaseOperation baseOperation = new BaseOperation();
                    baseOperation.setUrl(WSUrl.AVERAGE_PERFORMANCE_METRIC);
                    baseOperation.setMethod(BaseOperation.Method.GET);
                    sendNetworkOperation(baseOperation);
                }

                // Gestion des notifications

                onNewIntent(getIntent());

                // Handles the launch intent's extras the same way as later intents, so a
                // notification that starts the activity opens its target screen.
                UIUtils.queryWSAppVersion(this);
            }

        }
	}


	@Override
	protected void onPause() {
		super.onPause();
		// Unregistering here means sync and network replies that arrive while paused are not
		// handled by this activity.
		removeNetworkOperationListener(updateListener);
		removeNetworkOperationListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		addNetworkOperationListener(updateListener);
		addNetworkOperationListener(this);

		checkPlayServices();

	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If it
	 * doesn't, display a dialog that allows users to download the APK from the
	 * Google Play Store or enable it in the device's system settings.
	 */
	private boolean checkPlayServices() {
		// On a user-recoverable error a dialog is shown, otherwise the activity finishes; the
		// method returns false in both cases.
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						9000).show();
			} else {
				L.i(TAG, "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Gets the current registration ID for application on GCM service.
	 * <p>
	 * If result is empty, the registration has failed.
	 *
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	private String getRegistrationId(Context context) {
		// Returns "" when no id is stored or when the version saved with it differs from the
		// current versionCode, for example a stored 12 against a current 13. A missing version
		// reads as Integer.MIN_VALUE, which does not match a normal positive version code.
		final SharedPreferences prefs = getGcmPreferences();
		String registrationId = prefs.getString(
				"registration_id", "");
		if (registrationId.isEmpty()) {
			L.i(TAG, "Registration not found.");
			return "";
		}

		int registeredVersion = prefs.getInt("appVersion",
				Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			L.i(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		// Any lookup failure is rethrown unchecked, so callers never see an invalid version
		// number.
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (Exception e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * @return Application's {@code SharedPreferences}.
	 */
	private SharedPreferences getGcmPreferences() {
		// A private preferences file named after this class holds the registration id and the
		// version it was saved with.
		return getSharedPreferences(MainActivity.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}

	/**
	 * Null is ignored. If a fragment of the same class is already cached, that cached instance is
	 * shown and the argument, with its arguments, is dropped; for example starting a second
	 * RepDashboardFragment shows the first one again. A build list opened with fromMenu is always
	 * added as a new instance, and later class lookups still find the older one first.
	 */
	public void startFragment(Fragment fragment) {
		if (null != fragment) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();

			if (lastFragment != null) {
				ft.hide(lastFragment);
			}

			boolean containfragment = false;

			for (int i = 0; i < mFragmentList.size(); i++) {
				if (mFragmentList.get(i).getClass().equals(fragment.getClass())) {
					containfragment = true;
					break;
				}
			}
			if (fragment.getClass().getSimpleName()
					.equals("BuildListFragment")) {
				if (((BuildListFragment) fragment).getArguments() != null
						&& ((BuildListFragment) fragment).getArguments()
						.getBoolean("fromMenu"))
					containfragment = false;
			}
			if (fragment.getClass().getSimpleName()
					.equals("BuildListFacebookConfirmationFragment")) {
				if (((BuildListFacebookConfirmationFragment) fragment)
						.getArguments() != null
						&& ((BuildListFacebookConfirmationFragment) fragment)
						.getArguments().getBoolean("fromMenu"))
					containfragment = false;
			}

			if (containfragment) {
				for (int i = 0; i < mFragmentList.size(); i++) {
					if (mFragmentList.get(i).getClass()
							.equals(fragment.getClass())) {
						lastFragment = mFragmentList.get(i);
						break;
					}
				}
				ft.show(lastFragment);

			} else {
				lastFragment = fragment;
				mFragmentList.add(lastFragment);
				// The tag is the class's toString(), for example "class
				// com.velmelix.aeva.BuildListFragment".
				ft.add(R.id.content_frame, lastFragment, fragment.getClass()
						.toString());
			}
			// Allowing state loss lets a switch be committed even after the activity state has
			// been saved, such as from a late network callback.
			ft.commitAllowingStateLoss();

		}
	}

	/**
	 * Removes the fragment from the manager, then drops the first cached entry of the same class,
	 * which may be a different instance; lastFragment is left as it was.
	 */
	public void removeFragmentFromList(Fragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();

		ft.remove(fragment);

		// A commit that throws is ignored and the cache is still updated.
		try {
			ft.commit();
		} catch (Exception e) {
		}

		int index = -1;

		for (int i = 0; i < mFragmentList.size(); i++) {
			if (mFragmentList.get(i).getClass()
					.equals(fragment.getClass())) {
				index = i;
				break;
			}
		}
		if(index != -1)
		{
			mFragmentList.remove(index);
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {

		Fragment fragment;
		int id = 0;
		String role = null;
		// A menu id of 0 means no screen was requested; the role comes from the extra if present,
		// else from the profile.
		id = intent.getIntExtra(MainActivity.KEY_MENU_ID, id);
		if (intent.hasExtra(KEY_ROLE)) {
			role = intent.getStringExtra(MainActivity.KEY_ROLE);
		} else {
			role = VectorApplication.getInstance().getProfile().getRole();
		}

		boolean isFromGCM = intent.getBooleanExtra(KEY_IS_FROM_GCM, false);

		// A push notification forces a sync before any screen switch; its result reaches
		// updateListener.
		if (isFromGCM) {
			getSyncHelper().startSyncForce(this);
		}

		if (id != 0) {
			fragment = SlidingMenuFragment.getFragmentByMenuId(id, role);

			// In this branch, messages and notifications use the rep variant of the screen and
			// move the assistant or manager menu to page 0, except a messages notification without
			// KEY_IS_REP_ID, which keeps the original fragment and moves the menu from page 0 to
			// 1.
			if (isFromGCM && (Profile.Role.ROLE_ASSISTANT.equals(role) || Profile.Role.ROLE_MANAGER.equals(role))) {
				if(id == R.id.menu_item_messages) {
                    if(intent.getBooleanExtra(KEY_IS_REP_ID, false)) {
                        fragment = SlidingMenuFragment.getFragmentByMenuId(id, Profile.Role.ROLE_REP.toString());
                        if (getAssistantMenuFragment() != null && getAssistantMenuFragment().getPageId() == 1) {
                            getAssistantMenuFragment().setPage(0);

                        } else if (getManagerMenuFragment() != null && getManagerMenuFragment().getPageId() == 1) {
                            getManagerMenuFragment().setPage(0);
                        }
                    }
                    else {
                        if (getAssistantMenuFragment() != null && getAssistantMenuFragment().getPageId() == 0) {
                            getAssistantMenuFragment().setPage(1);

                        } else if (getManagerMenuFragment() != null && getManagerMenuFragment().getPageId() == 0) {
                            getManagerMenuFragment().setPage(1);
                        }
                    }
				}
                else if (id == R.id.menu_item_notification) {
                    fragment = SlidingMenuFragment.getFragmentByMenuId(id, Profile.Role.ROLE_REP.toString());
                    if (getAssistantMenuFragment() != null && getAssistantMenuFragment().getPageId() == 1) {
                        getAssistantMenuFragment().setPage(0);

                    } else if (getManagerMenuFragment() != null && getManagerMenuFragment().getPageId() == 1) {
                        getManagerMenuFragment().setPage(0);
                    }
                }
            }

			if (null != fragment) {


                // Merges arguments: the fragment's own arguments are first copied into the intent,
                // then the fragment's arguments are replaced by all intent extras, so on shared
                // keys the fragment's value wins. For example args {fromMenu:true} with extras
                // {key_menu_id:5} become both keys. ConfirmationFragment arguments are instead
                // replaced by the intent extras alone. The intent itself keeps the added keys.
                Bundle fragmentArgs = fragment.getArguments();
                if(fragmentArgs != null && !(fragment instanceof ConfirmationFragment)) {
                    intent.putExtras(fragmentArgs);
                }

                if (fragment.getArguments() == null) {
					fragment.setArguments(intent.getExtras());
				}
				else
				{
					fragment.getArguments().clear();
					fragment.getArguments().putAll(intent.getExtras());
				}

				startFragment(fragment);
				// Slides the menu away so the chosen screen is visible.
				showContent();

			}
		}

	}



	/**
	 * Removes every cached fragment in one transaction and empties the cache, so the next
	 * startFragment adds new instances.
	 */
	public void removeAllFragmentFromList() {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		for (Fragment fragment : mFragmentList) {
			ft.remove(fragment);
		}
		try {
			ft.commitAllowingStateLoss();
		} catch (Exception e) {
		}

		mFragmentList.clear();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results, including the account picker's, reach only a shown fragment that implements
		// OnMainActivityResultReceivable; other results are not passed on.
		if (lastFragment instanceof OnMainActivityResultReceivable) {
			lastFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {

		// If we are on dashboard we quit the app
		if (lastFragment instanceof RepDashboardFragment
				|| lastFragment instanceof ManagerDashboardFragment
				|| lastFragment instanceof MasqueradeAdminFragment)
			super.onBackPressed();
		else {
			// Otherwise back returns to a home screen chosen by comparing the profile role with
			// the role constants. Admin goes to homeAdminFragment, and assistant or manager get
			// the rep dashboard on menu page 0 and their own dashboard on any other page.
			Fragment fragment = null;
			// we go back to the home page fragment of the current role
			if (Profile.Role.ROLE_ADMIN.equals(VectorApplication.getInstance()
					.getProfile().getRole())) {
				this.startFragment(homeAdminFragment);
			} else if (Profile.Role.ROLE_ASSISTANT.equals(VectorApplication
					.getInstance().getProfile().getRole())
					|| Profile.Role.ROLE_MANAGER.equals(VectorApplication.getInstance()
					.getProfile().getRole())) {

				if (getAssistantMenuFragment() != null) {
					if (getAssistantMenuFragment().getPageId() == 0) {
						fragment = SlidingMenuFragment
								.getFragmentByMenuId(
										R.id.menu_item_dashboard,
										Profile.Role.ROLE_REP.toString());
					} else {
						fragment = SlidingMenuFragment.getFragmentByMenuId(
								R.id.menu_item_dashboard,
								Profile.Role.ROLE_ASSISTANT.toString());
					}
					if (null != fragment) {

						this.startFragment(fragment);
					}
				} else if (getManagerMenuFragment() != null) {
					if (getManagerMenuFragment().getPageId() == 0) {
						fragment = SlidingMenuFragment
								.getFragmentByMenuId(
										R.id.menu_item_dashboard,
										Profile.Role.ROLE_REP.toString());
					} else {
						fragment = SlidingMenuFragment.getFragmentByMenuId(
								R.id.menu_item_dashboard,
								Profile.Role.ROLE_MANAGER.toString());
					}
					if (null != fragment) {
						this.startFragment(fragment);
					}
				}
			} else {
				fragment = SlidingMenuFragment.getFragmentByMenuId(
						R.id.menu_item_dashboard, VectorApplication
						.getInstance().getProfile().getRole());
				if (null != fragment) {
					this.startFragment(fragment);
				}

			}

			// Rewrites the activity's intent to point at the dashboard and clears the push flag,
			// so handling it again in onNewIntent neither reopens a notification target nor forces
			// a sync.
			Intent intent = getIntent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra(MainActivity.KEY_MENU_ID,
					R.id.menu_item_dashboard);
			intent.putExtra(MainActivity.KEY_IS_FROM_GCM, false);
			saveActivityIntent();
		}
	}

	public Fragment getLastFragment() {
		return lastFragment;
	}

	/**
	 * Each sync callback re-queries the server's app version; the reply arrives tagged
	 * WS_APP_VERSION_QUERY.
	 */
	public void syncCompleted() {
		UIUtils.queryWSAppVersion(this);
	}

	@Override
	public void onNetworkOperation(BaseOperation operation) {

		// Success is status 200; other statuses only show an error for feedback and still run the
		// version check below.
		if(operation != null && operation.getResponseStatusCode() == 200)
		{
			if (TAG_REGISTER.equals(operation.getTag())) {
				L.e(TAG, "Device succesful register");
			}
			else if ("app_feedback".equals(operation.getTag())) {
				if(operation.getResponseEntities().size() > 0) {
					// Stores the first office as "name (number)", for example "Central (042)", in
					// the JMC persistence preferences; the feedback inbox opens even when no
					// office came back.
					Office office = (Office)operation.getResponseEntities().get(0);
					
					SharedPreferences.Editor editor = getSharedPreferences("com.atlassian.jconnect.droid.persistence.IssuePersister", Context.MODE_PRIVATE).edit();
					editor.putString("officeOffice", office.getName().concat(" (").concat(office.getOfficeNumber()).concat(")"));
					editor.commit();
				}
				this.startActivity(Api.viewFeedbackInboxIntent(this));				
			}
			else if ("WS_APP_VERSION_QUERY".equals(operation.getTag())) {
				// The reply body is parsed into a version record and saved before checkAppVersion
				// reads it below.
				MobileVersionHelper mobileVersion = new MobileVersionHelper(operation.getResponseString());
				mobileVersion.save();
			}
		}
		else if(operation != null && "app_feedback".equals(operation.getTag()))
		{
			new ErrorDialog(this, Html.fromHtml(operation.getResponseError()));
		}

		// The version check runs for this tag whatever the status, so it also runs after a failed
		// query.
		if(operation != null && "WS_APP_VERSION_QUERY".equals(operation.getTag())) {
			UIUtils.checkAppVersion(this);
		}
	}

    public void chooseAccount() {
        // Only "com.google" accounts are listed; the choice comes back to onActivityResult with
        // CHOOSE_ACCOUNT_REQUEST_CODE and reaches the shown fragment only if that fragment accepts
        // results.
        Intent googlePicker = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"},
                true, null, null, null, null);
        startActivityForResult(googlePicker, CHOOSE_ACCOUNT_REQUEST_CODE);
    }
}
