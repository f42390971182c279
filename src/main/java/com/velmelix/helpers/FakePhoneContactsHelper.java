/*
 * Demo variant of PhoneContactsHelper: getContacts returns nothing, and getFakeLeads builds eight
 * sample leads. Each lead gets two random emails and two random phone numbers from the public
 * generator methods, stored in LinkedHashSets so insertion order is kept.
 */
package com.velmelix.helpers;

import com.velmelix.db.entity.EmailAddress;
import com.velmelix.db.entity.Lead;
import com.velmelix.db.entity.LeadSource;
import com.velmelix.db.entity.PhoneNumber;
import com.velmelix.db.entity.PhoneNumberType;
import com.velmelix.db.entity.RawContact;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * getContacts always returns an empty list. The sample leads come from getFakeLeads.
 */
public class FakePhoneContactsHelper extends PhoneContactsHelper {
    @Override
    public List<RawContact> getContacts() {
        List<RawContact> contacts = new ArrayList<>();
        return contacts;
    }

    public List<Lead> getFakeLeads() {
        List<Lead> contacts = new ArrayList<>();
        Lead lead = getLead("Jhon Dou");
        contacts.add(lead);

        lead = getLead("Jack Nicholson");
        contacts.add(lead);

        lead = getLead("Kas Douson");
        contacts.add(lead);

        lead = getLead("Homer Watson");
        contacts.add(lead);

        lead = getLead("Albert Enshtain");
        contacts.add(lead);

        lead = getLead("Henry Smith");
        contacts.add(lead);

        lead = getLead("Will Bond");
        contacts.add(lead);

        lead = getLead("Hendalf Gray");
        contacts.add(lead);
        return contacts;
    }

    private Lead getLead(String name) {
        // The name must contain a space: the first word becomes the first name and the second word
        // the last name. Without a space, indexing [1] throws ArrayIndexOutOfBoundsException.
        String firstName = name.split(" ")[0];
        String lastName = name.split(" ")[1];

        Lead lead = new Lead();
        lead.setUserType(1);
        lead.setRandomUuid();
        lead.setName(name);
        lead.setFirstName(firstName);
        lead.setLastName(lastName);
        lead.setNumbers(getRandomNumbers());
        lead.setEmails(getRandomEmails());

        return lead;
    }

    public Set<EmailAddress> getRandomEmails() {
        Set<EmailAddress> emailAddresses = new LinkedHashSet<>();
        for (int i = 0; i < 2; i++) {
            EmailAddress emailAddress = getEmailAddress();
            emailAddresses.add(emailAddress);
        }
        return emailAddresses;
    }

    public EmailAddress getEmailAddress(){
        EmailAddress emailAddress = new EmailAddress();
        // A random UUID splits into groups of 8, 4, 4, 4 and 12 hex digits, so the address is the
        // first group, an @, the second group and .com.
        String[] values = UUID.randomUUID().toString().split("-");

        emailAddress.setRandomUuid();
        emailAddress.setEmail(values[0] + "@" + values[1] +  ".com");
        emailAddress.setOwnerType(LeadSource.class.getSimpleName());
        return  emailAddress;
    }

    public Set<PhoneNumber> getRandomNumbers() {
        Set<PhoneNumber> phoneNumbers = new LinkedHashSet<>();
        for (int i = 0; i < 2; i++) {
            PhoneNumber phoneNumber = getPhoneNumber();
            phoneNumbers.add(phoneNumber);
        }

        return phoneNumbers;
    }

    public PhoneNumber getPhoneNumber() {

        PhoneNumber phoneNumber =  new PhoneNumber();
        phoneNumber.setRandomUuid();
        // nextInt(999999999) returns 0 to 999999998, so the number ranges from 1000000000 to
        // 1999999998. That is always ten digits and within int range, which lets parseInt below
        // succeed.
        phoneNumber.setPhoneNumber(String.valueOf(new Random().nextInt(999999999) + 1000000000));
        phoneNumber.setOwnerType(LeadSource.class.getSimpleName());

        // Even numbers become CEL and odd ones HOM, giving a random mix of types.
        phoneNumber.setPhoneNumberType(
                (Integer.parseInt(phoneNumber.getPhoneNumber()) % 2 == 0) ? PhoneNumberType.CEL.toString() : PhoneNumberType.HOM.toString());

        return phoneNumber;
    }
}
