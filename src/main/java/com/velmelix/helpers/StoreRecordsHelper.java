/*
 * Writes contact records (leads, lead sources, emails, phone numbers, notes, recruits and raw
 * contacts) through a ContentResolver, and for most writes also queues a matching create, update
 * or delete with the shared SyncHelper. Methods with a batch flag either wrap their work in
 * createBatch and apply, or choose SyncHelper's new* calls, and with the flag false they only use
 * put* calls and leave batching to the caller. Email and phone updates can write to a given
 * SQLiteDatabase instead of the resolver. Contact and recruit removals work in two steps: rows are
 * first flagged TEMP_DELETED (or MERGED), then the apply methods commit the flags and the undo
 * methods revert them.
 */
package com.velmelix.helpers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.velmelix.aeva.VectorApplication;
import com.velmelix.db.ContactDbSchema;
import com.velmelix.db.EmailAddressDbSchema;
import com.velmelix.db.LeadDbSchema;
import com.velmelix.db.LeadSourceDbSchema;
import com.velmelix.db.NoteDbSchema;
import com.velmelix.db.PhoneNumberDbSchema;
import com.velmelix.db.RawContactDbSchema;
import com.velmelix.db.RawEmailAddressDbSchema;
import com.velmelix.db.RawPhoneNumberDbSchema;
import com.velmelix.db.RecruitDbSchema;
import com.velmelix.db.Table;
import com.velmelix.db.entity.EmailAddress;
import com.velmelix.db.entity.Lead;
import com.velmelix.db.entity.LeadSource;
import com.velmelix.db.entity.Note;
import com.velmelix.db.entity.PhoneNumber;
import com.velmelix.db.entity.PhoneNumberType;
import com.velmelix.db.entity.RawContact;
import com.velmelix.db.entity.RawEmailAddress;
import com.velmelix.db.entity.RawPhoneNumber;
import com.velmelix.db.entity.Recruit;
import com.velmelix.db.entity.UpdateEntity;
import com.velmelix.net.sync.SyncHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class StoreRecordsHelper {

    /**
     * Used for every read and write here, except when a SQLiteDatabase is passed to updateEmails
     * or updatePhones, and in the two create*SyncEntity methods, which query through the
     * application's resolver.
     */
    private ContentResolver contentResolver;
    /**
     * Singleton taken once at construction; it is public, and every queue, batch and clone call in
     * this class goes through it.
     */
    public final SyncHelper syncHelper;

    public StoreRecordsHelper(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
        syncHelper = SyncHelper.getInstance();
    }

    /**
     * Same as the three-argument form with createNewBatch true.
     */
    public String updateOrInsertRecord(Lead newContact, boolean saveRecord) {
        return updateOrInsertRecord(newContact, saveRecord, true);
    }

    /**
     * A userType of 1 writes to the lead table, and any other value is converted to a LeadSource
     * and written there. The sync entry is queued before the table write. The contact's id is
     * returned only when saveRecord is true; the update path returns an empty string.
     */
    public String updateOrInsertRecord(Lead newContact, boolean saveRecord, boolean createNewBatch) {
        String resultId = "";
        int userType = newContact.getUserType();
        if (saveRecord) {
            resultId = newContact.getId();
            if (userType == 1) {
                if (createNewBatch) {
                    syncHelper.newCreate(newContact);
                } else {
                    syncHelper.putCreate(newContact);
                }
                contentResolver.insert(LeadDbSchema.CONTENT_URI, newContact.toContentValues());
            } else {
                LeadSource newLeadSource = new LeadSource();
                newContact.convertToLeadSource(newLeadSource);
                if (createNewBatch) {
                    syncHelper.newCreate(newLeadSource);
                } else {
                    syncHelper.putCreate(newLeadSource);
                }
                contentResolver.insert(LeadSourceDbSchema.CONTENT_URI, newLeadSource.toContentValues());
            }
        } else {
            if (userType == 1) {
                // If no row matches the id, this blank Lead is the old state that the update entry
                // is diffed against.
                Lead newLead = new Lead();
                Cursor cursor = contentResolver.query(LeadDbSchema.CONTENT_URI, LeadDbSchema.Query.PROJECTION,
                        LeadDbSchema.Columns.ID.getName() + "=?", new String[]{newContact.getId()}, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        newLead = Lead.fromCursor(cursor);
                    }
                    cursor.close();
                }
                if (createNewBatch) {
                    syncHelper.newUpdate(newLead, newContact);
                } else {
                    syncHelper.putUpdate(newLead, newContact);
                }
                // The update runs whether or not a row was found; with no match, zero rows change,
                // but the sync update is still queued.
                contentResolver.update(LeadDbSchema.CONTENT_URI, newContact.toContentValues(),
                        LeadDbSchema.Columns.ID.getName() + "=?", new String[]{newContact.getId()});
            } else {
                LeadSource oldLeadSource = new LeadSource();
                LeadSource newLeadSource = new LeadSource();
                Cursor cursor = contentResolver.query(LeadSourceDbSchema.CONTENT_URI, LeadSourceDbSchema.Query.PROJECTION,
                        LeadSourceDbSchema.Columns.ID.getName() + "=?", new String[]{newContact.getId()}, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        oldLeadSource = LeadSource.fromCursor(cursor);
                    }
                    cursor.close();
                }
                // The new source starts from cloneObject of the stored row, so the written values
                // keep the stored values for any field that convertToLeadSource leaves untouched.
                newLeadSource = (LeadSource) syncHelper.cloneObject(oldLeadSource);
                newContact.convertToLeadSource(newLeadSource);
                if (createNewBatch) {
                    syncHelper.newUpdate(oldLeadSource, newLeadSource);
                } else {
                    syncHelper.putUpdate(oldLeadSource, newLeadSource);
                }
                contentResolver.update(LeadSourceDbSchema.CONTENT_URI, newLeadSource.toContentValues(),
                        LeadSourceDbSchema.Columns.ID.getName() + "=?", new String[]{newContact.getId()});
            }
        }
        return resultId;
    }

    /**
     * Builds two Leads that hold only the id and opposite bestToCall values, so the queued update
     * carries just that one field. The old value is taken to be the opposite of the new one and is
     * not read from the table. Only the BEST_TO_CALL column is written.
     */
    public void updateBestToCall(Lead lead) {
        boolean isBestToCall = lead.getBestToCall();
        String leadId = lead.getId();
        ContentValues values = new ContentValues();
        values.put(LeadDbSchema.Columns.BEST_TO_CALL.getName(), (isBestToCall ? 1 : 0));
        Lead leadNew = new Lead();
        leadNew.setId(leadId);
        Lead leadOld = new Lead();
        leadOld.setId(leadId);
        leadOld.setBestToCall(!isBestToCall);
        leadNew.setBestToCall(isBestToCall);
        syncHelper.newUpdate(leadOld, leadNew);
        contentResolver.update(LeadDbSchema.CONTENT_URI, values, LeadDbSchema.Columns.ID.getName() + "=?",
                new String[]{leadId});
    }

    /**
     * Writes through the resolver, opens and applies its own batch, and queues sync entries.
     */
    public void updateEmails(LinkedList<EmailAddress> newEmails, LinkedList<EmailAddress> oldEmails) {
        updateEmails(null, newEmails, oldEmails, true, true);
    }

    /**
     * Each entry is handled by its _id, where -1 means not yet stored, and by its deleted flag. A
     * new entry with text is inserted, a stored deleted entry is deleted, and any other entry with
     * text is updated. New entries that are deleted or empty, and stored entries with empty text,
     * are skipped. Sync entries are queued only when syncEntities is true, and a batch is opened
     * only when both flags are true.
     */
    public void updateEmails(SQLiteDatabase db, LinkedList<EmailAddress> newEmails, LinkedList<EmailAddress> oldEmails, boolean newBatch, boolean syncEntities) {
        if (newBatch && syncEntities) {
            syncHelper.createBatch();
        }
        // oldEmails is paired with newEmails by index, so both must be in the same order. For
        // example, with 3 new and 2 old, the third entry is still updated in the table but gets no
        // putUpdate.
        int oldEmailsSize = oldEmails.size();
        for (int i = 0; i < newEmails.size(); i++) {
            EmailAddress e = newEmails.get(i);
            String whereClause = EmailAddressDbSchema.Columns._ID + "=?";
            // For an unstored entry the argument is "-1", but it is only used by the delete and
            // update branches.
            String[] whereArgs = {String.valueOf(e.get_id())};
            if (e.get_id() == -1 && !TextUtils.isEmpty(e.getEmail()) && !e.isDeleted()) {
                // Called before toContentValues, so what it sets is part of both the inserted row
                // and the queued create.
                e.setRandomUuid();
                if (db != null) {
                    db.insert(Table.EMAIL_ADDRESS.getName(), null, e.toContentValues());
                } else {
                    contentResolver.insert(EmailAddressDbSchema.CONTENT_URI, e.toContentValues());
                }
                if (syncEntities) {
                    syncHelper.putCreate(e);
                }
            } else if (e.isDeleted() && e.get_id() != -1) {
                if (db != null) {
                    db.delete(Table.EMAIL_ADDRESS.getName(), whereClause, whereArgs);
                } else {
                    contentResolver.delete(EmailAddressDbSchema.CONTENT_URI, whereClause, whereArgs);
                }
                if (syncEntities) {
                    // The table row is removed by its local _id, while the sync delete is
                    // identified by the entity's getId value and class name.
                    syncHelper.putDelete(UpdateEntity.getDeletingEntity(e.getId(), EmailAddress.class.getSimpleName()));
                }
            } else if (!TextUtils.isEmpty(e.getEmail())) {
                if (i < oldEmailsSize) {
                    EmailAddress oldEmailAddress = oldEmails.get(i);
                    if (syncEntities) {
                        syncHelper.putUpdate(oldEmailAddress, e);
                    }
                }
                if (db != null) {
                    db.update(Table.EMAIL_ADDRESS.getName(), e.toContentValues(), whereClause, whereArgs);
                } else {
                    contentResolver.update(EmailAddressDbSchema.CONTENT_URI, e.toContentValues(), whereClause, whereArgs);
                }
            }
        }
        if (newBatch && syncEntities) {
            syncHelper.apply();
        }

    }

    public void updatePhones(LinkedList<PhoneNumber> numbers, LinkedList<PhoneNumber> oldPhones) {
        updatePhones(null, numbers, oldPhones, true, true);
    }

    /**
     * Same branching, pairing by index and flag rules as the five-argument updateEmails, applied
     * to phone numbers.
     */
    public void updatePhones(SQLiteDatabase db, LinkedList<PhoneNumber> numbers, LinkedList<PhoneNumber> oldPhones, boolean newBatch, boolean syncEntities) {
        if (newBatch && syncEntities) {
            syncHelper.createBatch();
        }
        int oldNumbersSize = oldPhones.size();
        for (int i = 0; i < numbers.size(); i++) {
            PhoneNumber phoneNumber = numbers.get(i);
            String whereClause = PhoneNumberDbSchema.Columns._ID + "=?";
            String[] whereArgs = {String.valueOf(phoneNumber.get_id())};
            // Unlike the email path, the create is queued before the row is inserted.
            if (phoneNumber.get_id() == -1 && !TextUtils.isEmpty(phoneNumber.getPhoneNumber()) && !phoneNumber.isDeleted()) {
                phoneNumber.setRandomUuid();
                if (syncEntities) {
                    syncHelper.putCreate(phoneNumber);
                }
                if (db != null) {
                    db.insert(Table.PHONE_NUMBER.getName(), null, phoneNumber.toContentValues());
                } else {
                    contentResolver.insert(PhoneNumberDbSchema.CONTENT_URI, phoneNumber.toContentValues());
                }
            } else if (phoneNumber.isDeleted() && phoneNumber.get_id() != -1) {
                if (db != null) {
                    db.delete(Table.PHONE_NUMBER.getName(), whereClause, whereArgs);
                } else {
                    contentResolver.delete(PhoneNumberDbSchema.CONTENT_URI, whereClause, whereArgs);
                }
                if (syncEntities) {
                    syncHelper.putDelete(UpdateEntity.getDeletingEntity(phoneNumber.getId(), PhoneNumber.class.getSimpleName()));
                }
            } else if (!TextUtils.isEmpty(phoneNumber.getPhoneNumber())) {
                if (i < oldNumbersSize) {
                    PhoneNumber oldPhoneNumber = oldPhones.get(i);
                    if (syncEntities) {
                        syncHelper.putUpdate(oldPhoneNumber, phoneNumber);
                    }
                }
                if (db != null) {
                    db.update(Table.PHONE_NUMBER.getName(), phoneNumber.toContentValues(), whereClause, whereArgs);
                } else {
                    contentResolver.update(PhoneNumberDbSchema.CONTENT_URI, phoneNumber.toContentValues(), whereClause, whereArgs);
                }
            }
        }
        if (newBatch && syncEntities) {
            syncHelper.apply();
        }
    }

    public void updateNotes(LinkedList<Note> notes, LinkedList<Note> oldNotes) {
        updateNotes(notes, oldNotes, true);
    }

    /**
     * Notes always go through the resolver and are always queued for sync. createNewBatch only
     * controls the surrounding createBatch and apply. The old list is paired with notes by index.
     */
    public void updateNotes(LinkedList<Note> notes, LinkedList<Note> oldNotes, boolean createNewBatch) {
        if (createNewBatch) {
            syncHelper.createBatch();
        }
        int oldNotesSize = oldNotes.size();
        for (int i = 0; i < notes.size(); i++) {
            Note note = notes.get(i);
            if (note.get_id() == -1 && !TextUtils.isEmpty(note.getNote()) && !note.isDeleted()) {
                note.setRandomUuid();
                syncHelper.putCreate(note);
                contentResolver.insert(NoteDbSchema.CONTENT_URI, note.toContentValues());
            } else if (note.isDeleted() && note.get_id() != -1) {
                contentResolver.delete(NoteDbSchema.CONTENT_URI, NoteDbSchema.Columns._ID + "=?", new String[]{String.valueOf(note.get_id())});
                // The delete entry is queued with newDelete, while creates and updates here use
                // put* calls.
                syncHelper.newDelete(UpdateEntity.getDeletingEntity(note.getId(), Note.class.getSimpleName()));
            } else if (!TextUtils.isEmpty(note.getNote())) {
                if (i < oldNotesSize) {
                    Note oldNote = oldNotes.get(i);
                    syncHelper.putUpdate(oldNote, note);
                }
                contentResolver.update(NoteDbSchema.CONTENT_URI, note.toContentValues(), NoteDbSchema.Columns._ID + "=?", new String[]{String.valueOf(note.get_id())});
            }
        }
        if (createNewBatch) {
            syncHelper.apply();
        }
    }

    /**
     * Soft delete: sets TEMP_DELETED to 1 with one update per id and queues no sync entry. An
     * empty set does nothing, and ids that match no row change nothing.
     */
    public void setContactsAsDeleted(Set<String> items) {
        for (String i : items) {
            ContentValues values = new ContentValues();
            values.put(ContactDbSchema.Columns.TEMP_DELETED.getName(), 1);
            contentResolver.update(ContactDbSchema.CONTENT_URI, values, ContactDbSchema.Columns.ID.getName() + "=?", new String[]{i});
        }
    }

    /**
     * Reverts pending work across the whole contact table, not per contact: every TEMP_DELETED
     * flag is cleared and every row marked MERGED is removed.
     */
    public void undoMergeOrDelete() {
        ContentValues values = new ContentValues();
        values.put(ContactDbSchema.Columns.TEMP_DELETED.getName(), 0);
        contentResolver.update(ContactDbSchema.CONTENT_URI, values,
                ContactDbSchema.Columns.TEMP_DELETED.getName() + "=?", new String[]{"1"});
        contentResolver.delete(ContactDbSchema.CONTENT_URI,
                ContactDbSchema.Columns.MERGED.getName() + "=?", new String[]{"1"});
    }

    /**
     * Commits pending work across the whole contact table: rows flagged TEMP_DELETED are removed,
     * and the MERGED flag is cleared on the rows that remain.
     */
    public void applyMergeOrDelete() {
        contentResolver.delete(ContactDbSchema.CONTENT_URI,
                ContactDbSchema.Columns.TEMP_DELETED.getName() + "=?", new String[]{"1"});
        ContentValues values = new ContentValues();
        values.put(ContactDbSchema.Columns.MERGED.getName(), 0);
        contentResolver.update(ContactDbSchema.CONTENT_URI, values,
                ContactDbSchema.Columns.MERGED.getName() + "=?", new String[]{"1"});
    }

    /**
     * Marks each id as contacted on the given channel, all inside one batch that this method opens
     * and applies. The same two LeadSource objects are reused for each id, and only their id and
     * the channel's flag change between rounds.
     */
    public synchronized void setContactAsUsed(LeadSource.ContactType contactType, Set<String> items) {
        LeadSource contact = new LeadSource();
        LeadSource oldContact = new LeadSource();
        syncHelper.createBatch();
        for (String contactId : items) {
            contact.setId(contactId);
            oldContact.setId(contactId);
            // All four flags are null on the old snapshot, so the diff against contact shows the
            // chosen channel's flag as changed.
            oldContact.setContactedBySms(null);
            oldContact.setContactedByFacebook(null);
            oldContact.setContactedByEmail(null);
            oldContact.setContactedByPhone(null);
            String table = null;
            String where = null;
            // SMS and CALL add a condition that the contact owns a matching phone row: SMS needs a
            // number of type CEL, and CALL needs one of any other type. FB and EMAIL update
            // without a condition. For example, a contact with only a CEL number gets no row
            // change for CALL, because the subquery counts 0.
            switch (contactType) {
                case SMS:
                    table = Table.PHONE_NUMBER.getName();
                    where = Table.PHONE_NUMBER.getName() + "." + PhoneNumberDbSchema.Columns.OWNER_ID.getName() +
                            "=? and " + Table.PHONE_NUMBER.getName() + "." +
                            PhoneNumberDbSchema.Columns.PHONE_NUMBER_TYPE.getName() + "= ?";
                    contact.setContactedBySms(true);
                    break;
                case FB:
                    contact.setContactedByFacebook(true);
                    break;
                case EMAIL:
                    contact.setContactedByEmail(true);
                    break;
                case CALL:
                    table = Table.PHONE_NUMBER.getName();
                    where = Table.PHONE_NUMBER.getName() + "." + PhoneNumberDbSchema.Columns.OWNER_ID.getName() +
                            "=? and " + Table.PHONE_NUMBER.getName() + "." +
                            PhoneNumberDbSchema.Columns.PHONE_NUMBER_TYPE.getName() + "<> ?";
                    contact.setContactedByPhone(true);
                    break;
            }
            // Bind arguments: the first contactId matches the lead source id, the second matches
            // OWNER_ID in the subquery, and the CEL string fills the type placeholder.
            if (table != null && where != null) {
                contentResolver.update(LeadSourceDbSchema.CONTENT_URI, contact.toContentValues(),
                        Table.LEAD_SOURCE.getName() + "." + LeadSourceDbSchema.Columns.ID +
                                "=? and (SELECT count(*) FROM " + table + " WHERE " + where + ")<>0",
                        new String[]{contactId, contactId, PhoneNumberType.CEL.toString()});
            } else {
                contentResolver.update(LeadSourceDbSchema.CONTENT_URI, contact.toContentValues(),
                        LeadSourceDbSchema.Columns.ID + "=?", new String[]{contactId});
            }
            // Queued whether or not the conditional update changed a row.
            syncHelper.putUpdate(oldContact, contact);
        }
        syncHelper.apply();
    }

    /**
     * Same soft delete as setContactsAsDeleted, but on recruits and matched by the _ID column.
     */
    public void setPersonalRecruitAsDeleted(Set<String> items) {
        for (String i : items) {
            ContentValues values = new ContentValues();
            values.put(RecruitDbSchema.Columns.TEMP_DELETED.getName(), 1);
            contentResolver.update(RecruitDbSchema.CONTENT_URI, values, RecruitDbSchema.Columns._ID.getName() + "=?", new String[]{i});
        }
    }

    /**
     * Overwrites the whole row from toContentValues, matching recruit.getId() against the _ID
     * column. No sync entry is queued.
     */
    public void updatePersonalRecruitRecord(Recruit recruit) {
        contentResolver.update(RecruitDbSchema.CONTENT_URI, recruit.toContentValues(),
                RecruitDbSchema.Columns._ID.getName() + "=?",
                new String[]{recruit.getId()});
    }

    /**
     * Same table-wide revert as undoMergeOrDelete, run on the recruit URI.
     */
    public void undoMergeOrDeletePersonalRecruit() {
        ContentValues values = new ContentValues();
        values.put(ContactDbSchema.Columns.TEMP_DELETED.getName(), 0);
        contentResolver.update(RecruitDbSchema.CONTENT_URI, values,
                ContactDbSchema.Columns.TEMP_DELETED.getName() + "=?", new String[]{"1"});
        contentResolver.delete(RecruitDbSchema.CONTENT_URI,
                ContactDbSchema.Columns.MERGED.getName() + "=?", new String[]{"1"});
    }

    /**
     * Same table-wide commit as applyMergeOrDelete, run on the recruit table.
     */
    public void applyMergeOrDeleteForPersonalRecruit() {
        contentResolver.delete(RecruitDbSchema.CONTENT_URI,
                RecruitDbSchema.Columns.TEMP_DELETED.getName() + "=?", new String[]{"1"});
        ContentValues values = new ContentValues();
        values.put(RecruitDbSchema.Columns.MERGED.getName(), 0);
        contentResolver.update(RecruitDbSchema.CONTENT_URI, values,
                RecruitDbSchema.Columns.MERGED.getName() + "=?", new String[]{"1"});
    }

    /**
     * Marks the passed Lead as unprocessed, which also changes the caller's object, then inserts
     * it as a lead source without queuing any sync entry. Returns its id.
     */
    public String insertUnprocessedLeadSource(Lead sourceToSave) {
        String resultId = sourceToSave.getId();
        LeadSource newLeadSource = new LeadSource();
        sourceToSave.setUnprocessed(true);
        sourceToSave.convertToLeadSource(newLeadSource);
        contentResolver.insert(LeadSourceDbSchema.CONTENT_URI, newLeadSource.toContentValues());
        return resultId;
    }

    /**
     * Returns the new row id, parsed from the URI that the insert returns.
     */
    public long insertRawContact(RawContact contact) {
        return ContentUris.parseId(contentResolver.insert(RawContactDbSchema.CONTENT_URI, contact.toContentValues()));
    }

    public long insertRawEmailAddress(RawEmailAddress emailAddress) {
        return ContentUris.parseId(contentResolver.insert(RawEmailAddressDbSchema.CONTENT_URI, emailAddress.toContentValues()));
    }

    public long insertRawPhoneNumber(RawPhoneNumber phoneNumber) {
        return ContentUris.parseId(contentResolver.insert(RawPhoneNumberDbSchema.CONTENT_URI, phoneNumber.toContentValues()));
    }

    /**
     * Adds only the phone numbers and emails of source that are not already stored for ownerId,
     * comparing exact strings. Nothing happens when ownerId is empty. The helpers are called with
     * newBatch false, so no batch is opened here, and syncEntities decides whether put* entries
     * are queued.
     */
    public void updateOrSavePhonesAndEmails(SQLiteDatabase db, Lead source, String ownerId, boolean syncEntities) {
        if (!TextUtils.isEmpty(ownerId)) {
            if (source.getNumbers().size() > 0) {
                List<String> currentPhoneNumbers = new ArrayList<String>();
                Cursor cSourcePhoneNumbers = contentResolver.query(PhoneNumberDbSchema.CONTENT_URI,
                        PhoneNumberDbSchema.Query.PROJECTION,
                        PhoneNumberDbSchema.Columns.OWNER_ID + "=?",
                        new String[]{ownerId}, null);
                if (cSourcePhoneNumbers != null && cSourcePhoneNumbers.getCount() > 0) {
                    cSourcePhoneNumbers.moveToFirst();
                    do {
                        // The value at projection index 6 is compared with getPhoneNumber(), so
                        // that column has to hold the number text.
                        currentPhoneNumbers.add(cSourcePhoneNumbers.getString(6));
                    } while (cSourcePhoneNumbers.moveToNext());
                }
                if (cSourcePhoneNumbers != null) {
                    cSourcePhoneNumbers.close();
                }

                LinkedList<PhoneNumber> newPhones = new LinkedList<>();
                for (PhoneNumber phoneNumber : source.getNumbers()) {
                    phoneNumber.setOwnerId(ownerId);
                    // Resetting _id to -1 sends every kept entry with text to the insert branch of
                    // updatePhones. The owner id and _id are set on the source's own objects.
                    phoneNumber.set_id(-1);
                    // The check is made only against stored numbers, so a number that appears
                    // twice in source and is not yet stored is added twice.
                    if (!currentPhoneNumbers.contains(phoneNumber.getPhoneNumber())) {
                        newPhones.add(phoneNumber);
                    }
                }
                if (newPhones.size() > 0) {
                    LinkedList<PhoneNumber> oldPhones = (LinkedList<PhoneNumber>)
                            SyncHelper.getInstance().cloneObject(newPhones);
                    updatePhones(db, newPhones, oldPhones, false, syncEntities);
                }
            }

            if (source.getEmails().size() > 0) {
                List<String> currentEmails = new ArrayList<String>();
                Cursor cSourceEmails = contentResolver.query(EmailAddressDbSchema.CONTENT_URI,
                        EmailAddressDbSchema.Query.PROJECTION,
                        EmailAddressDbSchema.Columns.OWNER_ID + "=?",
                        new String[]{ownerId}, null);
                if (cSourceEmails != null && cSourceEmails.getCount() > 0) {
                    cSourceEmails.moveToFirst();
                    do {
                        // Index 2 of the email projection is compared with getEmail(), so that
                        // column has to hold the address text.
                        currentEmails.add(cSourceEmails.getString(2));
                    } while (cSourceEmails.moveToNext());
                }
                if (cSourceEmails != null) {
                    cSourceEmails.close();
                }

                LinkedList<EmailAddress> newEmails = new LinkedList<>();
                for (EmailAddress email : source.getEmails()) {
                    email.setOwnerId(ownerId);
                    // As with phones, -1 sends each kept address to the insert branch and changes
                    // the source's objects.
                    email.set_id(-1);
                    if (!currentEmails.contains(email.getEmail())) {
                        newEmails.add(email);
                    }
                }
                if (newEmails.size() > 0) {
                    LinkedList<EmailAddress> oldEmails = (LinkedList<EmailAddress>)
                            SyncHelper.getInstance().cloneObject(newEmails);
                    updateEmails(db, newEmails, oldEmails, false, syncEntities);
                }
            }
        }

    }

    /**
     * Queues a putCreate for every stored email and phone number of the owner. It opens no batch
     * itself; both create*SyncEntity methods call it between createBatch and apply when they open
     * one.
     */
    public void syncPhoneAndEmails(String ownerId) {
        Cursor cursorEmails = contentResolver.query(EmailAddressDbSchema.CONTENT_URI,
                EmailAddressDbSchema.Query.PROJECTION, EmailAddressDbSchema.Columns.OWNER_ID + "=?", new String[]{ownerId}, null);
        if (cursorEmails != null && cursorEmails.getCount() > 0) {
            cursorEmails.moveToFirst();
            do {
                syncHelper.putCreate(EmailAddress.getEmailAddressFromCursor(cursorEmails));
            } while (cursorEmails.moveToNext());
        }
        cursorEmails.close();
        Cursor cursorPhoneNumbers = contentResolver.query(PhoneNumberDbSchema.CONTENT_URI,
                PhoneNumberDbSchema.Query.PROJECTION, PhoneNumberDbSchema.Columns.OWNER_ID + "=?", new String[]{ownerId}, null);
        if (cursorPhoneNumbers != null && cursorPhoneNumbers.getCount() > 0) {
            cursorPhoneNumbers.moveToFirst();
            do {
                syncHelper.putCreate(PhoneNumber.getPhoneNumber(cursorPhoneNumbers));
            } while (cursorPhoneNumbers.moveToNext());
        }
        cursorPhoneNumbers.close();
    }


    /**
     * When leadSource is null and contactId is given, the stored lead source is loaded by id. A
     * given leadSource replaces contactId with its own id. Entries are queued only for a source
     * whose profileId is null: a create for the source, then creates for its emails and phones.
     */
    public void createSourceSyncEntity(String contactId, boolean createNewBatch, LeadSource leadSource) {
        if (contactId != null && leadSource == null) {
            Cursor contactCursor = VectorApplication.getInstance().getContentResolver().query(LeadSourceDbSchema.CONTENT_URI,
                    LeadSourceDbSchema.Query.PROJECTION, LeadSourceDbSchema.Columns.ID + " = ?",
                    new String[]{contactId}, null);
            if (contactCursor != null && contactCursor.getCount() > 0) {
                contactCursor.moveToFirst();
                leadSource = LeadSource.fromCursor(contactCursor);
            }
            contactCursor.close();
        }
        if(leadSource != null){
            contactId = leadSource.getId();
        }
        // If no row was found, or the source already has a profile id, nothing is queued and no
        // batch is opened.
        if (leadSource != null && leadSource.getProfileId() == null) {
            if (createNewBatch) {
                syncHelper.createBatch();
            }
            syncHelper.putCreate(leadSource);
            syncPhoneAndEmails(contactId);
            if (createNewBatch) {
                syncHelper.apply();
            }
        }
    }

    /**
     * The lead version of createSourceSyncEntity: it always loads by id and always opens and
     * applies its own batch. A lead that is missing or already has a profile id gets no entries.
     */
    public void createLeadSyncEntity(String contactId) {
        Lead lead = null;
        Cursor contactCursor = VectorApplication.getInstance().getContentResolver().query(LeadDbSchema.CONTENT_URI,
                LeadDbSchema.Query.PROJECTION, LeadDbSchema.Columns.ID + " = ?",
                new String[]{contactId}, null);
        if (contactCursor != null && contactCursor.getCount() > 0) {
            contactCursor.moveToFirst();
            lead = Lead.fromCursor(contactCursor);
        }
        contactCursor.close();
        if (lead != null && lead.getProfileId() == null) {
            syncHelper.createBatch();
            syncHelper.putCreate(lead);
            syncPhoneAndEmails(contactId);
            syncHelper.apply();
        }

    }
}
