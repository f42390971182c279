package com.velmelix.aeva;

import android.os.Bundle;

/**
 * Hosts the PdiDemoShortListFragment, opened from the PDI list. The fragment has its own back
 * button and search, and its search result comes back to it directly.
 */
public class DemoShortListActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo_short_list);

        // Only the first creation adds the fragment; after recreation the manager restores it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_layout, new PdiDemoShortListFragment())
                    .commit();
        }
    }

    @Override
    protected void saveActivityIntent() {
    }
}
