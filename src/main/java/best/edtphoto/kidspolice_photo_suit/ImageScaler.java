package best.edtphoto.kidspolice_photo_suit;

import android.graphics.Bitmap;

public class ImageScaler {

    // Scales the bitmap to fit inside maxWidth x maxHeight, keeping its aspect ratio.
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        // Uses the smaller scale so both sides fit; 2000 x 1000 into 500 x 500 gives 0.25 and so
        // 500 x 250. Smaller images are scaled up.
        float ratio = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        int width = Math.round(bitmap.getWidth() * ratio);
        int height = Math.round(bitmap.getHeight() * ratio);
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
