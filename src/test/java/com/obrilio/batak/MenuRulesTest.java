/*
 * Checks the menu's rules by calling its code directly instead of tapping. setUp starts one guest
 * menu, and each test then sets values and calls the menu, the profile dialog, User or a list
 * adapter itself. header writes a score into the application's scores and reruns setProfileInfos,
 * so one menu serves a whole table of cases. The adapter tests build their own ListView parent and
 * ask for each position's view. They check rank texts, name fallbacks, colours, and where ad rows
 * land among the rooms.
 */
package com.obrilio.batak;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.ads.MediaView;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.common.SignInActivity;
import com.google.gson.Gson;
import com.obrilio.batak.adapter.LeaderboardsAdapter;
import com.obrilio.batak.adapter.RoomsAdapter;
import com.obrilio.batak.components.UserProfileDialog;
import com.obrilio.batak.constants.Constants;
import com.obrilio.batak.model.Room;
import com.obrilio.batak.model.User;
import com.obrilio.batak.utils.ProfileInfoSharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules the menu's jobs rest on: level and percent from the score (menu header, another
 * player's profile, User.getLevel), the leaderboard's rank rows, the remote flag of the
 * rewarded-video button, and the ad rows of the rooms list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MenuRulesTest {
    private AppDriver app;
    private GameMenuActivity menu;

    @Before
    public void setUp() {
        // Signing out and setting rejectSignIn together keep the start on the menu rather than the
        // sign-in screen.
        SignInActivity.signOut();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("rejectSignIn", true).commit();
        app = new AppDriver();
        // start returns the menu it started, and the tests call into it directly.
        menu = app.start(GameMenuActivity.class);
        app.run(100);
    }

    private String header(long score, int id) {
        // The score goes straight into the application's scores; setProfileInfos then redraws the
        // header from it.
        BatakApplication.getInstance().getScores().score = score;
        menu.setProfileInfos();
        return ((TextView) menu.findViewById(id)).getText().toString();
    }

    @Test
    public void headerLevelAndPercentFollowTheScore() {
        // score -> level title, percent (decimals grow with the level)
        Object[][] rows = {
                {-5L, "Er", "%0"},
                {69L, "Er", "%100"},
                {70L, "Assubay", "%0"},
                {6770L, "Yarbay", "%50.0"},
                {74270L, "Tümgeneral", "%50.00"},
                {2000000L, "Mareşal", "%100.00"},
        };
        // Each row calls header twice with the same score, once for the level view and once for
        // the percent view.
        for (Object[] row : rows) {
            // Worked from the rows: -5 stays at the first level at %0, 69 fills the first level at
            // %100, and 70 starts the second level at %0, so the first level spans 70 points.
            assertEquals(row[1], header((Long) row[0], R.id.levelTV));
            assertEquals(row[2], header((Long) row[0], R.id.percentTV));
        }
        // The bar is 80dp at 100%, in whole dp: 50.01% is 40dp, 80px at xhdpi.
        header(6770, R.id.percentTV);
        assertEquals(80, menu.findViewById(R.id.percentLL).getLayoutParams().width);
    }

    @Test
    public void profileDialogShowsLevelPercentAndAPlaceholderName() {
        User user = new User();
        user.name = "Siz";
        user.userId = "abcdefghij";
        user.score = 6770;
        user.rank = 12;
        View dialog = show(user);
        // The shown name is "user" plus the first six characters of the id, here abcdef, even
        // though name holds Siz.
        assertEquals("userabcdef", text(dialog, R.id.profileNameTV));
        assertEquals("Yarbay", text(dialog, R.id.levelTV));
        // A score of 6770 gives the same title and percent as in the header case, so the dialog
        // and the header work the level out alike.
        assertEquals("%50.0", text(dialog, R.id.percentTV));
        assertEquals("12", text(dialog, R.id.rankingTV));
        user.score = 2000000;
        assertEquals("Mareşal", text(show(user), R.id.levelTV));
    }

    private View show(User user) {
        android.app.Dialog dialog = UserProfileDialog.build(menu, user);
        dialog.show();
        // The decor view is returned so that findViewById reaches the dialog's contents.
        return dialog.getWindow().getDecorView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void userLevelComesFromOldScoreOrTheSumOfScores() {
        Gson gson = new Gson();
        // Without oldScore the xp values are summed: 50 + 30 = 80 gives level 2, as 70 and above
        // does in the header.
        assertEquals(2, gson.fromJson("{\"scores\":[{\"xp\":50},{\"xp\":30}]}", User.class).getLevel());
        // When oldScore is present the level comes from it; 300 gives level 3 here.
        assertEquals(3, gson.fromJson("{\"oldScore\":300,\"scores\":[{\"xp\":50}]}", User.class).getLevel());
        // A negative sum, -20, still gives level 1.
        assertEquals(1, gson.fromJson("{\"scores\":[{\"xp\":-20}]}", User.class).getLevel());
        assertEquals(12, gson.fromJson("{\"oldScore\":1000070}", User.class).getLevel());
    }

    @Test
    public void leaderboardRowsRankFormatAndMarkTheOwnRow() {
        String uid = BatakApplication.getInstance().uid;
        ArrayList<User> users = new ArrayList<>();
        for (int i = 0; i < 13; i++) {
            User user = new User();
            // Position 10 holds the own uid, position 1 an empty name, and position 0 the only
            // high score.
            user.userId = i == 10 ? uid : "player" + i;
            user.name = i == 1 ? "" : "Oyuncu " + i;
            user.score = i == 0 ? 1234567 : 999;
            users.add(user);
        }
        // The third argument, 50, is the rank the own row shows; the empty callback ignores row
        // clicks.
        LeaderboardsAdapter adapter = new LeaderboardsAdapter(uid, menu, 50, users, user -> {
        });
        ListView parent = new ListView(menu);
        // The first ten rows are 1..10; the own row and the ones after it count from the own rank.
        String[] ranks = {"#1", "#2", "#10", "#50", "#51", "#52"};
        // Worked: positions 0, 1 and 9 show #1, #2 and #10, while the own row at 10 shows #50 and
        // rows 11 and 12 show #51 and #52.
        int[] positions = {0, 1, 9, 10, 11, 12};
        for (int i = 0; i < positions.length; i++)
            assertEquals(ranks[i], text(adapter.getView(positions[i], null, parent), R.id.rankingTV));
        View first = adapter.getView(0, null, parent);
        assertEquals("1.234.567", text(first, R.id.scoreTV));
        assertEquals("Oyuncu 0", text(first, R.id.profileNameTV));
        assertEquals("999", text(adapter.getView(2, null, parent), R.id.scoreTV));
        // The empty name of player1 shows as "user" plus its first six id characters.
        assertEquals("userplayer", text(adapter.getView(1, null, parent), R.id.profileNameTV));
        TextView own = adapter.getView(10, null, parent).findViewById(R.id.profileNameTV);
        assertEquals("Siz", own.getText().toString());
        // The own row's name is dark red, and other rows such as the first are gray.
        assertEquals(menu.getResources().getColor(R.color.redDarkColor), own.getCurrentTextColor());
        assertEquals(menu.getResources().getColor(R.color.grayColor),
                ((TextView) first.findViewById(R.id.profileNameTV)).getCurrentTextColor());
    }

    @Test
    public void rewardedVideoButtonStaysHiddenWithoutTheRemoteFlag() {
        // The remote flag showRewardedVideoButton was 0 at the splash; both ads load by 3s.
        app.run(3500);
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.showRewardVideoButton).getVisibility());
    }

    @Test
    public void roomsListAdRowsTakeTheirOwnPlacesAndBindToTheRowShown() {
        // The Facebook row goes second and the AdMob row after the rooms.
        ProfileInfoSharedPreferences.setShowAdmobNativeFirst(menu, Constants.SHOW_FACEBOOK_NATIVE_FIRST);
        // The room-click callback is empty because no row is clicked.
        RoomsAdapter adapter = new RoomsAdapter(menu, (gameMode, roomToken, turnIndex, roomMinLevel) -> {
        });
        // The AdMob ad gives only a headline and a call to action, with null for every other
        // field.
        adapter.setAdmobNativeAd(new NativeAd() {
            public String getHeadline() { return "AdMob"; }
            public String getStore() { return null; }
            public String getBody() { return null; }
            public String getCallToAction() { return "Yükle"; }
            public Image getIcon() { return null; }
            public MediaContent getMediaContent() { return null; }
        });
        // registered collects each view the Facebook ad is bound to, so the test can check the
        // latest one.
        List<View> registered = new ArrayList<>();
        adapter.setFacebookNativeAd(new com.facebook.ads.NativeAd() {
            public String getAdvertiserName() { return "Facebook"; }
            public String getAdSocialContext() { return null; }
            public String getAdBodyText() { return null; }
            public String getAdCallToAction() { return "Yükle"; }
            public boolean hasCallToAction() { return true; }
            public void registerViewForInteraction(View view, MediaView mediaView, ImageView adIconView, List<View> clickableViews) {
                registered.add(view);
            }
        });
        ArrayList<Room> rooms = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Room room = new Room();
            room.setRoomToken("room" + i);
            rooms.add(room);
        }
        // setData puts two ad entries into the same list: position 1 with token "1" for the
        // Facebook row, and position 4, after the three rooms, with "0" for the AdMob row.
        adapter.setData(rooms, BatakApplication.getInstance().uid);
        assertEquals("1", rooms.get(1).getRoomToken());
        assertEquals("0", rooms.get(4).getRoomToken());
        ListView parent = new ListView(menu);
        // Position 3 is the third room, moved down one by the Facebook row, so it shows a room
        // card.
        assertEquals(View.VISIBLE, adapter.getView(3, null, parent).findViewById(R.id.roomCV).getVisibility());
        View admobRow = adapter.getView(4, null, parent);
        assertEquals(View.VISIBLE, admobRow.findViewById(R.id.admobNativeAdContainerCV).getVisibility());
        // Bound again, the row keeps one AdChoices view.
        adapter.getView(4, admobRow, parent);
        assertEquals(1, ((ViewGroup) admobRow.findViewById(R.id.admob_ad_choices_container)).getChildCount());
        // The Facebook ad works through each row that shows it.
        adapter.getView(1, null, parent);
        View facebookRow = adapter.getView(1, null, parent);
        // The last entry in registered is the container of the newest row built for position 1.
        assertEquals(facebookRow.findViewById(R.id.nativeAdContainerLL), registered.get(registered.size() - 1));
    }
}
