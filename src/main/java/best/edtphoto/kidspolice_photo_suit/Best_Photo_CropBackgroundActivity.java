/*
 * Lets the user crop and rotate the background bitmap taken from a static field of
 * Best_Photo_AddBackgroundActivity. onCreate fixes the crop frame's aspect ratio from the display
 * height, loads that bitmap and wires the back, rotate and done buttons. The done button publishes
 * the crop in the static croppedImage and finishes with RESULT_OK for the calling screen to read.
 */
package best.edtphoto.kidspolice_photo_suit;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.theartofdev.edmodo.cropper.CropImageView;

public class Best_Photo_CropBackgroundActivity extends AppCompatActivity {

    /**
     * Static so the calling screen can read it after this activity finishes. It holds whatever was
     * cropped last.
     */
    public static Bitmap croppedImage;
    ImageView backButton,
            doneButton,
            rotateButton;
    CropImageView cropView;
    Bitmap sourceBitmap;
    TextView headerText;
    /**
     * Angle to apply on the next rotate press. It cycles through 90, 180, 270, 360 and back to 90.
     */
    int rotation = 90;

    /**
     * Takes the gap between the full display height and the height the app may use as the
     * navigation bar. The result is 0 when the full height is not larger.
     */
    private int getNavigationBarHeight() {
        int navigationBarHeight = 0;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int h1 = dm.heightPixels;
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        int h2 = dm.heightPixels;
        if (h2 > h1)
            navigationBarHeight = h2 - h1;
        return navigationBarHeight;
    }

    private void onBackClicked(View v) {
        getOnBackPressedDispatcher().onBackPressed();
    }

    private void onRotateClicked(View v) {

        Matrix m = new Matrix();
        // Each press rotates the loaded bitmap, not the one shown, by the stored angle. Successive
        // presses therefore give 90, 180, 270 and then 360 degrees in total, and the last matches
        // the unrotated image.
        switch (rotation) {
            case 90:
                rotation = 180;
                m.postRotate(90);
                break;
            case 180:
                rotation = 270;
                m.postRotate(180);
                break;
            case 270:
                rotation = 360;
                m.postRotate(270);
                break;
            case 360:
                rotation = 90;
                m.postRotate(360);
                break;
        }
        Bitmap resource = this.sourceBitmap;
        Bitmap result = Bitmap.createScaledBitmap(resource, resource.getWidth() , resource.getHeight() , true);
        Bitmap rotatedBitmap = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), m, true);
        this.cropView.setImageBitmap(rotatedBitmap);
    }

    private void onDoneClicked(View v) {
        // The crop view returns the selected region of the bitmap it currently shows, so a rotated
        // image is cropped as rotated.
        croppedImage = this.cropView.getCroppedImage();
        setResult(RESULT_OK);
        finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.best_photo_activity_crop_background);
        this.headerText = findViewById(R.id.texthead);
        this.backButton = findViewById(R.id.back_iv);
        this.backButton.setOnClickListener(v -> onBackClicked(v));
        this.cropView = findViewById(R.id.crop_image_view);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int navigationBarHeight = getNavigationBarHeight();
        // Equals the full display height when a navigation bar was found, and the usable height
        // otherwise.
        int finalHeight = height + navigationBarHeight;
        // Totals above 1280 get a 3:5 frame and smaller ones get 3:4. A total of exactly 1920
        // passes neither of the first two tests and gets 3:4: for example, 1794 usable plus a 126
        // bar gives 1920 and so 3:4, while 2340 gives 3:5.
        if (finalHeight > 1920) {
            this.cropView.setFixedAspectRatio(true);
            this.cropView.setAspectRatio(3, 5);
        } else if (finalHeight < 1920 && finalHeight > 1280) {
            this.cropView.setFixedAspectRatio(true);
            this.cropView.setAspectRatio(3, 5);
        } else {
            this.cropView.setFixedAspectRatio(true);
            this.cropView.setAspectRatio(3, 4);
        }
        // That field must be set before this activity starts. The same bitmap is the source for
        // every rotation.
        this.sourceBitmap = Best_Photo_AddBackgroundActivity.backgroundBitmap;
        this.cropView.setImageBitmap(this.sourceBitmap);
        this.rotateButton = findViewById(R.id.rotate_iv);
        this.rotateButton.setOnClickListener(v -> onRotateClicked(v));
        this.doneButton = findViewById(R.id.done_iv);
        this.doneButton.setOnClickListener(v -> onDoneClicked(v));
    }
}
