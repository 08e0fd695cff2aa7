/*
 * Estimates how many tricks a hand can take, to guide bidding, and provides suit-count helpers.
 * hopeHowManyHandYouCanWin splits the cards into spades and the rest, scores trump length with
 * honour weights plus side aces, kings and queens, then turns the score into a whole number, with
 * fallbacks for low totals. cardCountsInOneCardType builds per-suit counts, and
 * getTypeWhichIsMaxCount picks the suit with the most cards from that array.
 */
package com.obrilio.batak.gameplay;

import com.obrilio.batak.model.IskambilModel;

import java.util.ArrayList;

public class BidSelectionAI {
    /**
     * Sizes the count array, so card type values must lie from 0 to 3.
     */
    private final static int TOTAL_CARD_TYPE = 4;

    /**
     * SPADE is taken as trump. Each trump counts one trick, less a 2.0 penalty reduced by trump
     * honours, plus side aces, kings and queens. Example with four trumps including A and K, one
     * side ace and one side king: 4-(2-1.75)+1+0.6 = 5.35, which returns round(4.95) = 5.
     */
    public static int hopeHowManyHandYouCanWin(ArrayList<IskambilModel> iskambilModelsArray) {
        ArrayList<IskambilModel> trumpCardPackArray = getCardTypeFromCards(IskambilModel.SPADE, iskambilModelsArray);
        int trumpCardCount = trumpCardPackArray.size();
        ArrayList<IskambilModel> cardWithoutTrump = removeSelectedCardTypeFromCards(IskambilModel.SPADE, iskambilModelsArray);

        // The honour counts are floats so they fit straight into the weighted sum; the ladder
        // below tests each of them with == 1.
        float jackCard = getCountInSameCardNumber(IskambilModel.JACK, trumpCardPackArray);
        float queenCard = getCountInSameCardNumber(IskambilModel.QUEEN, trumpCardPackArray);
        float kingCard = getCountInSameCardNumber(IskambilModel.KING, trumpCardPackArray);
        float aceCard = getCountInSameCardNumber(IskambilModel.AS, trumpCardPackArray);

        int anotherAceCard = getCountInSameCardNumber(IskambilModel.AS, cardWithoutTrump);
        int anotherKingCard = getCountInSameCardNumber(IskambilModel.KING, cardWithoutTrump);
        int anotherQueenCard = getCountInSameCardNumber(IskambilModel.QUEEN, cardWithoutTrump);


        /*
        JACK = 0.25
        QUEEN = 0.5
        KING = 0.75
        ACE = 1
        OTHER KING = 0.6
        OTHER QUEEN = 0.3
        * */

        float handCount = trumpCardCount - (2.0F - ((0.25f * jackCard) + (0.5F * queenCard) + (0.75F * kingCard) + aceCard)) + anotherAceCard + (anotherKingCard * 0.6F) + anotherQueenCard * 0.3F;

        // A negative score means trumps are short, so the bid falls back to the honours held.
        // Example: no trumps and one side king gives 0-2+0.6 = -1.4, which returns 1.
        if (handCount<0){
            if(aceCard==1 && kingCard==1 && queenCard==1 && jackCard==1){
                return 4;
            }else if(aceCard==1 && kingCard==1 && queenCard==1){
                return 3;
            }else if(aceCard==1 && kingCard==1){
                return 2;
            }else if(aceCard==1){
                return 1;
            }else if(anotherAceCard>0){
                return anotherAceCard;
            }else if(anotherKingCard>0){
                return 1;
            }else {
                return 0;
            }
        }else if (handCount<1 && handCount>0){
            if(aceCard==1 && kingCard==1 && queenCard==1 && jackCard==1){
                return  4;
            }else if(aceCard==1 && kingCard==1 && queenCard==1){
                return  3;
            }else if(aceCard==1 && kingCard==1){
                return 2;
            }else{
                return 1;
            }
        }else {
            // Subtracting 0.4 before Math.round rounds down unless the fraction is about 0.9 or
            // more; 1.3 gives round(0.9) = 1.
            return Math.round(handCount-0.4f);
        }

    }

    /**
     * Matches on rank only, across every suit in the list.
     */
    private static int getCountInSameCardNumber(int number, ArrayList<IskambilModel> iskambilModelsArray) {
        int count = 0;
        for (int i = 0; i < iskambilModelsArray.size(); i++) {
            if (number == iskambilModelsArray.get(i).number) {
                count++;
            }
        }
        return count;
    }


    /**
     * Uses type directly as the array index, so a type outside 0 to 3 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int[] cardCountsInOneCardType(ArrayList<IskambilModel> iskambilModelsArray) {
        int[] countType = new int[TOTAL_CARD_TYPE];
        for (int i = 0; i < iskambilModelsArray.size(); i++) {
            IskambilModel iskambilModel = iskambilModelsArray.get(i);
            countType[iskambilModel.type] = countType[iskambilModel.type] + 1;
        }

        return countType;
    }

    /**
     * Keeps the input order and leaves the input list unchanged; it is the complement of
     * getCardTypeFromCards.
     */
    private static ArrayList<IskambilModel> removeSelectedCardTypeFromCards(int trumpCardType, ArrayList<IskambilModel> iskambilModelsArray) {
        ArrayList<IskambilModel> cards = new ArrayList<>();
        for (int i = 0; i < iskambilModelsArray.size(); i++) {
            IskambilModel iskambilModel = iskambilModelsArray.get(i);
            if (iskambilModel.type != trumpCardType) {
                cards.add(iskambilModel);
            }
        }
        return cards;
    }

    private static ArrayList<IskambilModel> getCardTypeFromCards(int trumpCardType, ArrayList<IskambilModel> iskambilModelsArray) {
        ArrayList<IskambilModel> cards = new ArrayList<>();
        for (int i = 0; i < iskambilModelsArray.size(); i++) {
            IskambilModel iskambilModel = iskambilModelsArray.get(i);
            if (iskambilModel.type == trumpCardType) {
                cards.add(iskambilModel);
            }
        }
        return cards;
    }

    /**
     * The strict > keeps the lowest index on a tie, and an array of zeros returns 0. Example:
     * {3,5,5,0} returns 1.
     */
    public static int getTypeWhichIsMaxCount(int[] countType) {
        int max = 0;
        int typeWhichIsMaxCount = 0;
        for (int i = 0; i < countType.length; i++) {
            if (countType[i] > max) {
                max = countType[i];
                typeWhichIsMaxCount = i;
            }
        }

        return typeWhichIsMaxCount;
    }
}
