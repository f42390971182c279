/*
 * Lets the user import contacts from the phone, Facebook or Gmail, then merge them and continue to
 * duplicate merging. Each source is a row whose view holder tracks an add, progress or done state.
 * Clicking a row hands a source-specific helper to startPullingTask, which runs it on one
 * PullContactsAsyncTask while a cancelable progress dialog shows progress messages the helper
 * reports back. Gmail needs an account name and then a token, gathered through the account picker,
 * a background token thread and onActivityResult before the pull starts. The navigation button
 * runs a merge helper; when it finishes, mergeFinished records the user as a lead source, updates
 * the profile with sync and opens MergeDuplicatesFragment.
 */
package com.velmelix.aeva;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gdata.client.Query;
import com.google.gdata.client.contacts.ContactsService;
import com.google.gdata.data.contacts.ContactFeed;
import com.velmelix.aeva.recruiting.entity.RecruitGetDataResponse;
import com.velmelix.db.DatabaseHelper;
import com.velmelix.db.LeadSourceDbSchema;
import com.velmelix.db.ProfileDbSchema;
import com.velmelix.db.entity.LeadSource;
import com.velmelix.db.entity.Profile;
import com.velmelix.db.entity.RawContact;
import com.velmelix.dialog.CancelableProgressDialog;
import com.velmelix.dialog.DialogButtonPressedListener;
import com.velmelix.facebook.FacebookManager;
import com.velmelix.helpers.BaseContactsHelper;
import com.velmelix.helpers.FacebookContactsHelper;
import com.velmelix.helpers.GmailContactsHelper;
import com.velmelix.helpers.MergeContactsHelper;
import com.velmelix.helpers.MigrateRawToContactsHelper;
import com.velmelix.helpers.PhoneContactsHelper;
import com.velmelix.helpers.RawContactsListener;
import com.velmelix.helpers.StoreRecordsHelper;
import com.velmelix.net.sync.SyncHelper;
import com.velmelix.utils.L;
import com.velmelix.utils.PreferencesManager;
import com.velmelix.utils.UIUtils;
import com.velmelix.view.NavigationButton;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the RawContactsListener for every helper it starts (set in startPullingTask), so helpers
 * report progress through postProgress.
 */
public class BuildListFragment extends Fragment implements View.OnClickListener, OnMainActivityResultReceivable, RawContactsListener {

    private final static String TAG = BuildListFragment.class.getSimpleName();

    /**
     * Passed to the Play services error dialog; onActivityResult has no case for this code, so
     * such a result only reaches facebookManager.onActivityResult.
     */
    private static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1001;

    /**
     * Used when getToken needs user consent; an OK result for it makes getGmailContacts retry the
     * token step.
     */
    protected static final int AUTH_ACCOUNT_REQUEST_CODE = 11;

    /**
     * Checked before dismissing the progress dialog and before starting a Gmail pull.
     */
    private boolean isActivityLeaved;

    /**
     * Set in onAttach, which runs before onCreate, so onCreate can already use it.
     */
    private MainActivity activity;

    private ScrollView scrollView;

    private StoreRecordsHelper storeHelper;

    private ContentResolver contentResolver;

    private DatabaseHelper dbHelper;

    /**
     * Holds only the most recently started task; handleCurrentTaskStatus and cancelPullingTask act
     * on this one alone.
     */
    private PullContactsAsyncTask pullContactsAsyncTask;

    private FacebookManager facebookManager;

    /**
     * getGmailContacts picks its next step from which of these two fields is still null: no
     * account, then no token, then ready.
     */
    private String gmailAccountName;

    private String gmailToken;

    /**
     * Base feed for every contact query; gmailHelperSynchronyously pages through it with
     * start-index and max-results.
     */
    public static final String FEED_URL = "https://www.google.com/m8/feeds/contacts/default/full";
    /**
     * Scope requested from GoogleAuthUtil.getToken in fetchToken.
     */
    public static final String SCOPE = "oauth2:https://www.google.com/m8/feeds";

    private ViewGroup view;

    private NavigationButton navBarButton;

    private View phoneListItem;
    private View facebookItem;
    private View gmailItem;

    /**
     * Needs the inflated view and the fromMenu/fromPR flags, so onCreateView calls it last.
     * Outside the menu, only the phone row stays enabled.
     */
    private void initItems() {
        phoneListItem = view.findViewById(R.id.phoneContactsSourceItem);
        facebookItem = view.findViewById(R.id.facebookContactsSourceItem);
        gmailItem = view.findViewById(R.id.gmailContactsSourceItem);
        if (!fromMenu) {
            facebookItem.setEnabled(false);
            gmailItem.setEnabled(false);
        }
        // Holders must be attached as tags before the getItemHolder calls below, which read them
        // back.
        setItemHolder(phoneListItem);
        setItemHolder(facebookItem);
        setItemHolder(gmailItem);
        getItemHolder(phoneListItem).itemText.setText(R.string.phone);
        getItemHolder(facebookItem).itemText.setText(R.string.facebook);
        getItemHolder(gmailItem).itemText.setText(R.string.gmail);
        gmailItem.setOnClickListener(this);
        facebookItem.setOnClickListener(this);
        phoneListItem.setOnClickListener(this);
        TextView headerTextLarge = (TextView) view.findViewById(R.id.headerTextLarge);
        TextView headerTextSmall = (TextView) view.findViewById(R.id.headerTextSmall);
        TextView buildYourListDescription = (TextView) view.findViewById(R.id.buildYourListDescription);
        TextView headerTextSection = (TextView) view.findViewById(R.id.headerTextSection);

        // The personal recruits variant swaps the header texts and drops the Facebook row.
        if(fromPR){
            headerTextLarge.setText(R.string.subtitle_personal_recruits);
            headerTextSmall.setText(R.string.description_personal_recruits);
            buildYourListDescription.setText("");
            headerTextSection.setText(R.string.add_recruits_from);
            facebookItem.setVisibility(View.GONE);
        }

        // Recomputes Facebook visibility for every case: visible only when the config flag is on
        // and the screen is not the recruits variant.
        facebookItem.setVisibility(!Config.ENABLE_FACEBOOK_MESSAGING || fromPR ? View.GONE : View.VISIBLE);
        // INVISIBLE rather than GONE, so the Gmail row keeps its space in the layout while hidden.
        gmailItem.setVisibility(View.INVISIBLE);
    }

    /**
     * Stores the holder in the view tag. A fresh holder has status 0, which matches none of the
     * STATUS constants, so handleCurrentTaskStatus leaves such a row unchanged.
     */
    private void setItemHolder(View item) {
        ItemViewHolder holder = new ItemViewHolder();
        holder.itemImage = (ImageView) item.findViewById(R.id.contactsSourceItemImage);
        holder.itemText = (TextView) item.findViewById(R.id.contactsSourceItemText);
        holder.itemProgressBar = (ProgressBar) item.findViewById(R.id.contactsSourceItemProgress);
        item.setTag(holder);
    }

    private ItemViewHolder getItemHolder(View item) {
        return (ItemViewHolder) item.getTag();
    }

    /**
     * Read from the fragment arguments in onCreateView; both stay false when no arguments are
     * given.
     */
    private boolean fromMenu = false;
    private boolean fromPR = false;

    /**
     * Not used here beyond being forwarded to MergeDuplicatesFragment.
     */
    private RecruitGetDataResponse recruitData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        facebookManager = FacebookManager.getInstance();
        // Resets the "used_facebook" preference every time the fragment is created.
        PreferencesManager.getInstance().setBoolean("used_facebook", false);
        contentResolver = activity.getContentResolver();
        storeHelper = new StoreRecordsHelper(contentResolver);
        dbHelper = DatabaseHelper.getInstance(activity.getApplicationContext());
        // Cached profile; onPostExecute and mergeFinished change its flags in memory.
        profile = VectorApplication.getInstance().getProfile();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = (ViewGroup) inflater.inflate(R.layout.fragment_build_list, null);
        View btn = view.findViewById(R.id.btnSlidingMenu);
        btn.setOnClickListener(this);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        // Without arguments recruitData also stays null and is forwarded as null.
        if (getArguments() == null) {
            fromMenu = false;
            fromPR = false;
        } else {
            fromMenu = getArguments().getBoolean("fromMenu");
            fromPR = getArguments().getBoolean("fromPR");
            recruitData = (RecruitGetDataResponse) getArguments().getSerializable("key_recruit_data");
        }

        actionBarActivity = view.findViewById(R.id.actionBarActivity);
        actionBar = view.findViewById(R.id.actionBar);
        // The scroll view is anchored below whichever bar is shown. addRule changes the params
        // object, and setLayoutParams below applies it.
        RelativeLayout.LayoutParams children = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        TextView titleTv = (TextView) view.findViewById(R.id.actionBarTitleBuildList);
        titleTv.setText(R.string.title_activity_build_your_list);
        if (fromMenu) {
            actionBar.setVisibility(View.VISIBLE);
            actionBarActivity.setVisibility(View.GONE);
            children.addRule(RelativeLayout.BELOW, R.id.actionBar);
        } else {
            actionBar.setVisibility(View.GONE);
            actionBarActivity.setVisibility(View.VISIBLE);
            children.addRule(RelativeLayout.BELOW, R.id.actionBarActivity);
        }
        // Overrides the title set a few lines above for the recruits variant.
        if(fromPR)
            titleTv.setText(R.string.title_contacts);
        scrollView.setLayoutParams(children);
        navBarButton = (NavigationButton) view.findViewById(R.id.navBarButton);
        navBarButton.setOnClickListener(this);
        initItems();
        return view;
    }

    private View actionBarActivity;
    private View actionBar;

    /**
     * Only a MainActivity host is supported; with another host the cast fails, the error is logged
     * and activity stays null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.activity = (MainActivity) getActivity();
        } catch (ClassCastException e) {
            L.e(TAG, "Parent activity need to extend BaseActivity");
        }
    }

    /**
     * Re-applies the current task's row state, so returning while a pull is still running shows
     * the progress dialog again.
     */
    @Override
    public void onResume() {
        super.onResume();

        handleCurrentTaskStatus();

    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Cancels the running pull before destruction; cancel also resets its row to the add state.
     */
    @Override
    public void onDestroy() {
        cancelPullingTask();
        super.onDestroy();
    }

    /**
     * Created lazily once and reused; its cancel button cancels the running pull.
     */
    private CancelableProgressDialog progressDialog;

    private void showProgressDialog() {
        // The dialog is built only on first use; later calls just show it again if hidden.
        if (progressDialog == null) {
            progressDialog = new CancelableProgressDialog(activity, R.string.progress, false);
            progressDialog.setMessage(R.string.contacts_pulling);

            progressDialog.setOnButtonPressedlistener(new DialogButtonPressedListener() {
                @Override
                public void onButtonPressed() {
                    cancelPullingTask();
                }
            });
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgressDialog() {
        // Dismisses only when the dialog exists and is showing, so calling this twice in a row
        // does nothing the second time.
        if (!isActivityLeaved && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Returns a row to a clickable add icon with status NOT_STARTED, used after a cancel or a
     * cancelled Gmail step.
     */
    private void switchItemStateToAdd(View v) {
        ItemViewHolder holder = getItemHolder(v);
        if (holder != null) {
            holder.itemImage.setVisibility(View.VISIBLE);
            holder.itemProgressBar.setVisibility(View.GONE);
            holder.itemImage.setImageResource(R.drawable.ic_add_selector);
            v.setClickable(true);
            holder.status = ItemViewHolder.STATUS_NOT_STARTED;
        }
    }

    /**
     * The dialog is shown even when v is null, which happens when no row matches the helper; then
     * only the dialog reflects progress.
     */
    private void switchItemStateToProgress(View v) {
        showProgressDialog();
        if (v != null) {
            ItemViewHolder holder = getItemHolder(v);
            if (holder != null) {
                holder.itemProgressBar.setVisibility(View.VISIBLE);
                holder.itemImage.setVisibility(View.GONE);
                v.setClickable(false);
                holder.status = ItemViewHolder.STATUS_IN_PROGRESS;
            }
        }
    }

    /**
     * A done row is disabled and unclickable so the same source can't be imported twice; any
     * finished source also enables the navigation button that starts the merge.
     */
    private void switchItemStateToDone(View v) {
        hideProgressDialog();
        if (v != null) {
            ItemViewHolder holder = getItemHolder(v);
            if (holder != null) {
                v.setEnabled(false);
                holder.itemImage.setVisibility(View.VISIBLE);
                holder.itemProgressBar.setVisibility(View.GONE);
                holder.itemImage.setImageResource(R.drawable.ic_checked);
                navBarButton.setEnabled(true);
                v.setClickable(false);
                holder.status = ItemViewHolder.STATUS_DONE;
            }
        }
    }

    /**
     * Errors end in the same visual state as success; the extra hideProgressDialog call is
     * harmless because of its isShowing check.
     */
    private void switchItemStateToError(View v) {
        hideProgressDialog();
        switchItemStateToDone(v);
    }

    /**
     * Maps the stored holder status back to its view state. Nothing happens when no task exists,
     * the helper matches no row, or the status is still 0.
     */
    private void handleCurrentTaskStatus() {
        if (pullContactsAsyncTask != null) {
            View holderView = getViewByHelperId(pullContactsAsyncTask.helper);
            if (holderView != null) {
                ItemViewHolder holder = (ItemViewHolder) holderView.getTag();
                if (holder != null) {
                    switch (holder.status) {
                        case ItemViewHolder.STATUS_NOT_STARTED:
                            switchItemStateToAdd(holderView);
                            break;
                        case ItemViewHolder.STATUS_IN_PROGRESS:
                            switchItemStateToProgress(holderView);
                            break;
                        case ItemViewHolder.STATUS_DONE:
                            switchItemStateToDone(holderView);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Returns true only when Play services are available. A recoverable problem also shows the
     * system error dialog; any other problem returns false with no message.
     */
    private boolean checkPlayServices() {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (status != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
                showErrorDialog(status);
            }
            return false;
        }
        return true;
    }

    void showErrorDialog(int code) {
        GooglePlayServicesUtil.getErrorDialog(code, activity, REQUEST_CODE_RECOVER_PLAY_SERVICES
        ).show();
    }


    /**
     * Facebook and Gmail need a connection and show a toast when offline; the phone import works
     * offline.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navBarButton:
                startPullingTask(new MergeContactsHelper(fromPR));
                break;
            case R.id.phoneContactsSourceItem:
                getPhoneContacts();
                break;
            case R.id.facebookContactsSourceItem:
                if (UIUtils.isOnline(activity.getApplicationContext())) {
                    getFacebookContacts();
                } else UIUtils.showSimpleToast(activity.getApplicationContext(), R.string.no_internet);
                break;
            case R.id.gmailContactsSourceItem:
                if (UIUtils.isOnline(activity.getApplicationContext())) {
                    // Updates the dialog text only if a progress dialog was already created by an
                    // earlier pull.
                    postProgress("Loading Contacts from GMail");
                    if (checkPlayServices()) {
                        getGmailContacts();
                    }
                } else UIUtils.showSimpleToast(activity.getApplicationContext(), R.string.no_internet);
                break;
            case R.id.btnSlidingMenu:
                activity.toggle();
                break;
        }
    }

    /**
     * getToken blocks, so it runs on a new thread. On success it hops back to the UI thread and
     * calls getGmailContacts, which now sees a token and starts the pull. On a recoverable error
     * the consent screen opens and its result arrives as AUTH_ACCOUNT_REQUEST_CODE. Other
     * exceptions are only printed and leave the Gmail row as it was.
     */
    private void fetchToken() {
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    gmailToken = GoogleAuthUtil.getToken(
                            activity,
                            gmailAccountName,
                            SCOPE);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getGmailContacts();
                        }
                    });
                } catch (UserRecoverableAuthException userRecoverableException) {
                    // Let the user resolve the problem, the result comes back to onActivityResult
                    startActivityForResult(userRecoverableException.getIntent(), AUTH_ACCOUNT_REQUEST_CODE);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (GoogleAuthException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Runs on the pull task's background thread, called from doInBackground. It fetches pages of
     * 1000 and passes each page to the helper. Any exception is logged and the service so far, or
     * null, is returned. The caller ignores the result and returns an empty list, so the task
     * still reports success.
     */
    public ContactsService gmailHelperSynchronyously(GmailContactsHelper helper, String token) {
        ContactsService mService = null;
        postProgress("Loading Contacts from GMail");
        int max = 1000;
        try {
            mService = new ContactsService(Config.GOOGLE_APP_NAME);
            mService.setAuthSubToken(token);
            Query query = new Query(
                    new URL(FEED_URL));
            query.addCustomParameter(new Query.CustomParameter("max-results", "" + max));
            query.addCustomParameter(new Query.CustomParameter("start-index", "1"));
            ContactFeed resultFeed = mService.getFeed(query, ContactFeed.class);
            // A null first feed skips all paging and the "All Done" message.
            if (resultFeed != null) {
                helper.setContactFeed(resultFeed);
                helper.setCurrentTotal(max);
                helper.setEntries(resultFeed.getEntries());
                helper.getContacts();
                // Page through the remaining contacts
                while (resultFeed.getTotalResults() > helper.getCurrentTotal()) {
                    postProgress("Loading more contacts...");
                    String start = "" + helper.getCurrentTotal();
                    query = new Query(
                            new URL(FEED_URL));
                    query.addCustomParameter(new Query.CustomParameter("max-results", "" + max));
                    query.addCustomParameter(new Query.CustomParameter("start-index", start));
                    resultFeed = mService.getFeed(query, ContactFeed.class);
                    helper.setContactFeed(resultFeed);
                    helper.setCurrentTotal(helper.getCurrentTotal() + max);
                    helper.setEntries(resultFeed.getEntries());
                    helper.getContacts();
                }
                postProgress("All Done");
            }
        } catch (Exception e) {
            L.e(BuildListFragment.class.getSimpleName(), e.toString());
        }
        return mService;
    }


    /**
     * Advances one step per call. First call: no account, so the activity's account picker opens.
     * onActivityResult stores the name and calls again, which starts fetchToken. Its thread calls
     * once more, and the pull starts unless isActivityLeaved is set.
     */
    private void getGmailContacts() {

        if (gmailAccountName == null) {
            activity.chooseAccount();
        } else if (gmailAccountName != null && gmailToken == null) {
            fetchToken();
        } else if (gmailToken != null && gmailAccountName != null && !isActivityLeaved) {
            startPullingTask(new GmailContactsHelper());
        }
    }

    /**
     * When not logged in, login reports back through facebookHandler, which retries this method so
     * the pull starts after a successful login.
     */
    private void getFacebookContacts() {
        if (facebookManager.isLogin()) {
            startPullingTask(new FacebookContactsHelper());
        } else {
            facebookManager.login(activity, facebookHandler);
        }
    }

    /**
     * msg.obj must be an Integer, since it is cast directly; only 0 leads to a retry, and other
     * values are ignored.
     */
    Handler facebookHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null && msg.obj != null) {
                switch ((Integer) msg.obj) {
                    case 0:
                        getFacebookContacts();
                        break;
                }
            }
        }
    };

    private void getPhoneContacts() {
        startPullingTask(new PhoneContactsHelper());
    }

    /**
     * An OK result from the account picker must carry data, because the account name is read from
     * it without a null check.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result from the account picker must carry data with the account name. A cancel on either gmail step returns the gmail item to its add state.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case MainActivity.CHOOSE_ACCOUNT_REQUEST_CODE:
                    gmailAccountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    getGmailContacts();
                    break;
                case AUTH_ACCOUNT_REQUEST_CODE:
                    getGmailContacts();
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case MainActivity.CHOOSE_ACCOUNT_REQUEST_CODE:
                case AUTH_ACCOUNT_REQUEST_CODE:
                    switchItemStateToAdd(gmailItem);
                    break;
            }
        }

        // Every result, whatever its code, is also forwarded to the Facebook manager so its login
        // flow can finish.
        facebookManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Holder kept in each row's tag. status records the row's last applied state so
     * handleCurrentTaskStatus can restore it on resume.
     */
    static class ItemViewHolder {

        static final int STATUS_NOT_STARTED = 10;
        static final int STATUS_IN_PROGRESS = 11;
        static final int STATUS_DONE = 12;

        ImageView itemImage;
        TextView itemText;
        ProgressBar itemProgressBar;
        int status;
    }


    /**
     * The listener and store helper must be set before the task starts because the helper uses
     * them in the background. The row shows progress before execute, which must be called on the
     * UI thread.
     */
    private void startPullingTask(BaseContactsHelper helper) {
        helper.setListener(this);
        helper.setStoreHelper(storeHelper);
        switchItemStateToProgress(getViewByHelperId(helper));

        pullContactsAsyncTask = new PullContactsAsyncTask(helper);
        pullContactsAsyncTask.execute();
    }

    /**
     * Clears the field after cancelling, so a later resume or destroy finds no task.
     */
    private void cancelPullingTask() {
        if (pullContactsAsyncTask != null) {
            pullContactsAsyncTask.cancel();
            pullContactsAsyncTask = null;
        }
    }

    /**
     * Returns null for a null helper or an id with no row, as with the merge and migrate helpers.
     */
    private View getViewByHelperId(BaseContactsHelper helper) {
        View holderView = null;
        if (helper != null) {
            switch (helper.getId()) {
                case PhoneContactsHelper.ID:
                    holderView = phoneListItem;
                    break;
                case GmailContactsHelper.ID:
                    holderView = gmailItem;
                    break;
                case FacebookContactsHelper.ID:
                    holderView = facebookItem;
                    break;
            }
        }
        return holderView;
    }

    /**
     * Holds its helper until cancel clears it; onPostExecute and handleCurrentTaskStatus read it
     * to find the matching row.
     */
    class PullContactsAsyncTask extends AsyncTask<Void, Void, List<RawContact>> {

        private BaseContactsHelper helper;

        public PullContactsAsyncTask(BaseContactsHelper helper) {
            this.helper = helper;
        }

        @Override
        protected List<RawContact> doInBackground(Void... params) {

            List<RawContact> contacts = null;
            // The content resolver, flags and database helper are handed to the helper only when
            // opened from the menu.
            if(fromMenu) {
                helper.setContentResolver(contentResolver);
                helper.setFromMenu(true);
                helper.setFromPR(fromPR);
                helper.setDatabaseHelper(dbHelper);
            }
            // The merge, migrate and Gmail paths store their results through the helper and return
            // an empty list to mean success. Other helpers return their contacts, and a null from
            // them counts as an error.
            switch (helper.getId()) {
                case MigrateRawToContactsHelper.ID:
                case MergeContactsHelper.ID:
                    helper.getMergedContacts();
                    contacts = new ArrayList<RawContact>();
                    break;
                case GmailContactsHelper.ID:
                    BuildListFragment.this.gmailHelperSynchronyously((GmailContactsHelper) helper, gmailToken);
                    contacts = new ArrayList<RawContact>();
                    break;
                default:
                    contacts = helper.getContacts();
                    break;
            }

            // Drops any result after a cancel, so a cancelled run never reports contacts.
            if (isCancelled()) {
                contacts = null;
            }
            return contacts;
        }

        /**
         * After cancel(true), AsyncTask calls onCancelled instead of this method, so a null result
         * here comes from the helper itself.
         */
        @Override
        protected void onPostExecute(List<RawContact> result) {
            boolean isErrorHappening = (result == null);
            View holderView = getViewByHelperId(helper);
            if (isErrorHappening) {
                switchItemStateToError(holderView);
            } else {
                switchItemStateToDone(holderView);
                switch (helper.getId()) {
                    case MigrateRawToContactsHelper.ID:
                    case MergeContactsHelper.ID:
                        mergeFinished();
                        break;

                    case PhoneContactsHelper.ID:
                        // Import flags are set only on the in-memory profile here; mergeFinished
                        // later saves the profile with sync.
                        profile.setDidImportPhoneContacts(true);
                        break;
                    case GmailContactsHelper.ID:
                        profile.setDidImportGmailContacts(true);
                        break;
                }
            }
        }

        /**
         * Cancels with interruption, tells the helper to stop, resets its row to the add state and
         * drops the helper reference.
         */
        public void cancel() {
            cancel(true);
            if (helper != null) {
                helper.setStopped(true);
                if (getViewByHelperId(helper) != null) {
                    switchItemStateToAdd(getViewByHelperId(helper));
                }
                helper = null;
            }
        }
    }


    private LeadSource repContact;

    /**
     * Inserts the user as a lead source row when the profile has an id, with every contacted flag
     * false. In the recruits variant it goes straight to duplicate merging. Otherwise a clone of
     * the profile with importedContacts false is passed as the old state, the live profile is
     * marked imported, and the update runs with sync by profile id.
     */
    public void mergeFinished() {
        repContact = new LeadSource();
        if(profile != null && profile.getProfileId() != null) {
            repContact.setContactedByEmail(false);
            repContact.setContactedByPhone(false);
            repContact.setContactedByFacebook(false);
            repContact.setContactedBySms(false);
            repContact.setId(profile.getProfileId());
            repContact.setFirstName(profile.getName());
            repContact.setLastName(profile.getLastName());
            repContact.setName(profile.getFullName());
            repContact.setUserType(0);
            activity.getContentResolver().insert(LeadSourceDbSchema.CONTENT_URI, repContact.toContentValues());
        }
        if(fromPR) {
            openMergeDuplicatesFragment();
            return;
        }
        Profile oldProfile = (Profile) ((MainActivity) getActivity()).getSyncHelper().cloneObject(profile);
        oldProfile.setImportedContacts(false);
        profile.setImportedContacts(true);
        ((MainActivity) getActivity()).startUpdateWithSync(new AsyncQueryHandler(getActivity().getContentResolver()) {
            @Override
            protected void onUpdateComplete(int token, Object cookie, int result) {
                // The fragment may be detached when the update completes; in that case no sync or
                // navigation happens.
                if (getActivity() == null) {
                    return;
                }
                SyncHelper.getInstance().startSyncForce(getActivity());
                openMergeDuplicatesFragment();
            }
        }, profile, oldProfile, 302, ProfileDbSchema.CONTENT_URI,
                ProfileDbSchema.Columns.PROFILE_ID + "=?", new String[]{profile.getProfileId()});
    }

    /**
     * Always passes fromMenu true to the next screen, along with the recruits flag and any recruit
     * data.
     */
    protected void openMergeDuplicatesFragment() {
        Fragment fragment = new MergeDuplicatesFragment();
        Bundle b = new Bundle();
        b.putBoolean("fromMenu", true);
        b.putBoolean("fromPR", fromPR);
        b.putSerializable("key_recruit_data", recruitData);
        fragment.setArguments(b);
        ((MainActivity)getActivity()).removeFragmentFromList(fragment);
        ((MainActivity)getActivity()).startFragment(fragment);
    }

    private Profile profile;


    /**
     * Reports whether the screen was opened from the menu, as read from its arguments.
     */
    public boolean isFromMenu() {
        return fromMenu;
    }

    /**
     * Helpers and the Gmail fetch call this from background threads, so the text change is posted
     * to the UI thread. It does nothing before the dialog is first created.
     */
    @Override
    public void postProgress(final String message) {
        if (progressDialog != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setMessage(message);
                }
            });
        }
    }
}
