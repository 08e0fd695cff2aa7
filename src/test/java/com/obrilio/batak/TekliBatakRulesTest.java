/*
 * Opens the online game screen from an intent carrying a four-seat room, with seat 0 given the
 * app's own uid so it is the human, then feeds it server messages by posting GetMessageResponse
 * objects on the bus. The deal message hands seat s every card of suit s, and bids arrive either
 * as BID_COUNT_TYPE messages for the bot seats or as clicks on the human's bid buttons. After each
 * message the driver runs a second so the screen can act before the asserts read the game object
 * found in the view tree. The last test calls the trick rule directly, with no screen.
 */
package com.obrilio.batak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.obrilio.batak.base.BaseBatakGame;
import com.obrilio.batak.batak.BatakGame;
import com.obrilio.batak.base.BusProvider;
import com.obrilio.batak.constants.RoomConstants;
import com.obrilio.batak.gameplay.BatakRules;
import com.obrilio.batak.model.IskambilModel;
import com.obrilio.batak.model.MessageData;
import com.obrilio.batak.model.Player;
import com.obrilio.batak.model.Room;
import com.obrilio.batak.model.User;
import com.obrilio.batak.responses.GetMessageResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Tekli Batak's bidding, trick and scoring rules, in the game screen with the server's messages
 * given by the test: the human sits at seat 0, which opens the first hand.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TekliBatakRulesTest {
    private AppDriver app;
    private BaseBatakGame game;
    private int messages;
    /**
     * receive stamps every response with this token, and openAndDeal gives the same value to the
     * room, so a test that changes it must do so before opening.
     */
    private String roomToken = "rules-room";
    private final ArrayList<User> users = new ArrayList<>();

    @Before
    public void dealToARoomOfFour() throws Exception {
        app = new AppDriver();
        HashMap<String, String> properties = new HashMap<>();
        // Mode "0" and one hand: a one-hand Tekli Batak room.
        properties.put(RoomConstants.GAME_MODE, "0");
        properties.put(RoomConstants.HAND_COUNT, "1");
        for (int seat = 0; seat < 4; seat++) {
            User user = new User();
            // The user whose id is the app's uid is the human; the other seats get bot ids.
            user.userId = seat == 0 ? BatakApplication.getInstance().uid : "bot" + seat;
            user.name = seat == 0 ? "Ben" : "Bot " + seat;
            user.turn = seat;
            users.add(user);
        }
        game = openAndDeal(properties);
    }

    /**
     * Opens the game screen of a room of the four users with these properties (none for null) and
     * deals: card k goes to seat k % 4.
     */
    private BaseBatakGame openAndDeal(HashMap<String, String> properties) {
        Room room = new Room();
        room.setRoomToken(roomToken);
        room.setMaxUserCount(RoomConstants.PLAYER_COUNT);
        // A room the server sends without properties has none, not an empty map.
        if (properties != null)
            room.setProperties(properties);
        room.setUsers(users);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlineBatakActivity.class)
                .putExtra("room", room).putExtra("turn", 0).putExtra("me", users.get(0));
        app.start(intent);
        List<BaseBatakGame> games = AppDriver.findAll(BaseBatakGame.class);
        // Seat -1 marks the deal as the server's, not a seat's.
        MessageData deal = message(MessageData.BUILD_CARDS_TYPE, -1);
        for (int k = 0; k < 52; k++)
            deal.cards.add(card(k % 4, k / 4 + 2));
        receive(deal);
        app.run(3000);
        // The screen's list was collected before the deal; the last game found is taken as the one
        // it plays.
        return games.get(games.size() - 1);
    }

    private static IskambilModel card(int type, int number) {
        IskambilModel card = new IskambilModel();
        card.type = type;
        card.number = number;
        // Numbers run 2 to 14, so images run 0 to 51: suit 3, number 14 gives (14-2)*4+3 = 51.
        card.image = (number - 2) * 4 + type;
        return card;
    }

    private MessageData message(int type, int seat) {
        MessageData data = new MessageData();
        data.type = type;
        data.turn = seat;
        // Only seats above 0 get a bot's name; the deal (-1) and the human's seat 0 both read as
        // the server.
        data.userName = seat > 0 ? "bot" + seat : "server";
        // The counter makes each token new: test-1, test-2, and so on.
        data.messageToken = "test-" + (++messages);
        return data;
    }

    private void receive(MessageData data) {
        GetMessageResponse response = new GetMessageResponse();
        response.roomToken = roomToken;
        // One message per response, followed by a 1000 ms run so the screen handles it before the
        // next one.
        response.setData(new ArrayList<>(Arrays.asList(data)));
        BusProvider.post(response);
        app.run(1000);
    }

    private void bidFrom(int seat, int bid) {
        MessageData data = message(MessageData.BID_COUNT_TYPE, seat);
        data.bid = bid;
        receive(data);
    }

    private void bidOwn(int buttonId) {
        // The human bids through the screen's own buttons, with its own second of running.
        app.click(buttonId);
        app.run(1000);
    }

    @Test
    public void aRoomWithoutPropertiesIsDealtAsOneHandOfTekliBatak() {
        roomToken = "bare-room";
        // With no property map the screen still deals as Tekli Batak, 13 cards to the human and a
        // single hand.
        BaseBatakGame bare = openAndDeal(null);
        assertTrue(bare instanceof BatakGame);
        assertEquals(13, bare.getPlayers().get(0).getCards().size());
        assertEquals(1, bare.totalhandCount);
    }

    @Test
    public void fourPassesLeaveTheContractAtFourWithTheOpener() {
        bidOwn(R.id.pasBtn);
        // A bot's bid of 0 is a pass.
        bidFrom(1, 0);
        bidFrom(2, 0);
        bidFrom(3, 0);
        // All four passed, so the opener, seat 0, holds the contract at the minimum of 4 and gets
        // the trump buttons.
        assertEquals(0, game.getWhoBid());
        assertEquals(4, game.getBid());
        assertNotNull("the bidder chooses trump", AppDriver.find(R.id.spadeBtn));
    }

    @Test
    public void aBidOfThirteenEndsTheBiddingAtOnce() {
        bidOwn(R.id.fiveBtn);
        bidFrom(1, 13);
        assertEquals(1, game.getWhoBid());
        assertEquals(13, game.getBid());
        // Seat 1 holds the contract, so the human is shown no trump buttons.
        assertNull(AppDriver.find(R.id.spadeBtn));
    }

    @Test
    public void threePassesGiveTheContractToTheLastBidderWhoScoresMinusTheBidWhenShort() {
        bidOwn(R.id.fiveBtn);
        bidFrom(1, 6);
        bidFrom(2, 0);
        bidFrom(3, 0);
        // The passed seats are skipped.
        bidOwn(R.id.sevenBtn);
        // After seat 0 raises to 7, seats 2 and 3 have passed and are skipped, so seat 1 speaks
        // next; its pass is the third, and seat 0 holds 7.
        bidFrom(1, 0);
        assertEquals(0, game.getWhoBid());
        assertEquals(7, game.getBid());
        assertNotNull(AppDriver.find(R.id.spadeBtn));

        ArrayList<Player> players = game.getPlayers();
        // compPoint holds tricks taken: the bidder's 6 is short of 7, giving -7; a seat with 0
        // tricks also scores -7; seat 2 keeps its 4.
        players.get(0).setCompPoint(6);
        players.get(1).setCompPoint(0);
        players.get(2).setCompPoint(4);
        assertEquals("the bidder below the bid", -7, players.get(0).calculateCompPoint());
        assertEquals("a seat without a trick", -7, players.get(1).calculateCompPoint());
        assertEquals("a seat with tricks keeps them", 4, players.get(2).calculateCompPoint());
    }

    @Test
    public void theHighestTrumpOrElseTheHighestCardOfTheLedSuitWinsTheTrick() {
        IskambilModel led = card(IskambilModel.HEART, 10), higher = card(IskambilModel.HEART, 14),
                offSuit = card(IskambilModel.CLUB, 14), trump = card(IskambilModel.SPADE, 2);
        led.turn = 1;
        higher.turn = 2;
        offSuit.turn = 3;
        trump.turn = 0;
        // No trump played: the heart ace (seat 2) beats the led heart 10, and the club ace is off
        // suit. Adding the spade 2 from seat 0 wins the trick, low as it is.
        assertEquals(2, BatakRules.whoWinsTheHand(IskambilModel.SPADE, new ArrayList<>(Arrays.asList(led, higher, offSuit))));
        assertEquals(0, BatakRules.whoWinsTheHand(IskambilModel.SPADE, new ArrayList<>(Arrays.asList(led, higher, offSuit, trump))));
    }
}
