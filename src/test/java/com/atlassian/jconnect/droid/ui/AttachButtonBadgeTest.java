/*
 * Checks that AttachButtonBadge, built from the application context, finds its count view by
 * R.id.newItemsCount. The count starts invisible, becomes visible showing a positive count as
 * text, and is removed from the layout (GONE) when the count is set to 0 with the second argument
 * true.
 */
package com.atlassian.jconnect.droid.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.atlassian.jconnect.droid.R;
import com.velmelix.AevaTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AevaTestRunner.class)
public class AttachButtonBadgeTest {

    /** The hand-written R's ids find the views of the inflated layout, and the count shows or hides. */
    @Test
    public void inflatesThroughPinnedIdsAndShowsCount() {
        AttachButtonBadge badge = new AttachButtonBadge(RuntimeEnvironment.getApplication());
        TextView count = (TextView) badge.findViewById(R.id.newItemsCount);
        assertEquals(View.INVISIBLE, count.getVisibility());

        badge.setItemsCount(3);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("3", count.getText().toString());

        badge.setItemsCount(0, true);
        assertEquals(View.GONE, count.getVisibility());
    }
}
