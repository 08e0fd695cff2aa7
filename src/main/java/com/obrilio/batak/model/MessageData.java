package com.obrilio.batak.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class MessageData implements Serializable {
    public int type;
    public ArrayList<IskambilModel> cards = new ArrayList<>(); //list of cards
    public IskambilModel playedCard; //card selected by user
    public int turn; // current turn
    public int bid; //bid count
    public int trumpCardType; //selected trump card by user
    /**
     * Starts at -1 rather than 0, so an unset value never equals turn 0.
     */
    public int whoBid = -1; // turn of user who bid
    public ArrayList<IskambilModel> droppedCards = new ArrayList<>();
    public ArrayList<IskambilModel> invisibleCards = new ArrayList<>();
    public String messageToken;
    public String info;

    /**
     * Values for type. The codes are not contiguous, so always compare against these constants.
     */
    public static final int BUILD_CARDS_TYPE = 0;
    public static final int HAND_PLAYED_TYPE = 1;
    public static final int TRUMP_CARD_TYPE = 9;
    public static final int BID_COUNT_TYPE = 7;
    public static final int INFO_TYPE = 13;

    public String userName;

    public MessageData() {
    }

    /**
     * Copies a subset only. whoBid goes back to -1, droppedCards and invisibleCards start empty,
     * messageToken and info are null, and cards is the same list as the source's.
     */
    public MessageData(MessageData messageData) {
        type = messageData.type;
        cards = messageData.cards;
        playedCard = messageData.playedCard;
        turn = messageData.turn;
        bid = messageData.bid;
        trumpCardType = messageData.trumpCardType;
        userName = messageData.userName;
    }

    /**
     * Reads the provided raw JSON bytes and converts to {@link MessageData}.
     *
     * @param item the JSON {@code byte[]}
     * @return an empty {@link MessageData} for null input, null if the bytes cannot be decoded
     */
    public static MessageData unpersist(final byte[] item) {
        try {
            // Null bytes give an empty instance, not null, so callers can read fields without a
            // null check.
            if (item == null) {
                return new MessageData();
            }
            // Decoded as UTF-8 to match persist; an empty array gives an empty string, which Gson
            // maps to null.
            final String json = new String(item, "UTF-8");
            return new Gson().fromJson(json, MessageData.class);
        } catch (final UnsupportedEncodingException unsupportedEncodingException) {
            unsupportedEncodingException.printStackTrace();
        }
        return null;
    }

    /**
     * Serializes a {@link MessageData} item to an UTF-8 JSON-readable {@code byte[]}.
     *
     * @param messageData the {@link MessageData} object to serialize
     * @return a JSON {@code byte[]} from given object
     */

    public static byte[] persist(final MessageData messageData) {
        // Always UTF-8, so unpersist can decode the bytes.
        return new Gson().toJson(messageData).getBytes(Charset.forName("UTF-8"));
    }

    /**
     * Serializes a {@link MessageData} item to a JSON {@code String}.
     *
     * @param messageData the {@link MessageData} object to serialize
     * @return a JSON {@code String} from given object
     */

    public static String persistString(final MessageData messageData) {
        return new Gson().toJson(messageData);
    }

}
