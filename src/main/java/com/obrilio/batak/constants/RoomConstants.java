/*
 * Fixed parameters for a game room: a four-seat table with its opponent bounds, a version string
 * with the key it sits under, two room-kind labels, and the key strings for the room's settings.
 */
package com.obrilio.batak.constants;

public class RoomConstants {
    public static final int PLAYER_COUNT = 4;
    public static final int MIN_OPPONENTS = 1;
    public static final int MAX_OPPONENTS = 4;

    /**
     * Both the key and the version are Strings, so compare them with equals rather than ==.
     */
    public static final String ROOM_VERSION_KEY = "roomVersion";
    public static final String ROOM_VERSION = "1";

    public static final String STATIC_ROOM = "static";
    public static final String DYNAMIC_ROOM = "dynamic";

    public static final String GAME_MODE = "gameMode";
    public static final String KOZ_KESILMELI = "kozKesilmeli";
    public static final String HAND_COUNT = "handCount";
    public static final String HAND_TIME = "handTime";
    public static final String MIN_LEVEL = "minLevel";
    /**
     * The Java name says MIN_FINISH_PERCENT, but the key text is finishPercent; any lookup matches
     * on the text.
     */
    public static final String MIN_FINISH_PERCENT = "finishPercent";

}
