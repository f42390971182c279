package com.velmelix.aeva;

import android.content.Intent;
import android.os.Bundle;

/**
 * Hosts a DemosTodayFragment outside the main screen (from the week view). The launching intent's
 * extras (key_use_button_back, key_day, key_rep_id, key_rep_name) become the fragment's
 * arguments.
 */
public class DemosTodayActivity extends BaseActivity {

    private DemosTodayFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demos_today);

        fragment = new DemosTodayFragment();
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_layout, fragment).commitAllowingStateLoss();
    }

    /**
     * The fragment starts its search from this activity, so the result is handed on to it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void saveActivityIntent() {
    }
}
