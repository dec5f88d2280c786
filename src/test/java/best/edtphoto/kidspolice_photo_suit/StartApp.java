package best.edtphoto.kidspolice_photo_suit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * The app's start here, with Robolectric as the host: `mvn -B test -Dtest=StartApp` launches
 * Best_Photo_AppFirstActivity and writes its screen to target/first_screen.png. Not part of the
 * test run (no Test in its name).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // visible() gives the decor view a real size. At 0x0, createBitmap would throw.
        Activity activity = Robolectric.buildActivity(Best_Photo_AppFirstActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // Relative to the working directory, so target/ must already exist there.
        try (FileOutputStream out = new FileOutputStream("target/first_screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
