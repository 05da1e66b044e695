package gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports horizontal flings; every other touch goes on to the view, so a tap still selects an item.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
    /**
     * Both thresholds are in raw pixels, the velocity per second, not dp. A swipe is therefore a
     * shorter move on a denser screen.
     */
    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;
    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
                // The detector can pass a null start event, and without a start point there is no
                // distance.
                if (start == null) {
                    return false;
                }
                float dx = end.getX() - start.getX();
                float dy = end.getY() - start.getY();
                // A mostly vertical move is the grid's own scroll, not a swipe.
                if (Math.abs(dx) <= Math.abs(dy) || Math.abs(dx) < SWIPE_DISTANCE
                        || Math.abs(velocityX) < SWIPE_VELOCITY) {
                    return false;
                }
                if (dx < 0) {
                    onSwipeLeft();
                } else {
                    onSwipeRight();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // SimpleOnGestureListener does not claim the down event, so this returns false except for
        // a fling. The view itself still gets taps and scrolls.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Empty by default; callers override the direction they need.
     */
    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }
}
