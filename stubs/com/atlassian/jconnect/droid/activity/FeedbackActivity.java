// Stand-in for the JIRA Mobile Connect library's FeedbackActivity: a feedback text (filled from
// the "issue_text" extra) and a submit button that keeps the text on the device and finishes.
package com.atlassian.jconnect.droid.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.atlassian.jconnect.droid.R;

public class FeedbackActivity extends Activity {

    /** The preferences file the app also writes its office into. */
    public static final String PREFERENCES = "com.atlassian.jconnect.droid.persistence.IssuePersister";

    public static final String KEY_FEEDBACK = "feedback";

    private EditText feedbackText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jconnect_droid_feedback);
        feedbackText = (EditText) findViewById(R.id.feedback_text);
        String issueText = getIntent().getStringExtra("issue_text");
        if (savedInstanceState == null && issueText != null) {
            feedbackText.setText(issueText);
        }
        findViewById(R.id.submit_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                        .putString(KEY_FEEDBACK, feedbackText.getText().toString()).commit();
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
