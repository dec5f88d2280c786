package best.photo.cutshape;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Follows the line between the first two fingers. On every move with two fingers down it reports
 * through the listener the degrees that line turned since the last event, as last angle minus new
 * angle (screen y points down).
 */
public class RotateGestureDetector {
    private final RotateListener listener;
    private float lastAngle;
    private float rotationDelta;
    private boolean tracking;

    public RotateGestureDetector(Context context, RotateListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Tracking starts when a second finger lands; a third finger does not reset it.
        if (action == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() == 2) {
            lastAngle = angle(event);
            tracking = true;
        } else if (action == MotionEvent.ACTION_POINTER_UP) {
            // The fingers' indexes change: start again from the next move.
            tracking = false;
        } else if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() >= 2) {
            // Only the first two pointers count, whatever other fingers are down.
            float angle = angle(event);
            if (tracking) {
                rotationDelta = lastAngle - angle;
                // Crossing the -180/180 line is a small turn, not a whole one.
                if (rotationDelta > 180) rotationDelta -= 360;
                if (rotationDelta < -180) rotationDelta += 360;
                listener.onRotate(this);
            }
            lastAngle = angle;
            tracking = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            tracking = false;
        }
        return true;
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }

    public float getRotationDelta() {
        return rotationDelta;
    }

    public abstract static class RotateListener {
        public abstract boolean onRotate(RotateGestureDetector detector);
    }
}
