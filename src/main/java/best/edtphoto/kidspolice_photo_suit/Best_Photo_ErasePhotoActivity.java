/*
 * Lets the user wipe parts of the cut-out with a finger. Each touch event is mapped from view to
 * bitmap coordinates and draws a transparent-clearing line from the previous point on a mutable
 * copy of CropState.sharedBitmap. Done stores that copy back into the shared field and returns
 * RESULT_OK.
 */
package best.edtphoto.kidspolice_photo_suit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import cropdata.CropState;

public class Best_Photo_ErasePhotoActivity extends AppCompatActivity {

    // Width of the eraser on screen, in pixels of the view.
    static final float ERASER_SIZE = 40;
    ImageView eraseImage;
    Bitmap eraseBitmap;
    Canvas eraseCanvas;
    Paint erasePaint;
    /**
     * The previous touch point, in bitmap pixels; each event draws a line from here.
     */
    float lastX, lastY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.best_photo_activity_erase_photo);
        eraseImage = findViewById(R.id.erase_image);
        // A copy is erased, so the cut-out screen's picture stays whole until Done.
        eraseBitmap = CropState.sharedBitmap.copy(Bitmap.Config.ARGB_8888, true);
        eraseCanvas = new Canvas(eraseBitmap);
        erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLEAR makes the pixels under the stroke fully transparent instead of painting a colour.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setStyle(Paint.Style.STROKE);
        // Round caps and joins keep the short segments joined without gaps at turns.
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        eraseImage.setImageBitmap(eraseBitmap);
        eraseImage.setOnTouchListener((v, event) -> onEraseTouch(event));
        // Back leaves the result at RESULT_CANCELED.
        findViewById(R.id.erase_back).setOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());
        findViewById(R.id.erase_done).setOnClickListener(v -> onDoneClick(v));
    }

    private boolean onEraseTouch(MotionEvent event) {
        // The touch point is mapped from the view into the bitmap through the image's matrix.
        Matrix inverse = new Matrix();
        // The image matrix maps bitmap to view, so its inverse maps the touch back; padding is
        // taken off first because the matrix works inside the content area.
        eraseImage.getImageMatrix().invert(inverse);
        float[] point = {event.getX() - eraseImage.getPaddingLeft(), event.getY() - eraseImage.getPaddingTop()};
        inverse.mapPoints(point);
        // The eraser width is also scaled into bitmap pixels: if the image is shown at half size,
        // 40 view px become 80 bitmap px.
        erasePaint.setStrokeWidth(inverse.mapRadius(ERASER_SIZE));
        // On a new touch the start is the touch point itself, so the first line is a dot, not a
        // line from the last stroke's end.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = point[0];
            lastY = point[1];
        }
        eraseCanvas.drawLine(lastX, lastY, point[0], point[1], erasePaint);
        lastX = point[0];
        lastY = point[1];
        eraseImage.invalidate();
        // Returning true keeps the move and up events coming.
        return true;
    }

    private void onDoneClick(View v) {
        CropState.sharedBitmap = eraseBitmap;
        setResult(RESULT_OK);
        finish();
    }
}
