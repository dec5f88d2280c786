/*
 * A drawing surface that records each stroke or shape as a Path, paired with the Paint captured
 * when it was started, in two parallel lists. pathCount marks how many entries are shown: undo and
 * redo move it, and a new stroke after undos overwrites and drops the hidden entries. Touches
 * reach the down, move and up handlers only after setDrawTouch(true): down starts a path, move
 * reshapes the current one according to the tool, and up ends it. onDraw fills the base color,
 * then draws the shown paths, the touch cursor and any text, which is laid out on every draw
 * rather than stored as a path.
 */
package best.edtphoto.kidspolice_photo_suit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class Best_Photo_DrawPaintView extends View implements View.OnTouchListener {

  /**
   * Kept in step with paints by index. Entries below pathCount are drawn, and those from pathCount
   * on are redo history. Index 0 is the empty path added by init.
   */
  private final List<Path> paths = new ArrayList<>();
  private final List<Paint> paints = new ArrayList<>();
  private final Style strokeStyle;
  private final Cap strokeCap;
  private final Typeface typeface;
  private final float textSize;
  private final Align textAlign;
  Paint cursorPaint;
  float touchX;
  float touchY;
  boolean drawTouch;
  /**
   * Drawn under everything on each frame; -1 is opaque white.
   */
  private int baseColor;
  /**
   * Starts at 1 after init, and undo never lowers it below 1, so getCurrentPath always finds an
   * entry.
   */
  private int pathCount;
  private DrawMode mode;
  private DrawTool tool;
  private boolean drawing;
  private int strokeColor;
  private float strokeWidth;
  private String text;
  private Paint textPaint;
  private float textX;
  private float textY;
  /**
   * Start point of the current shape. (0, 0) doubles as "no start point" for the curve tools, and
   * onActionUp sets it back to that.
   */
  private float startX;
  private float startY;
  /**
   * Control point for the curve tools, taken from their second touch.
   */
  private float controlX;
  private float controlY;

  public Best_Photo_DrawPaintView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.strokeStyle = Style.STROKE;
    this.strokeCap = Cap.ROUND;
    this.typeface = Typeface.DEFAULT;
    this.textSize = 32.0F;
    this.textAlign = Align.RIGHT;
    this.touchX = 100.0F;
    this.touchY = 100.0F;
    this.drawTouch = false;
    this.baseColor = -1;
    this.pathCount = 0;
    this.mode = Best_Photo_DrawPaintView.DrawMode.DRAW;
    this.tool = Best_Photo_DrawPaintView.DrawTool.PEN;
    this.drawing = false;
    this.strokeColor = Color.BLACK;
    this.strokeWidth = 3.0F;
    this.text = "";
    this.textPaint = new Paint();
    this.textX = 0.0F;
    this.textY = 0.0F;
    this.startX = 0.0F;
    this.startY = 0.0F;
    this.controlX = 0.0F;
    this.controlY = 0.0F;
    this.init();
  }

  /**
   * Snapshots the current width, color and mode, so later setter calls affect only paths started
   * afterwards.
   */
  private Paint createPaint() {
    Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setStyle(this.strokeStyle);
    paint.setStrokeWidth(this.strokeWidth);
    paint.setStrokeCap(this.strokeCap);
    paint.setStrokeJoin(Join.MITER);
    if (this.mode == Best_Photo_DrawPaintView.DrawMode.TEXT) {
      paint.setTypeface(this.typeface);
      paint.setTextSize(this.textSize);
      paint.setTextAlign(this.textAlign);
      paint.setStrokeWidth(0.0F);
    }

    // CLEAR turns the pixels it covers transparent.
    if (this.mode == Best_Photo_DrawPaintView.DrawMode.ERASER) {
      paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
      paint.setARGB(0, 0, 0, 0);
    } else {
      paint.setColor(this.strokeColor);
      paint.setShadowLayer(0.0F, 0.0F, 0.0F, this.strokeColor);
      paint.setAlpha(255);
    }

    return paint;
  }

  private Path startPath(MotionEvent event) {
    Path path = new Path();
    this.startX = event.getX();
    this.startY = event.getY();
    path.moveTo(this.startX, this.startY);
    return path;
  }

  private void drawText(Canvas canvas) {
    if (this.text.isEmpty()) { //Check if empty text input
      return;
    }
    // In TEXT mode the text follows the latest touch, and a fresh paint picks up the current
    // color. In other modes the last position and paint are kept, so the text stays where it was.
    if (this.mode == Best_Photo_DrawPaintView.DrawMode.TEXT) {
      this.textX = this.startX;
      this.textY = this.startY;
      this.textPaint = this.createPaint();
    }

    float x = this.textX;
    float y = this.textY;
    // Character width is measured with the text paint. E.g. 5 chars 100 px wide give 20 px each;
    // at x = 100 on a 400 px canvas that is 300 / 20 = 15 chars per line.
    float textWidth = this.textPaint.measureText(this.text);
    int textLength = this.text.length();
    float charWidth = textWidth / textLength;
    // Wrap the text into lines that fit the width remaining right of the text position
    float freeSpaceWidth = canvas.getWidth() - x;
    int charsPerLine = charWidth <= 0.0F ? 1 : (int)Math.floor(freeSpaceWidth / charWidth);
    // Keeps the step at least one character, so the loop advances even when the text starts at or
    // past the right edge.
    charsPerLine = Math.max(charsPerLine, 1);

    for(int i = 0; i < textLength; i += charsPerLine) {
      int position = i + charsPerLine;
      String seg;
      if (position < textLength) {
        seg = this.text.substring(i, i + charsPerLine);
      } else {
        seg = this.text.substring(i, textLength);
      }

      // Lines step down one text size (32 px), starting one line below the touch point.
      y += this.textSize;
      canvas.drawText(seg, x, y, this.textPaint);
    }

  }

  private void onActionDown(MotionEvent event) {
    switch (this.mode) {
      case TEXT:
        this.startX = event.getX();
        this.startY = event.getY();
        break;
      case DRAW:
      case ERASER:
        // Curve tools take two touches. The first, made with no start point yet, commits a new
        // path at the touch point; the second records the control point and starts dragging the
        // curve.
        if (this.tool == Best_Photo_DrawPaintView.DrawTool.QUADRATIC_BEZIER || this.tool == Best_Photo_DrawPaintView.DrawTool.QUBIC_BEZIER) {
          if (this.startX == 0.0F && this.startY == 0.0F) {
            this.commitPath(this.startPath(event));
            return;
          }

          this.controlX = event.getX();
          this.controlY = event.getY();
          this.drawing = true;
          return;
        }

        // Every other tool starts a new path at the touch point, and commitPath clears any redo
        // history.
        this.commitPath(this.startPath(event));
        this.drawing = true;
    }

  }

  private Path getCurrentPath() {
    return this.paths.get(this.pathCount - 1);
  }

  private void onActionMove(MotionEvent event) {
    float eventX = event.getX();
    float eventY = event.getY();
    switch (this.mode) {
      case TEXT:
        this.startX = eventX;
        this.startY = eventY;
        break;
      case DRAW:
      case ERASER:
        // Both curve tools build a quadratic curve from the start point through the control point
        // to the finger, rebuilt on each move.
        if (this.tool == Best_Photo_DrawPaintView.DrawTool.QUADRATIC_BEZIER || this.tool == Best_Photo_DrawPaintView.DrawTool.QUBIC_BEZIER) {
          if (!this.drawing) {
            return;
          }

          Path path = this.getCurrentPath();
          path.reset();
          path.moveTo(this.startX, this.startY);
          path.quadTo(this.controlX, this.controlY, eventX, eventY);
          return;
        }

        if (!this.drawing) {
          return;
        }

        Path path = this.getCurrentPath();
        // Only PEN extends the path. The shape tools reset it on each move, so only the shape for
        // the latest finger position remains.
        switch (this.tool) {
          case PEN:
            path.lineTo(eventX, eventY);
            break;
          case LINE:
            path.reset();
            path.moveTo(this.startX, this.startY);
            path.lineTo(eventX, eventY);
            break;
          case RECTANGLE:
            path.reset();
            path.addRect(this.startX, this.startY, eventX, eventY, Path.Direction.CCW);
            break;
          case CIRCLE:
            // The radius is the distance from start to finger: start (100, 100) and finger (130,
            // 140) give sides of 30 and 40 and a radius of 50.
            double a = Math.abs(this.startX - eventX);
            double b = Math.abs(this.startY - eventY);
            double rad = Math.sqrt(Math.pow(a, 2.0D) + Math.pow(b, 2.0D));
            path.reset();
            path.addCircle(this.startX, this.startY, (float)rad, Path.Direction.CCW);
            break;
          case ELLIPSE:
            RectF bounds = new RectF(this.startX, this.startY, eventX, eventY);
            path.reset();
            path.addOval(bounds, Path.Direction.CCW);
            break;
          default:
            break;
        }
    }

  }

  /**
   * Clearing the start point makes the next curve-tool touch begin a new path.
   */
  private void onActionUp() {
    if (this.drawing) {
      this.startX = 0.0F;
      this.startY = 0.0F;
      this.drawing = false;
    }

  }

  private void init() {
    this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    this.cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    this.cursorPaint.setStrokeWidth(5.0F);
    this.cursorPaint.setStyle(Style.FILL);
    // A black stroke gets a white cursor; any other color is used as is.
    if (this.strokeColor == Color.BLACK) {
      this.cursorPaint.setColor(Color.WHITE);
    } else {
      this.cursorPaint.setColor(this.strokeColor);
    }

    this.paths.add(new Path());
    this.paints.add(this.createPaint());
    ++this.pathCount;
    this.textPaint.setARGB(0, 255, 255, 255);
  }

  /**
   * With no redo history the path is appended. Otherwise it overwrites the first hidden slot and
   * removes the rest: with 5 entries and pathCount 3, it fills index 3, sets pathCount to 4 and
   * removes index 4 once, leaving 4 entries.
   */
  private void commitPath(Path path) {
    if (this.pathCount == this.paths.size()) {
      this.paths.add(path);
      this.paints.add(this.createPaint());
      ++this.pathCount;
    } else {
      this.paths.set(this.pathCount, path);
      this.paints.set(this.pathCount, this.createPaint());
      int index = this.pathCount + 1;
      this.pathCount = index;

      // Drop the redo history after the new path
      for(int size = this.paints.size(); index < size; ++index) {
        this.paths.remove(this.pathCount);
        this.paints.remove(this.pathCount);
      }
    }

  }

  public boolean isDrawTouchEnabled() {
    return this.drawTouch;
  }

  /**
   * Turning the cache off and on drops the previous capture, so the bitmap shows the current
   * drawing.
   */
  public Bitmap getBitmap() {
    this.setDrawingCacheEnabled(false);
    this.setDrawingCacheEnabled(true);
    return Bitmap.createBitmap(this.getDrawingCache());
  }

  public Best_Photo_DrawPaintView.DrawMode getMode() {
    return this.mode;
  }

  public String getText() {
    return this.text;
  }

  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    canvas.drawColor(this.baseColor);

    // Paths are drawn in list order, so an eraser path clears only what was drawn before it,
    // including the base color.
    for(int i = 0; i < this.pathCount; ++i) {
      Path path = this.paths.get(i);
      Paint paint = this.paints.get(i);
      canvas.drawPath(path, paint);
    }

    // The cursor is a filled circle at the last touch point, with the stroke width as its radius.
    canvas.drawCircle(this.touchX, this.touchY, this.strokeWidth, this.cursorPaint);
    this.drawText(canvas);
  }

  public boolean onTouch(View view, MotionEvent event) {
    if (!this.drawTouch) {
      return false;
    } else {
      this.touchX = event.getX();
      this.touchY = event.getY();
      // Events other than down, move and up only move the cursor and redraw.
      switch (event.getAction()) {
        case MotionEvent.ACTION_MOVE:
          this.onActionMove(event);
          break;
        case MotionEvent.ACTION_DOWN:
          this.onActionDown(event);
          break;
        case MotionEvent.ACTION_UP:
          this.onActionUp();
      }

      this.invalidate();
      return true;
    }
  }

  /**
   * Shows the next retained path again, and returns false once nothing is hidden.
   */
  public boolean redo() {
    if (this.pathCount < this.paths.size()) {
      ++this.pathCount;
      this.invalidate();
      return true;
    } else {
      return false;
    }
  }

  public void setBaseColor(int color) {
    this.baseColor = color;
  }

  /**
   * The cursor turns white when enabled and transparent when disabled.
   */
  public void setDrawTouch(boolean draw) {
    // Registers the view as its own touch listener, so onTouch receives events only while this is
    // on.
    this.drawTouch = draw;
    if (draw) {
      this.setOnTouchListener(this);
      this.cursorPaint.setColor(Color.WHITE);
    } else {
      this.setOnTouchListener(null);
      this.cursorPaint.setColor(Color.TRANSPARENT);
    }

    this.invalidate();
  }

  public void setDrawer(Best_Photo_DrawPaintView.DrawTool tool) {
    this.tool = tool;
  }

  /**
   * Read by createPaint and drawText, so it affects paths started after the call and the text on
   * the next draw.
   */
  public void setMode(Best_Photo_DrawPaintView.DrawMode mode) {
    this.mode = mode;
  }

  /**
   * Applies to paths started afterwards. The cursor color follows the same rule as in init.
   */
  public void setPaintStrokeColor(int color) {
    this.strokeColor = color;
    if (this.strokeColor == Color.BLACK) {
      this.cursorPaint.setColor(Color.WHITE);
    } else {
      this.cursorPaint.setColor(this.strokeColor);
    }

    this.invalidate();
  }

  /**
   * Negative widths fall back to the default of 3. The new width also sets the cursor radius from
   * the next draw.
   */
  public void setPaintStrokeWidth(float width) {
    if (width >= 0.0F) {
      this.strokeWidth = width;
    } else {
      this.strokeWidth = 3.0F;
    }
  }

  public void setText(String text) {
    this.text = text;
  }

  /**
   * Hides the latest path but keeps it for redo. The empty path at index 0 is never hidden.
   */
  public boolean undo() {
    if (this.pathCount > 1) {
      --this.pathCount;
      this.invalidate();
      return true;
    } else {
      return false;
    }
  }

  public static enum DrawTool {
    PEN,
    LINE,
    RECTANGLE,
    CIRCLE,
    ELLIPSE,
    QUADRATIC_BEZIER,
    QUBIC_BEZIER;

    private DrawTool() {
    }
  }

  public static enum DrawMode {
    DRAW,
    TEXT,
    ERASER;

    private DrawMode() {
    }
  }
}
