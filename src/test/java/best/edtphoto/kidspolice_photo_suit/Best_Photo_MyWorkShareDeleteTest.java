/*
 * Robolectric tests of the saved-pictures grid and the share/delete screen. Pictures are written
 * as PNGs to the app's external Pictures folder, which the grid lists. Tapping a cell opens
 * share/delete with the file's absolute path in the "path" extra. That screen shows the picture,
 * shares it as a content URI, deletes it only after a yes, and returns to the grid on back.
 */
package best.edtphoto.kidspolice_photo_suit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class Best_Photo_MyWorkShareDeleteTest {

    /**
     * Writes a 40x30 PNG in a single colour into external Pictures, the folder the grid lists, and
     * returns the file.
     */
    private static File save(String name, int color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Opens the share/delete screen for the given path via the "path" extra.
     */
    private static Best_Photo_ShareDeleteActivity open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Best_Photo_ShareDeleteActivity.class).putExtra("path", path);
        return Robolectric.buildActivity(Best_Photo_ShareDeleteActivity.class, intent).setup().get();
    }

    /**
     * Taps delete, presses the given dialog button, then idles so the button's handler runs before
     * the test asserts.
     */
    private static void answer(Best_Photo_ShareDeleteActivity activity, int button) {
        activity.findViewById(R.id.img_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertOpened(Best_Photo_ShareDeleteActivity activity, Class<?> type) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
    }

    @Test
    public void myWorkOpensTappedPictureOnShareDelete() throws Exception {
        save("a.png", Color.RED);
        File second = save("b.png", Color.BLUE);
        // A non-image file in the same folder; a grid count of 2 shows that only the PNGs are
        // listed.
        new File(second.getParent(), "notes.txt").createNewFile();

        // visible() lets the RecyclerView lay out, so view holders exist for the positions the
        // test clicks.
        Best_photo_MyWorkActivity myWork = Robolectric.buildActivity(Best_photo_MyWorkActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = myWork.findViewById(R.id.gridView1);
        assertEquals(2, grid.getAdapter().getItemCount());
        // Position 1 must be b.png, so the grid lists a.png first.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(myWork).getNextStartedActivity();
        assertEquals(Best_Photo_ShareDeleteActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(second.getAbsolutePath(), next.getStringExtra("path"));

        Best_Photo_ShareDeleteActivity screen = Robolectric.buildActivity(Best_Photo_ShareDeleteActivity.class, next).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.Iv_Image)).getDrawable()).getBitmap();
        // The screen shows the file decoded at its full 40 px width, blue throughout.
        assertEquals(40, shown.getWidth());
        assertEquals(Color.BLUE, shown.getPixel(20, 15));
    }

    @Test
    public void shareSendsContentUriAndReenablesAfterDelay() throws Exception {
        File file = save("shared.png", Color.GREEN);
        Best_Photo_ShareDeleteActivity activity = open(file.getAbsolutePath());
        ImageView share = activity.findViewById(R.id.img_share);
        share.performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real ACTION_SEND intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The URI authority is the package name plus ".provider", and the last path segment is the
        // file name.
        assertEquals(activity.getPackageName() + ".provider", stream.getAuthority());
        assertEquals("shared.png", stream.getLastPathSegment());
        // The read-permission flag lets the receiving app open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getString(R.string.app_name)));

        // The button is disabled right after the tap; advancing the main looper 500 ms runs the
        // delayed task that re-enables it.
        assertFalse(share.isEnabled());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(share.isEnabled());
    }

    @Test
    public void deleteAsksAndRemovesOnlyOnYes() throws Exception {
        File file = save("gone.png", Color.RED);
        Best_Photo_ShareDeleteActivity activity = open(file.getAbsolutePath());
        // Answering No leaves both the file and the screen in place.
        answer(activity, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(file.exists());
        assertFalse(activity.isFinishing());

        answer(activity, DialogInterface.BUTTON_POSITIVE);
        assertFalse(file.exists());
        // After Yes the file is gone, the grid opens and this screen finishes.
        assertOpened(activity, Best_photo_MyWorkActivity.class);
        assertTrue(activity.isFinishing());

        Best_Photo_ShareDeleteActivity missing = open(file.getAbsolutePath());
        file.delete(); // Robolectric's decodeFile leaves an empty file behind for a missing path
        // Yes on a file that no longer exists starts nothing and keeps the screen open.
        answer(missing, DialogInterface.BUTTON_POSITIVE);
        assertNull(shadowOf(missing).getNextStartedActivity());
        assertFalse(missing.isFinishing());
    }

    @Test
    public void backOpensMyWorkAndCloses() throws Exception {
        // The toolbar back button opens the grid and finishes this screen.
        Best_Photo_ShareDeleteActivity activity = open(save("x.png", Color.RED).getAbsolutePath());
        activity.findViewById(R.id.imageViewBackToolBar).performClick();
        assertOpened(activity, Best_photo_MyWorkActivity.class);
        assertTrue(activity.isFinishing());
    }
}
