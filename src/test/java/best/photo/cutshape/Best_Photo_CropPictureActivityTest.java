/*
 * Robolectric tests of the cut-out screen. Its cropimage group offers auto crop at index 0, a face
 * oval at 1 and a hand-drawn shape at 2. A done button hands the cut-out to the erase screen
 * through CropState.sharedBitmap with request code 101. Auto crop uses an on-device kit, and a
 * background-removal HTTP service at the "remove_bg_url" preference for small objects; a local
 * server stands in for that service. The wait helpers poll the main looper with sleeps, up to 200
 * times 25 ms (5 s), because that work ends outside the test thread.
 */
package best.photo.cutshape;

import static android.graphics.Color.*;
import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import best.edtphoto.kidspolice_photo_suit.Best_Photo_ErasePhotoActivity;
import best.edtphoto.kidspolice_photo_suit.R;
import bgremoval.BackgroundRemovalServer;
import com.sun.net.httpserver.HttpServer;
import cropdata.CropState;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Best_Photo_CropPictureActivityTest {
    /**
     * The last intent sent to the erase screen, kept so the test can build that screen and pass
     * its result back.
     */
    static Intent erase;

    /**
     * A white w x h picture with a centred red obj x obj square; for 240, 200 and 100 the square
     * covers x 70..169 and y 50..149.
     */
    static Bitmap picture(int w, int h, int obj) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(WHITE);
        for (int x = (w - obj) / 2; x < (w + obj) / 2; x++)
            for (int y = (h - obj) / 2; y < (h + obj) / 2; y++) b.setPixel(x, y, RED);
        return b;
    }

    /**
     * Builds an event with one pointer per (x, y) pair, with ids 0..n-1, precision 1 and no flags.
     * The action may include a pointer index for POINTER_DOWN.
     */
    static MotionEvent ev(int action, float... xy) {
        int n = xy.length / 2;
        PointerProperties[] pp = new PointerProperties[n];
        PointerCoords[] pc = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            pp[i] = new PointerProperties();
            pp[i].id = i;
            pc[i] = new PointerCoords();
            pc[i].x = xy[2 * i];
            pc[i].y = xy[2 * i + 1];
        }
        return obtain(0, 0, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * The shared picture is set before the screen is built, and 400 ms are run for delayed
     * start-up work. Wifi and mobile network info, both connected or both disconnected, are
     * installed afterwards, and reflection gives each its type name.
     */
    static Best_Photo_CropPictureActivity open(Bitmap b, boolean online) {
        CropState.sharedBitmap = b;
        var a = Robolectric.buildActivity(Best_Photo_CropPictureActivity.class).setup().get();
        idleMainLooper(400, TimeUnit.MILLISECONDS);
        for (int type : new int[]{TYPE_WIFI, TYPE_MOBILE}) {
            NetworkInfo info = ShadowNetworkInfo.newInstance(null, type, 0, true, online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
            ReflectionHelpers.setField(info, "mTypeName", type == TYPE_WIFI ? "WIFI" : "MOBILE");
            shadowOf((ConnectivityManager) a.getSystemService(Activity.CONNECTIVITY_SERVICE)).setNetworkInfo(type, info);
        }
        return a;
    }

    /**
     * Clicks the i-th choice in the cropimage group.
     */
    static void choose(Activity a, int i) {
        ((ViewGroup) a.findViewById(R.id.cropimage)).getChildAt(i).performClick();
        idleMainLooper();
    }

    // Waits (bounded) for the erase screen to open; returns the cut-out handed to it.
    static Bitmap awaitErase(Activity a) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idleMainLooper();
            ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
            if (r != null) {
                // Joining the class name and request code checks both in one assertion: the erase
                // screen must be started with code 101.
                assertEquals(Best_Photo_ErasePhotoActivity.class.getName() + 101, r.intent.getComponent().getClassName() + r.requestCode);
                erase = r.intent;
                return CropState.sharedBitmap;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("erase screen not opened");
    }

    // Starts auto crop and waits (bounded) for its dialog to close.
    static void startAutoCrop(Best_Photo_CropPictureActivity a) throws InterruptedException {
        choose(a, 0);
        // Stops once the dialog closes or after 200 polls.
        for (int i = 0; i < 200 && a.autoCropDialog.isShowing(); i++) {
            Thread.sleep(25);
            idleMainLooper();
        }
    }

    static Bitmap autoCrop(Best_Photo_CropPictureActivity a) throws InterruptedException {
        startAutoCrop(a);
        a.findViewById(R.id.done).performClick();
        return awaitErase(a);
    }

    @Test
    public void ownCropCutsDrawnShapeThenEraseAndFinish() throws Exception {
        // obj 0 draws no square, and eraseColor then makes the whole picture blue.
        Bitmap pic = picture(300, 400, 0);
        pic.eraseColor(BLUE);
        var a = open(pic, true);
        choose(a, 2);
        a.findViewById(R.id.done).performClick();
        // Done with nothing drawn only shows a toast and starts nothing.
        assertEquals("Draw on image to crop", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        // The drawn path (50,60) → (150,130) → (150,200) → (50,200) has a 100 x 140 bounding box,
        // which the checks below allow to vary by 2 px.
        a.cropView.dispatchTouchEvent(ev(ACTION_DOWN, 50, 60));
        a.cropView.dispatchTouchEvent(ev(ACTION_MOVE, 150, 130));
        a.cropView.dispatchTouchEvent(ev(ACTION_MOVE, 150, 200));
        a.cropView.dispatchTouchEvent(ev(ACTION_UP, 50, 200));
        a.findViewById(R.id.done).performClick();
        Bitmap cut = awaitErase(a);
        int w = cut.getWidth(), h = cut.getHeight();
        assertTrue(Math.abs(w - 100) <= 2 && Math.abs(h - 140) <= 2);
        assertEquals(BLUE, cut.getPixel(w / 2, h / 2));
        // (w-5, 5) lies above the diagonal first edge, outside the shape, so it is transparent.
        assertEquals(TRANSPARENT, cut.getPixel(w - 5, 5));

        Activity e = Robolectric.buildActivity(Best_Photo_ErasePhotoActivity.class, erase).setup().get();
        idleMainLooper();
        View img = e.findViewById(R.id.erase_image);
        // A 4 px erase stroke at the image centre clears the centre of the shared cut-out; the
        // bottom-left corner stays blue.
        img.dispatchTouchEvent(ev(ACTION_DOWN, img.getWidth() / 2f, img.getHeight() / 2f));
        img.dispatchTouchEvent(ev(ACTION_MOVE, img.getWidth() / 2f + 4, img.getHeight() / 2f));
        e.findViewById(R.id.erase_done).performClick();
        assertEquals(TRANSPARENT, CropState.sharedBitmap.getPixel(w / 2, h / 2));
        assertEquals(BLUE, CropState.sharedBitmap.getPixel(5, h - 5));
        // Passing the erase screen's result code back makes the cut-out screen finish with
        // RESULT_OK.
        shadowOf(a).receiveResult(erase, shadowOf(e).getResultCode(), null);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void faceCropKeepsPictureUnderOval() throws Exception {
        var a = open(picture(400, 300, 100), true);
        choose(a, 1);
        a.findViewById(R.id.done).performClick();
        Bitmap cut = awaitErase(a);
        // A 200 x 280 cut-out (area 56000): its centre (100, 140) is opaque and its corner is
        // transparent.
        assertEquals(200 * 280, cut.getWidth() * cut.getHeight());
        assertEquals(255, alpha(cut.getPixel(100, 140)));
        assertEquals(TRANSPARENT, cut.getPixel(2, 2));
    }

    @Test
    public void autoCropByKitAndBySmallObjectFallbackToService() throws Exception {
        // The kit finds the 100 px red square, so the cut-out is 100 wide and red.
        Bitmap cut = autoCrop(open(picture(240, 200, 100), true));
        assertEquals(100, cut.getWidth());
        assertEquals(RED, cut.getPixel(10, 10));

        // Port 0 picks any free port, and its URL goes into "remove_bg_url". The 30 px object
        // takes the service path and comes back 30 wide.
        HttpServer server = BackgroundRemovalServer.start(0);
        try {
            var a = open(picture(240, 200, 30), true);
            PreferenceManager.getDefaultSharedPreferences(a).edit()
                    .putString("remove_bg_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
            cut = autoCrop(a);
            assertEquals(30, cut.getWidth());
            assertEquals(RED, cut.getPixel(10, 10));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void autoCropKitFailureFallsBackAndClosesDialog() throws Exception {
        // A null picture makes the kit fail: the dialog must close and the failure toast must
        // show.
        var a = open(null, true);
        startAutoCrop(a);
        assertFalse(a.autoCropDialog.isShowing());
        assertEquals("Failed to auto crop image, Try manual", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autoCropOfflineReturnsToChoices() {
        // Offline, auto crop shows a toast, keeps the choices visible and hides done.
        var a = open(picture(240, 200, 100), false);
        choose(a, 0);
        assertEquals("Turn on internet to auto crop image", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.cropimage).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.done).getVisibility());
    }

    @Test
    public void flipTrimGesturesAndBackStates() {
        var a = open(picture(240, 200, 100), true);
        Bitmap t = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        // A transparent 50x50 with a 20x20 block at x 10..29, y 20..39 and a blue column at x =
        // 10. A horizontal flip moves that column to 49 - 10 = 39.
        for (int x = 10; x < 30; x++) for (int y = 20; y < 40; y++) t.setPixel(x, y, x == 10 ? BLUE : RED);
        assertEquals(BLUE, a.flipBitmap(t, true).getPixel(39, 25));
        // Trimming keeps just the 20x20 block, with the blue column at x = 0; a fully transparent
        // bitmap throws IllegalArgumentException.
        Bitmap trimmed = a.cropTransparentEdges(t);
        assertEquals(20, trimmed.getWidth());
        assertEquals(20, trimmed.getHeight());
        assertEquals(BLUE, trimmed.getPixel(0, 0));
        assertThrows(IllegalArgumentException.class, () -> a.cropTransparentEdges(Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888)));

        View img = a.findViewById(R.id.cp_img);
        float x0 = a.getTranslateX(), y0 = a.getTranslateY();
        // One finger moves (10,10) → (15,22): +5, +12. A second finger goes down at (115,22) and
        // moves to (15,122). The finger vector turns from (100,0) to (0,100), which is 90°, and
        // the midpoint moves from (65,22) to (15,72), which is -50, +50.
        img.dispatchTouchEvent(ev(ACTION_DOWN, 10, 10));
        img.dispatchTouchEvent(ev(ACTION_MOVE, 15, 22));
        img.dispatchTouchEvent(ev(ACTION_POINTER_DOWN | (1 << ACTION_POINTER_INDEX_SHIFT), 15, 22, 115, 22));
        img.dispatchTouchEvent(ev(ACTION_MOVE, 15, 22, 15, 122));
        assertEquals(x0 + 5 - 50, a.getTranslateX(), 0.01);
        assertEquals(y0 + 12 + 50, a.getTranslateY(), 0.01);
        assertEquals(90, a.getRotation(), 0.01);

        // Back steps out one level at a time: face mode hides the oval, own-crop mode detaches
        // cropView and shows the choices again, and back from the choices finishes with
        // RESULT_CANCELED.
        choose(a, 1);
        a.onBackPressed();
        assertEquals(View.GONE, a.findViewById(R.id.cp_face_template).getVisibility());
        choose(a, 2);
        a.onBackPressed();
        assertNull(a.cropView.getParent());
        assertEquals(View.VISIBLE, a.findViewById(R.id.cropimage).getVisibility());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }
}
