/*
 * Image view that clips its drawing to a rounded rectangle covering the whole view, with a fixed
 * corner radius of 20 pixels on both axes. The clip path is rebuilt from the current width and
 * height on every draw, so a change of size needs no extra handling.
 */
package best.edtphoto.kidspolice_photo_suit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class Best_Photo_RoundedImage extends AppCompatImageView {

    private Path clipPath;
    private final float cornerRadius = 20f;
    private RectF bounds;

    public Best_Photo_RoundedImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPath();
    }

    private void initPath() {
        clipPath = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds = new RectF(0, 0, getWidth(), getHeight());
        // Reset first, so the clip is the round rect of the current size alone.
        clipPath.reset();
        clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }

}
