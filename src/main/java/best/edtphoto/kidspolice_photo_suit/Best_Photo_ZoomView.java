/*
 * Image view that reads zoom, pan, rotation, fling, bounce and animation settings from the
 * Best_Photo_ZoomView XML attributes and registers itself as its own touch listener. Its onTouch
 * returns false for every event, so touches pass on to the view's regular handling and no gesture
 * here changes the image.
 */
package best.edtphoto.kidspolice_photo_suit;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class Best_Photo_ZoomView extends AppCompatImageView implements View.OnTouchListener {


    boolean enableRotate;
    boolean enableScale;
    boolean enableDoubleTap;
    float maxZoom;
    float minZoom;
    float doubleTapZoom;
    boolean enablePan;
    boolean enableFling;
    boolean enableBounce;
    int animDuration;

    public Best_Photo_ZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
        readAttributes(context, attrs);
    }


    private void readAttributes(Context context, AttributeSet attrs) {
        // Attributes are resolved through the theme with no default style attribute and no default
        // style resource; the finally block recycles the array even if one of the reads throws.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Best_Photo_ZoomView, 0, 0);
        try {
            // Defaults apply when an attribute is absent: zoom limits of 1.0 to 3.0, a double-tap
            // zoom of 2.0, an animation duration of 250, fling off, and rotate, scale, double tap,
            // pan and bounce on.
            this.maxZoom = typedArray.getFloat(R.styleable.Best_Photo_ZoomView_maxZoom, 3.0f);
            this.minZoom = typedArray.getFloat(R.styleable.Best_Photo_ZoomView_minZoom, 1.0f);
            this.doubleTapZoom = typedArray.getFloat(R.styleable.Best_Photo_ZoomView_doubleTapZoom, 2.0f);
            this.enableRotate = typedArray.getBoolean(R.styleable.Best_Photo_ZoomView_rotateEnabled, true);
            this.enableScale = typedArray.getBoolean(R.styleable.Best_Photo_ZoomView_scaleEnabled, true);
            this.enableDoubleTap = typedArray.getBoolean(R.styleable.Best_Photo_ZoomView_doubleTapEnabled, true);
            this.enablePan = typedArray.getBoolean(R.styleable.Best_Photo_ZoomView_panEnabled, true);
            this.enableFling = typedArray.getBoolean(R.styleable.Best_Photo_ZoomView_flingEnabled, false);
            this.enableBounce = typedArray.getBoolean(R.styleable.Best_Photo_ZoomView_bounceEnabled, true);
            this.animDuration = typedArray.getInteger(R.styleable.Best_Photo_ZoomView_animationDuration, 250);
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event unconsumed, so the view's own onTouchEvent still
        // receives it.
        return false;
    }

}
