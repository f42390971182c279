/*
 * Checks how entities become ContentValues and edit records. The first test fills a PhoneNumber
 * and checks which keys the values hold and which they leave out, then does the same for a
 * Product's cpo and for a SyncEntity. The second test builds UpdateEntity from two Products that
 * share an id and productNumber and differ only in itemDescription.
 */
package com.velmelix.db.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.velmelix.AevaTestRunner;
import com.velmelix.net.sync.SyncEntity;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AevaTestRunner.class)
public class EntityContentValuesTest {

    /** Columns are the fields of the class and its superclasses; marked, static and local fields stay out. */
    @Test
    public void contentValuesHoldTheColumnsAsTheProviderStoresThem() {
        PhoneNumber phone = new PhoneNumber();
        phone.setRandomUuid();
        // _id is given a value only to show that it is left out even when set.
        phone.set_id(7);
        phone.setOwnerId("lead-1");
        phone.setOwnerType("Lead");
        phone.setPhoneNumber("3125551234");
        // The enum setter fills phoneNumberTypeEnum, which must not appear among the keys.
        phone.setPhoneNumberTypeEnum(PhoneNumberType.HOM);

        ContentValues values = phone.toContentValues();
        assertEquals(phone.getId(), values.getAsString("id"));
        assertEquals("lead-1", values.getAsString("ownerId"));
        assertEquals("3125551234", values.getAsString("phoneNumber"));
        // deleted is never set here, yet the values hold it as FALSE, so the field is written even
        // when untouched.
        assertEquals(Boolean.FALSE, values.getAsBoolean("deleted"));
        assertFalse(values.containsKey("_id"));
        assertFalse(values.containsKey("isSelected"));
        assertFalse(values.containsKey("phoneNumberTypeEnum"));
        assertFalse(values.containsKey("serialVersionUID"));
        assertFalse(values.containsKey("profileName"));

        Product product = new Product();
        product.setCpo(5);
        // cpo is set to 5, so its absence comes from how the field is declared, not from an empty
        // value.
        assertFalse(product.toContentValues().containsKey("cpo"));

        // The sync queue's rows have no id and no deleted column.
        SyncEntity queued = new SyncEntity();
        queued.setEntityType("Lead");
        assertFalse(queued.toContentValues().containsKey("deleted"));
        assertTrue(queued.toContentValues().containsKey("entityType"));
    }

    /** An edit is sent as the fields whose JSON value changed, with old and new text. */
    @Test
    public void updateEntityHoldsOnlyTheChangedFields() {
        Product before = new Product();
        before.setId("p1");
        before.setProductNumber("100");
        before.setItemDescription("Knife");
        Product after = new Product();
        after.setId("p1");
        after.setProductNumber("100");
        after.setItemDescription("Spoon");

        // The id and productNumber are equal on both objects, so itemDescription is the only field
        // that can yield a command.
        UpdateEntity update = new UpdateEntity(before, after);
        assertEquals("Product", update.getEntityType());
        assertEquals("p1", update.getEntityId());
        assertEquals(1, update.getChangeCommands().size());
        UpdateEntity.ChangeCommand command = update.getChangeCommands().get(0);
        assertEquals("itemDescription", command.field);
        assertEquals("Knife", command.oldValue);
        assertEquals("Spoon", command.newValue);

        // With no id on the old object, the update comes out empty even though itemDescription
        // still differs.
        before.setId(null);
        assertTrue(new UpdateEntity(before, after).isEmpty());
    }
}
