package com.allevo.apps.lockscreenzip.passcode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * Slider whose thumb must be dragged from the start to the end to unlock; let go earlier, it
 * springs back to the start.
 */
public class SlideToUnlock extends SeekBar {
    public interface OnUnlockListener {
        void onUnlock();
    }

    private OnUnlockListener onUnlockListener;

    public SlideToUnlock(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The thumb must reach this maximum of 100 to unlock; setting it after super overrides any
        // max given in the layout.
        setMax(100);
    }

    public void setOnUnlockListener(OnUnlockListener onUnlockListener) {
        this.onUnlockListener = onUnlockListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A drag must begin on the thumb, which rests at the start.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN
                && event.getX() > getPaddingLeft() + getThumb().getBounds().right) {
            return false;
        }
        // super runs first so that progress already reflects this event's position when it is
        // checked below.
        boolean handled = super.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Only a lift at full progress unlocks; a cancel always resets to 0, even at the end.
            if (action == MotionEvent.ACTION_UP && getProgress() >= getMax()) {
                if (onUnlockListener != null) {
                    onUnlockListener.onUnlock();
                }
            } else {
                setProgress(0);
            }
        }
        return handled;
    }
}
