// Stand-in for the Google Play Games sign-in screen: "Giriş yap" signs the player in (kept in
// memory for the process) and returns RESULT_OK, "İptal" returns RESULT_CANCELED.
package com.google.android.gms.common;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SignInActivity extends Activity {

    /**
     * Sign-in lives only in this static field and is lost when the process ends, whereas a real
     * Play Games sign-in outlasts an app restart.
     */
    private static boolean signedIn;

    public static synchronized boolean isSignedIn() {
        return signedIn;
    }

    public static synchronized void signOut() {
        signedIn = false;
    }

    private static synchronized void signIn() {
        signedIn = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.WHITE);
        TextView title = new TextView(this);
        title.setText("Google Play Games");
        title.setTextColor(Color.BLACK);
        title.setTextSize(22);
        title.setGravity(Gravity.CENTER);
        layout.addView(title);
        Button signInButton = new Button(this);
        signInButton.setText("Giriş yap");
        signInButton.setOnClickListener(v -> {
            signIn();
            setResult(RESULT_OK);
            finish();
        });
        layout.addView(signInButton);
        Button cancelButton = new Button(this);
        cancelButton.setText("İptal");
        cancelButton.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        layout.addView(cancelButton);
        setContentView(layout);
    }
}
