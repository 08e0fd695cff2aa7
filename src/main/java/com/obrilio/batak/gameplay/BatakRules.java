/*
 * Decides whether a card may be played into the current trick, and which player wins a finished
 * trick. tryCanUseThisCard and tryCanUseThisCardForAutoDrop walk the same decision tree over three
 * lists: the trick so far (handleCards), the player's cards (iskambilModelsArray) and
 * onFieldCards. Only tryCanUseThisCard tells the local player why a card was refused, through
 * showToastIfOwnPlayer. Both methods use small scan helpers that filter by suit (type) and compare
 * rank (number), and whoWinsTheHand picks the highest trump, or else the highest card of the led
 * suit. Every method is static and the class keeps no state.
 */
package com.obrilio.batak.gameplay;

import android.content.Context;

import com.obrilio.batak.R;
import com.obrilio.batak.base.BaseActivity;
import com.obrilio.batak.base.BaseBatakGame;
import com.obrilio.batak.base.BaseGameActivity;
import com.obrilio.batak.model.IskambilModel;
import com.obrilio.batak.utils.PreferencesUtils;
import com.obrilio.batak.utils.Utils;

import java.util.ArrayList;

public class BatakRules {
    /**
     * Matches tryCanUseThisCard branch for branch but never shows a toast or vibrates, so it can
     * test cards without user feedback; a rule change has to be made in both methods or they will
     * disagree.
     */
    public static boolean tryCanUseThisCardForAutoDrop(Context context, int turn, int trumpType, ArrayList<IskambilModel> handleCards, IskambilModel userClickCard, ArrayList<IskambilModel> iskambilModelsArray,ArrayList<IskambilModel> onFieldCards, int gameMode, int whoBid) {
        // A null or empty trick means this card leads.
        if (handleCards == null || handleCards.size() == 0) {
            if (PreferencesUtils.getKozKesilmeliOnlineOption(context) || gameMode == BaseBatakGame.KOZ_MACA) {
                // A player holding only trumps may still lead one, because isAllCardTrumpCard is
                // true. A trump in onFieldCards lifts the ban only if it is not flagged
                // isDroppedCard.
                if (userClickCard.type == trumpType && !isAllCardTrumpCard(trumpType, iskambilModelsArray) && !hasThisTypeCardInArray(trumpType, onFieldCards)) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }

        } else {
            // The led suit is read from the first card, so handleCards must be in play order.
            int cardStartType = handleCards.get(0).type;

            int highestCardNumberInHandCards = getMaxNumber(cardStartType, handleCards);

            if (userClickCard.type == cardStartType) {
                // If a non-trump suit was led and someone has already trumped, any card of the led
                // suit is accepted, whatever its rank.
                if (cardStartType != trumpType && hasThisTypeCardInArray(trumpType, handleCards)) {
                    return true;
                } else {
                    // Otherwise the player must beat the trick's highest card when able. A lower
                    // card is refused only if hasBigNumberInHand finds a higher card of the led
                    // suit. Example: the highest is 10; a player holding a jack who plays a 7 gets
                    // false, while one holding only 8 and 7 gets true.
                    if (userClickCard.number > highestCardNumberInHandCards) {
                        return true;
                    } else {
                        if (hasBigNumberInHand(highestCardNumberInHandCards, cardStartType, iskambilModelsArray)) {
                            return false;
                        } else {
                            return true;
                        }
                    }
                }

            } else {
                // Playing off-suit is refused while the player holds any card of the led suit;
                // this check ignores isDroppedCard.
                if (hasThisCardType(cardStartType, iskambilModelsArray)) {
                    return false;
                } else {
                    // If trump was led and the player has none, any card is accepted.
                    if (cardStartType == trumpType) {
                        return true;
                    } else if (userClickCard.type == trumpType) {
                        // When the trick is already trumped, a trump played must overtake it if
                        // the player holds a higher trump, the same rule as for following suit.
                        if (hasThisTypeCardInArray(trumpType, handleCards)) {
                            int highestCardNumberInHandCardsWithTrump = getMaxNumber(trumpType, handleCards);

                            if (userClickCard.number > highestCardNumberInHandCardsWithTrump) {
                                return true;
                            } else {
                                if (hasBigNumberInHand(highestCardNumberInHandCardsWithTrump, trumpType, iskambilModelsArray)) {
                                    return false;
                                } else {
                                    return true;
                                }
                            }
                        } else {
                            // The first trump played into the trick is accepted at any rank.
                            return true;
                        }

                    } else {
                        // Discarding a plain card while void in the led suit is refused if the
                        // player still holds a trump not flagged as dropped.
                        if (hasThisTypeCardInArray(trumpType, iskambilModelsArray)) {
                            return false;
                        } else {
                            return true;
                        }
                    }

                }
            }
        }


    }

    /**
     * Same rule tree as tryCanUseThisCardForAutoDrop. Every refusing branch calls
     * showToastIfOwnPlayer before returning false, and no accepting branch does.
     */
    public static boolean tryCanUseThisCard(Context context, int turn, int trumpType, ArrayList<IskambilModel> handleCards, IskambilModel userClickCard, ArrayList<IskambilModel> iskambilModelsArray,ArrayList<IskambilModel> onFieldCards, int gameMode, int whoBid) {
        if (handleCards == null || handleCards.size() == 0) {
            // Leading trump is refused while a non-trump is held and no non-dropped trump is in
            // onFieldCards. This only applies when kozKesilmeli is on or gameMode is KOZ_MACA.
            if (PreferencesUtils.getKozKesilmeliOnlineOption(context) || gameMode == BaseBatakGame.KOZ_MACA) {
                if (userClickCard.type == trumpType && !isAllCardTrumpCard(trumpType, iskambilModelsArray) && !hasThisTypeCardInArray(trumpType, onFieldCards)) {
                    // Only the lead refusal uses canNotDropTrumpMessage; all the other refusals
                    // below use canNotDropCardMessage.
                    showToastIfOwnPlayer(context, context.getString(R.string.canNotDropTrumpMessage), gameMode, turn, whoBid);
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }

        } else {
            // The led suit again comes from the first card played, so handleCards must be in play
            // order.
            int cardStartType = handleCards.get(0).type;

            int highestCardNumberInHandCards = getMaxNumber(cardStartType, handleCards);

            if (userClickCard.type == cardStartType) {
                if (cardStartType != trumpType && hasThisTypeCardInArray(trumpType, handleCards)) {
                    return true;
                } else {
                    if (userClickCard.number > highestCardNumberInHandCards) {
                        return true;
                    } else {
                        if (hasBigNumberInHand(highestCardNumberInHandCards, cardStartType, iskambilModelsArray)) {
                            showToastIfOwnPlayer(context, context.getString(R.string.canNotDropCardMessage), gameMode, turn, whoBid);
                            return false;
                        } else {
                            return true;
                        }
                    }
                }

            } else {
                // Unlike the trump test below, this suit check counts cards flagged isDroppedCard
                // too.
                if (hasThisCardType(cardStartType, iskambilModelsArray)) {
                    showToastIfOwnPlayer(context, context.getString(R.string.canNotDropCardMessage), gameMode, turn, whoBid);
                    return false;
                } else {
                    if (cardStartType == trumpType) {
                        return true;
                    } else if (userClickCard.type == trumpType) {
                        if (hasThisTypeCardInArray(trumpType, handleCards)) {
                            int highestCardNumberInHandCardsWithTrump = getMaxNumber(trumpType, handleCards);

                            if (userClickCard.number > highestCardNumberInHandCardsWithTrump) {
                                return true;
                            } else {
                                if (hasBigNumberInHand(highestCardNumberInHandCardsWithTrump, trumpType, iskambilModelsArray)) {
                                    showToastIfOwnPlayer(context, context.getString(R.string.canNotDropCardMessage), gameMode, turn, whoBid);
                                    return false;
                                } else {
                                    return true;
                                }
                            }
                        } else {
                            return true;
                        }

                    } else {
                        if (hasThisTypeCardInArray(trumpType, iskambilModelsArray)) {
                            showToastIfOwnPlayer(context, context.getString(R.string.canNotDropCardMessage), gameMode, turn, whoBid);
                            return false;
                        } else {
                            return true;
                        }
                    }

                }
            }
        }


    }

    /**
     * Returns true at the first card of the suit, whether or not it is flagged as dropped; an
     * empty list gives false.
     */
    private static boolean hasThisCardType(int cardTypeId, ArrayList<IskambilModel> iskambilModelsArray) {

        for (int i = 0; i < iskambilModelsArray.size(); i++) {
            IskambilModel iskambilModel = iskambilModelsArray.get(i);
            if (cardTypeId == iskambilModel.type) {
                return true;
            }
        }

        return false;
    }

    /**
     * An empty list returns true, because no card breaks the rule; so a player with no cards
     * counts as holding only trumps.
     */
    private static boolean isAllCardTrumpCard(int trumpType, ArrayList<IskambilModel> iskambilModelsArray) {

        for (int i = 0; i < iskambilModelsArray.size(); i++) {
            IskambilModel iskambilModel = iskambilModelsArray.get(i);

            if (trumpType != iskambilModel.type) {
                return false;
            }
        }

        return true;
    }

    /**
     * Skips cards flagged isDroppedCard, unlike hasThisCardType; callers rely on this for
     * onFieldCards and for the player's trumps.
     */
    public static boolean hasThisTypeCardInArray(int cardTypeId, ArrayList<IskambilModel> iskambilModelsArray) {

        for (int i = 0; i < iskambilModelsArray.size(); i++) {
            if (cardTypeId == iskambilModelsArray.get(i).type && !iskambilModelsArray.get(i).isDroppedCard) {
                return true;
            }
        }
        return false;
    }

    /**
     * The comparison is strictly greater, so a card equal to the current highest does not count as
     * able to beat it.
     */
    private static boolean hasBigNumberInHand(int highestCardNumberInHandCards, int cardType, ArrayList<IskambilModel> iskambilModelsArray) {
        for (int i = 0; i < iskambilModelsArray.size(); i++) {
            IskambilModel iskambilModel = iskambilModelsArray.get(i);
            if (cardType == iskambilModel.type) {
                if (highestCardNumberInHandCards < iskambilModel.number) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Mirror of hasBigNumberInHand using a strict less-than on the same suit.
     */
    private static boolean hasSmallNumberInHand(int highestCardNumberInHandCards, int cardType, ArrayList<IskambilModel> iskambilModelsArray) {
        for (int i = 0; i < iskambilModelsArray.size(); i++) {
            IskambilModel iskambilModel = iskambilModelsArray.get(i);
            if (cardType == iskambilModel.type) {
                if (highestCardNumberInHandCards > iskambilModel.number) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Starts from 0, so it returns 0 when no card of the suit is in the list.
     */
    public static int getMaxNumber(int cardTypeId, ArrayList<IskambilModel> handleCards) {
        int max = 0;
        for (int i = 0; i < handleCards.size(); i++) {
            IskambilModel iskambilModel = handleCards.get(i);
            if (iskambilModel.type == cardTypeId) {
                if (iskambilModel.number > max) {
                    max = iskambilModel.number;
                }
            }
        }
        return max;
    }

    /**
     * Returns the turn field of the winning card, not its index in the list. cards must not be
     * empty, since get(0) throws. Ties keep the first card seen, because the comparison is strict.
     * Example with spades as trump: hearts 10 by turn 2, hearts king by turn 3, spade 2 by turn 0
     * gives turn 0.
     */
    public static int whoWinsTheHand(int trumpCardType, ArrayList<IskambilModel> cards) {
        int maxTrumpCardNumber = 0;
        int whichPlayerWinsWithTrump = -1;

        int cardTypeId = cards.get(0).type;
        int maxCardNumber = 0;
        int whichPlayerWins = -1;

        for (int i = 0; i < cards.size(); i++) {
            IskambilModel iskambilModel = cards.get(i);
            if (iskambilModel.type == trumpCardType) {
                if (iskambilModel.number > maxTrumpCardNumber) {
                    maxTrumpCardNumber = iskambilModel.number;
                    whichPlayerWinsWithTrump = iskambilModel.turn;
                }
            }
        }

        // -1 here means no trump reached a rank above 0, so the led suit decides.
        if (whichPlayerWinsWithTrump != -1) {
            return whichPlayerWinsWithTrump;
        } else {
            for (int i = 0; i < cards.size(); i++) {
                IskambilModel iskambilModel = cards.get(i);
                if (iskambilModel.type == cardTypeId) {
                    if (iskambilModel.number > maxCardNumber) {
                        maxCardNumber = iskambilModel.number;
                        whichPlayerWins = iskambilModel.turn;
                    }
                }
            }

            // Stays -1 only if no card of the led suit has a number above 0.
            return whichPlayerWins;
        }
    }

    /**
     * Toast and optional vibration happen only when gameMode is SINGLE_MODE, GOMMELI_MODE or
     * KOZ_MACA and turn is 0.
     */
    private static void showToastIfOwnPlayer(Context context, String message, int gameMode, int turn, int whoBid) {
        if (gameMode == BaseBatakGame.SINGLE_MODE || gameMode == BaseBatakGame.GOMMELI_MODE || gameMode == BaseBatakGame.KOZ_MACA) {
            if (turn == 0) {
                BaseGameActivity.showToast(context, message, BaseActivity.ALERT);
                // The vibration additionally depends on the stored vibration preference.
                if (PreferencesUtils.getPreferredVibration(context)) {
                    Utils.vibrate(context);
                }
            }
        }
    }

    /**
     * Counts trump aces, kings and queens. The result is true only for exactly three, so a count
     * above three gives false.
     */
    private static boolean hasThreeBigTrumpCard(int trumpCardType, ArrayList<IskambilModel> iskambilModelsArray){
        int trumpCount = 0;
        for (int i = 0; i < iskambilModelsArray.size(); i++) {
            IskambilModel iskambilModel = iskambilModelsArray.get(i);
            if (iskambilModel.type == trumpCardType){
                if(iskambilModel.number==IskambilModel.AS || iskambilModel.number==IskambilModel.KING || iskambilModel.number==IskambilModel.QUEEN){
                    trumpCount++;
                }
            }
        }
        return trumpCount==3;
    }
}
