/*
 * Builds a modal dialog where the player picks one of eleven avatars, and saves the choice to
 * ProfileInfoSharedPreferences as soon as it is made. build loads eleven images from
 * BaseActivity.avatarIds through Picasso with a RoundedTransform, then checks the radio button at
 * the saved avatar index. It also wires each radio button to uncheck the other ten and store its
 * own index whenever it becomes checked. Tapping an image checks its radio button, so images and
 * buttons share one selection path. The continue button closes the dialog, notifies the caller
 * through OnSelectListener and sends an analytics event labelled with the saved index.
 */
package com.obrilio.batak.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.google.android.gms.analytics.HitBuilders;
import com.obrilio.batak.BatakApplication;
import com.obrilio.batak.R;
import com.obrilio.batak.base.BaseActivity;
import com.obrilio.batak.utils.ProfileInfoSharedPreferences;
import com.obrilio.batak.utils.RoundedTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Static factory only; it keeps no state between calls, and every view reference lives in locals
 * captured by the listeners of one dialog.
 */
public class AvatarSelectDialog {

    /**
     * Returns a configured dialog that has not been shown; the caller must call show. The continue
     * handler casts context to BaseActivity, so any other Context fails with a ClassCastException
     * on that click. onSelectListener may be null, in which case continue only closes the dialog
     * and logs the event.
     */
    public static Dialog build(final Context context, final OnSelectListener onSelectListener) {
        final Dialog avatarDialog = new Dialog(context, R.style.customDialogTheme);
        avatarDialog.setContentView(R.layout.avatar_select_dialog);
        // Back presses and outside touches cannot close it, so continue is the only control here
        // that dismisses the dialog.
        avatarDialog.setCancelable(false);
        avatarDialog.setCanceledOnTouchOutside(false);

        ImageView firstAvatarImg = (ImageView) avatarDialog.findViewById(R.id.firstAvatarImg);
        ImageView secondAvatarImg = (ImageView) avatarDialog.findViewById(R.id.secondAvatarImg);
        ImageView thirdAvatarImg = (ImageView) avatarDialog.findViewById(R.id.thirdAvatarImg);
        ImageView fourthAvatarImg = (ImageView) avatarDialog.findViewById(R.id.fourthAvatarImg);
        ImageView fifthAvatarImg = (ImageView) avatarDialog.findViewById(R.id.fifthAvatarImg);
        ImageView sixthAvatarImg = (ImageView) avatarDialog.findViewById(R.id.sixthAvatarImg);
        ImageView seventhAvatarImg = (ImageView) avatarDialog.findViewById(R.id.seventhAvatarImg);
        ImageView eighthAvatarImg = (ImageView) avatarDialog.findViewById(R.id.eighthAvatarImg);
        ImageView ninethAvatarImg = (ImageView) avatarDialog.findViewById(R.id.ninethAvatarImg);
        ImageView tenthAvatarImg = (ImageView) avatarDialog.findViewById(R.id.tenthAvatarImg);
        ImageView eleventhAvatarImg = (ImageView) avatarDialog.findViewById(R.id.eleventhAvatarImg);

        final RadioButton firstAvatarRB = (RadioButton) avatarDialog.findViewById(R.id.firstAvatarRB);
        final RadioButton secondAvatarRB = (RadioButton) avatarDialog.findViewById(R.id.secondAvatarRB);
        final RadioButton thirdAvatarRB = (RadioButton) avatarDialog.findViewById(R.id.thirdAvatarRB);
        final RadioButton fourthAvatarRB = (RadioButton) avatarDialog.findViewById(R.id.fourthAvatarRB);
        final RadioButton fifthAvatarRB = (RadioButton) avatarDialog.findViewById(R.id.fifthAvatarRB);
        final RadioButton sixthAvatarRB = (RadioButton) avatarDialog.findViewById(R.id.sixthAvatarRB);
        final RadioButton seventhAvatarRB = (RadioButton) avatarDialog.findViewById(R.id.seventhAvatarRB);
        final RadioButton eighthAvatarRB = (RadioButton) avatarDialog.findViewById(R.id.eighthAvatarRB);
        final RadioButton ninethAvatarRB = (RadioButton) avatarDialog.findViewById(R.id.ninethAvatarRB);
        final RadioButton tenthAvatarRB = (RadioButton) avatarDialog.findViewById(R.id.tenthAvatarRB);
        final RadioButton eleventhAvatarRB = (RadioButton) avatarDialog.findViewById(R.id.eleventhAvatarRB);

        // Each load has its own try, so one failure is printed and skipped while the other images
        // still load. For example, if avatarIds held fewer than eleven entries, the later indexes
        // would throw ArrayIndexOutOfBoundsException. Picasso fetches and decodes asynchronously,
        // so errors at that stage do not reach these catch blocks.
        try {
            Picasso.get().load(BaseActivity.avatarIds[0]).transform(new RoundedTransform()).into(firstAvatarImg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Picasso.get().load(BaseActivity.avatarIds[1]).transform(new RoundedTransform()).into(secondAvatarImg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Picasso.get().load(BaseActivity.avatarIds[2]).transform(new RoundedTransform()).into(thirdAvatarImg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Picasso.get().load(BaseActivity.avatarIds[3]).transform(new RoundedTransform()).into(fourthAvatarImg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Picasso.get().load(BaseActivity.avatarIds[4]).transform(new RoundedTransform()).into(fifthAvatarImg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Picasso.get().load(BaseActivity.avatarIds[5]).transform(new RoundedTransform()).into(sixthAvatarImg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Picasso.get().load(BaseActivity.avatarIds[6]).transform(new RoundedTransform()).into(seventhAvatarImg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Picasso.get().load(BaseActivity.avatarIds[7]).transform(new RoundedTransform()).into(eighthAvatarImg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Picasso.get().load(BaseActivity.avatarIds[8]).transform(new RoundedTransform()).into(ninethAvatarImg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Picasso.get().load(BaseActivity.avatarIds[9]).transform(new RoundedTransform()).into(tenthAvatarImg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Index 10 is the last slot. Image n, radio button n and saved index n must stay aligned
        // across the loads, the list and the listeners.
        try {
            Picasso.get().load(BaseActivity.avatarIds[10]).transform(new RoundedTransform()).into(eleventhAvatarImg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Used only to turn the saved index into a button. List position n must be the button
        // whose listener saves index n, or reopening the dialog would check the wrong avatar.
        final ArrayList<RadioButton> radioButtons = new ArrayList<>();
        radioButtons.add(firstAvatarRB);
        radioButtons.add(secondAvatarRB);
        radioButtons.add(thirdAvatarRB);
        radioButtons.add(fourthAvatarRB);
        radioButtons.add(fifthAvatarRB);
        radioButtons.add(sixthAvatarRB);
        radioButtons.add(seventhAvatarRB);
        radioButtons.add(eighthAvatarRB);
        radioButtons.add(ninethAvatarRB);
        radioButtons.add(tenthAvatarRB);
        radioButtons.add(eleventhAvatarRB);

        // Runs before any checked-change listener is attached, so restoring the saved choice
        // neither rewrites preferences nor unchecks other buttons. A saved index outside 0 to 10
        // makes get throw IndexOutOfBoundsException, and build fails.
        radioButtons.get(ProfileInfoSharedPreferences.getAvatarIndex(context)).setChecked(true);

        // The buttons are kept exclusive by hand: when one becomes checked it clears the other
        // ten. Each setChecked(false) fires that button's listener with b false, which does
        // nothing, so no chain of callbacks follows.
        firstAvatarRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    secondAvatarRB.setChecked(false);
                    thirdAvatarRB.setChecked(false);
                    fourthAvatarRB.setChecked(false);
                    fifthAvatarRB.setChecked(false);
                    sixthAvatarRB.setChecked(false);
                    seventhAvatarRB.setChecked(false);
                    eighthAvatarRB.setChecked(false);
                    ninethAvatarRB.setChecked(false);
                    tenthAvatarRB.setChecked(false);
                    eleventhAvatarRB.setChecked(false);

                    // Saved at once rather than on continue; index 0 matches list position 0, so
                    // the next build re-checks this button.
                    ProfileInfoSharedPreferences.setAvatarIndex(context, 0);
                }
            }
        });
        // Same pattern as the first button, clearing all others and storing 1.
        secondAvatarRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    firstAvatarRB.setChecked(false);
                    thirdAvatarRB.setChecked(false);
                    fourthAvatarRB.setChecked(false);
                    fifthAvatarRB.setChecked(false);
                    sixthAvatarRB.setChecked(false);
                    seventhAvatarRB.setChecked(false);
                    eighthAvatarRB.setChecked(false);
                    ninethAvatarRB.setChecked(false);
                    tenthAvatarRB.setChecked(false);
                    eleventhAvatarRB.setChecked(false);

                    ProfileInfoSharedPreferences.setAvatarIndex(context, 1);
                }
            }
        });
        // Example: saved index 4 checks fifthAvatarRB on open. Tapping thirdAvatarImg then checks
        // this button, which clears fifthAvatarRB and the rest and stores 2, so continue logs the
        // label "2".
        thirdAvatarRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    secondAvatarRB.setChecked(false);
                    firstAvatarRB.setChecked(false);
                    fourthAvatarRB.setChecked(false);
                    fifthAvatarRB.setChecked(false);
                    sixthAvatarRB.setChecked(false);
                    seventhAvatarRB.setChecked(false);
                    eighthAvatarRB.setChecked(false);
                    ninethAvatarRB.setChecked(false);
                    tenthAvatarRB.setChecked(false);
                    eleventhAvatarRB.setChecked(false);

                    ProfileInfoSharedPreferences.setAvatarIndex(context, 2);
                }
            }
        });
        // Each clear list names every button except its own, so a twelfth avatar would need adding
        // to all eleven lists, to radioButtons and to a new image load.
        fourthAvatarRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    secondAvatarRB.setChecked(false);
                    thirdAvatarRB.setChecked(false);
                    firstAvatarRB.setChecked(false);
                    fifthAvatarRB.setChecked(false);
                    sixthAvatarRB.setChecked(false);
                    seventhAvatarRB.setChecked(false);
                    eighthAvatarRB.setChecked(false);
                    ninethAvatarRB.setChecked(false);
                    tenthAvatarRB.setChecked(false);
                    eleventhAvatarRB.setChecked(false);

                    ProfileInfoSharedPreferences.setAvatarIndex(context, 3);
                }
            }
        });
        // CompoundButton only notifies on a real change, so checking an already checked button
        // does not run this again or rewrite the index.
        fifthAvatarRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    secondAvatarRB.setChecked(false);
                    thirdAvatarRB.setChecked(false);
                    firstAvatarRB.setChecked(false);
                    fourthAvatarRB.setChecked(false);
                    sixthAvatarRB.setChecked(false);
                    seventhAvatarRB.setChecked(false);
                    eighthAvatarRB.setChecked(false);
                    ninethAvatarRB.setChecked(false);
                    tenthAvatarRB.setChecked(false);
                    eleventhAvatarRB.setChecked(false);

                    ProfileInfoSharedPreferences.setAvatarIndex(context, 4);
                }
            }
        });
        // Stores 5, the sixth list position.
        sixthAvatarRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    secondAvatarRB.setChecked(false);
                    thirdAvatarRB.setChecked(false);
                    firstAvatarRB.setChecked(false);
                    fifthAvatarRB.setChecked(false);
                    fourthAvatarRB.setChecked(false);
                    seventhAvatarRB.setChecked(false);
                    eighthAvatarRB.setChecked(false);
                    ninethAvatarRB.setChecked(false);
                    tenthAvatarRB.setChecked(false);
                    eleventhAvatarRB.setChecked(false);

                    ProfileInfoSharedPreferences.setAvatarIndex(context, 5);
                }
            }
        });
        // Stores 6, the seventh list position.
        seventhAvatarRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    secondAvatarRB.setChecked(false);
                    thirdAvatarRB.setChecked(false);
                    firstAvatarRB.setChecked(false);
                    fifthAvatarRB.setChecked(false);
                    sixthAvatarRB.setChecked(false);
                    fourthAvatarRB.setChecked(false);
                    eighthAvatarRB.setChecked(false);
                    ninethAvatarRB.setChecked(false);
                    tenthAvatarRB.setChecked(false);
                    eleventhAvatarRB.setChecked(false);

                    ProfileInfoSharedPreferences.setAvatarIndex(context, 6);
                }
            }
        });
        // Stores 7; after this choice continue sends the label "7".
        eighthAvatarRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    secondAvatarRB.setChecked(false);
                    thirdAvatarRB.setChecked(false);
                    firstAvatarRB.setChecked(false);
                    fifthAvatarRB.setChecked(false);
                    sixthAvatarRB.setChecked(false);
                    fourthAvatarRB.setChecked(false);
                    seventhAvatarRB.setChecked(false);
                    ninethAvatarRB.setChecked(false);
                    tenthAvatarRB.setChecked(false);
                    eleventhAvatarRB.setChecked(false);

                    ProfileInfoSharedPreferences.setAvatarIndex(context, 7);
                }
            }
        });
        // Stores 8, the ninth list position.
        ninethAvatarRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    secondAvatarRB.setChecked(false);
                    thirdAvatarRB.setChecked(false);
                    firstAvatarRB.setChecked(false);
                    fifthAvatarRB.setChecked(false);
                    sixthAvatarRB.setChecked(false);
                    fourthAvatarRB.setChecked(false);
                    eighthAvatarRB.setChecked(false);
                    seventhAvatarRB.setChecked(false);
                    tenthAvatarRB.setChecked(false);
                    eleventhAvatarRB.setChecked(false);

                    ProfileInfoSharedPreferences.setAvatarIndex(context, 8);
                }
            }
        });
        // Stores 9, the tenth list position.
        tenthAvatarRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    secondAvatarRB.setChecked(false);
                    thirdAvatarRB.setChecked(false);
                    firstAvatarRB.setChecked(false);
                    fifthAvatarRB.setChecked(false);
                    sixthAvatarRB.setChecked(false);
                    fourthAvatarRB.setChecked(false);
                    eighthAvatarRB.setChecked(false);
                    ninethAvatarRB.setChecked(false);
                    seventhAvatarRB.setChecked(false);
                    eleventhAvatarRB.setChecked(false);

                    ProfileInfoSharedPreferences.setAvatarIndex(context, 9);
                }
            }
        });
        // Stores 10, the last slot, matching the eleventh list entry and the eleventh image load.
        eleventhAvatarRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    secondAvatarRB.setChecked(false);
                    thirdAvatarRB.setChecked(false);
                    firstAvatarRB.setChecked(false);
                    fifthAvatarRB.setChecked(false);
                    sixthAvatarRB.setChecked(false);
                    fourthAvatarRB.setChecked(false);
                    eighthAvatarRB.setChecked(false);
                    ninethAvatarRB.setChecked(false);
                    tenthAvatarRB.setChecked(false);
                    seventhAvatarRB.setChecked(false);

                    ProfileInfoSharedPreferences.setAvatarIndex(context, 10);
                }
            }
        });


        // Image taps go through the radio buttons rather than saving directly, so the
        // checked-change listeners remain the single place that updates selection and preferences.
        firstAvatarImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                firstAvatarRB.setChecked(true);
            }
        });
        secondAvatarImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                secondAvatarRB.setChecked(true);
            }
        });
        thirdAvatarImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                thirdAvatarRB.setChecked(true);
            }
        });
        fourthAvatarImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fourthAvatarRB.setChecked(true);
            }
        });
        fifthAvatarImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fifthAvatarRB.setChecked(true);
            }
        });
        // The sixth image maps to sixthAvatarRB, and therefore to saved index 5.
        sixthAvatarImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sixthAvatarRB.setChecked(true);
            }
        });
        seventhAvatarImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                seventhAvatarRB.setChecked(true);
            }
        });
        eighthAvatarImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eighthAvatarRB.setChecked(true);
            }
        });
        ninethAvatarImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ninethAvatarRB.setChecked(true);
            }
        });
        tenthAvatarImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tenthAvatarRB.setChecked(true);
            }
        });
        // The last image maps to eleventhAvatarRB, and therefore to saved index 10.
        eleventhAvatarImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eleventhAvatarRB.setChecked(true);
            }
        });


        // Picking an avatar has already persisted it; this button only closes, notifies and logs.
        Button continueBtn = (Button) avatarDialog.findViewById(R.id.continueBtn);
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips dismiss when the activity is finishing or the dialog is not on screen, so
                // no dismiss runs against a window that is going away.
                if (!((BaseActivity) context).isFinishing() && avatarDialog != null && avatarDialog.isShowing())
                    avatarDialog.dismiss();
                // Called after dismiss, so the caller sees the dialog closed and the new index
                // already saved.
                if (onSelectListener != null)
                    onSelectListener.onSelected();
                // The label is read back from preferences, not from the buttons, so it is whatever
                // the last checked listener stored. Prefixing "" converts the int index to the
                // label string.
                BatakApplication.getmTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("User")
                        .setAction("Avatar Select")
                        .setLabel("" + ProfileInfoSharedPreferences.getAvatarIndex(context))
                        .build());
            }
        });

        return avatarDialog;
    }

    /**
     * Carries no index; implementers read the choice from
     * ProfileInfoSharedPreferences.getAvatarIndex.
     */
    public interface OnSelectListener {
        void onSelected();
    }
}
