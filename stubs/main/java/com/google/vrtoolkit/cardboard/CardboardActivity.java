// Stand-in for the Cardboard SDK's CardboardActivity (the SDK is not served to this build): it
// resumes and pauses its CardboardView with itself and, when asked, turns a tap on that view into
// onCardboardTrigger().
package com.google.vrtoolkit.cardboard;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

public class CardboardActivity extends Activity {
    private CardboardView mCardboardView;
    private boolean mConvertTapIntoTrigger;

    public void setCardboardView(CardboardView cardboardView) {
        mCardboardView = cardboardView;
        cardboardView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mConvertTapIntoTrigger && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    onCardboardTrigger();
                }
                return mConvertTapIntoTrigger;
            }
        });
    }

    public CardboardView getCardboardView() {
        return mCardboardView;
    }

    public void setConvertTapIntoTrigger(boolean enabled) {
        mConvertTapIntoTrigger = enabled;
    }

    public void onCardboardTrigger() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mCardboardView != null) {
            mCardboardView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCardboardView != null) {
            mCardboardView.onPause();
        }
    }
}
