package cropdata;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Pair;

import java.util.ArrayList;

// State of the cut-out screen: the picture, the drawn shapes and their bounds, and the results.
public class CropData {
    public static Bitmap originalBitmap;
    public static Bitmap croppedBitmap;
    public static Bitmap croppedResult;
    /**
     * Static, so the list outlives any one screen. Each drawn path keeps the paint it was drawn
     * with.
     */
    public static ArrayList<Pair<Path, Paint>> drawPaths = new ArrayList<>();
    public static int cropLeft;
    public static int cropTop;
    public static int cropRight;
    public static int cropBottom;
}
