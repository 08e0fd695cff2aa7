package com.obrilio.batak.components;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import com.obrilio.batak.R;
import com.obrilio.batak.base.BaseActivity;
import com.obrilio.batak.base.BaseBatakGame;
import com.obrilio.batak.model.IskambilModel;

import java.util.ArrayList;

/**
 * Shows the face-down ("gömülü") cards of Gömmeli Batak face up. A tap on the dialog or on its
 * button calls done(); the listener dismisses the dialog. Returned without being shown.
 */
public class ReverseCardDialog {

    public interface OnReverseCardDialogListener {
        void done();
    }

    private static final int[] cardImageIds = {R.id.reverseCard1Img, R.id.reverseCard2Img,
            R.id.reverseCard3Img, R.id.reverseCard4Img};

    public static Dialog build(BaseActivity activity, ArrayList<IskambilModel> cards, final OnReverseCardDialogListener listener) {
        final Dialog dialog = new Dialog(activity, R.style.customDialogTheme);
        dialog.setContentView(R.layout.reverse_card_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        for (int i = 0; i < cardImageIds.length; i++) {
            ImageView cardImg = dialog.findViewById(cardImageIds[i]);
            if (cards != null && i < cards.size()) {
                cardImg.setImageResource(drawableOf(cards.get(i)));
            } else {
                cardImg.setVisibility(View.GONE);
            }
        }

        View.OnClickListener doneClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.done();
                }
            }
        };
        dialog.findViewById(R.id.customDialogMain).setOnClickListener(doneClickListener);
        dialog.findViewById(R.id.reverseCardOkBtn).setOnClickListener(doneClickListener);
        return dialog;
    }

    /**
     * The drawable comes from number and type, as in BaseIskambilView.init; image may hold either
     * an index or, after generateCards, a drawable id, and is used only when it is an id.
     */
    private static int drawableOf(IskambilModel card) {
        int index = (card.number - 2) * 4 + card.type;
        if (index >= 0 && index < BaseBatakGame.cardDrawables.length) {
            return BaseBatakGame.cardDrawables[index];
        }
        return card.image > 1000 ? card.image : 0;
    }
}
