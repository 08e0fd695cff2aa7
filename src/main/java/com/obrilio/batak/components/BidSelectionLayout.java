package com.obrilio.batak.components;

import android.animation.Animator;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obrilio.batak.BatakApplication;
import com.obrilio.batak.R;
import com.obrilio.batak.base.BaseBatakGame;
import com.obrilio.batak.utils.Utils;

import java.util.ArrayList;

/**
 * Game bid widget, holds possible bid values
 */
public class BidSelectionLayout extends LinearLayout implements View.OnClickListener {

    /**
     * The game frame the widget is added to and removed from; it also supplies canSendMessage and
     * the slide distance.
     */
    private BaseBatakGame parent;
    private Context context;


    /**
     * oyunun modu normal oyun , maca koz veya gomeli olacak , layout a gore yerlesmelerimiz farklı
     */
    private int type;
    public static final int NORMAL_TYPE = 0;
    public static final int KOZ_MACA_TYPE = 1;
    public static final int GOMMELI_TYPE = 2;


    FrameLayout.LayoutParams layoutParams;

    /**
     * bid listener , secilen bid oyuna iletilir
     */
    private OnBidSelectedListener onBidSelectedListener;

    private LinearLayout tekliBidsLL, gommeliBidsLL;

    /**
     * secim yapabilecegimiz toplam butonlar
     */
    private ArrayList<Button> buttons = new ArrayList<Button>();
    /**
     * widget gösterilir mi?
     */
    private boolean isShow = false;

    /**
     * mevcut oyundaki en büyük bid degeri  , bid>maxBid olan degerler secilebilir
     */
    private int maxBid;


    /**
     * Constructor for normal bid dialog
     */
    public BidSelectionLayout(Context context, OnBidSelectedListener onBidSelectedListener, BaseBatakGame parent,
                              int maxBid, int type) {
        super(context);
        this.context = context;
        this.onBidSelectedListener = onBidSelectedListener;
        this.parent = parent;
        this.maxBid = maxBid;
        this.type = type;
        init();
    }


    /**
     * Constructor without a type, the normal bid layout is used
     */
    public BidSelectionLayout(Context context, OnBidSelectedListener onBidSelectedListener, BaseBatakGame parent,
                              int maxBid, boolean isKozHaneleri) {
        super(context);
        this.context = context;
        this.onBidSelectedListener = onBidSelectedListener;
        this.parent = parent;
        this.maxBid = maxBid;
        init();
    }

    private void init() {
        // type chooses the layout and which bid buttons exist. Normal covers 5 to 13 plus pass,
        // Gommeli 8 to 16 plus pass, and the koz maca layout 0 to 13 with no pass listener.
        if (type == NORMAL_TYPE) {
            LayoutInflater.from(context).inflate(R.layout.bid_select_layout, this);
            // The pass button is not in buttons, so maxBid never disables it and
            // removeButtonsClickListener does not detach it.
            findViewById(R.id.pasBtn).setOnClickListener(this);
        } else if (type == GOMMELI_TYPE) {
            LayoutInflater.from(context).inflate(R.layout.gommeli_bid_select_layout, this);
            findViewById(R.id.pasBtn).setOnClickListener(this);
        } else {
            // Any type other than NORMAL_TYPE or GOMMELI_TYPE lands here.
            LayoutInflater.from(context).inflate(R.layout.koz_maca_bid_select_layout, this);
            buttons.add((Button) findViewById(R.id.zeroBtn));
            buttons.add((Button) findViewById(R.id.oneBtn));
            buttons.add((Button) findViewById(R.id.twoBtn));
            buttons.add((Button) findViewById(R.id.threeBtn));
            buttons.add((Button) findViewById(R.id.fourBtn));
        }
        if (type != GOMMELI_TYPE) {
            // Every button added to the list needs an integer tag, because show and onClick parse
            // it.
            buttons.add((Button) findViewById(R.id.fiveBtn));
            buttons.add((Button) findViewById(R.id.sixBtn));
            buttons.add((Button) findViewById(R.id.sevenBtn));
        }
        buttons.add((Button) findViewById(R.id.eightBtn));
        buttons.add((Button) findViewById(R.id.nineBtn));
        buttons.add((Button) findViewById(R.id.tenBtn));
        buttons.add((Button) findViewById(R.id.elevenBtn));
        buttons.add((Button) findViewById(R.id.twelveBtn));
        buttons.add((Button) findViewById(R.id.thirteenBtn));
        if (type == GOMMELI_TYPE) {
            buttons.add((Button) findViewById(R.id.fourteenBtn));
            buttons.add((Button) findViewById(R.id.fifteenBtn));
            buttons.add((Button) findViewById(R.id.sixteenBtn));
        }

        layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        // For example, a density of 2 gives a 160 px bottom margin.
        layoutParams.bottomMargin = (int) (80 * BatakApplication.metrics.density);

    }

    @Override
    public void onClick(View v) {

        /**
         *  click sirasinda network sorunu varsa widget kapatilmaz
          */
        if (!Utils.checkConnection(context, true, true))
            return;
        /**
         * masanin online kilitli olmasi durumu , online islem yapilmasina izin verilmez
          */
        if (!parent.canSendMessage()){
            return;
        }

        /**
         * oyuna bid secimi iletilir
          */
        if (onBidSelectedListener != null) {
            // The tag is the bid value. autoSelected is always false from this widget.
            onBidSelectedListener.onSelected(Integer.parseInt(v.getTag().toString()), false);
        }


        dismiss();
    }

    public void show() {
        /**
         * sadece mevcut bid 'den buyuk bid değerleri check edilir
          */
        intializeButtons();
        /**
         * widgeti ekrana basariz
          */
        isShow = true;
        parent.addView(this, layoutParams);

        /**
         * translate animasyonu olusturulur
          */
        setTranslationY(-parent.getHeight());
        animate().translationY(0).setDuration(500).setListener(null);
    }


    public boolean isShow() {
        return isShow;
    }
    public void dismiss() {
        // Listeners are detached before the 500 ms slide-out, so taps during it cannot send a
        // second bid.
        removeButtonsClickListener();
        isShow = false;

        // The listener stays set on this view's animator until show() clears it.
        animate().translationY(-parent.getHeight()).setDuration(500).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removal happens only on a normal end. onAnimationCancel leaves the view
                // attached.
                parent.removeView(BidSelectionLayout.this);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }

    /**
     * Intializes the buttons.
     */
    private void intializeButtons() {
        for (int i = 0; i < buttons.size(); i++) {
            /**
             * sadece maxBid'den buyuk degerler secilebilir
              */
            if (maxBid < Integer.parseInt(buttons.get(i).getTag().toString())) {
                buttons.get(i).setEnabled(true);
                buttons.get(i).setOnClickListener(this);
            } else {
                buttons.get(i).setEnabled(false);
                buttons.get(i).setOnClickListener(null);

            }
        }
    }


    /**
     * tiklanma eventini sonlandirmak icin her buton icin tiklama eventi kaldirılır
      */
    public void removeButtonsClickListener() {
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).setOnClickListener(null);

        }
    }


    public interface OnBidSelectedListener {
        /**
         * autoSelected is false when the call comes from a button click.
         */
        void onSelected(int selectedBid, boolean autoSelected);
    }
}
