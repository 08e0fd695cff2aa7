package com.obrilio.batak.components;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilio.batak.BatakApplication;
import com.obrilio.batak.R;
import com.obrilio.batak.base.BaseBatakGame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The standings shown by the games between hands (type 0) and at the end of a game (type 1).
 * Returns the dialog without showing it; the game shows it and dismisses it after its countdown.
 */
public class RankingDialog {

    private static final int TYPE_GAME_OVER = 1;

    /**
     * Called by the game-over button before the dialog is dismissed.
     */
    public interface OnRankingDialogButtonClickListener {
        void onClick();
    }

    /**
     * Points and names are per seat, seat 0 first. gameMode ESLI_MODE (Eşli) shows two team rows, seats
     * 0+2 with the first total and seats 1+3 with the second; gameMode GOMMELI_MODE (Gömmeli) shows three
     * seats. Every caller passes null for extra and false for flag; both are unused. won, bonus
     * and totalWon are the points earned, shown only for dialogType 1.
     */
    public static Dialog build(Context context, int dialogType, int gameMode,
                               int firstPoint, String firstName, int secondPoint, String secondName,
                               int thirdPoint, String thirdName, int fourthPoint, String fourthName,
                               int totalHandCount, int handCount, Object extra,
                               final OnRankingDialogButtonClickListener listener, boolean flag,
                               int won, int bonus, int totalWon) {
        final Dialog dialog = new Dialog(context, R.style.customDialogTheme);
        dialog.setContentView(R.layout.ranking_dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        // Screen width minus 40dp, at most 360dp, so it stays narrow on landscape tablets.
        int width = (int) Math.min(BatakApplication.metrics.widthPixels - 40 * BatakApplication.metrics.density,
                360 * BatakApplication.metrics.density);
        dialog.findViewById(R.id.customDialogMain).setLayoutParams(new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT));

        TextView titleTV = dialog.findViewById(R.id.rankingTitleTV);
        titleTV.setText(dialogType == TYPE_GAME_OVER ? R.string.ranking_game_over_title : R.string.ranking_hand_over_title);

        TextView handCountTV = dialog.findViewById(R.id.rankingHandCountTV);
        handCountTV.setText(context.getString(R.string.ranking_hand_count, handCount, totalHandCount));

        fillRows(context, (LinearLayout) dialog.findViewById(R.id.rankingRowsLL), gameMode,
                new String[]{firstName, secondName, thirdName, fourthName},
                new int[]{firstPoint, secondPoint, thirdPoint, fourthPoint});

        LinearLayout pointsLL = dialog.findViewById(R.id.rankingPointsLL);
        Button okBtn = dialog.findViewById(R.id.rankingOkBtn);
        if (dialogType == TYPE_GAME_OVER) {
            ((TextView) dialog.findViewById(R.id.rankingWonTV)).setText(context.getString(R.string.ranking_won_points, won));
            TextView bonusTV = dialog.findViewById(R.id.rankingBonusTV);
            bonusTV.setText(context.getString(R.string.ranking_bonus_points, bonus));
            bonusTV.setVisibility(bonus > 0 ? View.VISIBLE : View.GONE);
            ((TextView) dialog.findViewById(R.id.rankingTotalTV)).setText(context.getString(R.string.ranking_total_points, totalWon));

            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick();
                    }
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
        } else {
            pointsLL.setVisibility(View.GONE);
            okBtn.setVisibility(View.GONE);
        }
        return dialog;
    }

    /**
     * Adds one R.layout.ranking_row per seat (per team in Eşli, three seats in Gömmeli) to
     * rowsLL, highest total first; equal totals keep seat order. Also used by RankingLayout.
     */
    static void fillRows(Context context, LinearLayout rowsLL, int gameMode, String[] names, int[] points) {
        ArrayList<String> rowNames = new ArrayList<>();
        final ArrayList<Integer> rowPoints = new ArrayList<>();
        if (gameMode == BaseBatakGame.ESLI_MODE) {
            rowNames.add(nameOf(names[0]) + " - " + nameOf(names[2]));
            rowPoints.add(points[0]);
            rowNames.add(nameOf(names[1]) + " - " + nameOf(names[3]));
            rowPoints.add(points[1]);
        } else {
            int seatCount = gameMode == BaseBatakGame.GOMMELI_MODE ? 3 : 4;
            for (int i = 0; i < seatCount; i++) {
                rowNames.add(nameOf(names[i]));
                rowPoints.add(points[i]);
            }
        }

        ArrayList<Integer> order = new ArrayList<>();
        for (int i = 0; i < rowNames.size(); i++) {
            order.add(i);
        }
        Collections.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return Integer.compare(rowPoints.get(b), rowPoints.get(a));
            }
        });

        rowsLL.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < order.size(); i++) {
            View row = inflater.inflate(R.layout.ranking_row, rowsLL, false);
            ((TextView) row.findViewById(R.id.rowOrderTV)).setText((i + 1) + ".");
            ((TextView) row.findViewById(R.id.rowNameTV)).setText(rowNames.get(order.get(i)));
            ((TextView) row.findViewById(R.id.rowPointTV)).setText(String.valueOf(rowPoints.get(order.get(i))));
            rowsLL.addView(row);
        }
    }

    private static String nameOf(String name) {
        return name == null ? "" : name;
    }
}
