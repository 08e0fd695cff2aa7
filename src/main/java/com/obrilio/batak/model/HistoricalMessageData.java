/*
 * Record of one game message for history, with its own id and position fields. The copying
 * constructor takes the play fields from a MessageData and leaves id, messageIndex, turnCounter
 * and gameId at their defaults.
 */
package com.obrilio.batak.model;

import java.util.ArrayList;

public class HistoricalMessageData {
    public long id;
    public int type;
    public ArrayList<IskambilModel> cards = new ArrayList<>();
    public IskambilModel playedCard;
    public int turn;
    public int bid;
    public int trumpCardType;
    public String userName;

    public int messageIndex;
    public int turnCounter;
    public int gameId;

    public HistoricalMessageData() {
    }

    public HistoricalMessageData(MessageData messageData) {
        type = messageData.type;
        // The list reference is assigned, so this record and the source MessageData share one
        // cards list.
        cards = messageData.cards;
        playedCard = messageData.playedCard;
        turn = messageData.turn;
        bid = messageData.bid;
        trumpCardType = messageData.trumpCardType;
        userName = messageData.userName;
    }
}
