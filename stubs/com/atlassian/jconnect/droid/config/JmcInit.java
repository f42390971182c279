// Stand-in for the JIRA Mobile Connect library's JmcInit: there are no feedback services to start.
package com.atlassian.jconnect.droid.config;

import android.content.Context;

public final class JmcInit {

    private JmcInit() {
    }

    public static void start(Context context) {
    }
}
