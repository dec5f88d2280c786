package cropdata;

import android.graphics.Bitmap;

// Hands the picture being cut out between screens.
public class CropState {
    /**
     * Static: set it before starting the next screen, which may replace it with its own result.
     */
    public static Bitmap sharedBitmap;
}
