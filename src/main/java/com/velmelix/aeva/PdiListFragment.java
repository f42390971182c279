/*
 * Shows the logged-in manager's reps in a view pager whose tab indicator can be swapped for a tag
 * bar, with a demo-short total and a predicted CPO in the header. Each resume or unhide runs
 * update(), which starts the inherited profile load; each overridden load callback then pushes the
 * whole managerRepViewsMap into the adapter again. Search results come back through
 * onActivityResult and become tags, either directly or after an async tag-table lookup; adding or
 * removing a tag flips the switcher and the pager's page count. Checking a rep inserts or
 * soft-deletes a PdiPhoneRecord and queues a sync, while the more menu marks a rep as
 * tried-to-check-in and can also send a stock app message.
 */
package com.velmelix.aeva;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.velmelix.adapter.PdiListPagerAdapter;
import com.velmelix.db.MessageDbSchema;
import com.velmelix.db.PdiPhoneRecordDbSchema;
import com.velmelix.db.ProfileDbSchema;
import com.velmelix.db.Table;
import com.velmelix.db.TagDbSchema;
import com.velmelix.db.entity.ManagerRepView;
import com.velmelix.db.entity.Message;
import com.velmelix.db.entity.PdiPhoneRecord;
import com.velmelix.db.entity.Profile;
import com.velmelix.db.entity.Tag;
import com.velmelix.db.entity.UpdateEntity;
import com.velmelix.dialog.CancelableProgressDialog;
import com.velmelix.dialog.ChooseOptionDialog;
import com.velmelix.helpers.PredictedCpoHelper;
import com.velmelix.model.TagBarItem;
import com.velmelix.net.BaseOperation;
import com.velmelix.net.WSUrl;
import com.velmelix.net.sync.SyncHelper;
import com.velmelix.pageindicator.TabPageIndicator;
import com.velmelix.utils.ContactUtils;
import com.velmelix.view.TagBarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Displays the list of PDI contacts as a view pager, main info about the report and a tag bar.
 */
public class PdiListFragment extends PdiBaseFragment implements View.OnClickListener, OnMainActivityResultReceivable,
        PdiListPagerAdapter.OnPdiActionsListener, TagBarView.OnTagActionListener, IUpdatable {

    /**
     * Cookie passed with the local message insert in createDefaultMessage, together with token
     * 291.
     */
    private static final String COOKIE_INSERT_NEW_MESSAGE = "insert_new_message";
    /**
     * Request code for the live search launch, checked again in onActivityResult.
     */
    private static final int REQUEST_SEARCH_PROFILE_AND_TAG = 301;
    /**
     * Tag set on the POST operation built in createDefaultMessage.
     */
    private static final String CREATE_MESSAGE_OPERATION_TAG = "create_message_operation_tag";

    /**
     * Fragment arguments; only the "initPage" int is read from them.
     */
    Bundle bundle;
    /**
     * Page the pager opens on, 0 when there are no arguments or no "initPage" key.
     */
    int initPage;

    private TextView titleTxt;

    private TagBarView tagBar;

    /**
     * Runs the tag lookup for dot-prefixed search text under token 210; created in onCreateView,
     * so it exists before any search result arrives.
     */
    private TagPDiHandler handlerTag;

    private TextView demoShortTxt;
    private TextView predictedCpoTxt;

    /**
     * Its page count is set to 1 or 4 by switchTagBar, and its rows are replaced in full by
     * updateAdapterData.
     */
    private PdiListPagerAdapter adapter;

    private TabPageIndicator indicator;

    private ViewPager pager;
    private ViewSwitcher pdiViewSwitcher;
    /**
     * Shared by the account chooser and the more menu; whichever was built last is the one
     * dismissed by its item listener or by setTriedToCheckIn.
     */
    private ChooseOptionDialog chooseOptionDialog;
    /**
     * Built lazily, once, by showProgressDialog.
     */
    private CancelableProgressDialog progressDialog;

    /**
     * Holds the account picked in the sync chooser; setAccountName runs before
     * createPDIListContacts so the contacts go to that account.
     */
    private ContactUtils contactUtils = new ContactUtils();
    private View searchBtn;
    private View syncBtn;
    /**
     * Last total passed to onWeekReportsLoaded, used to choose the singular or plural label.
     */
    private int demoShortSum;
    private TextView demosShortLabel;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pdi_list, null);

        //handlers
        handlerTag = new TagPDiHandler(getActivity().getContentResolver());

        return view;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleTxt = (TextView) view.findViewById(R.id.actionBarTitle);
        // Shows a count of 0 until onProfilesLoaded or onSelectedPageLoaded writes the real count.
        titleTxt.setText(getString(R.string.pdi_list_title, 0));

        searchBtn = view.findViewById(R.id.searchBtn);
        searchBtn.setOnClickListener(this);
        //binding actions for sync icon
        syncBtn = view.findViewById(R.id.syncBtn);
        syncBtn.setOnClickListener(this);

        pager = (ViewPager) view.findViewById(R.id.pager);
        indicator = (TabPageIndicator) view.findViewById(R.id.indicator);

        adapter = new PdiListPagerAdapter(indicator);
        adapter.setOnPdiActionsListenerListener(this);

        pager.setAdapter(adapter);
        // Bound after setAdapter so the indicator can build its tabs from the adapter's pages.
        indicator.setViewPager(pager);

        bundle = getArguments();
        initPage = 0;
        if (bundle != null)
            initPage = bundle.getInt("initPage", 0);
        // Set after the adapter is attached; ViewPager clamps an out-of-range page, so initPage 9
        // with four pages opens page 3.
        pager.setCurrentItem(initPage);

        pdiViewSwitcher = (ViewSwitcher) view.findViewById(R.id.pdiViewSwitcher);
        tagBar = (TagBarView) view.findViewById(R.id.pdiTagBar);
        tagBar.setTitleColor(getResources().getColor(R.color.black));

        tagBar.setTagActionListener(this);

        // binding actions
        view.findViewById(R.id.sliding_menu_btn).setOnClickListener(this);
        view.findViewById(R.id.predictedCpoButton).setOnClickListener(this);
        view.findViewById(R.id.demoShortListButton).setOnClickListener(this);

        demoShortTxt = (TextView) view.findViewById(R.id.demoShortTxt);
        predictedCpoTxt = (TextView) view.findViewById(R.id.predictedCpoTxt);
        demosShortLabel = (TextView) view.findViewById(R.id.demosShortLabel);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads local data first, then forces a sync on every resume.
        update();

        // Force a sync.
        SyncHelper.getInstance().startSyncForce(getActivity());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // A fragment shown again with show/hide is not resumed, so the reload has to happen here
        // as well.
        if (!hidden) {
            update();
        }
    }

    @Override
    public void update() {
        // Skipped while detached, because getActivity() and the views may not be there yet.
        if (isAdded()) {
            // Reset to 0 here; onWeekReportsLoaded writes the real total once it arrives.
            demoShortTxt.setText(String.valueOf(0));

            getAndShowProfiles(tagBar);

            // Works out the office's predicted CPO asynchronously; only the formatted string is
            // shown, and the int is ignored.
            new PredictedCpoHelper(getActivity().getContentResolver(), new PredictedCpoHelper.PredictedCpoListener() {
                @Override
                public void onPredictedCpoReceived(int predictedCpo, String cpo) {
                    predictedCpoTxt.setText(cpo);
                }
            }).startQueryForOffice();
        }
    }

    @Override
    protected void getAndShowProfiles(TagBarView tagBar) {
        // The inherited load is started first; the immediate adapter refresh shows whatever the
        // map holds now, and each load callback refreshes it again later.
        super.getAndShowProfiles(tagBar);

        updateAdapterData();
    }

    /**
     * Toggles the switcher between the tab indicator and the tag bar. With tags present, the pager
     * collapses to one page; with none left, it goes back to four. The next-view checks make a
     * repeated call a no-op, so adding a second tag doesn't flip back to the tabs.
     */
    void switchTagBar() {
        // ViewSwitcher has two children and getNextView is the hidden one, so its id tells which
        // view is on screen. Example: first tag added, next is tagBar, so the tag bar is shown
        // with one page; last tag deleted, count 0, next is indicator, so the tabs come back with
        // four pages.
        int nextViewId = pdiViewSwitcher.getNextView().getId();
        if (tagBar.getTagCount() > 0 && (nextViewId == tagBar.getId())) {
            pdiViewSwitcher.showNext();
            adapter.setCount(1);
            adapter.notifyDataSetChanged();       
            // Jumps to page 0 without animation, since only one page is left.
            pager.setCurrentItem(0, false);
        }
        else {
            // Returns while tags remain, or when the indicator is already on screen.
            if (tagBar.getTagCount() > 0 || (nextViewId != indicator.getId()))
                return;
            pdiViewSwitcher.showNext();
            adapter.setCount(4);
            adapter.notifyDataSetChanged();            
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchBtn:
                Intent searchIntent = new Intent(getActivity(),
                        LiveSearchRecordActivity.class);
                // Asks the search screen for both profiles and tags; the pick comes back as
                // search_id and search_name.
                searchIntent.putExtra(LiveSearchRecordActivity.KEY_SEARCH_TYPE, LiveSearchRecordActivity.SEARCH_TYPE_PROFILE_AND_TAG_PDI_LIST);
		        // Started through the host activity, not the fragment. Its request code is what
		        // onActivityResult matches.
		        getActivity().startActivityForResult(searchIntent,REQUEST_SEARCH_PROFILE_AND_TAG);
                break;
            case R.id.sliding_menu_btn:
                activity.toggle();
                break;
            case R.id.syncBtn:
                // Account names are keyed "1", "2", … so two accounts with the same name still get
                // separate entries.
                AccountManager manager = AccountManager.get(activity);
                Account[] accounts = manager.getAccounts();
                HashMap<String, String> hashAccounts = new HashMap<String, String>();
                int accountNumber = 0;
                for (Account account : accounts) {
                        accountNumber++;
                    hashAccounts.put(String.valueOf(accountNumber),account.name);
                }
                // HashMap order need not follow the key numbers, but options and accountName are
                // filled in the same pass, so index i in both refers to the same account.
                String options[] = new String[hashAccounts.size()];
                final String accountName[] = new String[hashAccounts.size()];
                int index =0;
                for (Iterator<Map.Entry<String, String>> it = hashAccounts.entrySet().iterator(); it.hasNext();) {
                    Map.Entry<String, String> pairs = it.next();
                    options[index] = pairs.getValue();
                    accountName[index] = pairs.getValue();
                    // Removing through the iterator is allowed during iteration and leaves
                    // hashAccounts empty once the loop ends.
                    it.remove();
                    index++;
                }
                // Lists device accounts by name; picking one stores it, closes the dialog and
                // copies the managerRepContacstMap contacts into that account.
                chooseOptionDialog = new ChooseOptionDialog(activity, options, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // position indexes accountName, which matches the order of options shown
                        // in the dialog.
                        contactUtils.setAccountName(accountName[position]);
                        chooseOptionDialog.dismiss();
                        contactUtils.createPDIListContacts(activity, managerRepContacstMap);
                    }
                }, null, ChooseOptionDialog.TYPE_ACCOUNT);
                chooseOptionDialog.show();


                break;
            case R.id.predictedCpoButton:
                Intent weekView = new Intent(getActivity(), WeekViewActivity.class);
                // Uses the fragment's inherited profile field, not a rep's profile, for the office
                // id.
                weekView.putExtra("office_id", profile.getOfficeId());
                startActivity(weekView);
                break;
            case R.id.demoShortListButton:
                getActivity().startActivity(new Intent(getActivity(), DemoShortListActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only OK results are used, and data is read without a null check.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_SEARCH_PROFILE_AND_TAG) {
                String searchId = data.getStringExtra("search_id");
                String searchText = data.getStringExtra("search_name");
                // search_name decides whether the tag is looked up by text or added with search_id
                // as it stands.
                getTags(searchText,searchId);
            }
        }

        // Passed on to super after the local handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPdiItemCheckedChange(final ManagerRepView managerRepView, boolean isChecked) {
        // On check, a new record links the logged-in profile to this rep; created and recordDate
        // each read the clock separately as millisecond strings.
        if (isChecked) {
            PdiPhoneRecord pdiPhoneRecord = new PdiPhoneRecord();
            pdiPhoneRecord.setRandomUuid();
            pdiPhoneRecord.setProfileId(VectorApplication.getInstance().getProfile().getProfileId());
            pdiPhoneRecord.setRepId(managerRepView.getProfile().getProfileId());
            pdiPhoneRecord.setCreated(String.valueOf(Calendar.getInstance().getTimeInMillis()));
            pdiPhoneRecord.setRecordDate(String.valueOf(Calendar.getInstance().getTimeInMillis()));

            // Save to database and then sync
            activity.startInsertWithSync(handler, pdiPhoneRecord, 421,
                    PdiPhoneRecordDbSchema.CONTENT_URI);

            // Kept on the row view so that unchecking later can find the record and its id.
            managerRepView.setPdiPhoneRecord(pdiPhoneRecord);

            // The profile is cloned before noCheckIn2PlusDays is cleared, so newUpdate gets both
            // the old and the new state.
            Profile oldProfile = (Profile) ((BaseActivity) getActivity()).getSyncHelper().cloneObject(managerRepView.getProfile());
            managerRepView.getProfile().setNoCheckIn2PlusDays(false);
            activity.getSyncHelper().newUpdate(oldProfile, managerRepView.getProfile());

        } else {
            // Unchecking does nothing for a row that never had a record.
            PdiPhoneRecord pdiPhoneRecord = managerRepView.getPdiPhoneRecord();
            if (pdiPhoneRecord != null) {
                // Remove from network
                activity.getSyncHelper().newDelete(
                        UpdateEntity.getDeletingEntity(pdiPhoneRecord.getId(), PdiPhoneRecord.class.getSimpleName()));

                // Soft delete from database
                pdiPhoneRecord.setDeleted(true);

                // Soft delete: the row stays, with deleted set, updated under token 422 and
                // matched by the table-qualified id column.
                handler.startUpdate(422, null,
                        PdiPhoneRecordDbSchema.CONTENT_URI, pdiPhoneRecord.toContentValues(),
                        Table.PDI_PHONE_RECORD.getName() + "." + PdiPhoneRecordDbSchema.Columns.ID.getName() + "=?", new String[] {
                            pdiPhoneRecord.getId()
                        });
            }
        }
    }

    @Override
    public void onPdiItemClick(View v, ManagerRepView managerRepView) {
        final Profile profile = managerRepView.getProfile();
        switch (v.getId()) {
            case R.id.btnCall:
                // doCall does nothing for a null or empty number.
                String phone = managerRepView.getPhoneNumber();
                doCall(phone);
                break;
            case R.id.profileLayout:
                showRepProfile(profile.getProfileId());
                break;
            case R.id.reportLayout:
                showReport(profile.getProfileId());
                break;
            case R.id.imgNotes:
                showNotes(profile);
                break;
            case R.id.imgMessages:
                showMessages(profile);
                break;
            case R.id.imgNotif:
                showNotif(profile);
                break;
            case R.id.imgMoreMenu:
                showMoreMenu(profile);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSelectedPageLoaded(int itemsCount) {
        // Called by the adapter with the item count of the page it just loaded.
        titleTxt.setText(getActivity().getString(R.string.pdi_list_title, itemsCount));
    }

    private void showMessages(Profile profile) {
        Intent intent = new Intent(getActivity(), ManagerMessagesActivity.class);
        intent.putExtra("rep_profile_id", profile.getProfileId());
        startActivity(intent);
    }

    private void showMoreMenu(final Profile profile) {
        // Both options mark the rep as tried-to-check-in; the second also sends the stock
        // call-later message.
        String[] moreMenuOptions = {
                getString(R.string.pdi_more_menu_left_message),
                getString(R.string.pdi_more_menu_app_message)
        };

        chooseOptionDialog = new ChooseOptionDialog(getActivity(), moreMenuOptions,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:
                                // Left message
                                setTriedToCheckIn(profile);
                                break;
                            case 1:
                                // Left message
                                setTriedToCheckIn(profile);
                                // Send app message
                                createDefaultMessage(profile, R.string.pdi_call_later_message);
                                break;
                        }
                    }
                }, null, ChooseOptionDialog.TYPE_MORE_MENU);

        chooseOptionDialog.show();
    }

    private void getTags(final String textTag, final String idTag) {
        // Text starting with "." is looked up among non-deleted tags; TagPDiHandler then adds the
        // first match with its stored id and automatic flag. Any other text is added at once with
        // the search id and auto set to false.
        if (textTag.startsWith(".")) {
            handlerTag.startQuery(210, null, TagDbSchema.CONTENT_URI,
                    TagDbSchema.Query.PROJECTION, Table.TAG.getName() + "." + TagDbSchema.Columns.DELETED.getName() + "=0 and "
                            + Table.TAG.getName() + "=?", new String[] {
                        textTag
                    }, null);
        } else {
            addTag(idTag, textTag, false);
        }
    }

    private void createDefaultMessage(Profile profile, int resStringId) {
        // Message goes from the logged-in profile, as manager, to this rep, as rep, and gets a
        // random uuid and the current millis.
        Profile loggedProfile = VectorApplication.getInstance().getProfile();
        Message messageEntity = new Message();
        String message = getActivity().getString(resStringId);
        messageEntity.setRandomUuid();
        messageEntity.setDateTime(String.valueOf(Calendar.getInstance().getTimeInMillis()));
        messageEntity.setMessage(message);
        messageEntity.setToProfileId(profile.getProfileId());
        messageEntity.setProfileId(loggedProfile.getProfileId());
        messageEntity.setSenderRole(Profile.Role.ROLE_MANAGER.toString());
        messageEntity.setReceiverRole(Profile.Role.ROLE_REP.toString());

        // save to network.
        ((BaseActivity) getActivity()).getSyncHelper().newCreate(messageEntity);

        // Apart from the sync-helper create, the message is also sent straight away as a POST to
        // the create-message endpoint.
        BaseOperation operation = new BaseOperation();
        operation.setUrl(WSUrl.CREATE_MESSAGE);
        operation.setTag(CREATE_MESSAGE_OPERATION_TAG);
        operation.setMethod(BaseOperation.Method.POST);
        operation.getEntities().add(messageEntity);
        ((BaseActivity) getActivity()).sendNetworkOperation(operation);

        // Set after the network operation has been built; the local insert that follows carries
        // the read flag as true.
        messageEntity.setMessageRead(true);

        // save to database.
        handler.startInsert(291, COOKIE_INSERT_NEW_MESSAGE,
                MessageDbSchema.CONTENT_URI, messageEntity.toContentValues());
    }

    private void setTriedToCheckIn(Profile profile) {
        BaseActivity thisBaseActivity = (BaseActivity) getActivity();

        // Cloned before the flag changes, so startUpdateWithSync receives both the old and the new
        // profile; update token 302, matched on profile id.
        Profile oldProfile = (Profile) thisBaseActivity.getSyncHelper().cloneObject(profile);

        profile.setTriedToCheckIn(true);

        thisBaseActivity.startUpdateWithSync(handler, profile, oldProfile,
                            302, ProfileDbSchema.CONTENT_URI,
            ProfileDbSchema.Columns.PROFILE_ID + "=?",
            new String[]{
                profile.getProfileId()
            });

        // Closes the more-menu dialog that called this method.
        chooseOptionDialog.dismiss();

        // Refreshes the rows at once with the in-memory profile, which already has the flag set.
        updateAdapterData();
    }

    private void showNotif(Profile profile) {
        Intent intent = new Intent(getActivity(), RepNotificationActivity.class);
        intent.putExtra("user_role", Profile.Role.ROLE_MANAGER.toString());
        intent.putExtra("rep_profile_id", profile.getProfileId());
        startActivity(intent);
    }

    private void showNotes(Profile profile) {
        Intent intent = new Intent(getActivity(), NotesActivity.class);
        intent.putExtra("key_id", profile.getProfileId());
        intent.putExtra("key_name", profile.getFullName());
        intent.putExtra("key_type", Profile.class.getSimpleName());
        intent.putExtra("user_role", Profile.Role.ROLE_MANAGER.toString());
        startActivity(intent);
    }

    private void showRepProfile(String profileId) {
        Intent intent = new Intent(getActivity(), RepInfoActivity.class);
        intent.putExtra("rep_profile_id", profileId);
        getActivity().startActivity(intent);
    }

    private void showReport(String profileId) {
        Intent intent = new Intent(getActivity(), WeekViewActivity.class);
        intent.putExtra("rep_profile_id", profileId);
        getActivity().startActivity(intent);
    }

    private void doCall(String phone) {
        if (!TextUtils.isEmpty(phone)) {
            // The number is trimmed and sent as a tel: URI; ACTION_CALL dials directly, without
            // the dialer showing first, and Android requires the CALL_PHONE permission for it.
            String uri = "tel:" + phone.trim();
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse(uri));
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onTagAdded(TagBarItem tag) {
        // Only switches the view here; profiles are not reloaded when a tag is added.
        switchTagBar();
    }

    @Override
    public void onTagDeleted(TagBarItem tag) {
        // Switches back first if this was the last tag, then reloads the profiles.
        switchTagBar();
        getAndShowProfiles(tagBar);
    }

    /**
     * Query runs off the main thread; onQueryComplete comes back on the thread that created the
     * handler, here the UI thread in onCreateView.
     */
    class TagPDiHandler extends AsyncQueryHandler {

        public TagPDiHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            switch (token) {
                case 210:
                    // Only the first matching row is used; no match adds nothing.
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        Tag tag = Tag.fromCursor(cursor);
                        addTag(tag.getId(), tag.getTag(), tag.isAutomaticTag());
                    }
                    // Any non-null cursor is closed, whether it had rows or not.
                    if (cursor != null)
                        cursor.close();
                    break;
                default:
                    break;
            }

        }

    }

    @Override
    protected void onProfilesLoaded() {
        if (isAdded() && getActivity() != null) {
            // Title shows the number of loaded reps; the four count loads that follow each refresh
            // the adapter through their own callbacks.
            titleTxt.setText(getActivity().getString(R.string.pdi_list_title, managerRepViewsMap.size()));
            getMessageCount();
            getNotifCount();
            getPdiPhoneRecord();
            getNoteCount();
            updateAdapterData();
        }
    }

    @Override
    protected void onPdiPhoneRecordsLoaded() {
        updateAdapterData();
    }

    @Override
    protected void onWeekReportsLoaded(int demoShortSum) {
        updateAdapterData();

        this.demoShortSum = demoShortSum;
        // Locale.US grouping keeps commas whatever the device locale, so 1234 shows as "1,234".
        demoShortTxt.setText(String.format(Locale.US, "%,d", this.demoShortSum));
        // Singular only for exactly 1; 0 and anything above 1 get the plural label.
        demosShortLabel.setText(this.demoShortSum == 1 ? getString(R.string.demo_short_singular) : getString(R.string.demos_short_plural));
    }

    @Override
    protected void onMessageCountLoaded() {
        updateAdapterData();
    }
    @Override
    protected void onNoteCountLoaded()
    {
        updateAdapterData();
    }
    @Override
    protected void onNotifCountLoaded() {
        updateAdapterData();
    }

    private void updateAdapterData() {
        // Hands the adapter a new list of the map's values, in the map's iteration order, so it
        // does not hold the live collection.
        adapter.setData(new ArrayList<ManagerRepView>(managerRepViewsMap.values()));
    }

    private void showProgressDialog() {
        // First call builds the dialog and starts writing the contacts; later calls only show the
        // dialog again.
        if (progressDialog == null) {
            progressDialog = new CancelableProgressDialog(activity, R.string.progress, false);
            progressDialog.setMessage(R.string.save_contacts);
            contactUtils.createPDIListContacts(activity, managerRepContacstMap);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgressDialog() {
        // Safe to call before the dialog exists or after it is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void addTag(String id,String text, boolean auto){
        // Skipped when the tag bar reports it already holds this id and text, so repeating a
        // search adds no second copy.
        if(!tagBar.containTag(id, text)){
            tagBar.addTag(new TagBarItem(id, text, auto));
        }
    }
}
