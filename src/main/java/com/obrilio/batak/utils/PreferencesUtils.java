package com.obrilio.batak.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obrilio.batak.SettingsActivity;
import com.obrilio.batak.base.BaseBatakGame;

/**
 * Game settings in the default SharedPreferences, under the keys of SettingsActivity's
 * preferences. The list settings hold the shown text (an entry of SettingsActivity's arrays) and
 * default to the first entry; the *Value getters turn it into the number the game uses.
 */
public class PreferencesUtils {

    private static final String CARD_MOVING = "card_moving";
    private static final String CARD_SIZE = "card_size";
    private static final String SORT_CARDS = "sort_cards";
    private static final String SEQUENCE_CARDS = "sequence_cards0";
    private static final String VIBRATION = "vibration_setting";
    private static final String SOUND = "sound_setting";
    /**
     * The room's "koz kesilmeli" rule of the game being played; not a settings screen entry.
     */
    private static final String KOZ_KESILMELI_ONLINE = "kozKesilmeliOnline";

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getPreferredCardMoving(Context context) {
        return preferences(context).getString(CARD_MOVING, SettingsActivity.cardMovingArray[0].toString());
    }

    public static String getPreferredCardSize(Context context) {
        return preferences(context).getString(CARD_SIZE, SettingsActivity.cardSizeArray[0].toString());
    }

    public static String getPreferredCardSort(Context context) {
        return preferences(context).getString(SORT_CARDS, SettingsActivity.sortCardsArray[0].toString());
    }

    public static String getPreferredCardSequence(Context context) {
        return preferences(context).getString(SEQUENCE_CARDS, SettingsActivity.sequenceCardsArray[0].toString());
    }

    public static boolean getPreferredVibration(Context context) {
        return preferences(context).getBoolean(VIBRATION, true);
    }

    public static boolean getPreferredSoundEffect(Context context) {
        return preferences(context).getBoolean(SOUND, true);
    }

    public static void setPreferredSoundEffect(Context context, boolean soundEffect) {
        preferences(context).edit().putBoolean(SOUND, soundEffect).commit();
    }

    /**
     * 1.07 for "Normal", 1.22 for "Büyük".
     */
    public static float getPreferredCardSizeValue(Context context) {
        return SettingsActivity.cardSizeArray[1].equals(getPreferredCardSize(context)) ?
                BaseBatakGame.CARD_BIG_SIZE_MULTIPLEXER : BaseBatakGame.CARD_NORMAL_SIZE_MULTIPLEXER;
    }

    /**
     * 0 (SMALL_TO_BIG) for "Küçükten Büyüğe", 1 (BIG_TO_SMALL) for "Büyükten Küçüğe".
     */
    public static int getPreferredCardSortValue(Context context) {
        return SettingsActivity.sortCardsArray[1].equals(getPreferredCardSort(context)) ?
                BaseBatakGame.BIG_TO_SMALL : BaseBatakGame.SMALL_TO_BIG;
    }

    /**
     * 0 (CARD_SEQUENCE_DUZ) for "Düz", 1 (CARD_SEQUENCE_BUKET) for "Buket".
     */
    public static int getPreferredCardSequenceValue(Context context) {
        return SettingsActivity.sequenceCardsArray[1].equals(getPreferredCardSequence(context)) ?
                BaseBatakGame.CARD_SEQUENCE_BUKET : BaseBatakGame.CARD_SEQUENCE_DUZ;
    }

    /**
     * No setting chooses the direction of the partner's open cards, so it stays straight.
     */
    public static int getPreferredCardDirectionValue(Context context) {
        return BaseBatakGame.CARD_DIRECTION_DUZ;
    }

    /**
     * No setting chooses the game speed, so the animations keep the normal factor.
     */
    public static float getPreferredGameVelocityValue(Context context) {
        return BaseBatakGame.NORMAL;
    }

    public static boolean getKozKesilmeliOnlineOption(Context context) {
        return preferences(context).getBoolean(KOZ_KESILMELI_ONLINE, false);
    }

    public static void setKozKesilmeliOnlineOption(Context context, boolean kozKesilmeli) {
        preferences(context).edit().putBoolean(KOZ_KESILMELI_ONLINE, kozKesilmeli).commit();
    }
}
