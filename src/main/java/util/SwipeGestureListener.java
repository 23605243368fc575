package util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that reports horizontal flings as swipes to the left or to the right.
 */
public abstract class SwipeGestureListener implements View.OnTouchListener {

    private final GestureDetector detector;

    public SwipeGestureListener(Context context) {
        // e1 may be null, so such a fling is ignored. When sideways and vertical travel are equal,
        // it is not a swipe.
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling counts only when it moves further sideways than up or down.
                if (e1 == null || Math.abs(e2.getX() - e1.getX()) <= Math.abs(e2.getY() - e1.getY())) {
                    return false;
                }
                // The direction comes from the start and end positions, not from velocityX.
                if (e2.getX() < e1.getX()) {
                    onSwipeLeft();
                } else {
                    onSwipeRight();
                }
                return true;
            }
        });
    }

    public GestureDetector getDetector() {
        return detector;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch goes to the detector, and the view consumes it only when the detector does.
        return detector.onTouchEvent(event);
    }

    public abstract void onSwipeLeft();

    public abstract void onSwipeRight();
}
