/*
 * Holds one recruit entry. It keeps scalar name, email and two phone slots alongside ordered sets
 * of candidate phone numbers and emails. Callers pick candidates by storing indexes in the three
 * position fields. convertPhonesAndEmailsFromArray then copies the picked entries into the scalar
 * slots, which convertToSubmittedRecruit and fromCursor work with. For the picks to reach the
 * submitted copy, the conversion must run before convertToSubmittedRecruit.
 */
package com.velmelix.db.entity;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.LinkedHashSet;
import java.util.Set;

public class Recruit extends BaseEntity {

    private static final long serialVersionUID = 431059638829426777L;
    public static final int FAMILY = 1;
    public static final int FRIEND = 0;

    private String firstName;
    private String lastName;
    /**
     * Starts as FRIEND (0). fromCursor overwrites it with whatever integer column 14 holds,
     * without checking it against FRIEND or FAMILY.
     */
    private int relationType = FRIEND;
    private boolean bestToCall;
    private boolean isSelected;

    private String email;

    private String phoneLabel1;
    private String phoneLabel2;

    private String phoneNumber1;
    private String phoneNumber2;

    private boolean hidden;

    private String facebookId;

    @SkipFieldInContentValues
    private Set<PhoneNumber> numbers = new LinkedHashSet<>();

    @SkipFieldInContentValues
    private Set<EmailAddress> emails = new LinkedHashSet<>();

    /**
     * A value of -1 means nothing was picked. Any other value is used as an index into the
     * matching set's insertion order.
     */
    private int firstPhonePosition = -1;
    private int secondPhonePosition = -1;
    private int emailPos = -1;


    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastNameName) {
        this.lastName = lastNameName;
    }

    public int getRelationType() {
        return relationType;
    }

    public void setRelationType(int relationType) {
        this.relationType = relationType;
    }

    public boolean isBestToCall() {
        return bestToCall;
    }

    public void setBestToCall(boolean bestToCall) {
        this.bestToCall = bestToCall;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Returns the live set, so changes made by the caller show up in this object.
     */
    public Set<PhoneNumber> getNumbers() {
        return numbers;
    }

    /**
     * Copies the given elements into this object's own set instead of keeping the caller's
     * reference. Duplicates collapse according to the elements' equals, which can shift the
     * indexes that the position fields rely on.
     */
    public void setNumbers(Set<PhoneNumber> numbers) {
        this.numbers.clear();
        this.numbers.addAll(numbers);
    }

    public Set<EmailAddress> getEmails() {
        return emails;
    }

    public void setEmails(Set<EmailAddress> emails) {
        this.emails.clear();
        this.emails.addAll(emails);
    }

    public int getFirstPhonePosition() {
        return firstPhonePosition;
    }

    public void setFirstPhonePosition(int firstPhonePosition) {
        this.firstPhonePosition = firstPhonePosition;
    }

    public int getSecondPhonePosition() {
        return secondPhonePosition;
    }

    public void setSecondPhonePosition(int secondPhonePosition) {
        this.secondPhonePosition = secondPhonePosition;
    }

    public int getEmailPos() {
        return emailPos;
    }

    public void setEmailPos(int emailPos) {
        this.emailPos = emailPos;
    }

    /**
     * Copies only the name, email and the two phone slots and their labels, then gives the copy a
     * random UUID. Relation type, best-to-call and the candidate sets are not carried over.
     */
    public PersonalRecruitsSubmitted convertToSubmittedRecruit() {
        PersonalRecruitsSubmitted submittedRecruit = new PersonalRecruitsSubmitted();

        submittedRecruit.setFirstName(firstName);
        submittedRecruit.setLastName(lastName);
        submittedRecruit.setEmail(email);
        submittedRecruit.setPhoneNumber1(phoneNumber1);
        submittedRecruit.setPhoneLabelType1(phoneLabel1);
        submittedRecruit.setPhoneNumber2(phoneNumber2);
        submittedRecruit.setPhoneLabelType2(phoneLabel2);
        submittedRecruit.setRandomUuid();

        return submittedRecruit;
    }

    public void stripFields(){
        setFirstName(strip(firstName));
        setLastName(strip(lastName));
    }
    private String strip(String string){
        if(!TextUtils.isEmpty(string)) return string.replaceAll("[^\\u0020-\\u1F29]", "");
        return string;
    }

    /**
     * Reads the current row, whose columns are not in field order: id 0, email 2, names 3 and 4,
     * labels 5 and 6, numbers 7 and 8, best-to-call 11, relation type 14.
     */
    public static Recruit fromCursor(Cursor c) {
        Recruit recruit = new Recruit();

        if (c.getCount() > 0) {
            recruit.setId(c.getString(0));
            recruit.setFirstName(c.getString(3));
            recruit.setLastName(c.getString(4));
            recruit.setEmail(c.getString(2));
            recruit.setPhoneNumber1(c.getString(7));
            recruit.setPhoneNumber2(c.getString(8));
            recruit.setPhoneLabel1(c.getString(5));
            recruit.setPhoneLabel2(c.getString(6));
            recruit.setRelationType(c.getInt(14));
            String s = c.getString(11);
            // Best-to-call is true only for the text "1" (case is ignored). Null, "", "0" or any
            // other text gives false.
            recruit.setBestToCall(!TextUtils.isEmpty(s) ? s.equalsIgnoreCase("1") : false);
        }
        return recruit;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneLabel1() {
        return phoneLabel1;
    }

    public void setPhoneLabel1(String phoneLabel1) {
        this.phoneLabel1 = phoneLabel1;
    }

    public String getPhoneLabel2() {
        return phoneLabel2;
    }

    public void setPhoneLabel2(String phoneLabel2) {
        this.phoneLabel2 = phoneLabel2;
    }

    public String getPhoneNumber1() {
        return phoneNumber1;
    }

    public void setPhoneNumber1(String phoneNumber1) {
        this.phoneNumber1 = phoneNumber1;
    }

    public String getPhoneNumber2() {
        return phoneNumber2;
    }

    public void setPhoneNumber2(String phoneNumber2) {
        this.phoneNumber2 = phoneNumber2;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getFullName(){
        String name = "";
        if (!TextUtils.isEmpty(getFirstName())) {
            name = name.concat(getFirstName() + " ");
        }
        if (!TextUtils.isEmpty(getLastName())) {
            name = name.concat(getLastName());
        }
        return name;
    }

    /**
     * Each index is looked up in the set's current insertion order. With emails inserted as a, b,
     * c and emailPos 1, the email becomes b. An index past the set's size throws
     * ArrayIndexOutOfBoundsException. Each slot left at -1 keeps its earlier value.
     */
    public void convertPhonesAndEmailsFromArray() {
        if (emailPos != -1) {
            setEmail(((EmailAddress) emails.toArray()[emailPos]).getEmail());
        }

        if (firstPhonePosition != -1) {
            PhoneNumber firstPhone = (PhoneNumber) numbers.toArray()[firstPhonePosition];

            setPhoneNumber1(firstPhone.getPhoneNumber());
            setPhoneLabel1(firstPhone.getPhoneNumberType());
        }

        if (secondPhonePosition != -1) {
            PhoneNumber secondPhone = (PhoneNumber) numbers.toArray()[secondPhonePosition];
            setPhoneNumber2(secondPhone.getPhoneNumber());
            setPhoneLabel2(secondPhone.getPhoneNumberType());
        }
    }
}
