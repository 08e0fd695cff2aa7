/*
 * Builds an unshown dialog that presents a user's stats, name, avatar and level progress. The
 * dialog is sized from the screen, filled from the User fields, and its level bar and percentage
 * are derived from the score ranges in ScoreConstants. An analytics event is sent on every build.
 * The context must be an Activity, and specifically a BaseActivity for the close button.
 */
package com.obrilio.batak.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.obrilio.batak.BatakApplication;
import com.obrilio.batak.R;
import com.obrilio.batak.base.BaseActivity;
import com.obrilio.batak.constants.ScoreConstants;
import com.obrilio.batak.model.User;
import com.obrilio.batak.utils.ProfileInfoSharedPreferences;
import com.obrilio.batak.utils.RoundedTransform;
import com.obrilio.batak.utils.ScreenUtils;
import com.squareup.picasso.Picasso;

public class UserProfileDialog{

	public static Dialog build(final Context context, User user) {
		final Dialog dialog = new Dialog(context, R.style.customDialogTheme);
        dialog.setContentView(R.layout.user_profile_dialog);

        // The back button closes the dialog, but a touch outside it does not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        int dialogWidth = 0;

        BatakApplication app = (BatakApplication)((Activity)context).getApplication();

        // A tablet uses the app height divided by 2.5, so 1200px gives 480px. A phone uses the
        // width minus 30dp, so 1080px at density 3 gives 990px.
        if(ScreenUtils.isTablet(context)){
            dialogWidth = (int)(app.getHeight()/2.5f);
        }else{
            dialogWidth = (int)(app.getWidth() - 30 * BatakApplication.metrics.density);
        }

        dialog.findViewById(R.id.customDialogMain).setLayoutParams(new FrameLayout.LayoutParams(dialogWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        
        // The event label is the avatar index from local preferences, not the avatar of the user
        // being shown.
        BatakApplication.getmTracker().send(new HitBuilders.EventBuilder().setCategory("User").setAction("User Info Dialog")
                .setLabel(ProfileInfoSharedPreferences.getAvatarIndex(context) + "").build());
        
        TextView scoreText = (TextView) dialog.findViewById(R.id.scoreTV);
        TextView wonCountText = (TextView) dialog.findViewById(R.id.wonCountTV);
        TextView lostCountText = (TextView) dialog.findViewById(R.id.lostCountTV);
        TextView levelText = (TextView) dialog.findViewById(R.id.levelTV);
        
        LinearLayout percentLL = (LinearLayout) dialog.findViewById(R.id.percentLL);
        TextView percentTV = (TextView) dialog.findViewById(R.id.percentTV);
        
        TextView profileNameText = (TextView) dialog.findViewById(R.id.profileNameTV);
        ImageView profileImage = (ImageView) dialog.findViewById(R.id.profileImg);
        TextView rankingText = (TextView) dialog.findViewById(R.id.rankingTV);
        
        wonCountText.setText(user.win + "");
        lostCountText.setText(user.lose + "");
        scoreText.setText(user.score + "");
        rankingText.setText(user.rank + "");

        // When the name is missing or one of these placeholder values, the text becomes "user"
        // plus the first six characters of userId. This only happens when userId is longer than
        // six characters; otherwise the layout's own text stays.
        if(user.name == null || user.name.equals("") || user.name.equals("Siz") || user.name.equals("Seviye")){
            if(user.userId != null && user.userId.length() > 6) {
                profileNameText.setText("user" + user.userId.substring(0, 6));
            }
        }else{
            // The trimmed name is written back into the caller's User object.
            user.name = user.name.trim();
            profileNameText.setText(user.name);
        }

        try {
            // An index past the end of the array falls back to the first avatar. A negative index
            // throws, is caught, and leaves the image unchanged.
            if(user.avatarIndex < BaseActivity.avatarIds.length){
                Picasso pc = Picasso.get();
                pc.load(BaseActivity.avatarIds[user.avatarIndex]).transform(new RoundedTransform()).into(profileImage);
            }else{
                Picasso pc = Picasso.get();
                pc.load(BaseActivity.avatarIds[0]).transform(new RoundedTransform()).into(profileImage);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        // A negative score gives level 1 and a score above 1000069 gives level 12, each with a
        // full bar. Otherwise the first range containing the score gives a 1-based level. For a
        // range of 100 to 300, a score of 150 gives 50 of 200 points. When no range matches, both
        // point values stay 0.
        int levelIndex = 0;
        long currentPoint = 0, totalPoint = 0;
        if(user.score < 0){
            currentPoint = 1;
            totalPoint = 1;
            levelIndex = 1;
        }else if(user.score > 1000069L){
            currentPoint = 1;
            totalPoint = 1;
            levelIndex = 12;
        }else{
            for(int i = 0; i < ScoreConstants.levelPoints.length; i++){
                int min = ScoreConstants.levelPoints[i][0];
                int max = ScoreConstants.levelPoints[i][1];
                if(min <= user.score && max >= user.score){
                    levelIndex = i + 1;
                    currentPoint = user.score - min;
                    totalPoint = max - min;
                    break;
                }
            }
        }
        levelText.setText(BaseActivity.getLevelName(context, levelIndex));
        
        float per = (float)currentPoint/(float)totalPoint;
        // The fraction of 74dp is cut to whole dp before scaling. A fraction of 0.25 gives 18.5,
        // cut to 18dp, which is 36px at density 2.
        int percentWidth = (int)((int)(per * 74f) * BatakApplication.metrics.density);
        int percentHeight = (int)(8 * BatakApplication.metrics.density);
        
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(percentWidth, percentHeight);
        layoutParams.topMargin = (int)(1 * BatakApplication.metrics.density);
        layoutParams.leftMargin = (int)(3 * BatakApplication.metrics.density);
        percentLL.setLayoutParams(layoutParams);
        
        // Levels 5 to 7 show one decimal and levels 8 and up show two. A fraction of 0.25 shows as
        // "%25" at level 3 and "%25.00" at level 9. String.format uses the default locale, so the
        // decimal separator follows the device.
        String format = "%.0f";
        if(levelIndex >= 5 && levelIndex < 8){
            format = "%.1f";
        }else if(levelIndex >= 8){
            format = "%.2f";
        }
        percentTV.setText("%" + String.format(format, per * 100.0f));

        Button dismissBtn = (Button) dialog.findViewById(R.id.continueBtn);
        dismissBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is closed only while the activity is not finishing and the dialog is
                // still showing.
                if(!((BaseActivity)context).isFinishing()) {
                    if(dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        });
        return dialog;
	}
}
