package com.velmelix.helpers;

import android.database.Cursor;
import android.text.TextUtils;

import com.velmelix.aeva.Config;
import com.velmelix.db.LeadSourceDbSchema;
import com.velmelix.db.entity.LeadSource;
import com.velmelix.db.entity.PhoneNumberType;
import com.velmelix.utils.PreferencesManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Turns a LeadSourceDbSchema.CONTENT_URI_ALL_SOURCES cursor (QueryAll projection, one row per
 * source, phone and email combination) into one LeadSource per source. Cell numbers are for SMS,
 * the other numbers for calls. A contacted flag is null when the source has no way to be contacted
 * by that channel. The cursor is read from its first row and left open.
 */
public class ProcessCursorHelper {

    /**
     * Sources still waiting in the names list (unprocessed) are left out. The cursor's order is
     * kept.
     */
    public static ArrayList<LeadSource> getAllSources(Cursor cursor) {
        LinkedHashMap<String, LeadSource> sources = new LinkedHashMap<String, LeadSource>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                if (cursor.getInt(LeadSourceDbSchema.QueryAll.UNPROCESSED) == 1) {
                    continue;
                }
                String id = cursor.getString(LeadSourceDbSchema.QueryAll.ID);
                LeadSource source = sources.get(id);
                if (source == null) {
                    source = new LeadSource();
                    source.setId(id);
                    source.setName(cursor.getString(LeadSourceDbSchema.QueryAll.NAME));
                    source.setFacebookId(cursor.getString(LeadSourceDbSchema.QueryAll.FACEBOOK_ID));
                    source.setContactedBySms(cursor.getInt(LeadSourceDbSchema.QueryAll.CONTACTED_BY_SMS) == 1);
                    source.setContactedByFacebook(cursor.getInt(LeadSourceDbSchema.QueryAll.CONTACTED_BY_FB) == 1);
                    source.setContactedByEmail(cursor.getInt(LeadSourceDbSchema.QueryAll.CONTACTED_BY_EMAIL) == 1);
                    source.setContactedByPhone(cursor.getInt(LeadSourceDbSchema.QueryAll.CONTACTED_BY_PHONE) == 1);
                    sources.put(id, source);
                }
                String phone = cursor.getString(LeadSourceDbSchema.QueryAll.PHONE_NUMBER);
                if (!TextUtils.isEmpty(phone)) {
                    if (PhoneNumberType.CEL.toString().equals(cursor.getString(LeadSourceDbSchema.QueryAll.PHONE_NUMBER_TYPE))) {
                        source.addPhoneForSmsListItem(phone);
                    } else if (!source.getPhoneForCallList().contains(phone)) {
                        source.addPhoneForCallListItem(phone);
                    }
                }
                // The join repeats each email once per phone number.
                String email = cursor.getString(LeadSourceDbSchema.QueryAll.EMAIL);
                if (!TextUtils.isEmpty(email) && !source.getEmailList().contains(email)) {
                    source.addEmailListItem(email);
                }
            } while (cursor.moveToNext());
        }
        for (LeadSource source : sources.values()) {
            if (source.getPhoneForSmsList().isEmpty()) {
                source.setContactedBySms(null);
            }
            if (TextUtils.isEmpty(source.getFacebookId())) {
                source.setContactedByFacebook(null);
            }
            if (source.getEmailList().isEmpty()) {
                source.setContactedByEmail(null);
            }
            if (source.getPhoneForCallList().isEmpty()) {
                source.setContactedByPhone(null);
            }
        }
        return new ArrayList<LeadSource>(sources.values());
    }

    /**
     * True when every source listed under the contact type's tab has been contacted that way. A
     * source is listed under the first channel it has, in the order SMS, Facebook (when in use),
     * email, call, as in SourceToLeadPagerAdapter. ALL asks this of every source's own channel.
     */
    public static boolean isAllContactUsed(LeadSource.ContactType contactType, Cursor cursor) {
        boolean usedFacebook = PreferencesManager.getInstance().getBoolean("used_facebook", false)
                && Config.ENABLE_FACEBOOK_MESSAGING;
        for (LeadSource source : getAllSources(cursor)) {
            Boolean contacted;
            LeadSource.ContactType sourceType;
            if (!source.getPhoneForSmsList().isEmpty()) {
                sourceType = LeadSource.ContactType.SMS;
                contacted = source.getContactedBySms();
            } else if (usedFacebook && !TextUtils.isEmpty(source.getFacebookId())) {
                sourceType = LeadSource.ContactType.FB;
                contacted = source.getContactedByFacebook();
            } else if (!source.getEmailList().isEmpty()) {
                sourceType = LeadSource.ContactType.EMAIL;
                contacted = source.getContactedByEmail();
            } else if (!source.getPhoneForCallList().isEmpty()) {
                sourceType = LeadSource.ContactType.CALL;
                contacted = source.getContactedByPhone();
            } else {
                continue;
            }
            if ((contactType == LeadSource.ContactType.ALL || contactType == sourceType) && !Boolean.TRUE.equals(contacted)) {
                return false;
            }
        }
        return true;
    }
}
