/*
 * Image view that, when the aspectRatioEnabled attribute is set, replaces its measured size so
 * that it keeps a fixed width-to-height ratio. The normal image measurement runs first, and then
 * one side is derived from the other according to measureMode.
 */
package best.edtphoto.kidspolice_photo_suit;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class Best_Photo_RatioView extends AppCompatImageView {
    private final int measureMode;
    private final boolean enabled;
    private float aspectRatio;

    public Best_Photo_RatioView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.Best_Photo_RatioView);
        this.aspectRatio = a.getFloat(R.styleable.Best_Photo_RatioView_aspectRatio, 1f);
        this.enabled = a.getBoolean(R.styleable.Best_Photo_RatioView_aspectRatioEnabled, false);
        // measureMode 0 keeps the measured width and derives the height, and 1 keeps the measured
        // height and derives the width; any other value fails only when onMeasure runs, not here.
        this.measureMode = a.getInt(R.styleable.Best_Photo_RatioView_measureMode, 0);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (enabled) {
            int measuredHeight;
            int measuredWidth;
            switch (measureMode) {
                case 0:
                    measuredWidth = getMeasuredWidth();
                    // A width of 600 with ratio 1.5 gives a height of 400; the int cast drops any
                    // fraction.
                    measuredHeight = (int) (measuredWidth / aspectRatio);
                    break;
                case 1:
                    measuredHeight = getMeasuredHeight();
                    // A height of 400 with ratio 1.5 gives a width of 600.
                    measuredWidth = (int) (measuredHeight * aspectRatio);
                    break;
                default:
                    throw new IllegalStateException("Unknown measurement with ID " + this.measureMode);
            }
            setMeasuredDimension(measuredWidth, measuredHeight);
        }
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        if (enabled) {
            requestLayout();
        }
    }
}
