package best.edtphoto.kidspolice_photo_suit;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that reads zoom, pan and gesture attributes but consumes no touches; onTouch returns
 * false, so events pass through.
 */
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
        // Indexes 0 to 9 refer to positions in StyleableIds.styleableIdsUpperA, not attribute ids.
        // Reordering that array silently swaps these settings.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.styleableIdsUpperA, 0, 0);
        try {
            this.maxZoom = typedArray.getFloat(8, 3.0f);
            this.minZoom = typedArray.getFloat(9, 1.0f);
            this.doubleTapZoom = typedArray.getFloat(5, 2.0f);
            this.enableRotate = typedArray.getBoolean(6, true);
            this.enableScale = typedArray.getBoolean(7, true);
            this.enableDoubleTap = typedArray.getBoolean(0, true);
            this.enablePan = typedArray.getBoolean(3, true);
            this.enableFling = typedArray.getBoolean(1, false);
            this.enableBounce = typedArray.getBoolean(2, true);
            // The defaults apply when an attribute is absent: zoom from 1.0 to 3.0, double tap to
            // 2.0, and 250ms animations.
            this.animDuration = typedArray.getInteger(4, 250);
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

}
