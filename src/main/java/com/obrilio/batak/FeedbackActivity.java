/*
 * Takes free-text feedback and, when the send button is tapped, turns it into a mailto:
 * ACTION_SENDTO intent for whatever e-mail app the device offers. The activity closes itself only
 * when an app accepts the intent.
 */
package com.obrilio.batak;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.obrilio.batak.utils.ScreenUtils;

/**
 * A feedback form opened from the menu. The text is handed to an e-mail app, which sends it.
 */
public class FeedbackActivity extends AppCompatActivity {

    private EditText feedbackET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation is requested before the layout is set, so on tablets the form only
        // appears in landscape.
        if (ScreenUtils.isTablet(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.feedback_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back_wht_32cv_24dp));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackActivity.this.finish();
            }
        });

        feedbackET = (EditText) findViewById(R.id.feedbackET);
        findViewById(R.id.feedbackSendBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    /**
     * An empty text is not sent. The subject and body go both in the mailto: address and as
     * extras, since e-mail apps read one or the other.
     */
    private void send() {
        // Trimming makes text that is only spaces or newlines count as empty, so it gets the same
        // toast and nothing is sent.
        String text = feedbackET.getText().toString().trim();
        if (text.length() == 0) {
            Toast.makeText(this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        String subject = getString(R.string.feedback_subject);
        // Uri.encode escapes spaces, '&', '=' and non-ASCII letters. Without it, a body that
        // contains "&body=" or Turkish characters would break the query part of the mailto:
        // address.
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(text)));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            startActivity(intent);
            // finish() runs only if startActivity returned normally. When no app handles mailto:,
            // the exception skips it, so the typed text stays in the form for another try.
            finish();
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.feedback_no_mail_app, Toast.LENGTH_LONG).show();
        }
    }
}
