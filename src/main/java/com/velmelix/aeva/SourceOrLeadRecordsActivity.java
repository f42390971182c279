/*
 * Shows one lead or lead-source record and lets the user create, edit, delete, switch type or
 * merge it. When the launching intent carries an id, loader 100 reads the record and then starts
 * the source (75), area (60) and phone (30) loaders, and the phone loader starts the email loader
 * (20). Without an id, a new Lead is built in memory and the screen opens straight in edit mode.
 * The newContact model, ownerId and the isEditMode flag are shared by the child views, the click
 * handler and the loader callbacks, and typed edits are copied into the model only when Done is
 * pressed. Delete checks also run as loaders and end in a soft delete or hide through
 * StoreRecordsHelper, while the public static menu, switch and merge helpers take any BaseActivity
 * and loader callbacks as parameters.
 */
package com.velmelix.aeva;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velmelix.db.AreaOfTownDbSchema;
import com.velmelix.db.CallbackDbSchema;
import com.velmelix.db.ContactDbSchema;
import com.velmelix.db.DatabaseHelper;
import com.velmelix.db.EmailAddressDbSchema;
import com.velmelix.db.LeadDbSchema;
import com.velmelix.db.LeadSourceDbSchema;
import com.velmelix.db.PhoneNumberDbSchema;
import com.velmelix.db.entity.EmailAddress;
import com.velmelix.db.entity.Lead;
import com.velmelix.db.entity.LeadSource;
import com.velmelix.db.entity.PhoneNumber;
import com.velmelix.dialog.ChooseOptionDialog;
import com.velmelix.dialog.ConfirmationDialog;
import com.velmelix.dialog.DeleteRecordDialog;
import com.velmelix.dialog.DialogButtonPressedListener;
import com.velmelix.helpers.StoreRecordsHelper;
import com.velmelix.model.InfoDialogItem;
import com.velmelix.net.sync.SyncHelper;
import com.velmelix.utils.UIUtils;
import com.velmelix.view.AreaOfTownView;
import com.velmelix.view.ContactInfoView;
import com.velmelix.view.ContactNameView;
import com.velmelix.view.EmailInfoView;
import com.velmelix.view.SourceInfoView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;

/**
 * Acts as the loader callback for every query on this screen and as the click listener handed to
 * the child views, so both kinds of event are routed through the two big switch methods below.
 */
public class SourceOrLeadRecordsActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

   
    private ContentResolver cResolver;
    SourceOrLeadRecordsActivity thisObject;

    private RelativeLayout bestToCallLayout;
    private LinearLayout fbHeaderLayout, fbLayout;
    private LinearLayout moreInfoLayout;
    private ImageView btnMoreMenu, btnCancel, btnEdit, btnApply, btnBack, starBestToCall;
    private View back;
    private ContactInfoView contactInfoView;
    private ContactNameView contactNameView;
    private SourceInfoView sourceInfoView;
    private EmailInfoView emailInfoView;
    private AreaOfTownView areaInfo;
    private View qualifyInfoView;
    private TextView actionBarTitle;
    /**
     * Area name cached from loader 60. It is pushed into areaInfo on every layout rebuild and
     * passed to the area search screen.
     */
    private String areaName;
    /**
     * Read by the best-to-call listener and the touch handler as well as the layout code. It must
     * be changed only through setEditModeEnabled so the child views stay in step.
     */
    private boolean isEditMode;
    /**
     * Fixed for the life of the screen from KEY_USER_IS_LEAD. It chooses the titles, the qualify
     * row, the source and area blocks, and which delete check runs.
     */
    private boolean isLeadRecord;

    /**
     * Values 0 to 2 are tags on the more-info rows read by moreInfoClickListener. Values 3 to 6
     * are request codes matched in onActivityResult.
     */
    public static final int LEADS_ID = 0;
    public static final int QUALIFY_ID = 1;
    public static final int NOTES_ID = 2;
    public static final int GET_SORCE_ID = 3;
    public static final int GET_AREA_ID = 4;
    public static final int QUALIFY_LEAD = 5;
    public static final int SELECT_ENTITIES_RESULT = 6;
    /**
     * Static because showMoreMenu is static and its item listener must dismiss the dialog it
     * belongs to. It always refers to the most recently built menu.
     */
    private static ChooseOptionDialog chooseOptionDialog;
    /**
     * Static so the merge confirmation listener created in mergeSelectedIds can reach the list
     * when its button is pressed. The last element is the contact the merge was started from.
     */
    private static ArrayList<String> selectedIds = null;

    /**
     * The single model for the screen. Loader 100 replaces it wholesale, so unsaved changes held
     * only in the model are lost on every reload.
     */
    private Lead newContact = new Lead();
    /**
     * Null or empty means the record has not been stored yet. The first Done sets it from the
     * insert, and from then on the screen behaves as an existing record.
     */
    private String ownerId;
    /**
     * Simple class name of Lead or LeadSource. It is given to the phone and email views together
     * with ownerId to tag the rows they save.
     */
    private String ownerType;
    private LinkedList<EmailAddress> emails;
    /**
     * Marks a Facebook id removal that is still pending. It is applied only when an existing
     * record is saved, and is cleared by Undo or Cancel.
     */
    private boolean isFbIdDeleted = false;
    private LayoutInflater inflater;
    private View.OnClickListener moreInfoClickListener;
    private StoreRecordsHelper storeHelper;
    private ToggleButton toggleBestToCall;
    /**
     * Set by the delete-check loaders just before showDeleteRecordDialog runs. True leads to the
     * deleted flag; false means the record is only hidden.
     */
    private boolean canDelete = false;
    public static final String KEY_QUALIFY_IS_MANDATORY = "qualify_is_mandatory";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_USER_IS_LEAD = "user_is_lead";
    public static final String KEY_CLOSE_AFTER_SAVE = "close_after_save";
    public static final String KEY_NEW_NAME = "new_name";
    public static final String KEY_SOURCE_IS_LEAD = "source_is_lead";

    private boolean isQualifyMandatory, isCloseAfterSave,is_source_a_lead;
    private DatabaseHelper dbHelper;

    /**
     * Only runs for a non-null contact that is not qualified. switchType returns the id of the
     * switched record; a null or empty id leaves the current screen as it is. On success the
     * screen for the new id replaces this one, and the lead flag is taken from getUserType() as
     * read after the switch call.
     */
    private static void switchContact(BaseActivity activity, Lead contact) {
        if (contact != null && !contact.getQualified()) {
            String newId = contact.switchType(activity, false, false);

            if (newId != null && !newId.equals("")) {
                Intent i = new Intent(activity, SourceOrLeadRecordsActivity.class);
                i.putExtra(KEY_USER_ID, newId);
                i.putExtra(KEY_USER_IS_LEAD, contact.getUserType() == 1);
                activity.startActivity(i);
                activity.finish();
                // The broadcast is sent after finish so list screens reload and show the record
                // under its new type.
                activity.sendBroadcast(new Intent().setAction("refresh_all_page"));
            }
        }
    }

    /**
     * Reads the intent, builds the views, then either starts the full-record loader for an
     * existing id or prepares a blank Lead in edit mode.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thisObject = this;

        setContentView(R.layout.activity_source_or_lead_records);
        cResolver = getContentResolver();
        storeHelper = new StoreRecordsHelper(cResolver);
        dbHelper = DatabaseHelper.getInstance(getApplicationContext());
        // The intent extra can still come back null, which is why the name is null-checked before
        // it is split.
        String newName = "";

        // The extras must be read before initViews and setUpMoreInfoLayout, because both branch on
        // isLeadRecord and ownerId.
        if (getIntent() != null) {
            ownerId = getIntent().getStringExtra(KEY_USER_ID);
            isLeadRecord = getIntent().getBooleanExtra(KEY_USER_IS_LEAD, false);
            ownerType = isLeadRecord ? Lead.class.getSimpleName() : LeadSource.class.getSimpleName();
            isQualifyMandatory = getIntent().getBooleanExtra(KEY_QUALIFY_IS_MANDATORY, false);
            isCloseAfterSave = getIntent().getBooleanExtra(KEY_CLOSE_AFTER_SAVE, false);

            newName = getIntent().getStringExtra(KEY_NEW_NAME);
            is_source_a_lead=getIntent().getBooleanExtra(KEY_SOURCE_IS_LEAD, false);


        }
        // This order matters. setUpMoreInfoLayout needs the inflater and attaches
        // moreInfoClickListener, which would still be null if initListeners ran later.
        inflater = getLayoutInflater();
        initViews();
        initListeners();

        setUpMoreInfoLayout(isLeadRecord);

        // For an existing record the model is filled asynchronously by loader 100, and that
        // loader's result attaches the best-to-call listener.
        if (!TextUtils.isEmpty(ownerId)){
            getSupportLoaderManager().initLoader(100, null, this);
        }else {
            // For a new record, the random UUID gives the model an id before anything is stored.
            newContact = new Lead();
            newContact.setRandomUuid();
            // Attached here because loader 100 never runs for a new record.
            setBestToCallListener();
            if (newName!=null) {
                newContact.setName(newName);
                // The name splits at the first space. "Ann Lee Smith" gives first name "Ann" and
                // last name "Lee Smith", and "Cher" gives only a first name. " Ann" has its space
                // at index 0, so the whole string becomes the first name. "Ann " has nothing after
                // the space, so no last name is set.
                if (newName.length()>0) {
                    int space=newName.indexOf(" ");
                    if (space>0){
                        newContact.setFirstName(newName.substring(0, space).trim());
                        if (newName.length()>space+1){
                            newContact.setLastName(newName.substring(space+1).trim());
                        }
                    }else{
                        newContact.setFirstName(newName);
                    }
                   
                }
            }
            // User type 1 marks a lead and 0 marks a source, the same encoding that showMoreMenu
            // and mergeLeadOrSource test.
            newContact.setUserType(isLeadRecord? 1 : 0);
            // The source_id extra can be absent, leaving the referrer null. The lead branch below
            // checks for that case.
            newContact.setReferredById(getIntent().getStringExtra("source_id"));
            newContact.setReferredByType(is_source_a_lead?(Lead.ReferredType.lead.toString()):(Lead.ReferredType.lead_source.toString()));
            // Edit mode must be on before the layouts are built so that every child view is drawn
            // editable.
            setEditModeEnabled(true);
            setUpLayoutsFromModel();
            // Loader 75 looks up the referring source to fill in its name. A new lead with no
            // referrer defaults to the signed-in profile id as its source, if that id is not
            // empty.
            if (isLeadRecord && !TextUtils.isEmpty(newContact.getReferredById())){
                getSupportLoaderManager().initLoader(75, null, this);
            }else if (isLeadRecord) {
                String sourceId = VectorApplication.getInstance().getProfile().getProfileId();
                if (!TextUtils.isEmpty(sourceId)){
                    newContact.setReferredById(sourceId);
                    getSupportLoaderManager().initLoader(75, null, this);
                }
            }
        }
    }

    /**
     * Builds the shared listener for the more-info rows. Each row carries its action as an Integer
     * tag set in setUpMoreInfoLayout.
     */
    private void initListeners() {

        moreInfoClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A row without an Integer tag would fail this cast, so every row given this
                // listener must be tagged.
                int id = (Integer) v.getTag();
                switch (id) {
                    // Opens the leads referred by this record, passing whether the record itself
                    // is a lead so that the next screen can query the right referrer type.
                    case LEADS_ID:
                        Intent intent = new Intent(SourceOrLeadRecordsActivity.this, LeadsFromSourceActivity.class);
                        intent.putExtra("lead_source_name", newContact.getName());
                        intent.putExtra("source_id", newContact.getId());
                        intent.putExtra("source_is_lead", isLeadRecord);
                        startActivity(intent);
                        break;
                    case QUALIFY_ID:
                        // The result returns as QUALIFY_LEAD. In this anonymous listener,
                        // this.getClass() names the listener class, so that name is what fromClass
                        // carries.
                        intent = new Intent(SourceOrLeadRecordsActivity.this, QualifyLeadActivity.class);
                        intent.putExtra("lead_id_key", ownerId);
                        intent.putExtra("fromClass", this.getClass().getName());
                        intent.putExtra("lead_name_key", newContact.getName());
                        startActivityForResult(intent, QUALIFY_LEAD);
                        break;
                    // When the model has no stored name, the name falls back to the name fields.
                    // First "Ann" and last "Lee" give "Ann Lee"; an empty first name gives just
                    // the last name.
                    case NOTES_ID:
                        intent = new Intent(SourceOrLeadRecordsActivity.this, NotesActivity.class);
                        intent.putExtra("key_id", newContact.getId());
                        StringBuilder fullName = new StringBuilder();
                        if (TextUtils.isEmpty(newContact.getName())) {
                            if (!TextUtils.isEmpty(contactNameView.getFirstName())) {
                                fullName.append(contactNameView.getFirstName());
                                fullName.append(" ");
                            }
                            fullName.append(contactNameView.getLastName());
                        } else {
                            fullName.append(newContact.getName());
                        }
                        intent.putExtra("key_name", fullName.toString());
                        intent.putExtra("key_type", isLeadRecord ? Lead.class.getSimpleName() : LeadSource.class.getSimpleName());
                        startActivity(intent);
                        break;
                }

            }
        };

    }

    /**
     * Looks up every view and wires clicks to this activity. It relies on ownerId and isLeadRecord
     * already being read from the intent.
     */
    private void initViews() {
        bestToCallLayout = (RelativeLayout) findViewById(R.id.bestTocallLayout);
        if (isLeadRecord) {
            bestToCallLayout.setVisibility(View.VISIBLE);
        }
        contactInfoView = (ContactInfoView) findViewById(R.id.contactInfo);
        contactInfoView.setOnClickListener(this);
        // For a new record the owner id is still null here. The save path sets it again after the
        // first insert.
        contactInfoView.setOwnerInfo(ownerId, ownerType);
        sourceInfoView = (SourceInfoView) findViewById(R.id.sourceInfo);
        sourceInfoView.setOnClickListener(this);
        emailInfoView = (EmailInfoView) findViewById(R.id.emailInfo);
        emailInfoView.setOwnerInfo(ownerId, ownerType);
        fbHeaderLayout = (LinearLayout) findViewById(R.id.layoutFbHeader);
        areaInfo = (AreaOfTownView) findViewById(R.id.areaInfo);
        areaInfo.setOnAreaClickListener(this);
        contactNameView = (ContactNameView) findViewById(R.id.contactNameView);

        // The star and the toggle start off and are set to the stored value once loader 100
        // delivers the record.
        starBestToCall = (ImageView) findViewById(R.id.bestToCallFirstStar);
        starBestToCall.setEnabled(false);
         

        toggleBestToCall = (ToggleButton) findViewById(R.id.bestTocallToggle);
        toggleBestToCall.setChecked(false);

        fbLayout = (LinearLayout) findViewById(R.id.layoutFaceBookInfo);
        moreInfoLayout = (LinearLayout) findViewById(R.id.layoutMoreInfo);
        btnBack = (ImageView) findViewById(R.id.btnBack);
        btnMoreMenu = (ImageView) findViewById(R.id.btnMoreMenu);
        btnApply = (ImageView) findViewById(R.id.btnDone);
        btnCancel = (ImageView) findViewById(R.id.btnCancel);
        btnEdit = (ImageView) findViewById(R.id.btnEdit);
        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        btnApply.setOnClickListener(this);
        btnMoreMenu.setOnClickListener(this);
        btnEdit.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        actionBarTitle = (TextView) findViewById(R.id.actionBarTitle);
        if (isLeadRecord) {
            actionBarTitle.setText(R.string.lead_records);
        } else {
            actionBarTitle.setText(R.string.source_records);
        }
        // A record whose id equals the signed-in profile's id cannot be edited or opened in the
        // more menu from this screen.
        if (ownerId!=null && ownerId.equals(VectorApplication.getInstance().getProfile().getProfileId())){
            btnEdit.setVisibility(View.GONE);
            btnMoreMenu.setVisibility(View.GONE);
            findViewById(R.id.actionBarDivider).setVisibility(View.GONE);



        }
    }

    /**
     * Each id maps to one single-argument query. The argument is read from ownerId or newContact
     * when the loader is created, which is why callers use restartLoader after changing an id. An
     * unknown id returns null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        switch (id) {

            case 20:// load emails
                loader = new CursorLoader(this, EmailAddressDbSchema.CONTENT_URI, EmailAddressDbSchema.Query.PROJECTION,
                        EmailAddressDbSchema.Columns.OWNER_ID + "=?", new String[]{ownerId}, null);
                break;
            case 30:// load phones
                loader = new CursorLoader(this, PhoneNumberDbSchema.CONTENT_URI, PhoneNumberDbSchema.Query.PROJECTION,
                        PhoneNumberDbSchema.Columns.OWNER_ID + "=?", new String[]{ownerId}, null);
                break;
            case 60:// load area info
                loader = new CursorLoader(this, AreaOfTownDbSchema.CONTENT_URI, AreaOfTownDbSchema.Query.PROJECTION,
                        AreaOfTownDbSchema.Columns.ID + "=?", new String[]{newContact.getAreaOfTownId()}, null);
                break;
            // The delete check for a source counts the leads whose referrer is this record.
            case LeadSourceDbSchema.Query.TOKEN_CAN_SOURCE_BE_DELETED:// load leads for delete
                loader = new CursorLoader(this, LeadDbSchema.CONTENT_URI, LeadDbSchema.Query.PROJECTION,
                        LeadDbSchema.Columns.REFERRED_BY_ID + "=?", new String[]{newContact.getId()}, null);
                break;
            case 75://load source
                loader = new CursorLoader(this, LeadSourceDbSchema.CONTENT_URI, LeadSourceDbSchema.Query.PROJECTION,
                        ContactDbSchema.Columns.ID + "=?", new String[]{newContact.getReferredById()}, null);
                break;
            case 100:// load full record
                loader = new CursorLoader(this, LeadDbSchema.CONTENT_URI, LeadDbSchema.Query.PROJECTION_LEAD_RECORD,
                        LeadDbSchema.Columns.ID.getName() + "=?", new String[]{ownerId}, null);

                break;
            case LeadDbSchema.Query.TOKEN_CAN_LEAD_BE_DELETED:// load lead for delete
                loader = new CursorLoader(this, LeadDbSchema.CONTENT_URI, LeadDbSchema.Query.PROJECTION,
                        LeadDbSchema.Columns.ID + "=?", new String[]{newContact.getId()}, null);
                break;
            // The delete check for a qualified lead looks for callbacks owned by it.
            case LeadDbSchema.Query.TOKEN_CAN_PROSPECT_BE_DELETED:// load callback
                loader = new CursorLoader(this, CallbackDbSchema.CONTENT_URI, CallbackDbSchema.Query.PROJECTION,
                        CallbackDbSchema.Columns.OWNERID + "=?", new String[]{newContact.getId()}, null);
                break;
            default:
                break;
        }

        return loader;
    }

    /**
     * A null cursor is ignored. Loader 100 fans out to 75, 60 and 30, and 30 goes on to 20, so
     * emails always load after phones.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (cursor != null) {
            switch (loader.getId()) {
                case 20: // load emails
                    emails = EmailAddress.getEmailsFromCursor(cursor);
                    emailInfoView.setEmailsArray(emails);
                    emailInfoView.setUpEmailLayout();
                    break;
                case 30: // load phones, then emails
                    // Restarting 20 here chains the email load behind the phone load on every
                    // record refresh.
                    getSupportLoaderManager().restartLoader(20, null, this);
                    contactInfoView.setPhonesArray(PhoneNumber.getPhonesFromCursor(cursor));
                    contactInfoView.setUserType(newContact.getUserType());
                    contactInfoView.setUpPhoneLayout();
                    break;
                case 60: // load area info

                    // Column 1 holds the area id and column 2 its name. On an empty result
                    // areaName keeps its earlier value, and the area view is still redrawn with
                    // that value.
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        areaName = cursor.getString(2);
                        newContact.setAreaOfTownId(cursor.getString(1));
                    }
                    areaInfo.setEditMode(isEditMode);
                    areaInfo.setLeadRecord(isLeadRecord);
                    areaInfo.setAreaName(areaName);
                    areaInfo.setUpAreaLayout();

                    break;
                // Any lead still referring to this source turns the delete into a hide.
                case LeadSourceDbSchema.Query.TOKEN_CAN_SOURCE_BE_DELETED:// counts leads and display possibility of delete


                    if (cursor.getCount() > 0) {
                        canDelete = false;
                    } else {
                        canDelete = true;
                    }
                    showDeleteRecordDialog();

                    break;
                case 100: // load full record
                    cursor.moveToFirst();
                    // The stored record replaces the model, and the qualified flag is read from
                    // its own column because it is set separately.
                    newContact = Lead.fromRecordCursor(cursor);
                    newContact.setQualified(cursor.getInt(LeadDbSchema.Query.QUALIFIED_LEAD_RECORD) != 0);
                    if (!TextUtils.isEmpty(newContact.getReferredById())) {
                        getSupportLoaderManager().restartLoader(75, null, this);
                    } else {
                        sourceInfoView.setName("");
                        sourceInfoView.setRelationId(0);
                        sourceInfoView.setUpSourceLayout();
                    }
                    if (!TextUtils.isEmpty(newContact.getAreaOfTownId())) {
                        getSupportLoaderManager().restartLoader(60, null, this);
                    }
                    // The listener is detached while the stored value is restored. Otherwise, in
                    // view mode, setChecked would fire it and write the same value straight back
                    // through updateBestToCall.
                    toggleBestToCall.setOnCheckedChangeListener(null);
                    if (newContact.getBestToCall() != null) {
                        starBestToCall.setEnabled(newContact.getBestToCall());
                        toggleBestToCall.setChecked(newContact.getBestToCall());
                    }
                    setBestToCallListener();

                    contactNameView.setContact(newContact);
                    contactNameView.setUpRecordNameLayout();

                    setUpFbLayout();
                    // The more-info rows are rebuilt on every reload.
                    setUpMoreInfoLayout(isLeadRecord);
                    getSupportLoaderManager().restartLoader(30, null, this);
                    break;
                case 75://load source
                    // Column 3 is read as the source name. When no source matches, the referrer is
                    // cleared, so isMandatoryFieldsFilled then refuses to save a lead.
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        newContact.setSourceName(cursor.getString(3));
                        sourceInfoView.setName(cursor.getString(3));
                        sourceInfoView.setRelationId(newContact.getRelationId());
                        sourceInfoView.setUpSourceLayout();
                    }
                    else
                    {
                        newContact.setReferredById("");
                    }

                    break;
                case LeadDbSchema.Query.TOKEN_CAN_LEAD_BE_DELETED:// load lead for delete

                    // A qualified lead also needs the callback check. An unqualified lead can be
                    // deleted outright.
                    cursor.moveToFirst();
                    final Lead lead = Lead.fromCursor(cursor);
                    if (lead.getQualified()) {
                        getSupportLoaderManager().restartLoader(LeadDbSchema.Query.TOKEN_CAN_PROSPECT_BE_DELETED, null, this);
                    } else {
                        canDelete = true;
                        showDeleteRecordDialog();
                    }

                    break;
                case LeadDbSchema.Query.TOKEN_CAN_PROSPECT_BE_DELETED:// load callback
                    // Any callback owned by the prospect turns the delete into a hide.
                    if (cursor.getCount() > 0) {
                        canDelete = false;
                    } else {
                        canDelete = true;
                    }
                    showDeleteRecordDialog();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * In view mode each toggle is written straight to storage. In edit mode it changes only the
     * model, which Done saves with the rest of the record.
     */
    private void setBestToCallListener() {
        toggleBestToCall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                starBestToCall.setEnabled(isChecked);
                if (newContact != null) {
                    newContact.setBestToCall(isChecked);
                }
                if (isEditMode == false) {
                    storeHelper.updateBestToCall(newContact);
                }
            }
        });

    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {

    }

    @Override
    protected void saveActivityIntent() {

    }

    /**
     * Besides the action-bar buttons, this handles ids such as imgDelete, btnCall,
     * layoutSourceName and layoutAreaOfTown, because this activity is the click listener passed to
     * the child views and to the Facebook row.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btnEdit:
                // If phones, emails and the model are already loaded, the blocks are just redrawn
                // editable. Otherwise initLoader 100 fetches the record, reusing that loader's
                // data if it already exists.
                setEditModeEnabled(true);
                setLayoutMode();

                if (contactInfoView.getPhonesArray() != null && emailInfoView.getEmailsArray() != null
                        && newContact != null) {
                    contactInfoView.setUpPhoneLayout();
                    emailInfoView.setUpEmailLayout();
                    contactNameView.setUpRecordNameLayout();
                    setUpFbLayout();
                } else {
                    getSupportLoaderManager().initLoader(100, null, this);
                }


                break;
            case R.id.btnCancel:
                cancelEditMode();
                break;
            // Validation runs first. Relationship values below 0 are stored as 0. The full name
            // joins first and last with a space only when a first name exists, so first "Ann" and
            // last "Lee" give "Ann Lee", and an empty first name gives "Lee".
            case R.id.btnDone:
                UIUtils.hideSoftKeyboard(this, btnApply);
                if (isMandatoryFieldsFilled()) {
                    newContact.setRelationId(sourceInfoView.getRelationship() >= 0 ? sourceInfoView.getRelationship() : 0);
                    newContact.setFirstName(contactNameView.getFirstName());
                    newContact.setLastName(contactNameView.getLastName());
                    StringBuilder fullName = new StringBuilder(newContact.getFirstName());
                    if (!TextUtils.isEmpty(newContact.getFirstName())){
                        fullName.append(" ");
                    }
                    fullName.append(contactNameView.getLastName());
                    newContact.setName(fullName.toString());

                    // The first save inserts the record and returns its id. The phone and email
                    // views get that id so the rows they save belong to the new record.
                    if (TextUtils.isEmpty(ownerId)) {
                        ownerId = storeHelper.updateOrInsertRecord(newContact, true);
                        emailInfoView.setOwnerInfo(ownerId, ownerType);
                        contactInfoView.setOwnerInfo(ownerId, ownerType);
                    } else {
                        // A pending Facebook id removal takes effect only on this update path.
                        if (isFbIdDeleted) {
                            newContact.setFacebookId("");
                        }
                        storeHelper.updateOrInsertRecord(newContact, false);
                    }
                    // Phones and emails are saved only once a record id exists. Each row is first
                    // copied from its editor with setContactInfo or setEmailInfo, then the new
                    // arrays are stored against the old ones.
                    if (!TextUtils.isEmpty(ownerId)) {
                        for (int i = 0; i < contactInfoView.getNumbersCount(); i++) {
                            contactInfoView.setContactInfo(i);
                        }
                        for (int i = 0; i < emailInfoView.getEmailsArray().size(); i++) {
                            emailInfoView.setEmailInfo(i);
                        }
                        storeHelper.updateEmails(emailInfoView.getEmailsArray(), emailInfoView.getOldEmailsArray());
                        storeHelper.updatePhones(contactInfoView.getPhonesArray(), contactInfoView.getOldPhonesArray());

                        // After saving, the screen returns to view mode and reloads from storage,
                        // and RESULT_OK tells the caller that something changed.
                        setEditModeEnabled(false);
                        setLayoutMode();
                        getSupportLoaderManager().restartLoader(100, null, this);
                        sendBroadcast(new Intent().setAction("refresh_all_page"));

                        setResult(RESULT_OK, null);
                    }
                    // Close-after-save takes priority. Otherwise a mandatory qualify step opens
                    // the qualify screen for the saved lead.
                    if (isCloseAfterSave) {
                        finish();
                    } else if (isQualifyMandatory) {
                        Intent intent = new Intent(this, QualifyLeadActivity.class);
                        intent.putExtra("lead_id_key", newContact.getId());
                        intent.putExtra("lead_name_key", newContact.getName());
                        intent.putExtra("qualify_is_mandatory", isQualifyMandatory);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.btnMoreMenu:
                showMoreMenu(newContact, this, isLeadRecord, this);
                break;
            // The Facebook row is swapped for an Undo row, and nothing is stored until Done.
            case R.id.imgDelete:
                fbLayout.removeAllViews();
                fbLayout.addView(getUndoLayout());
                isFbIdDeleted = true;
                break;
            // For sources the contact is marked as used by a call. The button's tag must hold the
            // number string, and ACTION_CALL dials directly, which Android allows only with the
            // call-phone permission.
            case R.id.btnCall:
                HashSet<String> items = new HashSet<String>();
                items.add(newContact.getId());

                if (!isLeadRecord) {
                    storeHelper.setContactAsUsed(LeadSource.ContactType.CALL, items);
                }
                sendBroadcast(new Intent().setAction("refresh_all_page"));
                setResult(RESULT_OK, new Intent().putExtra("contact_type", LeadSource.ContactType.CALL));

                String number = (String) v.getTag();
                String uri = "tel:" + number.trim();
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse(uri));
                startActivity(intent);
                break;
            // In edit mode the relationship is saved to the model before the source picker opens,
            // because loader 75 redraws the source block from newContact.getRelationId() when the
            // picker returns. In view mode the referring record opens as a source.
            case R.id.layoutSourceName:
                if (isEditMode) {
                    newContact.setRelationId(sourceInfoView.getRelationship() >= 0 ? sourceInfoView.getRelationship() : 0);
                    Intent i = new Intent(this, LiveSearchRecordActivity.class);
                    i.putExtra(LiveSearchRecordActivity.KEY_SEARCH_TYPE, LiveSearchRecordActivity.SEARCH_TYPE_SOURCE);
                    i.putExtra("search_id", newContact.getReferredById());
                    i.putExtra("search_name", newContact.getSourceName());
                    startActivityForResult(i, GET_SORCE_ID);
                } else {
                    Intent i = new Intent(this, SourceOrLeadRecordsActivity.class);
                    i.putExtra(SourceOrLeadRecordsActivity.KEY_USER_ID, newContact.getReferredById());
                    i.putExtra(SourceOrLeadRecordsActivity.KEY_USER_IS_LEAD, false);
                    startActivity(i);
                }

                break;
            case R.id.layoutAreaOfTown:
                // Opens the area search. Its result comes back as GET_AREA_ID and reloads area
                // loader 60.
                Intent i = new Intent(this, LiveSearchRecordActivity.class);
                i.putExtra(LiveSearchRecordActivity.KEY_SEARCH_TYPE, LiveSearchRecordActivity.SEARCH_TYPE_AREA);
                i.putExtra("search_id", newContact.getAreaOfTownId());
                i.putExtra("search_name", areaName);
                startActivityForResult(i, GET_AREA_ID);
                break;
        }
    }

    /**
     * A null or qualified contact gets only Delete, so position 0 always means delete, while 1 and
     * 2 exist only for unqualified contacts. Results arrive through the given loader callbacks,
     * not necessarily this activity.
     */
    public static void showMoreMenu(final Lead contact, final BaseActivity activity, final boolean isLeadRecord, final LoaderManager.LoaderCallbacks<Cursor> loaderCallback) {
        String[] moreMenuOptions = null;
        if (contact != null && !contact.getQualified()) {
            moreMenuOptions = new String[] { activity.getString(R.string.delete_record),
                    activity.getString(contact.getUserType() == 1 ? R.string.switch_to_source : R.string.switch_to_lead),
                    activity.getString(R.string.merge_with) };
        } else {
            moreMenuOptions = new String[] { activity.getString(R.string.delete_record) };
        }

        chooseOptionDialog = new ChooseOptionDialog(activity, moreMenuOptions, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        if (contact != null && !TextUtils.isEmpty(contact.getId())) {

                            if (isLeadRecord) {

                                // The delete check runs as a loader, and its onLoadFinished sets
                                // canDelete and shows the delete dialog.
                                activity.getSupportLoaderManager().restartLoader(LeadDbSchema.Query.TOKEN_CAN_LEAD_BE_DELETED, null, loaderCallback);
                            } else {

                                activity.getSupportLoaderManager().restartLoader(LeadSourceDbSchema.Query.TOKEN_CAN_SOURCE_BE_DELETED, null, loaderCallback);
                            }

                        }
                        break;
                    case 1:
                        ArrayList<InfoDialogItem> messageConfirmationText = new ArrayList<InfoDialogItem>();
                        if (contact.getUserType() == 1) {
                            messageConfirmationText.add(new InfoDialogItem(R.string.confirm_switch_to_source));
                        } else {
                            messageConfirmationText.add(new InfoDialogItem(R.string.confirm_switch_to_lead));
                        }

                        ConfirmationDialog dialog = new ConfirmationDialog(activity, activity.getString(R.string.title_confirm), messageConfirmationText);
                        dialog.setOnButtonPressedlistener(new DialogButtonPressedListener() {

                            @Override
                            public void onButtonPressed() {
                                // The sync batch is opened before the switch so that the changes
                                // made by switchType are recorded in it.
                                SyncHelper.getInstance().createBatch();
                                switchContact(activity, contact);
                            }
                        });

                        break;
                    case 2:
                        // The picked ids come back as SELECT_ENTITIES_RESULT and go to
                        // mergeSelectedIds. Only user types 0 and 1 set a list type.
                        Intent i = new Intent(activity, SelectEntitiesActivity.class);

                        // The contact's own id is excluded from the choices.
                        if (contact.getUserType() == 1) {
                            i.putExtra(SelectEntitiesActivity.KEY_LIST_TYPE, SelectEntitiesActivity.LIST_TYPE_MERGE_LEAD);
                        } else if (contact.getUserType() == 0) {
                            i.putExtra(SelectEntitiesActivity.KEY_LIST_TYPE, SelectEntitiesActivity.LIST_TYPE_MERGE_SOURCE);
                        }
                        i.putExtra("ignoreItems", new String[] { contact.getId() });
                        i.putExtra("fromEntityName", contact.getFirstName());
                        activity.startActivityForResult(i, SELECT_ENTITIES_RESULT);
                        break;
                    default:
                        break;
                }
                // Runs for every position, including the delete path, whose work continues
                // asynchronously in the loader.
                chooseOptionDialog.dismiss();

            }

        }, null, ChooseOptionDialog.TYPE_MORE_MENU);
        chooseOptionDialog.show();

    }

    /**
     * An unsaved new record is simply closed. For an existing record, the pending Facebook removal
     * is dropped and the record is reloaded, which throws away whatever was typed.
     */
    private void cancelEditMode() {
        UIUtils.hideSoftKeyboard(this, btnCancel);
        if (TextUtils.isEmpty(ownerId)) {
            finish();
        } else {
            isFbIdDeleted = false;
            setEditModeEnabled(false);
            setLayoutMode();
            getSupportLoaderManager().restartLoader(100, null, this);
        }
    }

    /**
     * Deletion is soft: a deletable record is flagged deleted, any other is hidden, and it is saved
     * through the same update path, then the screen closes and the lists are told to refresh.
     */
    private void showDeleteRecordDialog() {
        DeleteRecordDialog dialog = new DeleteRecordDialog(this, getString(R.string.delete_record_dialog_text));
        dialog.setOnButtonPressedlistener(new DialogButtonPressedListener() {

            @Override
            public void onButtonPressed() {
                // canDelete was set by the check loader that led here.
                if (canDelete) {
                    newContact.setDeleted(true);
                } else {
                    newContact.setHidden(1);
                }
                storeHelper.updateOrInsertRecord(newContact, false);
                setResult(RESULT_OK, null);
                finish();
                sendBroadcast(new Intent().setAction("refresh_all_page"));

            }
        });

    }

    /**
     * Switches the action bar between Done/Cancel and Edit/Back and sets the title. Lead records
     * also redraw the source and area blocks so they follow the mode. Call it after
     * setEditModeEnabled, since it reads isEditMode.
     */
    private void setLayoutMode() {
        if (isEditMode) {
            if (isLeadRecord) {
                sourceInfoView.setUpSourceLayout();
                areaInfo.setEditMode(isEditMode);
                areaInfo.setLeadRecord(isLeadRecord);
                areaInfo.setAreaName(areaName);
                areaInfo.setUpAreaLayout();
                // An empty ownerId gives an "add" title and a stored record gives an "edit" title.
                if (TextUtils.isEmpty(ownerId)) {
                    actionBarTitle.setText(R.string.add_lead);

                } else {
                    actionBarTitle.setText(R.string.edit_lead);
                }
            } else {
                if (TextUtils.isEmpty(ownerId)) {
                    actionBarTitle.setText(R.string.add_source);

                } else {
                    actionBarTitle.setText(R.string.edit_source);
                }

            }
            btnMoreMenu.setVisibility(View.GONE);
            btnEdit.setVisibility(View.GONE);
            btnBack.setVisibility(View.GONE);
            // Disabling the back view in edit mode means the user can leave only through Done,
            // Cancel or the system back key, and the back key also cancels.
            back.setClickable(false);
            findViewById(R.id.actionBarDivider).setVisibility(View.VISIBLE);

            btnApply.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.VISIBLE);

        } else {
            if (isLeadRecord) {
                sourceInfoView.setUpSourceLayout();
                areaInfo.setEditMode(isEditMode);
                areaInfo.setLeadRecord(isLeadRecord);
                areaInfo.setAreaName(areaName);
                areaInfo.setUpAreaLayout();
                actionBarTitle.setText(R.string.lead_records);
            } else {
                actionBarTitle.setText(R.string.source_records);
            }
            // The more menu and divider show only for a stored record that is not the signed-in
            // profile.
            if (ownerId!=null && !ownerId.equals(VectorApplication.getInstance().getProfile().getProfileId())){
                btnMoreMenu.setVisibility(View.VISIBLE);
                findViewById(R.id.actionBarDivider).setVisibility(View.VISIBLE);

            }else{
                btnMoreMenu.setVisibility(View.GONE);
                findViewById(R.id.actionBarDivider).setVisibility(View.GONE);

            }
            btnEdit.setVisibility(View.VISIBLE);
            btnBack.setVisibility(View.VISIBLE);
            back.setClickable(true);
            btnApply.setVisibility(View.GONE);
            btnCancel.setVisibility(View.GONE);
        }

    }

    /**
     * Rebuilds the Facebook row from the model's Facebook id. With no id only the header is
     * hidden, so an earlier Undo row is cleared but the container's visibility is left as it was.
     */
    private void setUpFbLayout() {
        fbLayout.removeAllViews();
        View v = inflater.inflate(R.layout.item_fb_or_email, null);
        TextView fb = (TextView) v.findViewById(R.id.txtFbOrEmail);
        ImageView imgDelete = (ImageView) v.findViewById(R.id.imgDelete);
        if (!TextUtils.isEmpty(newContact.getFacebookId())) {
            fb.setText(newContact.getName());
            fbHeaderLayout.setVisibility(View.VISIBLE);
            fbLayout.addView(v);
            fbLayout.setVisibility(View.VISIBLE);
            if (isEditMode) {
                imgDelete.setVisibility(View.VISIBLE);
                // The touch delegate widens the delete icon's hit area to a rectangle twice the
                // row's height wide and one height tall.
                int left = 0, top = 0, right = v.getHeight() * 2, bottom = v.getHeight();
                v.setTouchDelegate(new TouchDelegate(new Rect(left, top, right, bottom), imgDelete));
                imgDelete.setOnClickListener(this);
            } else {
                imgDelete.setVisibility(View.GONE);
            }
        } else {
            fbHeaderLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds up to three rows. A Qualify row and divider appear for a stored lead, a Notes row and
     * divider always appear, and a Leads row appears for any stored record. Each row is tagged for
     * moreInfoClickListener.
     */
    private void setUpMoreInfoLayout(boolean isLead) {
        moreInfoLayout.removeAllViews();
        if (isLead && !TextUtils.isEmpty(ownerId)) {
            qualifyInfoView = inflater.inflate(R.layout.item_more_info, null);
            TextView qulifyTxt = (TextView) qualifyInfoView.findViewById(R.id.txtItemName);
            qulifyTxt.setText(getString(R.string.qualify_info));
            qualifyInfoView.setTag(QUALIFY_ID);
            moreInfoLayout.addView(qualifyInfoView);
            moreInfoLayout.addView(getDivider());
            qualifyInfoView.setOnClickListener(moreInfoClickListener);
        }

        View notesView = inflater.inflate(R.layout.item_more_info, null);
        TextView notesTxt = (TextView) notesView.findViewById(R.id.txtItemName);
        notesTxt.setText(getString(R.string.notes));
        notesView.setTag(NOTES_ID);
        moreInfoLayout.addView(notesView);
        notesView.setOnClickListener(moreInfoClickListener);
        moreInfoLayout.addView(getDivider());
        if (!TextUtils.isEmpty(ownerId)) {
            View leadsView = inflater.inflate(R.layout.item_more_info, null);
            TextView leadTxt = (TextView) leadsView.findViewById(R.id.txtItemName);
            leadTxt.setText(getString(R.string.leads));
            leadsView.setTag(LEADS_ID);
            moreInfoLayout.addView(leadsView);
            leadsView.setOnClickListener(moreInfoClickListener);
        }

    }

    /**
     * Each call inflates a fresh divider, because one view can have only one parent.
     */
    private View getDivider() {
        View v = getLayoutInflater().inflate(R.layout.grey_divider, null);
        return v;
    }

    /**
     * Draws every block from the model. It is used for new records, which never pass through
     * loader 100.
     */
    private void setUpLayoutsFromModel() {
        setLayoutMode();
        contactInfoView.setUpPhoneLayout();
        setUpFbLayout();
        emailInfoView.setUpEmailLayout();
        contactNameView.setContact(newContact);
        contactNameView.setUpRecordNameLayout();
        setUpMoreInfoLayout(isLeadRecord);
        if (isLeadRecord) {
            sourceInfoView.setUpSourceLayout();
        }
        areaInfo.setEditMode(isEditMode);
        areaInfo.setLeadRecord(isLeadRecord);
        areaInfo.setAreaName(areaName);
        areaInfo.setUpAreaLayout();

    }

    /**
     * The current contact's id is appended last, and mergeLeadOrSource passes that last element as
     * the merge target. At least one picked id is needed, so the list must have more than one
     * entry before the confirmation is built.
     */
    public static void mergeSelectedIds(Bundle extras, BaseActivity activity, Lead contact, DatabaseHelper dbHelper) {
        if (extras != null) {
            selectedIds = extras.getStringArrayList("selectedIds");
            if (selectedIds != null) {
                selectedIds.add(contact.getId());

                if (selectedIds.size() > 1) {
                    ArrayList<InfoDialogItem> messageConfirmationText = new ArrayList<InfoDialogItem>();
                    messageConfirmationText.add(new InfoDialogItem(R.string.confirm_merge_contacts));
                    ConfirmationDialog dialog = new ConfirmationDialog(activity, activity.getString(R.string.title_confirm), messageConfirmationText);
                    dialog.setOnButtonPressedlistener(new DialogButtonPressedListener() {
                        @Override
                        public void onButtonPressed() {
                            mergeLeadOrSource(selectedIds, dbHelper, activity);
                        }
                    });
                }

            }
        }
    }

    /**
     * Each result updates the model and then restarts the matching loader so the display reflects
     * the new id.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case GET_SORCE_ID:
                if (resultCode == RESULT_OK && intent != null) {
                    newContact.setReferredById(intent.getStringExtra("search_id"));
                    getSupportLoaderManager().restartLoader(75, null, this);
                }
                break;
            case GET_AREA_ID:
                if (resultCode == RESULT_OK && intent != null) {
                    newContact.setAreaOfTownId(intent.getStringExtra("search_id"));
                    getSupportLoaderManager().restartLoader(60, null, this);
                }
                break;
            case QUALIFY_LEAD:
                // The best-to-call extra defaults to the toggle's current state. Because the
                // listener is attached, a changed value is written straight to storage when not
                // editing.
                if (resultCode == RESULT_OK && intent != null) {
                    newContact.setReferredById(intent.getStringExtra("source_id"));
                    newContact.setRelationId(intent.getIntExtra("relation_id", 0));
                    toggleBestToCall.setChecked(intent.getBooleanExtra("is_best_to_call", toggleBestToCall.isChecked()));
                    newContact.setQualified(true);

                    getSupportLoaderManager().restartLoader(75, null, this);
                }
                break;
            case SELECT_ENTITIES_RESULT:
                // The entity picker reports a selection with RESULT_FIRST_USER rather than
                // RESULT_OK.
                if (resultCode == RESULT_FIRST_USER) {
                    Bundle extras = intent.getExtras();
                    mergeSelectedIds(extras, this, newContact, dbHelper);
                }

                break;

            default:
                break;
        }

    }

    /**
     * Builds one merged contact from the ids with the last id as the target. It then switches it
     * according to user type 1 or 0, applies the sync batch, and reopens this screen for the
     * returned id.
     */
    private static void mergeLeadOrSource(ArrayList<String> selectedIds, DatabaseHelper dbHelper, BaseActivity activity) {
        Lead mergedContact = dbHelper.getMergedContact(activity, selectedIds, selectedIds.get(selectedIds.size() - 1));
        if (mergedContact != null) {
            String newId = null;
            if (mergedContact.getUserType() == 1) {
                newId = mergedContact.switchToLead(activity, true);
            } else if (mergedContact.getUserType() == 0) {
                newId = mergedContact.switchToLeadSource(activity, true);
            }
            SyncHelper.getInstance().apply();
            if (newId != null && !newId.equals("")) {
                Intent i = new Intent(activity, SourceOrLeadRecordsActivity.class);
                i.putExtra(KEY_USER_ID, newId);
                i.putExtra(KEY_USER_IS_LEAD, mergedContact.getUserType() == 1);

                activity.startActivity(i);
                activity.finish();
                activity.sendBroadcast(new Intent().setAction("refresh_all_page"));
            }
        }

    }

    /**
     * Builds the row that stands in for a removed Facebook id. Undo clears the pending flag and
     * redraws the row from the model.
     */
    private View getUndoLayout() {

        View v = inflater.inflate(R.layout.item_deleted_undo, null);
        TextView txtType = (TextView) v.findViewById(R.id.txtInfoType);
        txtType.setText(getString(R.string.facebook_id) + " ");
        TextView txtUndo = (TextView) v.findViewById(R.id.txtUndo);
        txtUndo.setText(Html.fromHtml(getString(R.string.undo)));
        txtUndo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isFbIdDeleted = false;
                setUpFbLayout();

            }
        });

        return v;
    }

    /**
     * Either a first or a last name is enough. A lead must also have a referring source. Each
     * failure shows its own toast and returns false.
     */
    private boolean isMandatoryFieldsFilled() {
        if (TextUtils.isEmpty(contactNameView.getFirstName()) && TextUtils.isEmpty(contactNameView.getLastName())) {
            UIUtils.showSimpleToast(getApplicationContext(), R.string.contact_add_error_first_name);
        } else if (isLeadRecord && TextUtils.isEmpty(newContact.getReferredById())) {
            UIUtils.showSimpleToast(getApplicationContext(), R.string.source_empty_error);

        } else {
            return true;
        }
        return false;
    }

    /**
     * The area view is not updated here. It takes its mode in setLayoutMode and
     * setUpLayoutsFromModel, so callers follow this call with one of those.
     */
    private void setEditModeEnabled(boolean isEditMode) {
        this.isEditMode = isEditMode;

        contactInfoView.setEditMode(isEditMode);
        emailInfoView.setEditMode(isEditMode);
        sourceInfoView.setEditMode(isEditMode);
        contactNameView.setEditMode(isEditMode);

    }

    /**
     * The event is passed on first. Then, on a press in edit mode, any block whose vertical band
     * the touch falls outside closes its Undo row, and a pending Facebook removal hides the whole
     * Facebook section.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        super.dispatchTouchEvent(ev);

        if (isEditMode && ev.getAction() == MotionEvent.ACTION_DOWN) {
            int[] location = new int[2];
            contactInfoView.getLocationOnScreen(location);

            if (ev.getY() < location[1] || ev.getY() > (location[1] + contactInfoView.getHeight())) {
                contactInfoView.hideUndoLayout();
            }

            location = new int[2];

            emailInfoView.getLocationOnScreen(location);
            if (ev.getY() < location[1] || ev.getY() > (location[1] + emailInfoView.getHeight())) {
                emailInfoView.hideUndoLayout();
            }

            location = new int[2];
            fbLayout.getLocationOnScreen(location);
            if (ev.getY() < location[1] || ev.getY() > (location[1] + fbLayout.getHeight())) {
                if (isFbIdDeleted) {
                    fbLayout.setVisibility(View.GONE);
                    fbHeaderLayout.setVisibility(View.GONE);

                }
            }
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        // In edit mode the back key behaves like Cancel, closing a new record or reloading an
        // existing one.
        if (isEditMode) {
            cancelEditMode();
        } else {
            super.onBackPressed();
        }
    }

}
