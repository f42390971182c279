/*
 * Subclass of BaseContactsHelper that reports the fixed ID 102 and returns null from both
 * contact-list methods, so callers must handle null.
 */
package com.velmelix.helpers;

import com.velmelix.db.entity.Lead;
import com.velmelix.db.entity.RawContact;

import java.util.List;

public class FacebookContactsHelper extends BaseContactsHelper {
    public static final int ID = 102;

    @Override
    public int getId() {
        return ID;
    }

    @Override
    public List<RawContact> getContacts() {
        return null;
    }

    @Override
    public List<Lead> getMergedContacts() {
        return null;
    }
}
