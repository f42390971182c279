/*
 * Holds one contact record that is either a lead or a lead source, and converts it between the
 * two. Cursor rows are read into fields by fixed column position through the setters, and most
 * nullable Boolean and Integer getters turn null into false or 0. The relation index and the
 * relationship string are kept in step through sourceRelationshipTypes. switchType re-creates the
 * record under a fresh id with the opposite user type, repoints leads that were referred by the
 * old id, copies phones, emails and notes to the new owner, deletes the old contact row and queues
 * a sync deletion. switchToLead and switchToLeadSource pre-set the type so that switchType's flip
 * ends on the requested type.
 */
package com.velmelix.db.entity;

import android.app.Activity;
import android.database.Cursor;
import android.text.TextUtils;

import com.velmelix.aeva.VectorApplication;
import com.velmelix.db.ContactDbSchema;
import com.velmelix.db.DatabaseHelper;
import com.velmelix.db.LeadDbSchema;
import com.velmelix.db.LeadSourceDbSchema;
import com.velmelix.helpers.StoreRecordsHelper;
import com.velmelix.net.sync.SyncHelper;

import java.util.LinkedList;
import java.util.Set;

/**
 * userType tells leads and lead sources apart within this one class, and switchType rewrites a
 * record from one into the other.
 */
public class Lead extends BaseEntity {
    /**
     * userType value for a lead; switchType flips between this value and LeadSource.USER_TYPE.
     */
    public static final int USER_TYPE = 1;

    private static final long serialVersionUID = 2297462607356137994L;

    public enum ReferredType {
        lead_source, lead, customer_providing_referrals, profile
    }

    /**
     * The index in this array is the relation id: 0 Friend, 1 Family, 2 Work, 3 Neighbor.
     * setRelationId and getRelationId translate through it, so reordering or inserting entries
     * changes what stored relation ids mean.
     */
    @SkipFieldInContentValues
    public final static String[] sourceRelationshipTypes = {"Friend", "Family", "Work", "Neighbor"};

    private String profileId;
    private transient ReferredType referredByTypeEnum;
    /**
     * Defaults to the lead_source name. switchType sets it to that name for new leads and clears
     * it for new lead sources, and leads repointed to a converted record get the lead name.
     */
    private String referredByType = ReferredType.lead_source.toString();
    private String sourceName;
    private String referredById;
    /**
     * The setters store null as an empty string, so these fields hold non-null values once set
     * through them.
     */
    private String name, firstName, lastName;
    private String spouseName;
    private Boolean bestToCall;
    private Boolean juiced;
    private Boolean notInterested;
    private Integer qualifiedRanking;
    private Integer qualifyAge;
    private Boolean qualifyMarried;
    private Boolean qualifyKids;
    private String occupationId;
    private String spouseOccupationId;
    private Integer qualifyIncome;
    private Boolean dayTime;
    private Boolean cutcoOwner;
    private Boolean onlineDemo;
    private String latitude, longitude, streetAddress, city, areaOfTownId, province, zipCode;
    private Boolean unknown;
    private Boolean qualified;
    /**
     * Kept in step with sourceRelationship by setRelationId and getRelationId; transient, so
     * default Java serialization skips it.
     */
    private transient Integer relationId;
    private Boolean employed;

    /**
     * Holds an entry of sourceRelationshipTypes when set through setRelationId, but
     * setSourceRelationship accepts any string.
     */
    private String sourceRelationship;
    private String facebookId;
    private Boolean callback;
    private transient Integer hidden;

    private Boolean unprocessed;

    /**
     * Starts as a lead. switchType reads it to choose the direction of conversion and the owner
     * type of the copied phones, emails and notes.
     */
    private transient Integer userType = USER_TYPE;

    transient String callBackDate;

    @SkipFieldInContentValues
    transient Boolean isNotHomeLastCallResolution;

    @SkipFieldInContentValues
    private transient Set<Note> notes;

    @SkipFieldInContentValues
    private transient Set<PhoneNumber> numbers;

    @SkipFieldInContentValues
    private transient Set<EmailAddress> emails;

    /**
     * Includes the transient fields but leaves out the notes, numbers and emails sets.
     */
    @Override
    public String toString() {
        return "Lead{" +
                "profileId='" + profileId + '\'' +
                ", referredByTypeEnum=" + referredByTypeEnum +
                ", referredByType='" + referredByType + '\'' +
                ", sourceName='" + sourceName + '\'' +
                ", referredById='" + referredById + '\'' +
                ", name='" + name + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", spouseName='" + spouseName + '\'' +
                ", bestToCall=" + bestToCall +
                ", juiced=" + juiced +
                ", notInterested=" + notInterested +
                ", qualifiedRanking=" + qualifiedRanking +
                ", qualifyAge=" + qualifyAge +
                ", qualifyMarried=" + qualifyMarried +
                ", qualifyKids=" + qualifyKids +
                ", occupationId='" + occupationId + '\'' +
                ", spouseOccupationId='" + spouseOccupationId + '\'' +
                ", qualifyIncome=" + qualifyIncome +
                ", dayTime=" + dayTime +
                ", cutcoOwner=" + cutcoOwner +
                ", onlineDemo=" + onlineDemo +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", streetAddress='" + streetAddress + '\'' +
                ", city='" + city + '\'' +
                ", areaOfTownId='" + areaOfTownId + '\'' +
                ", province='" + province + '\'' +
                ", zipCode='" + zipCode + '\'' +
                ", unknown=" + unknown +
                ", qualified=" + qualified +
                ", relationId=" + relationId +
                ", sourceRelationship='" + sourceRelationship + '\'' +
                ", facebookId='" + facebookId + '\'' +
                ", callback=" + callback +
                ", hidden=" + hidden +
                ", userType=" + userType +
                ", callBackDate='" + callBackDate + '\'' +
                ", isNotHomeLastCallResolution=" + isNotHomeLastCallResolution +
                '}';
    }

    /**
     * A record given a fresh identifier starts unqualified; switchType calls this after its
     * qualified check, so the re-created record is stored with qualified false.
     */
    @Override
    public void setRandomUuid() {
        super.setRandomUuid();
        setQualified(false);
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String getAreaOfTownId() {
        return areaOfTownId;
    }

    public void setAreaOfTownId(String areaOfTownId) {
        this.areaOfTownId = areaOfTownId;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public void setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getReferredByType() {
        return referredByType;
    }

    public void setReferredByType(String referredByType) {
        this.referredByType = referredByType;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    /**
     * Never returns null: an unset name reads as an empty string.
     */
    public String getName() {
        return name == null ? "" : name;
    }

    public void setName(String name) {
        if (name == null) this.name = "";
        else this.name = name;
    }

    public String getSpouseName() {
        return spouseName;
    }

    public void setSpouseName(String spouseName) {
        this.spouseName = spouseName;
    }

    /**
     * Like the other Boolean getters here, a null field reads as false while the field itself
     * stays null.
     */
    public Boolean getBestToCall() {
        return bestToCall != null ? bestToCall : false;
    }

    public void setBestToCall(Boolean bestToCall) {
        this.bestToCall = bestToCall;
    }

    public Boolean getJuiced() {
        return juiced != null ? juiced : false;
    }

    public void setJuiced(Boolean juiced) {
        this.juiced = juiced;
    }

    public Boolean getNotInterested() {
        return notInterested != null ? notInterested : false;
    }

    public void setNotInterested(Boolean notInterested) {
        this.notInterested = notInterested;
    }

    /**
     * Null reads as 0 without changing the field.
     */
    public Integer getQualifiedRanking() {
        return qualifiedRanking == null ? 0 : qualifiedRanking;
    }

    public void setQualifiedRanking(Integer qualifiedRanking) {
        this.qualifiedRanking = qualifiedRanking;
    }

    /**
     * Unlike the other getters, this one writes the default back, so after one call a null age is
     * stored as 0.
     */
    public Integer getQualifyAge() {
        if (qualifyAge == null)
            qualifyAge = 0;
        return qualifyAge;
    }

    public void setQualifyAge(Integer qualifyAge) {
        this.qualifyAge = qualifyAge;
    }

    public Boolean getQualifyMarried() {
        return qualifyMarried != null ? qualifyMarried : false;
    }

    public void setQualifyMarried(Boolean qualifyMarried) {
        this.qualifyMarried = qualifyMarried;
    }

    public Boolean getQualifyKids() {
        return qualifyKids != null ? qualifyKids : false;
    }

    public void setQualifyKids(Boolean qualifyKids) {
        this.qualifyKids = qualifyKids;
    }

    public String getOccupationId() {
        return occupationId;
    }

    public void setOccupationId(String occupationId) {
        this.occupationId = occupationId;
    }

    public String getSpouseOccupationId() {
        return spouseOccupationId;
    }

    public void setSpouseOccupationId(String spouseOccupationId) {
        this.spouseOccupationId = spouseOccupationId;
    }

    /**
     * May return null; there is no default here, unlike qualifiedRanking and qualifyAge.
     */
    public Integer getQualifyIncome() {
        return qualifyIncome;
    }

    public void setQualifyIncome(Integer qualifyIncome) {
        this.qualifyIncome = qualifyIncome;
    }

    public Boolean getDayTime() {
        return dayTime != null ? dayTime : false;
    }

    public void setDayTime(Boolean dayTime) {
        this.dayTime = dayTime;
    }

    public Boolean getCutcoOwner() {
        return cutcoOwner != null ? cutcoOwner : false;
    }

    public void setCutcoOwner(Boolean cutcoOwner) {
        this.cutcoOwner = cutcoOwner;
    }

    public Boolean getOnlineDemo() {
        return onlineDemo != null ? onlineDemo : false;
    }

    public void setOnlineDemo(Boolean onlineDemo) {
        this.onlineDemo = onlineDemo;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public Boolean getUnknown() {
        return unknown != null ? unknown : false;
    }

    public void setUnknown(Boolean unknown) {
        this.unknown = unknown;
    }

    /**
     * Create a Lead from a cursor
     *
     * @param cursor SQLite cursor
     * @return the created Lead
     */
    public static Lead fromCursor(Cursor cursor) {
        Lead lead = new Lead();
        // Only checks that the result set is non-empty; it reads whatever row the cursor is on, so
        // the caller must have moved it to a row. An empty cursor yields a Lead with only field
        // defaults, such as userType USER_TYPE and referredByType lead_source.
        if (cursor.getCount() > 0) {
            // Columns are read by fixed position, so this mapping must match the column order of
            // the projection used for the query; integer flag columns become true for any non-zero
            // value.
            lead.set_id(cursor.getInt(0));
            lead.setId(cursor.getString(1));
            lead.setProfileId(cursor.getString(2));
            lead.setName(cursor.getString(3));
            lead.setReferredById(cursor.getString(13));
            lead.setSourceName(cursor.getString(14));
            lead.setName(cursor.getString(3));
            lead.setFirstName(cursor.getString(4));
            lead.setLastName(cursor.getString(5));
            lead.setSpouseName(cursor.getString(40));
            lead.setBestToCall(cursor.getInt(15) != 0);
            lead.setJuiced(cursor.getInt(19) != 0);
            lead.setNotInterested(cursor.getInt(20) != 0);
            lead.setQualifiedRanking(cursor.getInt(21));
            lead.setQualifyAge(cursor.getInt(22));
            lead.setQualifyMarried(cursor.getInt(23) != 0);
            lead.setQualifyKids(cursor.getInt(24) != 0);
            lead.setOccupationId(cursor.getString(25));
            lead.setSpouseOccupationId(cursor.getString(26));
            lead.setQualifyIncome(cursor.getInt(27));
            lead.setAreaOfTownId(cursor.getString(16));
            lead.setDayTime(cursor.getInt(28) != 0);
            lead.setCutcoOwner(cursor.getInt(29) != 0);
            lead.setOnlineDemo(cursor.getInt(30) != 0);
            lead.setStreetAddress(cursor.getString(31));
            lead.setCity(cursor.getString(32));
            lead.setZipCode(cursor.getString(34));
            lead.setProvince(cursor.getString(33));
            lead.setLatitude(cursor.getString(35));
            lead.setLongitude(cursor.getString(36));
            lead.setUnknown(cursor.getInt(37) != 0);
            lead.setQualified(cursor.getInt(38) != 0);
            lead.setFacebookId(cursor.getString(6));
            // setRelationId may overwrite sourceRelationship with the array entry for this index.
            // The setSourceRelationship call below runs after it, so the stored string is what the
            // object keeps, and getRelationId later recomputes the index from that string.
            lead.setRelationId(cursor.getInt(17));
            lead.setCallback(cursor.getInt(39) != 0);
            lead.setUserType(cursor.getInt(7));
            lead.setSourceRelationship(cursor.getString(18));
            lead.setEmployed(cursor.getInt(41) != 0);
            lead.setUnprocessed(cursor.getInt(42) != 0);
        }
        return lead;
    }

    /**
     * Create a Lead from a record cursor
     *
     * @param cursor SQLite cursor
     * @return the created Lead
     */
    public static Lead fromRecordCursor(Cursor cursor) {
        Lead lead = new Lead();
        // Reads a shorter layout than fromCursor: the positions both read mean the same except
        // that unprocessed comes from 19 instead of 42, and the qualification, address and most
        // flag fields are left unset.
        if (cursor.getCount() > 0) {
            lead.set_id(cursor.getInt(0));
            lead.setId(cursor.getString(1));
            lead.setProfileId(cursor.getString(2));
            lead.setName(cursor.getString(3));
            lead.setReferredById(cursor.getString(13));
            lead.setSourceName(cursor.getString(14));
            lead.setName(cursor.getString(3));
            lead.setFirstName(cursor.getString(4));
            lead.setLastName(cursor.getString(5));
            lead.setBestToCall(cursor.getInt(15) != 0);
            lead.setAreaOfTownId(cursor.getString(16));
            lead.setFacebookId(cursor.getString(6));
            // Same order as in fromCursor: the relationship string read two lines below wins over
            // the one set from this index.
            lead.setRelationId(cursor.getInt(17));
            lead.setUserType(cursor.getInt(7));
            lead.setSourceRelationship(cursor.getString(18));
            lead.setUnprocessed(cursor.getInt(19) != 0);
        }
        return lead;
    }

    /**
     * Null reads as an empty string, which getFullName relies on when testing for emptiness.
     */
    public String getFirstName() {
        return firstName == null ? "" : firstName;
    }

    public void setFirstName(String firstName) {
        if (firstName == null) this.firstName = "";
        else this.firstName = firstName;
    }

    public String getLastName() {
        return lastName == null ? "" : lastName;
    }

    public void setLastName(String lastName) {
        if (lastName == null) this.lastName = "";
        else this.lastName = lastName;
    }

    public String getReferredById() {
        return referredById;
    }

    public void setReferredById(String sourceId) {
        this.referredById = sourceId;
    }

    /**
     * Recomputes the index from sourceRelationship on each call and stores it through
     * setRelationId, so "Work" gives 2. Matching is case-sensitive; a null or unlisted string
     * leaves relationId as it was, and a null relationId reads as 0.
     */
    public Integer getRelationId() {
        if (sourceRelationship != null) {
            for (int i = 0; i < sourceRelationshipTypes.length; i++) {
                String sourceRelationshipType = sourceRelationshipTypes[i];
                if (sourceRelationship.equals(sourceRelationshipType)) {
                    setRelationId(i);
                }
            }
        }
        return relationId == null ? 0 : relationId;
    }

    /**
     * The argument is unboxed for the range check, so null throws NullPointerException. An
     * in-range value also sets sourceRelationship, so 3 gives "Neighbor"; a value such as 7 is
     * stored but the string stays as it was, and getRelationId then replaces 7 with that string's
     * index when it is listed.
     */
    public void setRelationId(Integer relationshipType) {
        this.relationId = relationshipType;
        if (relationshipType >= 0 && relationshipType < sourceRelationshipTypes.length)
            sourceRelationship = sourceRelationshipTypes[relationshipType];
    }

    /**
     * Leaves relationId alone; the next getRelationId call brings the index in step when the
     * string is one of sourceRelationshipTypes.
     */
    public void setSourceRelationship(String sourceRelationship) {
        this.sourceRelationship = sourceRelationship;
    }

    public Boolean getQualified() {
        return qualified == null ? false : qualified;
    }

    public void setQualified(Boolean qualified) {
        this.qualified = qualified;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookid) {
        this.facebookId = facebookid;
    }

    public Boolean getCallback() {
        return callback == null ? false : callback;
    }

    public void setCallback(Boolean callback) {
        this.callback = callback;
    }

    /**
     * May return null; convertToLeadSource passes it on unchanged.
     */
    public Integer getHidden() {
        return hidden;
    }

    public void setHidden(Integer hidden) {
        this.hidden = hidden;
    }

    /**
     * May return null if set so; the switch methods compare it with int constants, which unboxes
     * it, so they need a non-null type.
     */
    public Integer getUserType() {
        return userType;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    public String getCallBackDate() {
        return callBackDate;
    }

    public void setCallBackDate(String callBackDate) {
        this.callBackDate = callBackDate;
    }

    /**
     * Null when never set; there is no false default here.
     */
    public Boolean getIsNotHomeLastCallResolution() {
        return isNotHomeLastCallResolution;
    }

    public void setIsNotHomeLastCallResolution(Boolean isNotHomeLastCallResolution) {
        this.isNotHomeLastCallResolution = isNotHomeLastCallResolution;
    }

    /**
     * John and Smith give "John Smith"; a first name alone gives "John " with a trailing space, a
     * last name alone gives "Smith", and neither gives an empty string.
     */
    public String getFullName() {
        String fullName = "";
        if (!TextUtils.isEmpty(getFirstName())) fullName = fullName.concat(getFirstName() + " ");
        if (!TextUtils.isEmpty(getLastName())) fullName = fullName.concat(getLastName());
        return fullName;
    }

    /**
     * Copies identity and status onto the given object: id, name parts, profile and Facebook ids,
     * and the deleted, hidden and unprocessed flags. Address, qualification and referral fields
     * are not carried over, and the target's other fields are left alone.
     */
    public void convertToLeadSource(LeadSource leadSource) {
        leadSource.setId(getId());
        leadSource.setName(getName());
        leadSource.setFirstName(getFirstName());
        leadSource.setLastName(getLastName());
        leadSource.setProfileId(getProfileId());
        leadSource.setFacebookId(getFacebookId());
        leadSource.setDeleted(isDeleted());
        leadSource.setHidden(getHidden());
        leadSource.setUnprocessed(getUnprocessed());
    }

    public Set<Note> getNotes() {
        return notes;
    }

    public void setNotes(Set<Note> notes) {
        this.notes = notes;
    }

    public Set<PhoneNumber> getNumbers() {
        return numbers;
    }

    public void setNumbers(Set<PhoneNumber> numbers) {
        this.numbers = numbers;
    }

    public Set<EmailAddress> getEmails() {
        return emails;
    }

    public void setEmails(Set<EmailAddress> emails) {
        this.emails = emails;
    }

    /**
     * A null argument changes nothing. When no set is held yet, the caller's set itself is
     * adopted, so later additions here also change the caller's set; otherwise its elements are
     * added to the held set.
     */
    public void addEmails(Set<EmailAddress> emails) {
        if (emails != null) {
            if (this.emails != null)
                this.emails.addAll(emails);
            else this.emails = emails;
        }
    }

    /**
     * Same merging rule as addEmails, applied to phone numbers.
     */
    public void addNumbers(Set<PhoneNumber> numbers) {
        if (numbers != null) {
            if (this.numbers != null)
                this.numbers.addAll(numbers);
            else this.numbers = numbers;
        }
    }

    /**
     * Same merging rule as addEmails, applied to notes.
     */
    public void addNotes(Set<Note> notes) {
        if (notes != null) {
            if (this.notes != null)
                this.notes.addAll(notes);
            else this.notes = notes;
        }
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (this == obj)
            result = true;
        else if (obj != null && obj instanceof LeadSource) {
            result = getFullName().toLowerCase().equals(((Lead) obj).getFullName().toLowerCase());
        }
        return result;
    }

    @Override
    public int hashCode() {
        int result = 31;
        result = 5 * result + (getFullName() != null ? getFullName().toLowerCase().hashCode() : 0);
        return 5 * result + userType;
    }

    public Boolean getEmployed() {
        return employed == null ? false : employed;
    }

    public void setEmployed(Boolean employed) {
        this.employed = employed;
    }

    public Boolean getUnprocessed() {
        return unprocessed == null ? false : unprocessed;
    }

    public void setUnprocessed(Boolean unprocessed) {
        this.unprocessed = unprocessed;
    }

    /**
     * Delegates with relationsAlreadyLoaded false, so phones, emails and notes are loaded from the
     * database.
     */
    public String switchToLead(Activity activity) {
        return switchToLead(activity, false);
    }

    public String switchToLead(Activity activity, boolean relationsAlreadyLoaded) {
        // Pre-flips because switchType always flips the type. A lead becomes LeadSource.USER_TYPE
        // here and switchType turns it back into USER_TYPE; a lead source goes straight from
        // LeadSource.USER_TYPE to USER_TYPE. Either way the rewritten record is a lead.
        if (getUserType() == USER_TYPE) {
            setUserType(LeadSource.USER_TYPE);
        }
        // Calls with applySync false and force true; a type that is neither value returns an empty
        // string without writing anything.
        return getUserType() != LeadSource.USER_TYPE ? "" : switchType(activity, false, relationsAlreadyLoaded, true);
    }

    public String switchToLeadSource(Activity activity) {
        return switchToLeadSource(activity, false);
    }

    public String switchToLeadSource(Activity activity, boolean relationsAlreadyLoaded) {
        // Mirror of switchToLead: a lead source is pre-set to USER_TYPE, so switchType's flip
        // lands on LeadSource.USER_TYPE, and the same applySync false, force true call follows.
        if (getUserType() == LeadSource.USER_TYPE) {
            setUserType(USER_TYPE);
        }
        return getUserType() != USER_TYPE ? "" : switchType(activity, false, relationsAlreadyLoaded, true);
    }

    /**
     * Unlike switchToLead and switchToLeadSource, this form applies the queued sync work at the
     * end.
     */
    public String switchType(Activity activity, boolean relationsAlreadyLoaded, boolean force) {
        return switchType(activity, true, relationsAlreadyLoaded, force);
    }

    public String switchType(Activity activity, boolean applySync, boolean relationsAlreadyLoaded, boolean force) {
        // Returns the new id, or an empty string when the record is qualified, has neither user
        // type, or has no contact row under its old id.
        String leadId = "";
        if (!getQualified()) {
            // The old id is kept because the referral, relation-copy and deletion steps below all
            // look up rows by it.
            String oldId = getId();
            Profile profile = VectorApplication.getInstance().getProfile();
            // Clearing the id and drawing a fresh uuid gives the record a new identity before it
            // is stored; setRandomUuid also resets qualified to false.
            setId("");
            setRandomUuid();
            // Only an alias: every change below is made to this object, so the caller's instance
            // ends up with the new id and type.
            Lead lead = this;
            // To lead source: referral data is cleared and relationId set to 0, which also sets
            // sourceRelationship to "Friend".
            if (getUserType() == USER_TYPE) {
                lead.setUserType(LeadSource.USER_TYPE);
                lead.setReferredById("");
                lead.setReferredByType("");
                lead.setRelationId(0);
            } else if (getUserType() == LeadSource.USER_TYPE) {
                // To lead: the record is marked as referred by the current profile, with referral
                // type lead_source.
                lead.setUserType(USER_TYPE);
                lead.setReferredById(profile.getProfileId());
                lead.setReferredByType(ReferredType.lead_source.toString());
            } else
                return "";

            StoreRecordsHelper storeHelper = new StoreRecordsHelper(activity.getContentResolver());
            // leadId is the id the store helper returns for the rewritten record; it becomes the
            // new owner and referrer id below.
            leadId = storeHelper.updateOrInsertRecord(lead, true, false);

            // Leads referred by the old record now point to the new one
            Cursor leadCursor = activity.getContentResolver().query(LeadDbSchema.CONTENT_URI, LeadDbSchema.Query.PROJECTION, ContactDbSchema.Columns.REFERRED_BY_ID + "=?",
                    new String[]{oldId}, ContactDbSchema.SORT_ORDER);
            // fromRecordCursor reads by fixed position, so LeadDbSchema.Query.PROJECTION must keep
            // the layout it expects; each referring lead is stored again with its referral type
            // set to lead.
            if (leadCursor != null && leadCursor.getCount() > 0) {
                leadCursor.moveToFirst();
                do {
                    Lead referredLead = Lead.fromRecordCursor(leadCursor);
                    referredLead.setReferredById(leadId);
                    referredLead.setReferredByType(ReferredType.lead.toString());
                    storeHelper.updateOrInsertRecord(referredLead, true, false);
                } while (leadCursor.moveToNext());
            }
            if (leadCursor != null) leadCursor.close();

            // Reloads the old contact row by oldId; when relations are not already in memory, this
            // cursor is what the database helper loads phones, emails and notes from.
            Cursor cursor = activity.getContentResolver().query(
                    ContactDbSchema.CONTENT_URI,
                    LeadSourceDbSchema.Query.PROJECTION,
                    ContactDbSchema.Columns.ID + "=?",
                    new String[]{oldId}, ContactDbSchema.SORT_ORDER);

            // moveToNext puts the fresh cursor on its first row before it is handed to the helper.
            // With no row, leadId is set back to empty even though the new record and the referral
            // updates were already stored.
            if (cursor != null && cursor.getCount() >= 1) {
                cursor.moveToNext();

                DatabaseHelper dbHelper = DatabaseHelper.getInstance(activity.getApplicationContext());
                LinkedList<PhoneNumber> numberList = new LinkedList<>();

                Set<PhoneNumber> phones;
                // With relationsAlreadyLoaded the sets held by this object are used, so their
                // elements are changed in place by the loop below.
                if (relationsAlreadyLoaded)
                    phones = lead.getNumbers();
                else
                    phones = dbHelper.getAllContactPhones(cursor);
                // A null or empty set skips storing phones entirely.
                if (phones != null && phones.size() > 0) {
                    for (PhoneNumber number : phones) {
                        // Each item is moved to the new owner with _id reset to -1. The owner type
                        // uses getUserType(), which by now holds the new type, so it names the
                        // class the record became.
                        number.setOwnerId(leadId);
                        number.set_id(-1L);
                        if (getUserType() == LeadSource.USER_TYPE)
                            number.setOwnerType(LeadSource.class.getSimpleName());
                        else
                            number.setOwnerType(Lead.class.getSimpleName());
                        numberList.add(number);
                    }

                    LinkedList<PhoneNumber> clonedNumbers = (LinkedList<PhoneNumber>) SyncHelper.getInstance().cloneObject(numberList);
                    storeHelper.updatePhones(null, numberList, clonedNumbers, false, true);
                }
                LinkedList<EmailAddress> emailList;

                Set<EmailAddress> emails;
                if (relationsAlreadyLoaded)
                    emails = lead.getEmails();
                else
                    emails = dbHelper.getAllContactEmails(cursor);

                // Emails are reassigned the same way as phones; a null or empty set stores
                // nothing.
                if (emails != null && emails.size() > 0) {
                    emailList = new LinkedList<>();
                    for (EmailAddress address : emails) {
                        address.setOwnerId(leadId);
                        address.set_id(-1L);
                        if (getUserType() == LeadSource.USER_TYPE)
                            address.setOwnerType(LeadSource.class.getSimpleName());
                        else
                            address.setOwnerType(Lead.class.getSimpleName());
                        emailList.add(address);
                    }

                    LinkedList<EmailAddress> clonedEmails = (LinkedList<EmailAddress>) SyncHelper.getInstance().cloneObject(emailList);
                    storeHelper.updateEmails(null, emailList, clonedEmails, false, true);
                }

                Set<Note> notes;
                if (relationsAlreadyLoaded)
                    notes = lead.getNotes();
                else
                    notes = dbHelper.getAllContactNotes(cursor);
                // Notes are reassigned the same way as phones and emails.
                if (notes != null && notes.size() > 0) {
                    LinkedList<Note> notesList = new LinkedList<>();
                    for (Note note : notes) {
                        note.setOwnerId(leadId);
                        note.set_id(-1L);
                        if (getUserType() == LeadSource.USER_TYPE)
                            note.setOwnerType(LeadSource.class.getSimpleName());
                        else
                            note.setOwnerType(Lead.class.getSimpleName());
                        notesList.add(note);
                    }

                    LinkedList<Note> clonedNotes = (LinkedList<Note>) SyncHelper.getInstance().cloneObject(notesList);
                    storeHelper.updateNotes(notesList, clonedNotes, false);
                }

                // Deletes the old contact row only after its phones, emails and notes were loaded
                // and copied to leadId.
                activity.getContentResolver().delete(ContactDbSchema.CONTENT_URI, ContactDbSchema.Columns.ID + "=?", new String[]{oldId});

                // Chooses the class name for the sync deletion of oldId, with getUserType()
                // already the new type. Without force the name is the old type's class, so a new
                // lead queues a LeadSource deletion; with force it is the new type's class, so a
                // new lead queues a Lead deletion.
                if (getUserType() == USER_TYPE && !force || getUserType() == LeadSource.USER_TYPE && force) {
                    UpdateEntity deleteEntity = UpdateEntity.getDeletingEntity(oldId, LeadSource.class.getSimpleName());
                    SyncHelper.getInstance().putDelete(deleteEntity);
                } else if (getUserType() == LeadSource.USER_TYPE && !force || getUserType() == USER_TYPE && force) {
                    UpdateEntity deleteEntity = UpdateEntity.getDeletingEntity(oldId, Lead.class.getSimpleName());
                    SyncHelper.getInstance().putDelete(deleteEntity);
                }

                // Only the three-argument switchType passes true; switchToLead and
                // switchToLeadSource leave the queued work unapplied.
                if (applySync)
                    SyncHelper.getInstance().apply();
            } else {
                leadId = "";
            }
            // The cursor is closed whether or not a row was found.
            if (cursor != null) cursor.close();
        }
        return leadId;
    }

}
