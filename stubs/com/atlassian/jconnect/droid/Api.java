// Stand-in for the JIRA Mobile Connect library's Api: the feedback screen is the stand-in
// FeedbackActivity; init starts no crash reporting.
package com.atlassian.jconnect.droid;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.atlassian.jconnect.droid.activity.FeedbackActivity;

public final class Api {

    private Api() {
    }

    /** Nothing to set up: there is no issue tracker to report crashes to here. */
    public static void init(Application application) {
    }

    public static Intent viewFeedbackInboxIntent(Context context) {
        return new Intent(context, FeedbackActivity.class);
    }
}
