package com.obrilio.batak.components;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilio.batak.OnlineBatakActivity;
import com.obrilio.batak.R;

/**
 * The in-game standings opened by the ranking button. It covers the container it is shown in
 * and removes itself on a tap anywhere. One instance is reused: sendValues refreshes it.
 */
public class RankingLayout extends FrameLayout implements View.OnClickListener {

    private OnlineBatakActivity activity;
    private FrameLayout container;
    private int gameMode;
    private LinearLayout rowsLL;
    private TextView handCountTV;

    public RankingLayout(OnlineBatakActivity activity, FrameLayout container, int gameMode) {
        super(activity);
        this.activity = activity;
        this.container = container;
        this.gameMode = gameMode;
        LayoutInflater.from(activity).inflate(R.layout.ranking_layout, this);
        rowsLL = findViewById(R.id.rankingRowsLL);
        handCountTV = findViewById(R.id.rankingHandCountTV);
        setOnClickListener(this);
    }

    /**
     * Names and totals are per seat, own seat first. In Eşli only the first two totals are
     * used: seats 0+2 share the first, seats 1+3 the second. Gömmeli shows three seats.
     */
    public void sendValues(String name, String firstCompName, String secondCompName, String thirdCompName,
                           int point, int firstCompPoint, int secondCompPoint, int thirdCompPoint,
                           int handCount, int totalHandCount) {
        handCountTV.setText(activity.getString(R.string.ranking_hand_count, handCount, totalHandCount));
        RankingDialog.fillRows(activity, rowsLL, gameMode,
                new String[]{name, firstCompName, secondCompName, thirdCompName},
                new int[]{point, firstCompPoint, secondCompPoint, thirdCompPoint});
    }

    public void show() {
        if (getParent() == null) {
            container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void onClick(View v) {
        container.removeView(this);
    }
}
