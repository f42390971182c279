package com.velmelix.db;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.google.common.base.Joiner;
import com.velmelix.aeva.VectorApplication;
import com.velmelix.db.entity.EmailAddress;
import com.velmelix.db.entity.Lead;
import com.velmelix.db.entity.LeadSource;
import com.velmelix.db.entity.Note;
import com.velmelix.db.entity.PhoneNumber;
import com.velmelix.db.entity.PhoneNumberType;
import com.velmelix.db.entity.Profile;
import com.velmelix.db.entity.RawContact;
import com.velmelix.db.entity.RawEmailAddress;
import com.velmelix.db.entity.RawPhoneNumber;
import com.velmelix.db.entity.Recruit;
import com.velmelix.db.entity.UpdateEntity;
import com.velmelix.helpers.StoreRecordsHelper;
import com.velmelix.net.AutoLogoutHelper;
import com.velmelix.net.sync.SyncHelper;
import com.velmelix.utils.L;
import com.velmelix.utils.PreferencesManager;
import com.velmelix.utils.UIUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Local database helper.  Creates and manages the local database and its
 * tables.  This is a singleton class.
 *
 */
public class DatabaseHelper extends VectorSQLiteOpenHelper {

	private static final String TAG = "DatabaseHelper";

	/** The current database name. */
	private static final String DB_NAME = "vector";

	/** The current database version. */
	private final static int DB_VERSION = 163;
	private final static int TRY_COUNT_MAX = 20;

	/**
	 * Case-insensitive ordering used when merging name parts.
	 */
	private static Comparator<String> ALPHABETICAL_ORDER;
	static {
	  ALPHABETICAL_ORDER = new Comparator<String>() {
	    @Override
	    public int compare(String str1, String str2) {
	      // Case-insensitive first, then a case-sensitive tiebreak so "Ann" and "ann" still get a
	      // fixed order, with "Ann" first because uppercase sorts lower.
	      int res = String.CASE_INSENSITIVE_ORDER.compare(str1, str2);
	      if (res == 0) {
	        res = str1.compareTo(str2);
	      }
	      return res;
	    }
	  };
	}

	private Context context;

	/** The single copy of this class is used to manage DB connections. */
	private static DatabaseHelper instance;

	/**
	 * Constructor for the DbHelper.
	 *
	 * @param context
	 *          of the calling activity. This is needed for the immediate
	 *          parent's constructor.
	 */
	private DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context; // store reference to the context.

		// The bundled database is copied only when no file exists yet. A failed copy is only
		// logged, and onCreate then builds the tables.
		File database = context.getDatabasePath(DB_NAME);
		if (!database.exists()) {
			// Copy database to app folder if it doesn't exists yet.
			try {
				copyDatabase(context, DB_NAME);
			} catch (IOException e) {
				L.e(getClass().getSimpleName(),
						"Failed to copy database: " + e.toString());
			}
		}
	}
	
	/**
	 * Singleton.  Retrieve the instance of this DatabaseHelper or create a
	 * new instance.
	 *
	 * @param context     The context for the app.  This gives access to the device file system.
	 * @return            The instance of this DatabaseHelper.
	 */
	public static DatabaseHelper getInstance(Context context) {
		// The context passed on the first call is kept for the life of the process. Contexts
		// passed later are ignored.
		if (instance == null) {
			instance = new DatabaseHelper(context);
		}
		return instance;
	}
	/**
	 * Creates every table that is not skipped.
	 * @param db SQLiteDatabase instance.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder(1024);

		// Create every table in the Table enum.
		for (Table t : Table.values()) {
			if (skipTable(t)) continue;
			// A true result from appendCreateTableSQL means nothing is executed for this table.
			if (appendCreateTableSQL(sb, t)) continue;
			// Create the table in the database.
			db.execSQL(sb.toString());
			sb.setLength(0);
		}
	}

	/**
	 * Tables returning true here are never created by onCreate or dropped by onUpgrade.
	 */
	private boolean skipTable(Table table) {
		switch (table) {
			case SYNC:
				return true;
			case LEAD_SOURCE:
			case LEAD:
			case REP_ACTIVITY_REPORT:
			case OFFICE_ACTIVITY_REPORT:
				return true;
		}
		return false;
	}

	/**
	 *
	 * @param db SQLiteDatabase instance.
	 * @param oldVersion Version oldVersion
	 * @param newVersion Version newVersion
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop the old tables (except zip codes) and start anew.
		for (Table t : Table.values()){
			if (skipTable(t)) continue;
			// ZIP_CODE is kept across upgrades because it holds factory data. Every other created
			// table is dropped, so any bump of DB_VERSION wipes local data and relies on the
			// resync below.
			if(!Table.ZIP_CODE.equals(t))
				db.execSQL("DROP TABLE IF EXISTS " + t.getName());
		}
		onCreate(db);
		new AutoLogoutHelper().doAutoReSync(VectorApplication.getInstance());
	}

	public void createIndexes(){
		SQLiteDatabase db = this.getWritableDatabase();
		if(db.isOpen()){
			for (TableIndexes tableIndex : TableIndexes.values()) {
				// Dropping first lets this run again without failing on an index that already
				// exists.
				db.execSQL("DROP INDEX IF EXISTS " + tableIndex.getName() + ";");
				db.execSQL("CREATE INDEX " + tableIndex.getName() + " ON "
						+ tableIndex.getTableName() + "("
						+ Joiner.on(",").join(tableIndex.getFields()) + ");");
			}
		}
	}

	/**
	 * Insert the input contacts into the local cache.
	 *
	 * @param result          The parsed list of contacts.
	 * @param isModify        Whether the contacts are merged into the existing ones instead of replacing them.
	 */
	public void insertContactsToDb(List<Lead> result, boolean isModify){
		int tryCount = 0;
		VectorApplication vectorApplication = VectorApplication.getInstance();
		String profileId = vectorApplication.getProfile().getProfileId();
		// Retries only on SQLiteException, up to TRY_COUNT_MAX times with 100 ms between tries,
		// about 2 s in the worst case. After the last failure the method returns with nothing
		// written and no error reported.
		while(tryCount < TRY_COUNT_MAX) {
			try{
				SQLiteDatabase db = getWritableDatabase();

				db.beginTransaction();
				try {
				// Unless modifying, clear the table first.
				if(!isModify){
					// This delete runs inside the transaction, so it is undone if the inserts
					// below fail.
					db.delete(Table.CONTACT.getName(), null, null);
				}
				SyncHelper syncHelper = SyncHelper.getInstance().createBatch();
				for(Lead c : result) {
					ContentValues values = c.toContentValues();
					if(isModify){
						// The MERGED flag marks rows written by a merge, as opposed to a full
						// reload.
						values.put(ContactDbSchema.Columns.MERGED.getName(),"1");
					}
					long contactId = db.insert(Table.CONTACT.getName(), null, values);
					// A failed contact insert returns -1, and then none of its emails or numbers
					// are written.
					if (contactId != -1) {
						if(c.getEmails() != null) {
							for (EmailAddress emailAddress : c.getEmails()) {
								emailAddress.setProfileId(profileId);
								emailAddress.setOwnerId(c.getId());
								emailAddress.setRandomUuid();
								ContentValues contentValues = emailAddress
										.toContentValues();
								syncHelper.putCreate(emailAddress);
								db.insert(Table.EMAIL_ADDRESS.getName(), null,
										contentValues);
							}
						}
						if(c.getNumbers() !=  null) {
							for (PhoneNumber n : c.getNumbers()) {
								// Phone numbers are skipped while the profile id is "0". It is
								// re-read from the application, so numbers of later contacts can
								// be stored once a real id is set. Emails are not held back by
								// this check.
								boolean profileIdUnset = profileId.equals("0");
								if (profileIdUnset) {
									profileId = VectorApplication.getInstance().getProfile().getProfileId();
								}
								if(!profileIdUnset) {
									n.setProfileId(profileId);
									n.setOwnerId(c.getId());
									PhoneNumberType phoneNumberType = PhoneNumberType.getTypeFromString(n.getPhoneNumberType());
									n.setPhoneNumberTypeEnum(phoneNumberType);
									n.setRandomUuid();
									ContentValues contentValues = n
											.toContentValues();
									syncHelper.putCreate(n);
									db.insert(Table.PHONE_NUMBER.getName(), null,
											contentValues);
								}
							}
						}
					}
				}

				// The sync batch is applied before the transaction commits, so queued creates go
				// out even if the commit fails.
				syncHelper.apply();
				db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				db.close();
				return;
			}catch(SQLiteException e){
				// Retry logic. try maxtry times with 100ms wait in between.
				tryCount++;
				try {
					Thread.sleep(100);
				} catch (InterruptedException ie) {
					L.e(TAG, e.toString());
				}
			}
		}
	}


	/**
	 * Retrieve all contacts from the local database from cache.
	 * *
	 * @return      A list of contacts.
	 */
	private List<Lead> fillAllContacts(SQLiteDatabase db, String[] arr, int arrLength, boolean autoPopulateID){

		List<Lead> allContacts = null;
		StoreRecordsHelper storeRecordsHelper = new StoreRecordsHelper(context.getContentResolver());
		// arrLength must equal arr.length, or the placeholders and bind arguments do not match.
		// Rows come back ordered by name, and mergeContacts relies on that order to choose its
		// master.
		final Cursor allContactsCursor = db.rawQuery("SELECT * FROM " + Table.CONTACT + " WHERE " + ContactDbSchema.Columns.ID.getName() + " IN (" +
				preparePlaceHolders(arrLength) + ") ORDER BY name COLLATE LOCALIZED ASC", arr);
		// If cursor has records, then and only then loop through them.
		if (allContactsCursor != null && allContactsCursor.getCount() > 0) {

			allContacts = new ArrayList<Lead>(allContactsCursor.getCount());
			// Move the cursor to the next row of contact data.
			while (allContactsCursor.moveToNext()) {
				Lead c = new Lead();
				// Column positions assume CONTACT's layout: 0 _id, 1 id, 2 profile id, 3 name, 4
				// first name, 5 last name, 6 Facebook id, 7 user type. Reordering the table's
				// columns breaks these reads.
				String contactId = allContactsCursor.getString(1);
				if(autoPopulateID){
					c.set_id(allContactsCursor.getInt(0));
				}
				c.setId(contactId);
				c.setName(allContactsCursor.getString(3));
				c.setFirstName(allContactsCursor.getString(4));
				c.setLastName(allContactsCursor.getString(5));
				c.setFacebookId(allContactsCursor.getString(6));
				c.setUserType(allContactsCursor.getInt(7));
				c.setProfileId(allContactsCursor.getString(2));
				if (c.getUserType() == Lead.USER_TYPE) {
					c.setReferredById(allContactsCursor.getString(allContactsCursor.getColumnIndex(LeadDbSchema.Columns.REFERRED_BY_ID.getName())));
					c.setSourceRelationship(allContactsCursor.getString(allContactsCursor.getColumnIndex(LeadDbSchema.Columns.SOURCE_RELATIONSHIP.getName())));
					c.setRelationId(allContactsCursor.getInt(allContactsCursor.getColumnIndex(LeadDbSchema.Columns.RELATION_ID.getName())));
					c.setSourceName(allContactsCursor.getString(allContactsCursor.getColumnIndex(LeadDbSchema.Columns.SOURCE_NAME.getName())));
				}

				// Populate the contact details from other tables.
				c.setNumbers(getAllContactPhones(allContactsCursor));
				c.setEmails(getAllContactEmails(allContactsCursor));
				c.setNotes(getAllContactNotes(allContactsCursor));
				c.setUnprocessed(true);

				allContacts.add(c);
				// Reading contacts also queues a sync entity for each one, a lead when user type
				// is 1 and a source otherwise.
				if(c.getUserType()==Lead.USER_TYPE){
					storeRecordsHelper.createLeadSyncEntity(contactId);
				}
				else{
					storeRecordsHelper.createSourceSyncEntity(contactId, true, null);
				}
			}
		}

		if(allContactsCursor!=null) {
			allContactsCursor.close();
		}

		// Returns null rather than an empty list when no row matches.
		return allContacts;
	}


	/**
	 * Folds merge into master in place and returns master, or null if either is null. getName,
	 * getFirstName and getLastName must be non-null on both, or the equals calls throw.
	 */
	private Lead mergeContactFields(Lead master, Lead merge){

		// Check whether contacts are valid or not and return null if one of them is not valid.
		if(master == null || merge == null){
			return null;
		}

		// Merge phonenumbers and emails

		master.addNumbers(merge.getNumbers());
		master.addEmails(merge.getEmails());

		// Merge notes
		master.addNotes(merge.getNotes());

		// Merge fb ids
		if(TextUtils.isEmpty(master.getFacebookId()) && (!TextUtils.isEmpty(merge.getFacebookId()))){
			master.setFacebookId(merge.getFacebookId());
		}

		// Merge names in case of both contacts having different names.
		if(!master.getName().equals(merge.getName())){

			String firstNameFinal = "",lastNameFinal ="";

			// Merge firstname in alphabetical order
			if(master.getFirstName().equals(merge.getFirstName())) {
				firstNameFinal = master.getFirstName();
			}
			else {
				ArrayList<String> usedArray = new ArrayList<String>();
				ArrayList<String> tempArray = new ArrayList<String>();
				// Both names are split on single spaces, exact duplicates are dropped and the rest
				// is sorted. For example, "Ann" plus "Bob ann" gives [Ann, Bob, ann], sorted to
				// "Ann ann Bob".
				firstNameFinal = master.getFirstName() + " " +merge.getFirstName();
				tempArray.clear();
				tempArray.addAll(Arrays.asList(firstNameFinal.split(" ")));
				for (String str : tempArray) {
					if(!usedArray.contains(str)){
						usedArray.add(str);
					}
				}
				Collections.sort(usedArray, ALPHABETICAL_ORDER);
				firstNameFinal = makeName(usedArray);
			}

			master.setFirstName(firstNameFinal);

			// Merge lastname in alphabetical order.
			if(master.getLastName().equals(merge.getLastName())) {
				lastNameFinal = master.getLastName();
			}
			else {
				ArrayList<String> usedArray = new ArrayList<String>();
				ArrayList<String> tempArray = new ArrayList<String>();
				lastNameFinal = master.getLastName() + " " +merge.getLastName();
				tempArray.clear();
				tempArray.addAll(Arrays.asList(lastNameFinal.split(" ")));
				for (String str : tempArray) {
					if(!usedArray.contains(str)){
						usedArray.add(str);
					}
				}
				Collections.sort(usedArray, ALPHABETICAL_ORDER);
				lastNameFinal = makeName(usedArray);
			}

			master.setLastName(lastNameFinal);
			master.setName(firstNameFinal + " " + lastNameFinal);
		}

		return master;
	}

	/**
	 * Merges contact fields of all the contacts selected and insert all the data in master contact selected.
	 * @param activity instance of activity
	 * @param idList List of contact id's selected
	 */
	public Lead getMergedContact(Activity activity, ArrayList<String> idList, String masterId) {


		Lead mergedContact = null;
		String tableName;
		if(idList == null || idList.size() < 1){
			return null;
		}

		final SQLiteDatabase db = this.getReadableDatabase();

		String [] arr = idList.toArray(new String[idList.size()]);
		// autoPopulateID is true so each contact carries its _id, which the deletes below use.
		List<Lead> allContacts = fillAllContacts(db ,arr, idList.size(), true);
		// At least two matching contacts are needed to merge. The master must be among them or
		// nothing is changed.
		if(allContacts == null || allContacts.size() < 2){
			db.close();
			return null;
		}
		// Take the master contact out of the list.
		if(allContacts!=null && allContacts.size() > 0){

			for(Lead contact : allContacts){
				if(contact.getId().equals(masterId)){
					mergedContact = contact;
					allContacts.remove(contact);
					break;
				}
			}
		}

		if(mergedContact == null){
			db.close();
			return null;
		}

		boolean isSource = false;
		if(mergedContact.getUserType() == LeadSource.USER_TYPE){
			isSource = true;
		}
		if(isSource){
			// The sync delete is tagged with the master's table type, not with each removed
			// contact's own type.
			tableName = LeadSource.class.getSimpleName();
		}
		else{
			tableName = Lead.class.getSimpleName();
		}

		for(int i= 0; i < allContacts.size(); i++){
			mergedContact = mergeContactFields(mergedContact, allContacts.get(i));
		}

		if(isSource){
			// Keep the merged contact a source.
			mergedContact.setUserType(LeadSource.USER_TYPE);
			mergedContact.setReferredById(null);
			mergedContact.setSourceName("");
		}
		db.close();

		SyncHelper syncHelper = SyncHelper.getInstance().createBatch();
		// Remove rest of the contacts from content
		for(Lead lead : allContacts){
			activity.getContentResolver().delete(
					ContactDbSchema.CONTENT_URI,
					ContactDbSchema.Columns._ID + "=?",
					new String[]{String.valueOf(lead.get_id())});
			syncHelper.putDelete(UpdateEntity.getDeletingEntity(lead.getId(), tableName));
		}
		syncHelper.apply();
		return mergedContact;
	}



	public void mergeContacts(Set<String> idList) {

		if(idList.size() <=1){ // no need to merge one contact.
			return;
		}

		final SQLiteDatabase db = this.getReadableDatabase();

		String [] arr = idList.toArray(new String[idList.size()]);
		List<Lead> allContacts = fillAllContacts(db ,arr, idList.size(), false);
		if(allContacts == null || allContacts.size() <= 0){
			db.close();
			return;
		}

		boolean isSource = false;
		// If there are more then 1 contacts in all contacts list
		if(allContacts.size() > 1){
			// The first contact in name order becomes the master. If any later one is a source
			// (type 0), the result becomes a source, but the master's own type is not checked.
			for(int i=1; i < allContacts.size(); i++){
				if(allContacts.get(i).getUserType() == LeadSource.USER_TYPE){
					isSource = true;
				}
				mergeContactFields(allContacts.get(0), allContacts.get(i));
			}
		}

		List<Lead> finalMergedLead=new ArrayList<>();

		if(isSource){
			// Keep the merged contact a source.
			allContacts.get(0).setUserType(LeadSource.USER_TYPE);
			allContacts.get(0).setReferredById(null);
			allContacts.get(0).setSourceName("");
		}
		// A fresh UUID means the merged contact is inserted as a new row with MERGED set. This
		// method does not delete the rows it read.
		allContacts.get(0).setRandomUuid();
		finalMergedLead.add(allContacts.get(0));

		insertContactsToDb(finalMergedLead,true);
		db.close();
	}


	/**
	 * Method to create name after ordering names in alphabetical order.
	 */
	private String makeName(ArrayList<String> arr){
		StringBuilder name = new StringBuilder();
		// Joins with single spaces, so an empty list gives an empty string.
		for (int i = 0; i < arr.size(); i++) {
			name.append(arr.get(i)).append(" ");
		}
		return name.toString().trim();
	}



	/**
	 * Get the set of all phone numbers associated with the given contact.
	 * *
	 * @param c		A cursor with the Lead_CONTACTS columns.
	 * @return		The set of the contact numbers associated with the input contact.
	 */
	public Set<PhoneNumber> getAllContactPhones(Cursor c) {

		Set<PhoneNumber> allContactPhones = null;

		// The cursor must be positioned on a contact row, whose column 1 is the contact id.
		// Returns null when the contact has no phones. The LinkedHashSet keeps query order.
		String contactId = c.getString(1);
		Cursor allPhonesCursor = VectorApplication.getInstance().getContentResolver().query(
				PhoneNumberDbSchema.CONTENT_URI,
				null,
				PhoneNumberDbSchema.Columns.OWNER_ID + " = ?",
				new String[]{contactId},
				null);

		// If cursor has records, then and only then loop through them.
		if (allPhonesCursor != null) {
			if (allPhonesCursor.getCount() > 0) {
				allContactPhones = new LinkedHashSet<PhoneNumber>(allPhonesCursor.getCount());
				// Move the cursor to the next row of phone number data.
				while (allPhonesCursor.moveToNext()) {
					PhoneNumber p = new PhoneNumber();
					p.setId(allPhonesCursor.getString(1));
					p.setPhoneNumber(allPhonesCursor.getString(6));
					p.setPhoneNumberType(allPhonesCursor.getString(7));
					p.setOwnerId(contactId);
					allContactPhones.add(p);
				}
			}
			allPhonesCursor.close();
		}

		return allContactPhones;
	}


	/**
	 * Get the set of all email addresses associated with the given contact.
	 * *
	 * @param c		A cursor with the Lead_CONTACTS columns.
	 * @return		The set of the email addresses associated with the input contact.
	 */
	public Set<EmailAddress> getAllContactEmails(Cursor c) {

		Set<EmailAddress> allContactEmails = null;

		// Get a cursor of email address records for the contact.
		String contactId = c.getString(1);
		Cursor allEmailsCursor = VectorApplication.getInstance().getContentResolver().query(
				EmailAddressDbSchema.CONTENT_URI,
				null,
				EmailAddressDbSchema.Columns.OWNER_ID + " = ?",
				new String[]{contactId},
				null);

		if (allEmailsCursor != null) {
			if (allEmailsCursor.getCount() > 0) {

				allContactEmails = new LinkedHashSet<EmailAddress>(allEmailsCursor.getCount());

				// Move through the cursor and collect all the address data.
				while (allEmailsCursor.moveToNext()) {
					// Column 1 is the email row id and column 2 is the address.
					String emailString = allEmailsCursor.getString(2);
					EmailAddress e = new EmailAddress();
					e.setId(allEmailsCursor.getString(1));
					e.setEmail(emailString);
					e.setOwnerId(contactId);
					allContactEmails.add(e);
				}
			}
			allEmailsCursor.close();
		}

		return allContactEmails;
	}


	/**
	 * Get the set of all notes associated with the given contact.
	 * *
	 * @param c		A cursor with the Lead_CONTACTS columns.
	 * @return		The set of notes associated with the input contact.
	 */
	public Set<Note> getAllContactNotes(Cursor c) {

		Set<Note> allContactNotes = null;

		String contactId = c.getString(1);
		Cursor allNotesCursor = VectorApplication.getInstance().getContentResolver().query(
				NoteDbSchema.CONTENT_URI,
				null,
				NoteDbSchema.Columns.OWNER_ID + " = ?",
				new String[]{contactId},
				null);

		if (allNotesCursor != null) {
			if (allNotesCursor.getCount() > 0) {

				allContactNotes = new LinkedHashSet<Note>(allNotesCursor.getCount());

				while (allNotesCursor.moveToNext()) {
					Note n = new Note();
					// Columns 1 to 3 are the note id, its creation date and its text.
					n.setId(allNotesCursor.getString(1));
					n.setCreateDate(allNotesCursor.getString(2));
					n.setNote(allNotesCursor.getString(3));
					n.setOwnerId(contactId);
					allContactNotes.add(n);
				}
			}
			allNotesCursor.close();
		}

		return allContactNotes;
	}

	public void syncSourceAndLeadTable(Context context){

		SyncHelper syncHelper = SyncHelper.getInstance();
		// Push is enabled before the batch is built, so every row queued below is sent when the
		// batch is applied.
		syncHelper.setSyncPushDisabled(false); // Enable sync push.
		Profile profile = VectorApplication.getInstance().getProfile();
		syncHelper.createBatch();

		Cursor contactCursor = VectorApplication.getInstance().getContentResolver().query(
				LeadDbSchema.CONTENT_URI,
				LeadDbSchema.Query.PROJECTION,
				null,
				null,
				null);

		if (contactCursor!= null && contactCursor.getCount() > 0) {
			contactCursor.moveToFirst();
			do {
				// Column 7 is the user type: 1 is a lead, and anything else is sent as a source.
				if(contactCursor.getInt(7) == 1){ // it's a lead
					Lead lead = Lead.fromCursor(contactCursor);
					lead.setProfileId(profile.getId());
					syncHelper.putCreate(lead);
				}else { // it's a source
					LeadSource source = LeadSource.fromCursor(contactCursor);
					source.setProfileId(profile.getId());
					syncHelper.putCreate(source);
				}
			}
			while (contactCursor.moveToNext());

		}
		contactCursor.close();


		Cursor phoneCursor = VectorApplication.getInstance().getContentResolver().query(
				PhoneNumberDbSchema.CONTENT_URI,
				PhoneNumberDbSchema.Query.PROJECTION,
				null,
				null,
				null);

		if (phoneCursor!= null && phoneCursor.getCount() > 0) {
			phoneCursor.moveToFirst();
			LinkedList<PhoneNumber> phonenumbers=PhoneNumber.getPhonesFromCursor(phoneCursor);
			for(int i=0;i<phonenumbers.size();i++){
				syncHelper.putCreate(phonenumbers.get(i));
			}
		}
		phoneCursor.close();


		Cursor emailCursor = VectorApplication.getInstance().getContentResolver().query(
				EmailAddressDbSchema.CONTENT_URI,
				EmailAddressDbSchema.Query.PROJECTION,
				null,
				null,
				null);

		if (emailCursor!= null && emailCursor.getCount() > 0) {
			emailCursor.moveToFirst();
			LinkedList<EmailAddress> emails= EmailAddress.getEmailsFromCursor(emailCursor);
			for(int i=0;i<emails.size();i++){
				syncHelper.putCreate(emails.get(i));
			}

		}
		emailCursor.close();

		syncHelper.apply();
	}


	/**
	 * This is usually performed when the app is started without any database exists.
	 * *
	 * @throws IOException
	 */
	private void copyDatabase(Context context, String database) throws IOException {

		final int BUFFER_SIZE = 1024;

		// Open your local db as the input stream
		InputStream inputStream;
		inputStream = context.getAssets().open(database);
		OutputStream outputStream = null;
		try {

		File targetDatabase = context.getDatabasePath(database);
		//noinspection ResultOfMethodCallIgnored
		targetDatabase.getParentFile().mkdir();

		// Open the empty db as the output stream
		outputStream = new FileOutputStream(targetDatabase.getAbsolutePath());

		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[BUFFER_SIZE];
		int length;
		// Copies until read returns 0 or -1, 1 KB at a time.
		while ((length = inputStream.read(buffer)) > 0) {
			outputStream.write(buffer, 0, length);
		}

		// Close the streams
		outputStream.flush();
		} finally {
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} finally {
				inputStream.close();
			}
		}
		L.e(getClass().getSimpleName(), "Database was copied");
	}

	public void clearAllFieldsFromTables() {
		SQLiteDatabase db = this.getWritableDatabase();

		List<String> tables = new ArrayList<>();

		// Select All Query
		String selectQuery = "SELECT * FROM sqlite_master WHERE type='table';";
		Cursor c = db.rawQuery(selectQuery, null);

		if (c != null) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				// Column 1 of sqlite_master is the table name. SQLite's internal tables,
				// RepStateChanged and the zip code table are left intact.
				String tableName = c.getString(1);
				if (!tableName.equals("android_metadata") && !tableName.equals("sqlite_sequence") && !tableName.equals("RepStateChanged") && !tableName.toLowerCase().equals("zipcode"))
					tables.add(tableName);
				c.moveToNext();
			}
		}
		c.close();

		for (String table : tables) {
			boolean isExecutedSuccessfully = false;
			int totalTry = 0;
			while (!isExecutedSuccessfully && totalTry < TRY_COUNT_MAX) {
				try {
					// Only rows are removed and the tables themselves remain. Each table gets up
					// to TRY_COUNT_MAX tries 500 ms apart, reopening the database between them,
					// about 10 s in the worst case.
					db.execSQL("DELETE FROM " + table);
					isExecutedSuccessfully = true;
				} catch (Exception err) {
					err.printStackTrace();
					totalTry++;

					try {
						Thread.sleep(500);
						db = getWritableDatabase();
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}
				}
			}
		}
	}

	public void insertPersonalRecruitsToDb(List<Recruit> personalRecruits, boolean isModify) {
		int tryCount = 0;
		VectorApplication vectorApplication = VectorApplication.getInstance();
		vectorApplication.getProfile().getProfileId();
		while (tryCount < TRY_COUNT_MAX) {
			try {
				SQLiteDatabase db = getWritableDatabase();

				db.beginTransaction();
				try {
				// Unless modifying, clear the table first.
				if (!isModify) {
					db.delete(Table.RECRUIT.getName(), null, null);
				}

				SyncHelper syncHelper = SyncHelper.getInstance().createBatch();

				for (Recruit pr : personalRecruits) {
					ContentValues values = pr.toContentValues();
					if(pr.isHidden()){
						// Hidden recruits are stored with HIDDEN set to "1", and merged ones also
						// get MERGED set to "1".
						values.put(RecruitDbSchema.Columns.HIDDEN.getName(),"1");
					}
					if (isModify) {
						values.put(ContactDbSchema.Columns.MERGED.getName(), "1");
					}
					db.insert(Table.RECRUIT.getName(), null, values);
				}

				syncHelper.apply();
				db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				db.close();
				return;
			} catch (SQLiteException e) {
				// Retry logic. try maxtry times with 100ms wait in between.
				tryCount++;
				try {
					Thread.sleep(100);
				} catch (InterruptedException ie) {
					L.e(TAG, e.toString());
				}
			}
		}
	}

	public void mergePersonalRecruits(Set<String> idList) {
		if (idList.size() <= 1) { // no need to merge one contact.
			return;
		}
		final SQLiteDatabase db = this.getReadableDatabase();
		String[] arr = idList.toArray(new String[idList.size()]);

		// The ids are matched against _ID. Recruits are ordered by first and last name, and the
		// first one becomes the master.
		String query = "SELECT * FROM " + Table.RECRUIT + " WHERE " + RecruitDbSchema.Columns._ID.getName() + " IN (" +
				preparePlaceHolders(idList.size()) + ") ORDER BY firstName,lastName ASC";
		final Cursor allContactsCursor = db.rawQuery(query, arr);

		if (allContactsCursor != null && allContactsCursor.getCount() > 0) {
			List<Recruit> allContacts = new ArrayList<Recruit>(allContactsCursor.getCount());
			// Move the cursor to the next row of contact data.
			while (allContactsCursor.moveToNext()) {
				Recruit c = new Recruit();
				c.setId(allContactsCursor.getString(0));
				c.setFirstName(allContactsCursor.getString(3));
				c.setLastName(allContactsCursor.getString(4));
				c.setPhoneLabel1(allContactsCursor.getString(5));
				c.setPhoneLabel2(allContactsCursor.getString(6));
				c.setPhoneNumber1(allContactsCursor.getString(7));
				c.setPhoneNumber2(allContactsCursor.getString(8));
				c.setEmail(allContactsCursor.getString(2));
				allContacts.add(c);
			}
			allContactsCursor.close();

			if (allContacts != null && allContacts.size() > 1) {
				for (int i = 1; i < allContacts.size(); i++) {
					// Each later recruit's first phone overwrites the master's second phone, so
					// with three recruits only the last one's number survives. For example, master
					// A plus B and C ends with A's phone1 and C's phone1.
					allContacts.get(0).setPhoneLabel2(allContacts.get(i).getPhoneLabel1());
					allContacts.get(0).setPhoneNumber2(allContacts.get(i).getPhoneNumber1());

					String nameMaster = allContacts.get(0).getFirstName() + " " + allContacts.get(0).getLastName();
					String nameClone = allContacts.get(i).getFirstName() + " " + allContacts.get(i).getLastName();

					if (!nameMaster.equals(nameClone)) {
						String firstNameFinal = "", lastNameFinal = "";

						// Merge firstname in alphabetical order
						if (allContacts.get(0).getFirstName().equals(allContacts.get(i).getFirstName())) {
							firstNameFinal = allContacts.get(0).getFirstName();
						} else {
							ArrayList<String> usedArray = new ArrayList<String>();
							ArrayList<String> tempArray = new ArrayList<String>();
							firstNameFinal = allContacts.get(0).getFirstName() + " " + allContacts.get(i).getFirstName();
							tempArray.clear();
							tempArray.addAll(Arrays.asList(firstNameFinal.split(" ")));
							for (String str : tempArray) {
								if (!usedArray.contains(str)) {
									usedArray.add(str);
								}
							}
							Collections.sort(usedArray, ALPHABETICAL_ORDER);
							firstNameFinal = makeName(usedArray);
						}

						allContacts.get(0).setFirstName(firstNameFinal);

						// Merge lastname in alphabetical order.
						if (allContacts.get(0).getLastName().equals(allContacts.get(i).getLastName())) {
							lastNameFinal = allContacts.get(0).getLastName();
						} else {
							ArrayList<String> usedArray = new ArrayList<String>();
							ArrayList<String> tempArray = new ArrayList<String>();
							lastNameFinal = allContacts.get(0).getLastName() + " " + allContacts.get(i).getLastName();
							tempArray.clear();
							tempArray.addAll(Arrays.asList(lastNameFinal.split(" ")));
							for (String str : tempArray) {
								if (!usedArray.contains(str)) {
									usedArray.add(str);
								}
							}
							Collections.sort(usedArray, ALPHABETICAL_ORDER);
							lastNameFinal = makeName(usedArray);
						}

						allContacts.get(0).setLastName(lastNameFinal);
					}

				}
			}

			List<Recruit> finalMergedRecruit = new ArrayList<>();
			allContacts.get(0).setRandomUuid();
			finalMergedRecruit.add(allContacts.get(0));
			insertPersonalRecruitsToDb(finalMergedRecruit, true);
		} else if (allContactsCursor != null) {
			allContactsCursor.close();
		}
		db.close();
	}

	// Outside Canada: true when the version differs from the last one checked for USA.
	private boolean versionChangedForUSA(int newVersion){
		// Always false for Canada. Otherwise a stored value of 0 from a fresh install counts as
		// changed.
		if(!VectorApplication.getInstance().getIsCanada()) {
			int lastUpdatedVersion = PreferencesManager.getInstance().getInt("lastFactoryCheckedVersionForUSA",0);
			if (newVersion != lastUpdatedVersion) {
				return true;
			}
		}
		return false;
	}


	// True when the version differs from the last one checked.
	private boolean versionChangedGeneral(int newVersion){
		int lastUpdatedVersion = PreferencesManager.getInstance().getInt("lastFactoryCheckedVersionGeneral",0);
		if(newVersion != lastUpdatedVersion){
			return true;
		}
		return false;
	}

	public boolean versionNeedsUpdates(){

		try {
			PackageInfo pInfo = VectorApplication.getInstance()
					.getPackageManager().getPackageInfo(VectorApplication.getInstance().getPackageName(), 0);
			final int version = pInfo.versionCode;
			// If the package cannot be found, no update is reported.
			return versionChangedGeneral(version) || versionChangedForUSA(version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Recreates the indexes when the app version changed and, for USA, replaces the
	 * ZipCode table with the one from the factory database.
	 */
	public void checkAndReplaceForNewFactoryData() {

		int version;
		try {
			PackageInfo pInfo = VectorApplication.getInstance()
					.getPackageManager().getPackageInfo(VectorApplication.getInstance().getPackageName(), 0);
			version = pInfo.versionCode;

			if(versionChangedGeneral(version)) {
				createIndexes();
				PreferencesManager.getInstance().setInt("lastFactoryCheckedVersionGeneral", version);
			}
			// Indexes and the general version key are handled before this check, so Canadian
			// installs still rebuild indexes on a new version.
			if(!versionChangedForUSA(version)){
				return;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		}

		String tempDb = "factory_tmp";

		String databasePath = VectorApplication.getInstance().getDatabasePath(tempDb)
				.getAbsolutePath();

		FactoryDatabaseHelper.extractDatabase(VectorApplication.getInstance(), tempDb);

		SQLiteDatabase db = this.getWritableDatabase();

		File dbCopied = new File(databasePath);

		if (dbCopied.exists()) {
			// using attach database to copy extracted data into current database
			db.execSQL("ATTACH DATABASE '" + databasePath + "' AS importedDb");
			db.execSQL("DROP TABLE IF EXISTS main.ZipCode");
			// CREATE TABLE ... AS copies only columns and rows, not constraints or indexes, from
			// the factory table.
			db.execSQL("CREATE TABLE main.ZipCode AS SELECT * FROM importedDb.ZipCode");
			db.execSQL("DETACH DATABASE importedDb");
		}

		// The version is stored even when the extracted file was missing, so the zip table is not
		// retried until the version changes again.
		PreferencesManager.getInstance().setInt("lastFactoryCheckedVersionForUSA",version);
	}



	/**
	 * This method will match version and compare that with most previous version
	 * and perform comparison of zip codes among both database.
	 */
	public void checkForNewFactoryData() {

		// if country is 'USA' then check for factory database table 'zipcode'
		if(VectorApplication.getInstance().getIsCanada()){
			return;
		}

		int version;
		int lastUpdatedVersion;
		try {
			PackageInfo pInfo = VectorApplication.getInstance()
					.getPackageManager().getPackageInfo(VectorApplication.getInstance().getPackageName(), 0);
			version = pInfo.versionCode;
			// This key is separate from the General and ForUSA keys, so each check tracks its own
			// last version. The default 0 makes a fresh install count as changed.
			lastUpdatedVersion = PreferencesManager.getInstance().getInt("lastFactoryCheckedVersion", 0);
			if(version == lastUpdatedVersion) {
				return;
			}
			createIndexes();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		}

		Cursor zipCodeCursor = VectorApplication.getInstance().getContentResolver().query(
				ZipCodeDbSchema.CONTENT_URI,
				new String[]{"lastUpdate"},
				null,
				null,
				" lastUpdate DESC limit 1");

		if(zipCodeCursor.moveToFirst()) {

			Date lastUpdateVector = UIUtils.getDateFromString24hFormat(zipCodeCursor.getString(0));
			Date lastUpdateFactory = FactoryDatabaseHelper.getInstance(VectorApplication.getInstance())
					.getLastZipCodeDate();

			// are there any new records in factory db?
			if(lastUpdateVector != null
					&& lastUpdateFactory != null
					&& lastUpdateFactory.after(lastUpdateVector)){
				importNewZipCodes(lastUpdateVector);
			}
		}
		zipCodeCursor.close();

		PreferencesManager.getInstance().setInt("lastFactoryCheckedVersion", version);
	}

	public static int getDbVersion() {
		return DB_VERSION;
	}

	public static String getDbName() {
		return DB_NAME;
	}

	private void importNewZipCodes(Date startLastUpdate) {
		// Copy every zip code changed since the given date from the factory database.
		String id = "";
		Cursor cursor = FactoryDatabaseHelper.getInstance(VectorApplication.getInstance())
				.getZipCodes(startLastUpdate);
		if (cursor != null) {
			SQLiteDatabase db = this.getWritableDatabase();
			while (cursor.moveToNext()) {
				ContentValues values = new ContentValues();
				for (int i = 0; i < cursor.getColumnCount(); i ++) {
					// Every column is copied as a string. The row's id comes from the column named
					// "id", in any case, and is used to choose between update and insert.
					values.put(cursor.getColumnName(i), cursor.getString(i));
					if (cursor.getColumnName(i).equalsIgnoreCase("id")){
						id = cursor.getString(i);
					}
				}
				String whereArgs[] = {id};
				Cursor zipCodeCursor = VectorApplication.getInstance().getContentResolver().query(
						ZipCodeDbSchema.CONTENT_URI,
						new String[]{"_id"},
						"id = ?",
						new String[]{id},
						" lastUpdate DESC limit 1");

				// update or insert? if already exists, update
				if (zipCodeCursor.moveToFirst()) {
					db.update(Table.ZIP_CODE.getName(), values, "id = ?",whereArgs);
				} else {
					db.insert(Table.ZIP_CODE.getName(), null, values);
				}

				zipCodeCursor.close();
			}
			cursor.close();
		}
	}

	/**
	 * Insert a new raw contact.
	 *
	 * @param rawContact A raw contact
	 * @return The row ID of the inserted raw contact, -1 otherwise.
	 */
	public long insertRawContact(SQLiteDatabase db, RawContact rawContact) {
		// Returns -1 when the insert fails.
		return db.insert(Table.RAW_CONTACT.getName(), null, rawContact.toContentValues());
	}

	public void insertRawEmailAddress(SQLiteDatabase db, RawEmailAddress rawEmailAddress) {
		db.insert(Table.RAW_EMAIL_ADDRESS.getName(), null, rawEmailAddress.toContentValues());
	}

	public void insertRawPhoneNumber(SQLiteDatabase db, RawPhoneNumber rawPhoneNumber) {
		db.insert(Table.RAW_PHONE_NUMBER.getName(), null, rawPhoneNumber.toContentValues());
	}

	public String insertUnprocessedLeadSource(SQLiteDatabase db, Lead leadSource) {
		String leadSourceId;
		leadSourceId = leadSource.getId();
		LeadSource newLeadSource = new LeadSource();
		// The unprocessed flag is set on the input before it is converted. The returned id is the
		// input's own id.
		leadSource.setUnprocessed(true);
		leadSource.convertToLeadSource(newLeadSource);
		db.insert(Table.LEAD_SOURCE.getName(), null, newLeadSource.toContentValues());
		return leadSourceId;
	}

}
