package cropdata;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class BitmapUtils {

    // The face crop: the template sits centred over the image (both fill the same layout), so the
    // part of the image under the template's opaque pixels is kept and the rest is transparent.
    public static Bitmap combineBitmaps(Bitmap image, Bitmap template, int templateWidth, int templateHeight) {
        // The result has the template's size; image parts outside it are cut off.
        Bitmap result = Bitmap.createBitmap(templateWidth, templateHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawBitmap(Bitmap.createScaledBitmap(template, templateWidth, templateHeight, true), 0, 0, paint);
        // SRC_IN keeps the image only where the template already has pixels, using the template's
        // alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Centred: a 400-wide image in a 600-wide template starts at x = 100, and a larger image
        // gets a negative offset.
        canvas.drawBitmap(image, (templateWidth - image.getWidth()) / 2f, (templateHeight - image.getHeight()) / 2f, paint);
        return result;
    }
}
