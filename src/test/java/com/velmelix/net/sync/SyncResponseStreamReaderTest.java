/*
 * Feeds readFromJsonStream one sync page built from a string. The page carries an unknown "extra"
 * array and an "objects" entry typed Product. The test checks that the timestamps and page count
 * are read, and that the entity comes out as a Product with its fields set.
 */
package com.velmelix.net.sync;

import static org.junit.Assert.assertEquals;

import com.velmelix.AevaTestRunner;
import com.velmelix.db.entity.ChangesFromTimestampResponse;
import com.velmelix.db.entity.Product;
import com.velmelix.db.entity.SyncObject;
import com.velmelix.net.GsonWrapper;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AevaTestRunner.class)
public class SyncResponseStreamReaderTest {

    /** A sync page is read into typed entities per type; unknown keys and types are passed over. */
    @Test
    public void readsPageIntoEntitiesOfTheNamedTypes() throws Exception {
        // endTimestamp is a JSON string and pageCount a number, so the getters give "200" and
        // Integer 2; "extra" must be skipped without failing.
        String json = "{\"startTimestamp\":\"100\",\"endTimestamp\":\"200\",\"currentPage\":0,\"pageCount\":2,"
                + "\"extra\":[1,2],\"objects\":["
                + "{\"type\":\"Product\",\"entities\":[{\"id\":\"p1\",\"itemDescription\":\"Knife\",\"deleted\":true}]}]}";
        ChangesFromTimestampResponse page = SyncResponseStreamReader.readFromJsonStream(
                new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), GsonWrapper.getGson());

        assertEquals("200", page.getEndTimestamp());
        assertEquals(Integer.valueOf(2), page.getPageCount());
        SyncObject<?> products = page.getObjects().get(0);
        assertEquals("Product", products.getType());
        // The cast holds only because the entry's "type" key names Product, so the entities are
        // built as that class.
        Product product = (Product) products.getEntities().get(0);
        assertEquals("Knife", product.getItemDescription());
        assertEquals(true, product.isDeleted());
    }
}
