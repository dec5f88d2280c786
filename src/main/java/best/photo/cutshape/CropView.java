package best.photo.cutshape;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import cropdata.CropData;

/**
 * The drawing layer for own crop. Each finger stroke becomes a closed shape in CropData.drawPaths
 * and widens the bounds in CropData.cropLeft/Top/Right/Bottom. While a finger draws, the
 * magnifier shows the area of the layout under the finger enlarged.
 */
public class CropView extends View {
    // Shared by every drawn shape, so the screen can hide all outlines at once before capturing.
    public static Paint paint = new Paint();
    /**
     * The magnifier copies an 80 x 80 pixel square (2 x 40) around the finger.
     */
    private static final int ZOOM_RADIUS = 40;

    static {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(6);
        paint.setColor(Color.parseColor("#3D00EC"));
    }

    private final int canvasWidth;
    private final int canvasHeight;
    private Path path;
    private ImageView cropButton;
    private ImageView zoom;
    private View main;

    /**
     * Resets the shared CropData, so a new view starts with no shapes and empty bounds.
     */
    public CropView(Context context, int width, int height) {
        super(context);
        canvasWidth = width;
        canvasHeight = height;
        CropData.drawPaths = new ArrayList<>();
        CropData.cropLeft = CropData.cropTop = CropData.cropRight = CropData.cropBottom = 0;
    }

    public void setCropButton(ImageView cropButton) {
        this.cropButton = cropButton;
    }

    public void setZoom(ImageView zoom) {
        this.zoom = zoom;
    }

    public void setMain(View main) {
        this.main = main;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size comes from the constructor, whatever the layout offers.
        setMeasuredDimension(canvasWidth, canvasHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Pair<Path, Paint> p : CropData.drawPaths) {
            canvas.drawPath(p.first, p.second);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            path = new Path();
            path.moveTo(x, y);
            // The first shape sets the bounds at its first point; otherwise the zeros from the
            // constructor would pull them out to 0,0.
            if (CropData.drawPaths.isEmpty()) {
                CropData.cropLeft = CropData.cropRight = (int) x;
                CropData.cropTop = CropData.cropBottom = (int) y;
            }
            // Every shape keeps the shared static paint, so one change to it affects every
            // outline.
            CropData.drawPaths.add(Pair.create(path, paint));
        } else if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            path.lineTo(x, y);
        } else {
            return true;
        }
        // Left and top round down and right and bottom round up, so the box covers the point; x =
        // 10.4 gives left 10 and right 11.
        CropData.cropLeft = Math.min(CropData.cropLeft, (int) x);
        CropData.cropTop = Math.min(CropData.cropTop, (int) y);
        CropData.cropRight = Math.max(CropData.cropRight, (int) Math.ceil(x));
        CropData.cropBottom = Math.max(CropData.cropBottom, (int) Math.ceil(y));
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // The shape is closed when the finger lifts.
            path.close();
            zoom.setVisibility(View.GONE);
            // Cropping is allowed once at least one stroke is finished.
            cropButton.setEnabled(true);
        } else {
            showZoom(x, y);
        }
        invalidate();
        return true;
    }

    // Draws the layout's area around the finger into the magnifier, which shows it enlarged.
    private void showZoom(float x, float y) {
        Bitmap area = Bitmap.createBitmap(ZOOM_RADIUS * 2, ZOOM_RADIUS * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(area);
        // Puts the finger at the bitmap's centre; a finger at (300, 500) gives an offset of (-260,
        // -460).
        canvas.translate(ZOOM_RADIUS - x, ZOOM_RADIUS - y);
        main.draw(canvas);
        zoom.setImageBitmap(area);
        zoom.setVisibility(View.VISIBLE);
    }
}
