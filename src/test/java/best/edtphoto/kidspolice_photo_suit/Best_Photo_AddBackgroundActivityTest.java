/*
 * Robolectric tests that drive the background-editing screen through its buttons and check the
 * picture it saves. They also test its custom views directly: the drawing pad, the rounded image,
 * the colour seek bar and the ratio view. setUp puts a 10x40 red bitmap in CropState.sharedBitmap
 * before building the activity, so every test starts from that cut-out. Pickers are imitated by
 * taking the intent that was started and feeding a result back with receiveResult. save() records
 * the written file in the path field for later checks.
 */
package best.edtphoto.kidspolice_photo_suit;

import static android.view.MotionEvent.*;
import static android.view.View.MeasureSpec.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import cropdata.CropState;

@RunWith(RobolectricTestRunner.class)
public class Best_Photo_AddBackgroundActivityTest {
    Best_Photo_AddBackgroundActivity a;
    String path;

    /**
     * Returns an ARGB_8888 bitmap filled with colour c; with c = 0 every pixel is fully
     * transparent.
     */
    static Bitmap fill(int w, int h, int c) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(c);
        return b;
    }

    /**
     * The stream is closed by try-with-resources even when compress throws.
     */
    static void png(Bitmap b, File f) throws Exception {
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    /**
     * Reads e as (action, x, y) triples and dispatches one MotionEvent per triple, with down and
     * event time both 0; e.length must be a multiple of three or e[i + 1] runs past the end.
     */
    static void touch(View v, int... e) {
        for (int i = 0; i < e.length; i += 3) v.dispatchTouchEvent(obtain(0, 0, e[i], e[i + 1], e[i + 2], 0));
    }

    /**
     * A horizontal stroke at height y from x = 10 to x = 50: down, one move, then up at the same
     * end point.
     */
    static void line(View v, int y) {
        touch(v, ACTION_DOWN, 10, y, ACTION_MOVE, 50, y, ACTION_UP, 50, y);
    }

    /**
     * Idling the main looper after the click lets posted work finish before the test asserts.
     */
    void click(int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the next activity started for result, checks that it targets c, and returns its intent
     * so the test can answer it with receiveResult.
     */
    Intent opened(Class<?> c) {
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * Checks that saving opens the share/delete screen, keeps its "path" extra in the path field,
     * and decodes that file.
     */
    Bitmap save() {
        click(R.id.save_btn);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Best_Photo_ShareDeleteActivity.class.getName(), i.getComponent().getClassName());
        return BitmapFactory.decodeFile(path = i.getStringExtra("path"));
    }

    @Before
    public void setUp() {
        // This must be set before buildActivity, because setup() runs the activity's creation.
        CropState.sharedBitmap = fill(10, 40, Color.RED);
        a = Robolectric.buildActivity(Best_Photo_AddBackgroundActivity.class).setup().get();
    }

    @Test
    public void pickedBackgroundIsCroppedAndShown() throws Exception {
        // Source layout: columns x < 40 are red; of the rest, rows y < 50 are blue and the others
        // green.
        Bitmap src = fill(600, 400, 0);
        for (int x = 0; x < 600; x++)
            for (int y = 0; y < 400; y++) src.setPixel(x, y, x < 40 ? Color.RED : y < 50 ? Color.BLUE : Color.GREEN);
        File f = new File(a.getCacheDir(), "bg.png");
        png(src, f);
        click(R.id.background_btn);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // Joining the two strings lets one assertion check both the action and the MIME type.
        assertEquals(Intent.ACTION_GET_CONTENT + "image/*", pick.getAction() + pick.getType());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        Intent crop = opened(Best_Photo_CropBackgroundActivity.class);
        Activity cb = Robolectric.buildActivity(Best_Photo_CropBackgroundActivity.class, crop).setup().get();
        cb.findViewById(R.id.rotate_iv).performClick();
        cb.findViewById(R.id.done_iv).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cb).getResultCode());
        // 470 px high screen: 3:4
        Bitmap out = Best_Photo_CropBackgroundActivity.croppedImage;
        // The product 400 * 533 = 213200 does not fix the orientation. The probes below do: the
        // left red strip now lies along the top, and the top blue band is at the right edge. Left
        // going to top and top going to right is a clockwise quarter turn.
        assertEquals(400 * 533, out.getWidth() * out.getHeight());
        assertEquals(Color.RED, out.getPixel(200, 3));
        assertEquals(Color.GREEN, out.getPixel(200, 20));
        assertEquals(Color.BLUE, out.getPixel(395, 300));
        // The result carries no data; the cropped picture travels through the static croppedImage
        // field.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        View bg = a.findViewById(R.id.background_iv);
        // 400 / 533 is about 0.750, so the view's aspect ratio must match within 0.01.
        assertEquals(400 / 533f, bg.getWidth() / (float) bg.getHeight(), 0.01);
        Bitmap s = save();
        // A blue pixel at the right edge, mid-height, shows that the cropped background reaches
        // the saved output.
        assertEquals(Color.BLUE, s.getPixel(s.getWidth() - 2, s.getHeight() / 2));
    }

    @Test
    public void suitAndStickerPickersShowTheChoice() throws Exception {
        // Suit images are read from files/kids_police_suit, so the test writes a yellow 30x30 one
        // there.
        File dir = new File(a.getFilesDir(), "kids_police_suit");
        dir.mkdirs();
        png(fill(30, 30, Color.YELLOW), new File(dir, "s1.png"));
        click(R.id.suit_btn);
        Intent i = opened(Best_Photo_SelectAssetActivity.class);
        // The choice is handed back through a static field, and the result is RESULT_CANCELED; the
        // screen still applies it, as the yellow centre of the saved picture shows.
        Best_Photo_SelectAssetActivity.selectedName = "s1.png";
        shadowOf(a).receiveResult(i, Activity.RESULT_CANCELED, null);
        click(R.id.sticker_btn);
        i = opened(Best_Photo_StickerGridActivity.class);
        // The magenta sticker is expected near the top-left corner, at (5, 5) of the saved
        // picture.
        Best_Photo_StickerGridActivity.stickerBitmap = fill(20, 20, Color.MAGENTA);
        shadowOf(a).receiveResult(i, Activity.RESULT_CANCELED, null);
        Bitmap s = save();
        assertEquals(Color.YELLOW, s.getPixel(s.getWidth() / 2, s.getHeight() / 2));
        assertEquals(Color.MAGENTA, s.getPixel(5, 5));
    }

    @Test
    public void drawingUndoRedoEraserAndTextChangeTheSavedPicture() {
        click(R.id.draw_toggle);
        Best_Photo_ColorSeek seek = a.findViewById(R.id.color_seek);
        seek.setProgress(50);
        // The colour for progress 50 is read back rather than hard-coded, so the check follows the
        // seek bar's own mapping.
        int color = seek.getColor();
        View d = a.findViewById(R.id.draw_view);
        line(d, 20);
        assertEquals(color, save().getPixel(25, 20));
        click(R.id.undo_btn);
        // After undo the stroke's pixel is white, the saved picture's colour where nothing is
        // drawn.
        assertEquals(Color.WHITE, save().getPixel(25, 20));
        click(R.id.redo_btn);
        assertEquals(color, save().getPixel(25, 20));
        click(R.id.mode_eraser);
        // An eraser stroke over the same line brings the pixel back to white.
        line(d, 20);
        Bitmap before = save();
        assertEquals(Color.WHITE, before.getPixel(25, 20));
        click(R.id.mode_text);
        ((EditText) a.findViewById(R.id.text_input)).setText("WWW");
        // A text tap at (100, 40) with "WWW" entered; rows 46 to 79 are then compared across the
        // full width, and more than 20 changed pixels counts as text drawn.
        touch(d, ACTION_DOWN, 100, 40, ACTION_UP, 100, 40);
        Bitmap after = save();
        int changed = 0;
        for (int y = 46; y < 80; y++)
            for (int x = 0; x < after.getWidth(); x++)
                if (after.getPixel(x, y) != before.getPixel(x, y)) changed++;
        assertTrue(changed > 20);
    }

    @Test
    public void saveWritesPngInMyWorkAndOpensShareDelete() {
        Bitmap b = save();
        assertEquals(a.getExternalFilesDir(Environment.DIRECTORY_PICTURES), new File(path).getParentFile());
        BitmapFactory.Options o = new BitmapFactory.Options();
        BitmapFactory.decodeFile(path, o);
        assertEquals("image/png", o.outMimeType);
        assertEquals(Color.RED, b.getPixel(b.getWidth() / 2, b.getHeight() / 2));
    }

    /**
     * A drawing view laid out at 200x200 with no parent, with touch drawing turned on.
     */
    Best_Photo_DrawPaintView pad() {
        Best_Photo_DrawPaintView v = new Best_Photo_DrawPaintView(a, null);
        v.setDrawTouch(true);
        v.layout(0, 0, 200, 200);
        return v;
    }

    /**
     * Renders v onto a transparent 200x200 bitmap and calls a pixel inked when its red channel is
     * below 128. A pixel left fully transparent also has red 0, so a false result needs the view
     * to have drawn something with red of at least 128 at that point.
     */
    static boolean inked(View v, int x, int y) {
        Bitmap b = fill(200, 200, 0);
        v.draw(new Canvas(b));
        return Color.red(b.getPixel(x, y)) < 128;
    }

    @Test
    public void drawPaintViewHistoryAndToolShapes() {
        var v = pad();
        // Draws strokes at y = 10, 30 and 50. Two undos leave only the stroke at 10, and the new
        // stroke at 70 clears the redo history, so redo then fails.
        for (int y = 10; y < 60; y += 20) line(v, y);
        assertTrue(v.undo() && v.undo());
        line(v, 70);
        assertFalse(v.redo());
        // Only the strokes at 10 and 70 remain, so exactly two undos and then exactly two redos
        // succeed.
        assertTrue(v.undo() && v.undo() && !v.undo());
        assertTrue(v.redo() && v.redo() && !v.redo());
        assertTrue(inked(v, 30, 10) && inked(v, 30, 70) && !inked(v, 30, 30) && !inked(v, 30, 50));
        int D = ACTION_DOWN, M = ACTION_MOVE, U = ACTION_UP;
        // Five triples: a tap at (20, 100), then a drag from (100, 20) to (180, 100); after them
        // come an on-shape point (100, 60) and an off-shape point (100, 30).
        int[] bezier = {D, 20, 100, U, 20, 100, D, 100, 20, M, 180, 100, U, 0, 0, 100, 60, 100, 30};
        // touches, then a point on and one off the shape
        int[][] cases = {{D, 20, 20, M, 100, 20, M, 100, 100, U, 0, 0, 100, 60, 60, 60},
                {D, 20, 20, M, 100, 20, M, 100, 100, U, 0, 0, 60, 60, 100, 60},
                {D, 20, 20, M, 100, 100, U, 0, 0, 20, 60, 60, 60},
                {D, 100, 100, M, 130, 140, U, 0, 0, 150, 100, 100, 100},
                {D, 20, 20, M, 180, 100, U, 0, 0, 100, 20, 25, 25}, bezier, bezier};
        // Each tool's ordinal picks its row, so the rows of cases must follow the DrawTool enum
        // order. The last two rows share the bezier input.
        for (Best_Photo_DrawPaintView.DrawTool t : Best_Photo_DrawPaintView.DrawTool.values()) {
            v = pad();
            v.setDrawer(t);
            int[] c = cases[t.ordinal()];
            // The last four ints are two check points, (x, y) on the shape and (x, y) off it;
            // everything before them is touch triples.
            int n = c.length - 4;
            touch(v, java.util.Arrays.copyOf(c, n));
            assertTrue(t.name(), inked(v, c[n], c[n + 1]) && !inked(v, c[n + 2], c[n + 3]));
        }
    }

    @Test
    public void textDrawnBeforeFirstDrawWrapsInsideView() {
        var v = pad();
        v.setMode(Best_Photo_DrawPaintView.DrawMode.TEXT);
        // The tap at x = 120 leaves only 80 px to the right, and the text is set before any draw.
        // Every wrapped line must still fit between 0 and the canvas width.
        touch(v, ACTION_DOWN, 120, 10, ACTION_UP, 120, 10);
        v.setText("WWWWWWWWWWWWWWWWWWWW");
        int[] lines = {0};
        v.draw(new Canvas(fill(200, 200, 0)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                lines[0]++;
                float w = paint.measureText(text);
                // With RIGHT alignment, x is the right end of the text, so the left edge is x - w.
                float left = paint.getTextAlign() == Paint.Align.RIGHT ? x - w : x;
                assertTrue(text, left >= 0 && left + w <= getWidth());
            }
        });
        // More than one drawText call means the 20-character string was split into several lines.
        assertTrue(lines[0] > 1);
    }

    @Test
    public void roundedImageClipsCornersOfItsCurrentSize() {
        Best_Photo_RoundedImage r = new Best_Photo_RoundedImage(a, null);
        r.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
        r.setImageBitmap(fill(10, 10, Color.RED));
        Bitmap b = null;
        // The view is drawn at 200 and then at 100, and b keeps the 100 px render. A transparent
        // corner at (99, 99) shows the rounding follows the current size, not the first one.
        for (int size : new int[]{200, 100}) {
            r.layout(0, 0, size, size);
            r.draw(new Canvas(b = fill(size, size, 0)));
        }
        assertEquals(Color.RED, b.getPixel(50, 50));
        assertEquals(0, b.getPixel(99, 99));
    }

    @Test
    public void colorSeekStopsBlendAndRatioViewModes() {
        Best_Photo_ColorSeek s = new Best_Photo_ColorSeek(a, null);
        // With max 86, progress 43 is exactly half, so the expected colour is the 50% blend of the
        // two given stops. Progress 0 and 86 give the end colours.
        s.setMax(86);
        assertEquals(0xFFE64A19, s.getColor());
        s.setProgress(43);
        assertEquals(new ArgbEvaluator().evaluate(.5f, 0xFF2196F3, 0xFFBBDEFB), s.getColor());
        s.setProgress(86);
        assertEquals(0xFF8D6E63, s.getColor());
        for (int mode = 0; mode < 2; mode++) {
            // Aspect ratio 1.5 with an exact 300x100 spec. Mode 0 keeps the width and derives the
            // height (300 / 1.5 = 200); mode 1 keeps the height and derives the width (100 * 1.5 =
            // 150).
            Best_Photo_RatioView r = new Best_Photo_RatioView(a, Robolectric.buildAttributeSet()
                    .addAttribute(R.attr.aspectRatio, "1.5").addAttribute(R.attr.aspectRatioEnabled, "true")
                    .addAttribute(R.attr.measureMode, "" + mode).build());
            r.measure(makeMeasureSpec(300, EXACTLY), makeMeasureSpec(100, EXACTLY));
            assertEquals(mode == 0 ? "300x200" : "150x100", r.getMeasuredWidth() + "x" + r.getMeasuredHeight());
        }
    }
}
