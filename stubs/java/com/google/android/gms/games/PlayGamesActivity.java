// Stand-in for the Play Games screens (leaderboards, achievements, quests): shows the title and
// text the Intent carries, which the stand-in services write from their in-memory state.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class PlayGamesActivity extends Activity {

    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_TEXT = "text";

    /**
     * The real services return intents for Play Games' own screens; here every screen is this
     * activity showing plain text.
     */
    public static Intent intent(Context context, String title, String text) {
        return new Intent(context, PlayGamesActivity.class)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_TEXT, text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        TextView title = new TextView(this);
        title.setText("Google Play Games - " + getIntent().getStringExtra(EXTRA_TITLE));
        title.setTextSize(20);
        title.setTextColor(Color.BLACK);
        layout.addView(title);
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra(EXTRA_TEXT));
        text.setTextColor(Color.DKGRAY);
        layout.addView(text);
        ScrollView scrollView = new ScrollView(this);
        scrollView.setBackgroundColor(Color.WHITE);
        scrollView.addView(layout);
        setContentView(scrollView);
    }
}
