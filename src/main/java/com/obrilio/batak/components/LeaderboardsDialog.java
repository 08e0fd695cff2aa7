/*
 * Builds the leaderboard dialog, sizes it by device type, and fills its list with a
 * LeaderboardsAdapter built from the application's uid, the given rank, the user list and the info
 * listener. The context is cast to Activity and its application to BatakApplication, so callers
 * must pass an Activity of this app.
 */
package com.obrilio.batak.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.obrilio.batak.BatakApplication;
import com.obrilio.batak.R;
import com.obrilio.batak.adapter.LeaderboardsAdapter;
import com.obrilio.batak.model.User;
import com.obrilio.batak.utils.ScreenUtils;

import java.util.ArrayList;

public class LeaderboardsDialog {
    public static Dialog build(Context _context, long userRank, ArrayList<User> _users, LeaderboardsAdapter.OnUserInfoListener _userInfoListener) {
        final Dialog dialog = new Dialog(_context, R.style.customDialogTheme);
        dialog.setContentView(R.layout.leaderboards_layout);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        int width;
        int height;

        // On tablets the width is a fraction of the application height and the height is three
        // quarters of its width. On phones the width is the full width minus 30 dp and the height
        // is three quarters of the height.
        if (ScreenUtils.isTablet(_context)) {
            width = (int) (((BatakApplication) ((Activity) _context).getApplication()).getHeight() / 2.5f);
            height = ((BatakApplication) ((Activity) _context).getApplication()).getWidth() * 3 / 4;
        } else {
            width = (int) (((BatakApplication) ((Activity) _context).getApplication()).getWidth() - 30 * BatakApplication.metrics.density);
            height = ((BatakApplication) ((Activity) _context).getApplication()).getHeight() * 3 / 4;
        }

        // Both dimensions are fixed pixel sizes, so the list scrolls inside the box instead of the
        // box growing with content.
        dialog.findViewById(R.id.customDialogMain).setLayoutParams(new FrameLayout.LayoutParams(width, height));

        ListView m_leaderboardsLV = dialog.findViewById(R.id.leaderboardsLV);
        m_leaderboardsLV.setAdapter(new LeaderboardsAdapter(BatakApplication.getInstance().uid, _context, userRank, _users, _userInfoListener));

        return dialog;
    }
}
