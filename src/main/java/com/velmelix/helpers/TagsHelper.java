package com.velmelix.helpers;

import android.database.DatabaseUtils;

import com.velmelix.db.ProfileDbSchema;
import com.velmelix.db.Table;
import com.velmelix.db.TagDbSchema;
import com.velmelix.model.TagBarItem;
import com.velmelix.view.TagBarView;

/**
 * Turns the tags of a tag bar into a selection for the queries joined with the profile and tag
 * tables. A tag starting with "." keeps every profile that carries it; any other tag is one
 * profile, picked by the profile id the search gave it. The tags are joined with OR, e.g.
 * "(tag.tag IN ('.Team') OR profile.profileId IN ('12'))", and "" means no tag. The callers pass no
 * selection arguments, so the values are written in, escaped.
 */
public class TagsHelper {

    public static String getWhereForTableProfileAndTag(TagBarView tagBar) {
        StringBuilder tags = new StringBuilder();
        StringBuilder profileIds = new StringBuilder();
        for (TagBarItem tag : tagBar.getTagList()) {
            if (tag.getText() != null && tag.getText().startsWith(".")) {
                appendValue(tags, tag.getText());
            } else if (tag.getId() != null) {
                appendValue(profileIds, tag.getId());
            }
        }

        StringBuilder where = new StringBuilder();
        if (tags.length() > 0) {
            where.append(Table.TAG.getName()).append(".").append(TagDbSchema.Columns.TAG.getName())
                    .append(" IN (").append(tags).append(")");
        }
        if (profileIds.length() > 0) {
            if (where.length() > 0) {
                where.append(" OR ");
            }
            where.append(Table.PROFILE.getName()).append(".").append(ProfileDbSchema.Columns.PROFILE_ID.getName())
                    .append(" IN (").append(profileIds).append(")");
        }
        // Bracketed, because some callers append it to other conditions without brackets.
        return where.length() > 0 ? "(" + where + ")" : "";
    }

    private static void appendValue(StringBuilder values, String value) {
        if (values.length() > 0) {
            values.append(", ");
        }
        values.append(DatabaseUtils.sqlEscapeString(value));
    }
}
