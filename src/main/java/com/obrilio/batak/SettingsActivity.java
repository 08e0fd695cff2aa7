/*
 * Shows the game's settings screen. The activity sets up a toolbar whose back arrow closes it, and
 * it hosts one preference fragment that does the real work in its onCreate. The fragment picks one
 * of two preference resources by login state. It fills each choice list from the static label
 * arrays, seeds it from stored values, and attaches listeners that refresh the summary and send an
 * analytics event on every change. Store-link entries are shown or hidden together by a
 * remote-config flag, and a logged-in user gets a sign-out entry that hands a result back to the
 * caller.
 */
package com.obrilio.batak;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obrilio.batak.constants.Constants;
import com.obrilio.batak.utils.PreferencesUtils;
import com.obrilio.batak.utils.ProfileInfoSharedPreferences;
import com.obrilio.batak.utils.ScreenUtils;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Each array is used as both the entries and the entry values of its list, so the label text
     * itself is what the list stores. Renaming an entry changes the stored value, and older saved
     * values then match no entry.
     */
    public static final CharSequence[] cardMovingArray = {"Sürükle Bırak", "Tıkla"};
    public static final CharSequence[] cardSizeArray = {"Normal", "Büyük"};
    public static final CharSequence[] sortCardsArray = {"Küçükten Büyüğe", "Büyükten Küçüğe"};
    public static final CharSequence[] esliBatakDirectionCardsArray = {"Düz", "Ters"};
    public static final CharSequence[] sequenceCardsArray = {"Düz", "Buket"};

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only tablets are forced to landscape; on phones the requested orientation is left
        // unchanged.
        if (ScreenUtils.isTablet(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.setting_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back_wht_32cv_24dp));
        // The arrow just finishes the activity without calling setResult, so the caller gets the
        // default canceled result, unlike the sign-out path below.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.this.finish();
            }
        });


        // A new fragment object is built on every creation but added only on the first. After
        // recreation the fragment manager restores the earlier fragment itself, and adding again
        // would stack a second copy in the container.
        settingsFragment = new SettingsFragment();
        // Display the fragment as the main content.
        if (savedInstanceState == null) {
            // If committing with state loss allowed throws, the same add is retried with a plain
            // commit; either way the transaction runs asynchronously after onCreate returns.
            try {
                getSupportFragmentManager().beginTransaction().add(R.id.container, settingsFragment).commitAllowingStateLoss();
            } catch (Exception e) {
                getSupportFragmentManager().beginTransaction().add(R.id.container, settingsFragment).commit();
            }
        }
    }

    private SettingsFragment settingsFragment;

    /**
     * All wiring happens in onCreate after super.onCreate has created the preference manager,
     * which addPreferencesFromResource needs.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {
        /**
         * Shared by every listener below; each change or click sends one event through it.
         */
        private Tracker tracker;
        private static final int RC_REQUEST = 9006;
        private Preference removeAds;
        private boolean hasError = false;

        /**
         * Adds nothing; the preference resource is added in onCreate instead, once login state has
         * been checked.
         */
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        }

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            tracker = BatakApplication.getmTracker();

            // Every key looked up below with an unchecked cast must exist in whichever resource is
            // loaded here, or findPreference returns null and the next call throws.
            if (ProfileInfoSharedPreferences.isLogin(getActivity()))
                addPreferencesFromResource(R.xml.preferences);
            else
                addPreferencesFromResource(R.xml.preferences_signin);

            // Each list follows the same steps: fill entries and values from its label array,
            // select the stored value, copy that value into the summary, then attach a change
            // listener. Because the summary is set straight from the stored string, it shows that
            // string even when it matches no entry.
            final ListPreference cardMovingList = (ListPreference) findPreference("card_moving");
            cardMovingList.setEntries(cardMovingArray);
            cardMovingList.setEntryValues(cardMovingArray);
            cardMovingList.setValue(PreferencesUtils.getPreferredCardMoving(getActivity()));
            cardMovingList.setSummary(PreferencesUtils.getPreferredCardMoving(getActivity()));
            cardMovingList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Set the summary to reflect the new value.
                    cardMovingList.setSummary(newValue.toString());
                    // Events share the Settings category; the action names the list and the label
                    // carries the chosen text, so each pick sends exactly one hit.
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Settings")
                            .setAction("Card Moving")
                            .setLabel(newValue.toString())
                            .build());
                    // Returning true accepts the change, so the library persists the new value
                    // under this key after the summary and event are handled.
                    return true;
                }
            });

            final ListPreference cardSizeList = (ListPreference) findPreference("card_size");
            cardSizeList.setEntries(cardSizeArray);
            cardSizeList.setEntryValues(cardSizeArray);
            cardSizeList.setValue(PreferencesUtils.getPreferredCardSize(getActivity()));
            cardSizeList.setSummary(PreferencesUtils.getPreferredCardSize(getActivity()));
            cardSizeList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Set the summary to reflect the new value.
                    cardSizeList.setSummary(newValue.toString());
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Settings")
                            .setAction("Card Size")
                            .setLabel(newValue.toString())
                            .build());
                    return true;
                }
            });

            final ListPreference sortCardsList = (ListPreference) findPreference("sort_cards");
            sortCardsList.setEntries(sortCardsArray);
            sortCardsList.setEntryValues(sortCardsArray);
            sortCardsList.setValue(PreferencesUtils.getPreferredCardSort(getActivity()));
            sortCardsList.setSummary(PreferencesUtils.getPreferredCardSort(getActivity()));
            sortCardsList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Set the summary to reflect the new value.
                    sortCardsList.setSummary(newValue.toString());
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Settings")
                            .setAction("Sort Cards")
                            .setLabel(newValue.toString())
                            .build());
                    return true;
                }
            });

            // The resource must declare this exact key, including the trailing 0.
            final ListPreference sequenceCardsList = (ListPreference) findPreference("sequence_cards0");
            sequenceCardsList.setEntries(sequenceCardsArray);
            sequenceCardsList.setEntryValues(sequenceCardsArray);
            sequenceCardsList.setValue(PreferencesUtils.getPreferredCardSequence(getActivity()));
            sequenceCardsList.setSummary(PreferencesUtils.getPreferredCardSequence(getActivity()));
            sequenceCardsList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Set the summary to reflect the new value.
                    sequenceCardsList.setSummary(newValue.toString());
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Settings")
                            .setAction("Sequence Cards")
                            .setLabel(newValue.toString())
                            .build());
                    return true;
                }
            });

            // Checkboxes are seeded from stored booleans and, unlike the lists, get no summary.
            final CheckBoxPreference vibrationPref = (CheckBoxPreference) findPreference("vibration_setting");
            vibrationPref.setChecked(PreferencesUtils.getPreferredVibration(getActivity()));
            vibrationPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // For a checkbox newValue is a Boolean, so the cast unboxes it. The box is
                    // updated here, and returning true lets the library persist the value as well.
                    vibrationPref.setChecked((boolean) newValue);
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Settings")
                            .setAction("Vibration")
                            .setLabel(newValue.toString())
                            .build());
                    return true;
                }
            });

            final CheckBoxPreference soundPref = (CheckBoxPreference) findPreference("sound_setting");
            soundPref.setChecked(PreferencesUtils.getPreferredSoundEffect(getActivity()));
            soundPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    soundPref.setChecked((boolean) newValue);
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Settings")
                            .setAction("Sound effect")
                            .setLabel(newValue.toString())
                            .build());
                    return true;
                }
            });

            // The four store entries share one pattern: send an Applications event labelled with
            // the target, then open the listing with an ACTION_VIEW intent. A failure to start it,
            // such as no app handling the URI, is caught and only printed, and the click still
            // counts as handled.
            Preference rateButton = findPreference("rate_button");
            rateButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Settings")
                            .setAction("Applications")
                            .setLabel("Rate App")
                            .build());
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse("market://details?id=com.example.batak")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });

            Preference pistiDownloadButton = findPreference("pisti_download_button");
            pistiDownloadButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Settings")
                            .setAction("Applications")
                            .setLabel("Pisti download")
                            .build());
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse("market://details?id=com.example.pisti")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });

            Preference okey101DownloadButton = findPreference("okey101_download_button");
            okey101DownloadButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Settings")
                            .setAction("Applications")
                            .setLabel("101 Okey download")
                            .build());
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse("market://details?id=com.example.okey.yuzbir")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });

            Preference batakDownloadButton = findPreference("batak_download_button");
            batakDownloadButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Settings")
                            .setAction("Applications")
                            .setLabel("Batak download")
                            .build());
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse("market://details?id=com.game.pisti")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });

            // The splash screen stores this flag from remote config at launch. Only a value equal
            // to SHOW_DOWNLOAD_BUTTON shows the four store entries; any other value hides all
            // four.
            int showDownloadButton = ProfileInfoSharedPreferences.getShowDownloadButton(getActivity());
            if (showDownloadButton == Constants.SHOW_DOWNLOAD_BUTTON) {
                batakDownloadButton.setVisible(true);
                okey101DownloadButton.setVisible(true);
                rateButton.setVisible(true);
                pistiDownloadButton.setVisible(true);
            } else {
                okey101DownloadButton.setVisible(false);
                batakDownloadButton.setVisible(false);
                rateButton.setVisible(false);
                pistiDownloadButton.setVisible(false);
            }


            // The sign-out lookup is guarded by the same login check that chose the resource, so
            // it runs only when the logged-in resource was loaded.
            if (ProfileInfoSharedPreferences.isLogin(getActivity())) {
                Preference signOut = findPreference("sign_out_button");
                signOut.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Game")
                                .setAction("User")
                                .setLabel("Signout")
                                .build());
                        // Nothing is cleared here. The screen returns RESULT_OK with a signOut
                        // extra set to true and closes, and the activity that started it for a
                        // result acts on that flag.
                        Intent data = new Intent();
                        data.putExtra("signOut", true);
                        getActivity().setResult(Activity.RESULT_OK, data);
                        getActivity().finish();
                        return true;
                    }
                });
            }
        }

        /**
         * CLEAR_TOP removes any activities above an existing game menu in its task, and NEW_TASK
         * lets the start work outside the current task.
         */
        private void restartApplication() {
            Intent gameIntent = new Intent(getActivity(), GameMenuActivity.class);
            gameIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            gameIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(gameIntent);
        }
    }
}
