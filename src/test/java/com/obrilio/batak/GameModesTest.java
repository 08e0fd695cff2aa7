package com.obrilio.batak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.obrilio.batak.base.BaseBatakGame;
import com.obrilio.batak.base.BaseIskambilView;
import com.obrilio.batak.components.CompetitorOpenIskambilView;
import com.obrilio.batak.components.OwnGommeliIskambilView;
import com.obrilio.batak.components.OwnIskambilView;
import com.obrilio.batak.model.IskambilModel;
import com.obrilio.batak.utils.ProfileInfoSharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Eşli Batak, Gömmeli Batak and Koz Maça, each from the rooms screen to the final ranking of a
 * one-hand room against the server stand-in's bots. The human makes his moves through the game's
 * views (he bids as long as he may, so in Eşli and Gömmeli he takes the contract), except the
 * moves each test leaves to the game's timer. The deal is random: the checks hold for any deal.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GameModesTest {
    private static final String NAME = "Deniz";
    /** The trick counts and the bids (in brackets) of relative seats 0-3 (Gömmeli's seat 2 uses the last). */
    private static final int[] TRICKS = {R.id.ownPointTV, R.id.firstAgainistPointTV, R.id.secondAgainistPointTV, R.id.thirdAgainistPointTV};
    private static final int[] BIDS = {R.id.ownTotalPointTV, R.id.firstAgainistTotalPointTV, R.id.secondAgainistTotalPointTV, R.id.thirdAgainistTotalPointTV};

    private AppDriver app;
    private final int[] tricks = new int[4];
    private final int[] bids = {-1, -1, -1, -1};

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("rejectSignIn", true).commit();
        ProfileInfoSharedPreferences.setProfileLocalName(context, NAME);
        app = new AppDriver();
        app.start(GameMenuActivity.class);
        app.run(1000);
    }

    @Test
    public void esliBatakPartnersPlayAsATeamToTheFinalRanking() {
        BaseBatakGame game = joinNewRoom(1, 13);
        LeftToTimer partnersCard = new LeftToTimer(() -> game.isTrumpSelected() && game.getWhoBid() == 0 && game.getRelativeTurn() == 2,
                GameModesTest::openCards);
        playToFinalRanking(partnersCard);

        // The bidder's device played his partner's open hand, one card of it by the timer
        // (CardSelectionAI.selectBestOneForEsli).
        assertEquals(partnersCard.before - 1, partnersCard.after);
        assertEquals(0, openCards());
        // Partners share their tricks; a team scores its tricks, or minus the bid when it took
        // none or, bidding, fewer than the bid.
        assertEquals(13, tricks[0] + tricks[1]);
        List<String> rows = rows();
        assertEquals(2, rows.size());
        assertTrue(rows.get(0).contains(" - ") && rows.get(1).contains(" - "));
        assertScores(rows, batak(tricks[0], true), batak(tricks[1], false));
        assertResultRecorded(rows, NAME + " - ");
    }

    @Test
    public void gommeliBatakBidderBuriesFourAndPlaysToTheFinalRanking() {
        joinNewRoom(2, 16);
        playUntil(() -> AppDriver.find(R.id.changeCardBtn) != null);
        assertExchanged(hand(BaseIskambilView.WILL_SELECTION_CARD), HumanPlayer::act);
        playToFinalRanking();

        // Three seats of 16 cards; seat 2 shows its tricks where the other modes show seat 3.
        assertEquals(16, tricks[0] + tricks[1] + tricks[3]);
        List<String> rows = rows();
        assertEquals(3, rows.size());
        assertScores(rows, batak(tricks[0], true), batak(tricks[1], false), batak(tricks[3], false));
        assertResultRecorded(rows, NAME + "=");
    }

    @Test
    public void gommeliBatakBuriesForTheBidderWhenHisTimeRunsOut() {
        joinNewRoom(2, 16);
        playUntil(() -> AppDriver.find(R.id.changeCardBtn) != null);
        assertExchanged(hand(BaseIskambilView.WILL_SELECTION_CARD), () -> assertTrue(app.runUntil(() -> AppDriver.find(R.id.changeCardBtn) == null, 30000)));
        // The hand starts: the bidder leads.
        assertTrue(app.runUntil(HumanPlayer::act, 5000));
    }

    @Test
    public void kozMacaEverySeatBidsOnceAndScoresItsBid() {
        BaseBatakGame game = joinNewRoom(3, 13);
        LeftToTimer bid = new LeftToTimer(() -> AppDriver.find(R.id.zeroBtn) != null, () -> bids[0]);
        LeftToTimer card = new LeftToTimer(() -> game.isTrumpSelected() && game.getRelativeTurn() == 0 && game.canSendMessage(),
                () -> hand(BaseIskambilView.WILL_DROP_CARD).size());
        playToFinalRanking(bid, card);

        // The timer bid for the human (BidSelectionAI) and played a card of his (CardSelectionAI).
        assertTrue(bid.before == -1 && bid.after >= 0);
        assertEquals(card.before - 1, card.after);
        assertEquals(13, tricks[0] + tricks[1] + tricks[2] + tricks[3]);
        for (int seatBid : bids)
            assertTrue(seatBid >= 0 && seatBid <= 13);
        List<String> rows = rows();
        assertEquals(4, rows.size());
        assertScores(rows, kozMaca(bids[0], tricks[0]), kozMaca(bids[1], tricks[1]), kozMaca(bids[2], tricks[2]), kozMaca(bids[3], tricks[3]));
        assertResultRecorded(rows, NAME + "=");
    }

    /**
     * Creates a one-hand room of the mode on the rooms screen and waits for the human's cards.
     */
    private BaseBatakGame joinNewRoom(int gameMode, int cards) {
        app.createRoom(R.id.gameModeSP, gameMode);
        assertTrue(app.runUntil(() -> hand(BaseIskambilView.WILL_DROP_CARD).size() == cards, 20000));
        return AppDriver.findAll(BaseBatakGame.class).get(0);
    }

    private void playUntil(BooleanSupplier condition) {
        assertTrue(app.runUntil(() -> {
            if (condition.getAsBoolean())
                return true;
            HumanPlayer.act();
            return false;
        }, 60000));
    }

    /**
     * Makes the human's moves, but those left to the timer, until the final ranking; notes the
     * seats' tricks and bids on the way.
     */
    private void playToFinalRanking(LeftToTimer... timers) {
        assertTrue(app.runUntil(() -> {
            for (int seat = 0; seat < 4; seat++) {
                tricks[seat] = Math.max(tricks[seat], shown(TRICKS[seat]));
                bids[seat] = Math.max(bids[seat], shown(BIDS[seat]));
            }
            boolean wait = false;
            for (LeftToTimer timer : timers)
                wait |= timer.holds();
            if (!wait)
                HumanPlayer.act();
            return AppDriver.texts().contains("Oyun Bitti");
        }, 600000));
    }

    /**
     * The burying, by the given step from the moment the ChangeCardLayout shows: four of the
     * human's cards leave his hand and the four face-down cards, shown by the ReverseCardDialog,
     * join it.
     */
    private void assertExchanged(List<String> before, Runnable bury) {
        assertEquals(16, before.size());
        bury.run();
        assertTrue(app.runUntil(() -> AppDriver.find(R.id.reverseCard4Img) != null, 5000));
        List<String> after = hand(BaseIskambilView.WILL_DROP_CARD);
        assertEquals(16, after.size());
        Set<String> taken = new HashSet<>(after);
        taken.removeAll(before);
        Set<String> shown = new HashSet<>();
        for (int id : new int[]{R.id.reverseCard1Img, R.id.reverseCard2Img, R.id.reverseCard3Img, R.id.reverseCard4Img})
            shown.add(String.valueOf(shadowOf(((ImageView) AppDriver.find(id)).getDrawable()).getCreatedFromResId()));
        Set<String> takenImages = new HashSet<>();
        for (String card : taken) {
            String[] typeAndNumber = card.split("-");
            takenImages.add(String.valueOf(BaseBatakGame.cardDrawables[(Integer.parseInt(typeAndNumber[1]) - 2) * 4 + Integer.parseInt(typeAndNumber[0])]));
        }
        assertEquals(4, taken.size());
        assertEquals(takenImages, shown);
    }

    /**
     * The human's cards on screen of one card type (0 in hand, -2 selectable for burying), as type-number.
     */
    private static List<String> hand(int cardType) {
        List<String> hand = new ArrayList<>();
        for (BaseIskambilView card : AppDriver.findAll(BaseIskambilView.class)) {
            IskambilModel model = card.getIskambilModel();
            if (card.getCardType() == cardType && (card instanceof OwnIskambilView || card instanceof OwnGommeliIskambilView))
                hand.add(model.type + "-" + model.number);
        }
        return hand;
    }

    private static int openCards() {
        int count = 0;
        for (CompetitorOpenIskambilView card : AppDriver.findAll(CompetitorOpenIskambilView.class))
            if (card.getCardType() == BaseIskambilView.WILL_DROP_CARD)
                count++;
        return count;
    }

    /**
     * The number a seat's view shows, in brackets or not; -1 when it shows none.
     */
    private static int shown(int id) {
        TextView view = AppDriver.find(id);
        String text = view == null ? "" : view.getText().toString().replaceAll("[()]", "");
        return text.isEmpty() ? -1 : Integer.parseInt(text);
    }

    /** A hand's score in Batak, Eşli and Gömmeli (Player.calculateCompPoint). */
    private int batak(int tricks, boolean bidder) {
        return tricks == 0 || bidder && tricks < bids[0] ? -bids[0] : tricks;
    }

    /** Koz Maça's score: a bid of 0 is +-50; else 10 a bid trick plus overtricks, up to two. */
    private static int kozMaca(int bid, int tricks) {
        if (bid == 0)
            return tricks == 0 ? 50 : -50;
        return tricks < bid || tricks >= bid + 3 ? -10 * bid : 10 * bid + tricks - bid;
    }

    /**
     * The final ranking's rows, highest first, as name=points.
     */
    private static List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (TextView view : AppDriver.findAll(TextView.class)) {
            if (view.getId() == R.id.rowNameTV)
                rows.add(view.getText().toString());
            else if (view.getId() == R.id.rowPointTV)
                rows.set(rows.size() - 1, rows.get(rows.size() - 1) + "=" + view.getText());
        }
        return rows;
    }

    private static int points(String row) {
        return Integer.parseInt(row.substring(row.lastIndexOf('=') + 1));
    }

    private static void assertScores(List<String> rows, Integer... expected) {
        List<Integer> shown = new ArrayList<>();
        for (String row : rows)
            shown.add(points(row));
        List<Integer> scores = new ArrayList<>(Arrays.asList(expected));
        Collections.sort(scores, Collections.reverseOrder());
        assertEquals(scores, shown);
    }

    /**
     * The human's result as the guest's record in the Firebase stand-in keeps it: last place
     * loses, any other wins 5, 2 or 1 points by the number of rows with more points.
     */
    private void assertResultRecorded(List<String> rows, String humansRow) {
        int mine = 0;
        while (!rows.get(mine).startsWith(humansRow))
            mine++;
        int above = 0;
        for (String row : rows)
            if (points(row) > points(rows.get(mine)))
                above++;
        boolean won = above < rows.size() - 1;
        long[] record = new long[3];
        FirebaseDatabase.getInstance().getReference().child("Users").child(BatakApplication.getInstance().uid)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        record[0] = snapshot.child("win").getValue(Long.class);
                        record[1] = snapshot.child("lose").getValue(Long.class);
                        record[2] = snapshot.child("score").getValue(Long.class);
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        app.run(100);
        assertEquals(Arrays.asList(won ? 1L : 0L, won ? 0L : 1L, won ? new long[]{5, 2, 1}[above] : 0L),
                Arrays.asList(record[0], record[1], record[2]));
    }

    /**
     * Keeps the human from the first move of a kind that is due until the game's timer has made
     * it, that is a wait of most of the room's 15 s (a single legal card is played at once and
     * does not count); notes a count before and after.
     */
    private static class LeftToTimer {
        private final BooleanSupplier due;
        private final IntSupplier count;
        private int waited;
        int before = Integer.MIN_VALUE;
        int after = Integer.MIN_VALUE;

        LeftToTimer(BooleanSupplier due, IntSupplier count) {
            this.due = due;
            this.count = count;
        }

        boolean holds() {
            if (after != Integer.MIN_VALUE)
                return false;
            if (due.getAsBoolean()) {
                if (waited++ == 0)
                    before = count.getAsInt();
                return true;
            }
            if (waited >= 200)
                after = count.getAsInt();
            waited = 0;
            return false;
        }
    }
}
