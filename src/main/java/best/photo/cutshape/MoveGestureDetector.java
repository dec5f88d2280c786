package best.photo.cutshape;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Follows the focal point (the average of all fingers). On every move it reports through the
 * listener how far that point went since the last event.
 */
public class MoveGestureDetector {
    private final MoveListener listener;
    private final PointF lastFocus = new PointF();
    private final PointF moveDelta = new PointF();

    public MoveGestureDetector(Context context, MoveListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            PointF focus = focus(event, -1);
            // moveDelta is one object reused for every event, so a listener that keeps it must
            // copy it.
            moveDelta.set(focus.x - lastFocus.x, focus.y - lastFocus.y);
            lastFocus.set(focus);
            listener.onMove(this);
        } else if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            lastFocus.set(focus(event, -1));
        } else if (action == MotionEvent.ACTION_POINTER_UP) {
            // The finger going up no longer counts, so the focus does not jump on the next move.
            lastFocus.set(focus(event, event.getActionIndex()));
        }
        return true;
    }

    /**
     * skipIndex -1 counts every pointer.
     */
    private static PointF focus(MotionEvent event, int skipIndex) {
        float x = 0;
        float y = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skipIndex) {
                x += event.getX(i);
                y += event.getY(i);
                count++;
            }
        }
        // count is at least 1: POINTER_UP, the only call that skips a pointer, comes only while
        // two or more are down.
        return new PointF(x / count, y / count);
    }

    public PointF getMoveDelta() {
        return moveDelta;
    }

    public abstract static class MoveListener {
        public abstract boolean onMove(MoveGestureDetector detector);
    }
}
