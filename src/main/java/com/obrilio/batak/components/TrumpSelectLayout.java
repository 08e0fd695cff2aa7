/*
 * Shows a panel of four suit buttons that slides down into the game view, lets the player pick the
 * trump, and slides away again. The caller calls show to add the panel to the parent game view and
 * animate it in. A button click checks the connection and whether the game can send, then calls
 * dismiss, which detaches the button listeners and removes the panel once the slide-out ends.
 * Last, it reports the chosen suit to the listener.
 */
package com.obrilio.batak.components;

import android.animation.Animator;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.obrilio.batak.BatakApplication;
import com.obrilio.batak.R;
import com.obrilio.batak.base.BaseBatakGame;
import com.obrilio.batak.batak.BatakGame;
import com.obrilio.batak.model.IskambilModel;
import com.obrilio.batak.utils.Utils;

public class TrumpSelectLayout extends LinearLayout implements View.OnClickListener {
    
    private Context context;
    private ImageButton clubBtn;
    private ImageButton heartBtn;
    private ImageButton spadeBtn;
    private ImageButton diamondBtn;

    private BaseBatakGame parent;
    
    private FrameLayout.LayoutParams layoutParams;
    
    /**
     * Receives the chosen suit. It may be null, in which case clicks only dismiss the panel.
     */
    private OnTrumpSelectedListener onTrumpSelectedListener;

    /**
     * The trump value is one of the IskambilModel suit constants. Clicks in this class always pass
     * autoSelected as false.
     */
    public interface OnTrumpSelectedListener{
        public void onSelected(int trump, boolean autoSelected);
    }

    public TrumpSelectLayout(Context context, BaseBatakGame parent, OnTrumpSelectedListener onTrumpSelectedListener) {
        super(context);
        this.context = context;
        this.parent = parent;
        this.onTrumpSelectedListener = onTrumpSelectedListener;
        init();
    }

    private void init() {
        // Passing this as the root attaches the inflated children to this LinearLayout, so the
        // returned view is this panel itself.
        View mainView = LayoutInflater.from(context).inflate(R.layout.select_trump_card_layout,this );
        clubBtn = (ImageButton) mainView.findViewById(R.id.clubBtn);
        clubBtn.setOnClickListener(this);

        heartBtn = (ImageButton) mainView.findViewById(R.id.heartBtn);
        heartBtn.setOnClickListener(this);

        spadeBtn = (ImageButton) mainView.findViewById(R.id.spadeBtn);
        spadeBtn.setOnClickListener(this);

        diamondBtn = (ImageButton) mainView.findViewById(R.id.diamondBtn);
        diamondBtn.setOnClickListener(this);
        
        // These are FrameLayout parameters because show hands them to parent.addView. They are
        // built once and reused on every show.
        layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        // A BatakGame parent gets an 80dp bottom margin, and other games get 40dp. At density 2
        // these are 160px and 80px.
        if(parent instanceof BatakGame){
            layoutParams.bottomMargin = (int)(80 * BatakApplication.metrics.density);
        }else{
            layoutParams.bottomMargin = (int)(40 * BatakApplication.metrics.density);
        }
    }
    
    public void show(){
        // Listeners are reattached here because dismiss removed them.
        intializeButtons();
        // addView requires that the panel has no parent. A second show should therefore come only
        // after dismiss's end callback has removed it.
        parent.addView(this, layoutParams);
        // Starts one parent height above its place. If the parent has not been laid out, its
        // height is 0 and the panel appears without sliding.
        // The listener that dismiss left on the animator is cleared, so the panel stays.
        this.setTranslationY(-parent.getHeight());
        animate().translationY(0).setDuration(500).setListener(null);
    }
    
    public void dismiss(){
        // Detaching the listeners first stops a second tap during the 500ms slide-out from making
        // another selection.
        removeButtonsClickListener();
        animate().translationY(-parent.getHeight()).setDuration(500)
        .setListener(new Animator.AnimatorListener() {
            
            @Override
            public void onAnimationStart(Animator animation) {
                
            }
            
            @Override
            public void onAnimationRepeat(Animator animation) {
                
            }
            
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removal happens only on a normal end. onAnimationCancel does nothing, so a
                // cancelled slide-out leaves the panel attached.
                parent.removeView(TrumpSelectLayout.this);
            }
            
            @Override
            public void onAnimationCancel(Animator animation) {
                
            }
        });
    }

    @Override
    public void onClick(View view) {
        // These checks run before dismiss. If either fails, the panel stays visible with its
        // listeners still active.
        if(!Utils.checkConnection(context, true, true))
            return;
        if(!parent.canSendMessage())
            return;
        
        dismiss();
        // The value stays 0 if the clicked view is none of the four buttons.
        int trump = 0;
        if(view == clubBtn){
            trump = IskambilModel.CLUB;
        }else if(view == diamondBtn){
            trump = IskambilModel.DIAMOND;
        }else if(view == spadeBtn){
            trump = IskambilModel.SPADE;
        }else if(view == heartBtn){
            trump = IskambilModel.HEART;
        }
        
        if(onTrumpSelectedListener != null)
            onTrumpSelectedListener.onSelected(trump, false);
    }
    
    private void intializeButtons(){
        clubBtn.setOnClickListener(this);
        heartBtn.setOnClickListener(this);
        spadeBtn.setOnClickListener(this);
        diamondBtn.setOnClickListener(this);
    }
    
    private void removeButtonsClickListener(){
        clubBtn.setOnClickListener(null);
        heartBtn.setOnClickListener(null);
        spadeBtn.setOnClickListener(null);
        diamondBtn.setOnClickListener(null);
    }
}
