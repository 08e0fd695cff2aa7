/*
 * Builds the room-creation dialog. Spinners are filled from the fixed arrays below, and the
 * minimum-level and minimum-percent choices are cut down to the caller's own level and score.
 * Choosing the mode at BaseBatakGame.KOZ_MACA checks and locks the trump checkbox. The create
 * button passes the current selections to the listener as strings and sends an analytics event,
 * but its handler does not close the dialog. Only cancel closes it.
 */
package com.obrilio.batak.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSpinner;

import com.google.android.gms.analytics.HitBuilders;
import com.obrilio.batak.BatakApplication;
import com.obrilio.batak.R;
import com.obrilio.batak.base.BaseBatakGame;

public class CreateNewRoomDialog {
    /**
     * Index 0 is the no-preference entry. The minimum-level spinner shows the first myLevel + 1
     * entries, and the listener receives the selected index rather than this text.
     */
    public static final String[] levels = {"Farketmez", "Er", "Assubay", "Subay", "Yüzbaşı", "Binbaşı", "Yarbay", "Albay",
            "Tuğgeneral", "Tümgeneral", "Korgeneral", "Orgeneral", "Mareşal"};

    /**
     * The minimum-percent spinner shows a prefix of this array whose length is set by the score.
     * The listener receives the selected text itself.
     */
    private static final String[] finishPercents = {"Farketmez", "10", "20", "30", "40", "50", "60", "70", "80"};

    /**
     * The selected entry is passed to the listener as text.
     */
    private static final String[] gameHandCountsArray = {"1", "3", "5", "7"};

    /**
     * The spinner position, not the text, is compared with BaseBatakGame.KOZ_MACA and sent as the
     * game type, so entries are matched to game modes by their index.
     */
    public static final String[] gameModes = {"Tekli Batak", "Eşli Batak", "Gömmeli Batak", "Koz Maça"};

    /**
     * The default selection is index 1, which is "15".
     */
    private static final String[] handTimes = {"10", "15", "20"};

    public static Dialog build(Context context, int myLevel, int myScore, final OnNewRoomCreateListener onNewRoomCreateListener) {
        final Dialog dialog = new Dialog(context, R.style.customDialogTheme);
        dialog.setContentView(R.layout.create_new_room_dialog);

        // The width is the screen width minus 40 dp. For example, 1080 px at density 2.5 gives
        // 1080 - 100 = 980 px.
        dialog.findViewById(R.id.customDialogMain).setLayoutParams(new FrameLayout.LayoutParams((int) (BatakApplication.metrics.widthPixels - 40 * BatakApplication.metrics.density), FrameLayout.LayoutParams.WRAP_CONTENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        // Any exception while wiring the views is printed, and the dialog is still returned,
        // possibly only partly set up.
        try {
            final AppCompatSpinner handCountSP = dialog.findViewById(R.id.handCountSP);
            final AppCompatSpinner gameModeSP = dialog.findViewById(R.id.gameModeSP);
            final AppCompatSpinner handTimeSP = dialog.findViewById(R.id.handTimeSP);
            final AppCompatSpinner minLevelSP = dialog.findViewById(R.id.minLevelSP);
            final AppCompatSpinner minLeavePercentSP = dialog.findViewById(R.id.minLeavePercentSP);
            final AppCompatCheckBox kozKesilmeliCB = dialog.findViewById(R.id.kozKesilmeliCB);
            LinearLayout minLevelLL = dialog.findViewById(R.id.minLevelLL);
            LinearLayout minLeavePercentLL = dialog.findViewById(R.id.minLeavePercentLL);

            // At level 0 the row is hidden, yet the spinner still gets a one-entry adapter, so "0"
            // is what gets sent.
            if (myLevel == 0)
                minLevelLL.setVisibility(View.GONE);

            // With the row hidden the spinner keeps its first entry, so the listener receives
            // "Farketmez".
            if (myScore < 20)
                minLeavePercentLL.setVisibility(View.GONE);

            ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, gameHandCountsArray);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            handCountSP.setAdapter(adapter);
            handCountSP.setSelection(0);

            ArrayAdapter<String> adapterGameType = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, gameModes);
            adapterGameType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            gameModeSP.setAdapter(adapterGameType);
            gameModeSP.setSelection(0);

            // The "Koz Maça" mode always requires trump cutting
            gameModeSP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Leaving this mode re-enables the checkbox but keeps whatever checked state
                    // it had.
                    if (position == BaseBatakGame.KOZ_MACA) {
                        kozKesilmeliCB.setChecked(true);
                        kozKesilmeliCB.setEnabled(false);
                    } else
                        kozKesilmeliCB.setEnabled(true);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            ArrayAdapter<String> adapterHandTime = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, handTimes);
            adapterHandTime.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            handTimeSP.setAdapter(adapterHandTime);
            handTimeSP.setSelection(1);

            // myLevel must be between 0 and 12 for this copy to stay within levels.
            String[] newLevelArray = new String[myLevel + 1];
            for (int i = 0; i < myLevel + 1; i++)
                newLevelArray[i] = levels[i];

            ArrayAdapter<String> adapterLevels = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, newLevelArray);
            adapterLevels.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            minLevelSP.setAdapter(adapterLevels);

            // A score of 35 gives 35 / 10 + 1 = 4 entries: "Farketmez", "10", "20", "30". Any
            // score of 80 or more is capped at all 9 entries.
            int percentCount = myScore / 10 + 1;
            if (percentCount > finishPercents.length)
                percentCount = finishPercents.length;

            final String[] newPercentArray = new String[percentCount];
            for (int i = 0; i < percentCount; i++)
                newPercentArray[i] = finishPercents[i];

            ArrayAdapter<String> adapterPercents = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, newPercentArray);
            adapterPercents.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            minLeavePercentSP.setAdapter(adapterPercents);

            AppCompatButton createBtn = dialog.findViewById(R.id.createBtn);
            createBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exceptions thrown by the listener or the tracker are printed, and the dialog
                    // stays open.
                    try {
                        if (onNewRoomCreateListener != null) {
                            // The game type and minimum level are sent as index strings. The hand
                            // count, hand time and percent are looked up from their arrays and
                            // sent as display text.
                            onNewRoomCreateListener.clicked(gameModeSP.getSelectedItemPosition() + "",
                                    gameHandCountsArray[handCountSP.getSelectedItemPosition()], kozKesilmeliCB.isChecked(),
                                    minLevelSP.getSelectedItemPosition() + "",
                                    handTimes[handTimeSP.getSelectedItemPosition()],
                                    newPercentArray[minLeavePercentSP.getSelectedItemPosition()]);

                            // The event is sent only after a listener has been called.
                            BatakApplication.getmTracker().send(new HitBuilders.EventBuilder().
                                    setCategory("Game").
                                    setAction("Online Batak").
                                    setLabel("Create Room").
                                    build());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            AppCompatButton cancelBtn = dialog.findViewById(R.id.cancelBtn);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cancel() closes the dialog through the cancel path, so any cancel listener
                    // set on it runs.
                    dialog.cancel();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * Receives the choices from the create button, all as strings except the trump flag.
     */
    public interface OnNewRoomCreateListener {
        void clicked(String gameType, String handCount, boolean kozKesilmeli, String minLevel, String handTime, String minPercent);
    }
}
