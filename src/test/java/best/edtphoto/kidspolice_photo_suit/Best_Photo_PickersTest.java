/*
 * Robolectric tests of the two pickers. The suit picker lists PNGs from files/kids_police_suit in
 * square cells. A tap saves the file name in default preferences and in a static field, then
 * closes the picker. The sticker picker lists assets/stickers, hands back the tapped sticker's
 * bitmap through a static field, and closes.
 */
package best.edtphoto.kidspolice_photo_suit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class Best_Photo_PickersTest {

    /**
     * Builds the activity visible so it gets laid out, then idles the main looper so posted work
     * and the grid's layout are done.
     */
    private static <T extends Activity> T show(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Writes a 30x40 PNG in a single colour; it is not square, which lets the test check that
     * cells are square.
     */
    private static void writePng(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void suitTapStoresFileNameAndCloses() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getFilesDir(), "kids_police_suit");
        dir.mkdirs();
        // Case-insensitive name order puts a.png before B.png.
        writePng(new File(dir, "B.png"), Color.BLUE);
        writePng(new File(dir, "a.png"), Color.RED);

        Best_Photo_SelectAssetActivity activity = show(Best_Photo_SelectAssetActivity.class);
        RecyclerView grid = activity.findViewById(R.id.gridView1);
        assertEquals(2, grid.getAdapter().getItemCount());
        // Position 1 is B.png, given the case-insensitive order.
        View item = grid.findViewHolderForAdapterPosition(1).itemView;
        View image = item.findViewById(R.id.image);
        assertTrue(image.getWidth() > 0);
        // The image cell is square even though the PNG is 30x40.
        assertEquals(image.getWidth(), image.getHeight());

        item.performClick();
        // Advances the clock 100 ms so delayed work posted by the tap runs before the preferences
        // are read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        assertEquals("B.png", prefs.getString("position", null));
        // "position" holds the file name, while "name" is "s1".
        assertEquals("s1", prefs.getString("name", null));
        assertEquals("B.png", Best_Photo_SelectAssetActivity.selectedName);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void suitPickerOpensEmptyWithoutFolder() {
        Best_Photo_SelectAssetActivity activity = show(Best_Photo_SelectAssetActivity.class);
        RecyclerView grid = activity.findViewById(R.id.gridView1);
        assertEquals(0, grid.getAdapter().getItemCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void stickerTapHandsBackThatSticker() throws Exception {
        // Clearing the static first means a bitmap left by an earlier test cannot pass the sameAs
        // check.
        Best_Photo_StickerGridActivity.stickerBitmap = null;
        Best_Photo_StickerGridActivity activity = show(Best_Photo_StickerGridActivity.class);
        String[] names = activity.getAssets().list("stickers");
        assertTrue(names.length >= 2);
        RecyclerView grid = activity.findViewById(R.id.stickerGrid);
        assertEquals(names.length, grid.getAdapter().getItemCount());
        // The child count equals the item count, so every sticker is laid out at once.
        assertEquals(names.length, grid.getChildCount());

        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Bitmap expected;
        try (InputStream in = activity.getAssets().open("stickers/" + names[1])) {
            expected = BitmapFactory.decodeStream(in);
        }
        // sameAs compares the pixels with a fresh decode of the same asset.
        assertTrue(expected.sameAs(Best_Photo_StickerGridActivity.stickerBitmap));
        assertTrue(activity.isFinishing());
    }
}
