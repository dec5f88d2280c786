/*
 * Lets the user cut a shape out of a shared photo in one of three ways, then passes the cut-out to
 * the erase screen. onCreate takes the bitmap from CropState.sharedBitmap and fits it into the
 * view after a delay. Touches on the image go through scale, rotate and move detectors, which
 * rebuild the image matrix. In free-hand mode the captured layout is masked with the paths in
 * CropData.drawPaths, and in face mode the image and oval template drawing caches are combined on
 * a worker thread and posted back through ActivityHandler. Auto mode tries on-device segmentation
 * first and falls back to an AsyncTask that uploads the image to a background-removal URL. Each
 * mode puts its result in CropState.sharedBitmap before starting the erase activity with request
 * 101, and onBackPressed steps back one screen state at a time.
 */
package best.photo.cutshape;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import best.edtphoto.kidspolice_photo_suit.Best_Photo_ErasePhotoActivity;
import best.edtphoto.kidspolice_photo_suit.R;
import best.edtphoto.kidspolice_photo_suit.ImageScaler;

import com.huawei.hms.mlsdk.MLAnalyzerFactory;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationAnalyzer;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationSetting;

import cropdata.BitmapUtils;
import cropdata.CropData;
import cropdata.CropState;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@SuppressLint("WrongConstant")
public class Best_Photo_CropPictureActivity extends Activity implements View.OnTouchListener {
    /**
     * Spinner shown by startCropping while CropRunnable works; only ActivityHandler dismisses it,
     * on message 3.
     */
    private ProgressDialog progressDialog;
    /**
     * Transform applied to imageView. fitImageToView appends to it once, and onTouch resets it and
     * rebuilds it from scale, rotation, translateX and translateY on every touch.
     */
    private final Matrix imageMatrix = new Matrix();
    TextView infoText;
    ImageView cropButton;
    ProgressDialog autoCropDialog;
    int viewWidth;
    int viewHeight;
    int cropWidth;
    int cropHeight;
    /**
     * Chooses the done button's branch: true runs free-hand path masking, false runs the auto or
     * face path. The constructor, clickonowncrop, onBackPressed and the failed auto crop all set
     * it back to true.
     */
    boolean isOwnCrop;
    /**
     * Set once the erase screen returns OK, so that a later exit through onBackPressed reports
     * RESULT_OK instead of RESULT_CANCELED.
     */
    boolean cropResultOk;
    Bitmap originalBitmap;
    /**
     * Cached auto crop result. While it is non-null, clickonautocrop shows it without another
     * request and clickondocrop shows it instead of the original.
     */
    Bitmap autoCroppedBitmap;
    /**
     * Written by the segmentation success path and by AutoCropTask on its background thread.
     */
    Bitmap foregroundBitmap;
    CropView cropView;
    File tempFile;
    MLImageSegmentationAnalyzer segmentationAnalyzer;
    FrameLayout mainLayout;
    Drawable cropDrawable;
    ImageView zoomView;
    FrameLayout cropContainer;
    private ImageView imageView;
    private ImageView templateView;
    private int imageWidth, imageHeight;
    private int templateWidth, templateHeight;
    /**
     * translateX and translateY are where onTouch places the centre of the scaled image. rotation
     * goes to postRotate, which reads it in degrees. ScaleListener keeps scale within 0.1 to 10.
     */
    private float translateX;
    private float translateY;
    private float rotation;
    private float scale;
    private RotateGestureDetector rotateDetector;
    private MoveGestureDetector moveDetector;
    private ScaleGestureDetector scaleDetector;
    private ImageView doneView;
    private ActivityHandler handler;
    private int screenHeight;
    private int screenWidth;

    /**
     * Starts in free-hand mode with no auto crop result and a scale of 0.8, so the first fit shows
     * the image at 80 percent of its bitmap size.
     */
    public Best_Photo_CropPictureActivity() {
        viewHeight = 0;
        viewWidth = 0;
        isOwnCrop = true;
        cropResultOk = false;
        autoCroppedBitmap = null;
        translateX = 0;
        translateY = 0;
        rotation = 0;
        scale = 0.8f;

    }

    /**
     * Walks every network ConnectivityManager reports and returns true if any WIFI or MOBILE entry
     * is connected. Network types with other names never count, so a device with only such a
     * connection reports no internet.
     */
    private boolean isNetworkAvailable() {

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo[] = connectivityManager.getAllNetworkInfo();
        boolean connectedWifi = false;
        boolean connectedMobile = false;
        for (NetworkInfo info : networkInfo) {
            if (info.getTypeName().equalsIgnoreCase("WIFI"))
                if (info.isConnected())
                    connectedWifi = true;
            if (info.getTypeName().equalsIgnoreCase("MOBILE"))
                if (info.isConnected())
                    connectedMobile = true;
        }
        if (!connectedWifi && !connectedMobile)
            return false;
        else
            return true;

    }

    /**
     * Runs on the UI thread. The segmentation foreground is accepted only if its opaque bounding
     * box is wider and taller than 50 px: a 40 by 200 box goes to the upload fallback. The
     * fallback also runs when cropTransparentEdges throws, as it does for a fully transparent
     * mask. The untrimmed foreground is cached, and trimming happens again when done is pressed.
     */
    private void applyForeground() {
        try {
            Bitmap crop = cropTransparentEdges(foregroundBitmap);
            if (crop.getWidth() > 50 && crop.getHeight() > 50) {
                autoCroppedBitmap = foregroundBitmap;
                imageView.setImageBitmap(foregroundBitmap);
                // The dialog is dismissed here only on success; on the fallback path
                // AutoCropTask.handleResult dismisses it.
                autoCropDialog.dismiss();
            } else {
                new AutoCropTask().execute();
            }
        } catch (Exception ex) {
            new AutoCropTask().execute();
        }
    }

    /**
     * Called from the segmentation success listener. A null result goes straight to the upload
     * fallback, and a non-null foreground is checked on the UI thread by applyForeground.
     */
    private void onSegmentationResult(MLImageSegmentation result) {
        if (result != null) {
            foregroundBitmap = result.getForeground();
            runOnUiThread(() -> applyForeground());
        } else {
            new AutoCropTask().execute();
        }
    }
    /**
     * Flips the auto crop result only while the auto crop label is showing and a result exists.
     * Otherwise it replaces originalBitmap with its mirror, so every later crop mode uses the
     * flipped image.
     */
    private void onFlipClick(View v) {
        if (infoText.getVisibility() == View.VISIBLE && autoCroppedBitmap != null && infoText.getText().equals("Auto Crop Image")) {
            autoCroppedBitmap = flipBitmap(autoCroppedBitmap, true);
            imageView.setImageBitmap(autoCroppedBitmap);

        } else {
            originalBitmap = flipBitmap(originalBitmap, true);
            imageView.setImageBitmap(originalBitmap);
        }
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    /**
     * Run 300 ms after onCreate, once mainLayout has a size. Portrait images (height greater than
     * width) are rescaled by ImageScaler toward the layout size divided by 1.1, for example 1100
     * by 1650 bounds become 1000 by 1500; landscape images keep their size.
     */
    private void fitImageToView() {
        if (originalBitmap != null) {
            if (originalBitmap.getHeight() > originalBitmap.getWidth()) {
                originalBitmap = ImageScaler.scaleBitmap(originalBitmap, (int) (mainLayout.getWidth() / 1.1), (int) (mainLayout.getHeight() / 1.1));
                imageHeight = originalBitmap.getHeight();
                imageWidth = originalBitmap.getWidth();
                imageView.setImageBitmap(originalBitmap);
                imageMatrix.postScale(scale, scale);
                // The centre of the scaled image: a 1000 by 1500 bitmap at scale 0.8 gives (400,
                // 600). Storing it as translateX and translateY makes onTouch's first rebuild
                // match this matrix.
                float focusX = imageWidth * scale / 2.0f;
                float focusY = imageHeight * scale / 2.0f;
                translateX = focusX;
                translateY = focusY;
                // The offset is zero, so the image stays anchored at the top-left. onTouch also
                // translates by translateX minus focusX, which stays zero until a drag changes
                // translateX.
                imageMatrix.postTranslate(focusX - focusX, focusY - focusY);
            } else {
                imageHeight = originalBitmap.getHeight();
                imageWidth = originalBitmap.getWidth();
                imageView.setImageBitmap(originalBitmap);
                imageMatrix.postScale(scale, scale);
                float focusX = imageWidth * scale / 2.0f;
                float focusY = imageHeight * scale / 2.0f;
                translateX = focusX;
                translateY = focusY;
                imageMatrix.postTranslate(focusX - focusX, focusY - focusY);
            }
            imageView.setImageMatrix(imageMatrix);

        }
    }
    private boolean checkInternet() {
        return isNetworkAvailable();
    }



    /**
     * Draws the view into a new ARGB_8888 bitmap of the view's current size. The view must already
     * be laid out, because a zero width or height makes Bitmap.createBitmap throw.
     */
    public static Bitmap captureView(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    // Uploads the image to the background removal service and decodes the returned image.
    private Bitmap requestRemoveBackground(File image) {
        Bitmap capturedPhotoBitmap = null;
        if (image != null) {
            try {
                // Multipart form with the image as a "file" part and an "a" field set to "0". The
                // URL comes from the "remove_bg_url" key in default shared preferences, falling
                // back to a built-in address.
                Request request = new Request.Builder()
                        .url(PreferenceManager.getDefaultSharedPreferences(this).getString("remove_bg_url", "https://bg.tools.experte.com/"))
                        .post(new ProgressRequestBody(new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("file", image.getName(), RequestBody.create(image, MediaType.parse("image/*; charset=utf-8")))
                                .addFormDataPart("a", "0")
                                .build()))
                        .build();
                Call call = new OkHttpClient().newCall(request);
                // A blocking call, so this method runs only from AutoCropTask's background thread.
                // A non-2xx response, an IOException or a body BitmapFactory cannot decode all
                // leave the result null.
                Response response = call.execute();
                if (response.isSuccessful()) {
                    InputStream inputStream = response.body().byteStream();
                    capturedPhotoBitmap = BitmapFactory.decodeStream(inputStream);
                }
                response.close();
            } catch (IOException e) {
                capturedPhotoBitmap = null;
            }
        }
        return capturedPhotoBitmap;
    }

    private ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    ImageView getDoneView() {
        return doneView;
    }

    ActivityHandler getHandler() {
        return handler;
    }

    /**
     * The getters and setters let the inner listener and runnable classes read and change the
     * activity's gesture state. Each setter returns the value it stored.
     */
    float getTranslateX() {
        return translateX;
    }

    float setTranslateX(float value) {

        this.translateX = value;
        return value;
    }

    float getTranslateY() {
        return translateY;
    }

    float setTranslateY(float value) {

        translateY = value;
        return value;
    }

    ImageView getImageView() {
        return imageView;
    }

    float getRotation() {
        return rotation;
    }

    float setRotation(float value) {

        rotation = value;
        return value;
    }

    float getScale() {
        return scale;
    }

    float setScale(float value) {

        scale = value;
        return value;
    }

    int getTemplateHeight() {
        return templateHeight;
    }

    ImageView getTemplateView() {
        return templateView;
    }

    int getTemplateWidth() {
        return templateWidth;
    }

    /**
     * Reads pixels one at a time with getPixel, so the cost grows with the image area. Only a
     * pixel equal to Color.TRANSPARENT (all bits zero) counts as empty, so a pixel with zero alpha
     * but some colour bits still counts as opaque. For example, if opaque pixels occupy columns 10
     * to 19 and rows 30 to 59, the result is createBitmap(source, 10, 30, 10, 30).
     */
    public Bitmap cropTransparentEdges(Bitmap source) {
        int imgHeight = source.getHeight();
        int imgWidth = source.getWidth();
        int smallX = -1;
        int largeX = -1;
        int smallY = -1;
        int largeY = -1;

        // Get first *non-transparent* pixel from the left
        for (int x = 0; x < imgWidth && smallX == -1; x++) {
            for (int y = 0; y < imgHeight; y++) {
                if (source.getPixel(x, y) != Color.TRANSPARENT) {
                    smallX = x;
                    break;
                }
            }
        }

        // Get first *non-transparent* pixel from the right
        for (int x = imgWidth - 1; x >= 0 && largeX == -1; x--) {
            for (int y = 0; y < imgHeight; y++) {
                if (source.getPixel(x, y) != Color.TRANSPARENT) {
                    largeX = x;
                    break;
                }
            }
        }

        // Get first *non-transparent* pixel from the top
        for (int y = 0; y < imgHeight && smallY == -1; y++) {
            for (int x = 0; x < imgWidth; x++) {
                if (source.getPixel(x, y) != Color.TRANSPARENT) {
                    smallY = y;
                    break;
                }
            }
        }

        // Get first *non-transparent* pixel from the bottom
        for (int y = imgHeight - 1; y >= 0 && largeY == -1; y--) {
            for (int x = 0; x < imgWidth; x++) {
                if (source.getPixel(x, y) != Color.TRANSPARENT) {
                    largeY = y;
                    break;
                }
            }
        }

        // The sub-bitmap spans from the first to the last opaque column and row found above. When
        // every pixel is transparent, all four bounds stay -1, so the start is negative and
        // Bitmap.createBitmap throws. Callers that wrap this in try/catch rely on that exception
        // to take their fallback path.
        return Bitmap.createBitmap(source, smallX, smallY, (largeX - smallX + 1), (largeY - smallY + 1));
    }
    /**
     * Mirrors around the vertical centre line when horizontal is true; with false the scale is 1
     * by 1 and the result is a plain copy. It always returns a new filtered bitmap.
     */
    Bitmap flipBitmap(Bitmap source, boolean horizontal) {
        Matrix matrix = new Matrix();
        matrix.postScale(horizontal ? -1 : 1, 1, source.getWidth() / 2f, source.getHeight() / 2f);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
    /**
     * Sizes imageView to the aspect ratio of a capture of mainLayout and centres it, then adds a
     * CropView of the same size for free-hand drawing. In the tall case, a viewHeight of 1600 with
     * a 900 by 1200 capture gives a width of 1600*900/1200 = 1200. The products are formed before
     * dividing, so integer truncation happens only once.
     */
    public void setupCropView() {
        measureView();
        cropDrawable = new BitmapDrawable(getResources(), captureView(mainLayout));
        if (cropDrawable.getIntrinsicHeight() > cropDrawable.getIntrinsicWidth()) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(viewHeight * cropDrawable.getIntrinsicWidth() / cropDrawable.getIntrinsicHeight(), viewHeight);
            params.gravity = Gravity.CENTER;
            imageView.setLayoutParams(params);
            cropWidth = viewWidth = viewHeight * cropDrawable.getIntrinsicWidth() / cropDrawable.getIntrinsicHeight();
            cropHeight = viewHeight;
        } else {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(viewWidth, viewWidth * cropDrawable.getIntrinsicHeight() / cropDrawable.getIntrinsicWidth());
            params.gravity = Gravity.CENTER;
            imageView.setLayoutParams(params);
            viewHeight = viewWidth * cropDrawable.getIntrinsicHeight() / cropDrawable.getIntrinsicWidth();
            cropWidth = viewWidth;
            cropHeight = viewWidth * cropDrawable.getIntrinsicHeight() / cropDrawable.getIntrinsicWidth();
        }
        // R.id.main is the same layout as mainLayout, which lets onBackPressed remove the crop
        // view through mainLayout.
        cropContainer = findViewById(R.id.main);
        cropButton = findViewById(R.id.imageButton2);
        cropView = new CropView(getApplicationContext(), cropWidth, cropHeight);
        cropView.setCropButton(cropButton);
        cropView.setZoom(zoomView);
        cropView.setMain(mainLayout);
        cropContainer.removeView(cropView);
        cropContainer.addView(cropView);

    }

    /**
     * Both values are zero if the layout has not been measured yet.
     */
    protected void measureView() {
        viewHeight = mainLayout.getHeight();
        viewWidth = mainLayout.getWidth();
    }

    /**
     * The drawing caches are enabled and built here on the UI thread before the worker thread
     * reads them in CropRunnable. The non-cancelable dialog blocks input until ActivityHandler
     * receives message 3.
     */
    public void startCropping() {
        progressDialog = new ProgressDialog(this, R.style.AppDialogTheme);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Cropping Image.....");
        progressDialog.show();
        imageView.setDrawingCacheEnabled(true);
        imageView.buildDrawingCache(true);
        templateView.setDrawingCacheEnabled(true);
        templateView.buildDrawingCache(true);
        new Thread(new CropRunnable()).start();
    }

    /**
     * PNG is lossless, so the quality value of 100 has no effect. The whole encoded image is held
     * in memory before it is written to a cache file named with the current time in milliseconds.
     * The caller deletes the file after the upload.
     */
    public File saveTempFile(Bitmap bitmap) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        File imgFile = new File(getCacheDir() + "/processimg" + System.currentTimeMillis() + ".png");
        imgFile.createNewFile();
        try (FileOutputStream fo = new FileOutputStream(imgFile)) {
            fo.write(bytes.toByteArray());
        }
        return imgFile;
    }

    public void onChangeTemplateButton(View view) {
    }

    /**
     * Switches to auto mode and hides the chooser. A cached result is shown at once. Without a
     * network connection the dialog closes, and onBackPressed, finding done visible, returns to
     * the chooser.
     */
    public void clickonautocrop(View view) {
        isOwnCrop = false;
        findViewById(R.id.cropimage).setVisibility(View.GONE);
        findViewById(R.id.cropout).setVisibility(View.GONE);
        findViewById(R.id.imageButton2).setEnabled(false);
        infoText.setVisibility(View.VISIBLE);
        infoText.setText("Auto Crop Image");
        doneView.setVisibility(View.VISIBLE);
        if (autoCroppedBitmap != null) {
            imageView.setImageBitmap(autoCroppedBitmap);
            return;
        }
        autoCropDialog = new ProgressDialog(this, R.style.AppDialogTheme);
        autoCropDialog.setMessage("Auto cropping image....");
        autoCropDialog.setCancelable(false);
        autoCropDialog.show();
        if (checkInternet()) {
            try {
                final MLImageSegmentationSetting setting = new MLImageSegmentationSetting.Factory()
                        .setExact(true)
                        .setAnalyzerType(0)
                        .setScene(2)
                        .create();
                // The analyzer is built from the exact setting, analyzer type 0 and scene 2 given
                // above, and each click that has no cached result creates a new analyzer.
                segmentationAnalyzer = MLAnalyzerFactory.getInstance().getImageSegmentationAnalyzer(setting);

                MLFrame mlFrame = new MLFrame.Creator().setBitmap(originalBitmap).create();

                // An asynchronous analyzer failure goes to the fallback task, like the catch below
                // for exceptions thrown while the analyzer and frame are being built.
                segmentationAnalyzer.asyncAnalyseFrame(mlFrame).addOnSuccessListener(result -> onSegmentationResult(result))
                        .addOnFailureListener(e -> new AutoCropTask().execute());
            } catch (Exception ex) {
                new AutoCropTask().execute();
            }
        } else {
            autoCropDialog.dismiss();
            Toast.makeText(this, "Turn on internet to auto crop image", Toast.LENGTH_SHORT).show();
            onBackPressed();
        }

    }

    /**
     * Switches to face mode. The template and preferred bitmap are shown, and the user moves the
     * image under the oval. The template's width and height later size the combination in
     * CropRunnable.
     */
    public void clickondocrop(View view) {
        isOwnCrop = false;
        findViewById(R.id.cp_face_template).setVisibility(View.VISIBLE);
        findViewById(R.id.cropout).setVisibility(View.GONE);
        doneView.setVisibility(View.VISIBLE);
        findViewById(R.id.imageButton2).setEnabled(false);
        findViewById(R.id.cropimage).setVisibility(View.GONE);
        infoText.setVisibility(View.VISIBLE);
        infoText.setText("Fit Face Inside The Circle");
        if (autoCroppedBitmap != null) {
            imageView.setImageBitmap(autoCroppedBitmap);
        } else {
            imageView.setImageBitmap(originalBitmap);
        }
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.face_oval);
        templateWidth = bitmap.getWidth();
        templateHeight = bitmap.getHeight();
        // On a 320 by 480 screen the template is forced to 218 by 300 instead of its decoded
        // resource size.
        if (screenWidth == 320 && screenHeight == 480) {
            templateWidth = 218;
            templateHeight = 300;
            bitmap = Bitmap.createScaledBitmap(bitmap, 218, 300, true);
        }
        templateView.setImageBitmap(bitmap);
    }

    /**
     * Free-hand mode always starts from originalBitmap, even if an auto crop result is cached, and
     * setupCropView adds the drawing surface.
     */
    public void clickonowncrop(View view) {
        isOwnCrop = true;
        doneView.setVisibility(View.VISIBLE);
        findViewById(R.id.cropimage).setVisibility(View.GONE);
        findViewById(R.id.cropout).setVisibility(View.GONE);
        findViewById(R.id.imageButton2).setEnabled(false);
        imageView.setImageBitmap(originalBitmap);
        infoText.setVisibility(View.VISIBLE);
        infoText.setText("Draw On Image To Crop");
        setupCropView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bitmap;
        // Request 2 reloads the face template, with the same
        // fixed 218 by 300 size on 320 by 480 screens as clickondocrop. Request 101 passes success
        // back to the caller.
        if (resultCode == RESULT_OK && requestCode == 2) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.face_oval);
            if (bitmap != null) {
                templateWidth = bitmap.getWidth();
                templateHeight = bitmap.getHeight();
            }
            if (screenWidth == 320 && screenHeight == 480) {
                templateWidth = 218;
                templateHeight = 300;
                bitmap = Bitmap.createScaledBitmap(bitmap, 218, 300, true);
            }
            templateView.setImageBitmap(bitmap);
        } else if (resultCode == RESULT_OK && requestCode == 101) {
            cropResultOk = true;
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Each press moves back one level. Shared UI is reset first: free-hand mode, hidden label,
     * crop view removed and template hidden. Then the first match wins. Done visible means a crop
     * mode is active, so it returns to the chooser. A visible cropout returns to the chooser. A
     * visible chooser sets the result from cropResultOk and leaves. If none of these is visible,
     * only the reset happens.
     */
    @Override
    public void onBackPressed() {
        isOwnCrop = true;
        infoText.setVisibility(View.GONE);
        mainLayout.removeView(cropView);
        findViewById(R.id.cp_face_template).setVisibility(View.GONE);
        if (doneView.getVisibility() == View.VISIBLE) {
            doneView.setVisibility(View.GONE);
            findViewById(R.id.cropimage).setVisibility(View.VISIBLE);
        } else if (findViewById(R.id.cropout).getVisibility() == View.VISIBLE) {
            findViewById(R.id.cropimage).setVisibility(View.VISIBLE);
            findViewById(R.id.cropout).setVisibility(View.GONE);
        } else if (findViewById(R.id.cropimage).getVisibility() == View.VISIBLE) {
            if (!cropResultOk) {
                setResult(Activity.RESULT_CANCELED);
            } else {
                setResult(RESULT_OK);
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.best_photo_activity_crop_picture);
        infoText = findViewById(R.id.fcp_info_text);
        zoomView = findViewById(R.id.zoom);
        imageView = findViewById(R.id.cp_img);
        mainLayout = findViewById(R.id.main);
        templateView = findViewById(R.id.cp_face_template);
        ImageView backbtn = findViewById(R.id.back);
        doneView = findViewById(R.id.done);
        ImageView ivFlip = findViewById(R.id.flipimg);
        ivFlip.setOnClickListener(v->onFlipClick(v));
        // The same bitmap reference is kept in originalBitmap and in CropData.originalBitmap.
        originalBitmap = CropData.originalBitmap = CropState.sharedBitmap;
        // Delayed so mainLayout has been measured before fitImageToView reads its size.
        new Handler().postDelayed(() -> fitImageToView(), 300);
        imageView.setOnTouchListener(this);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The screen size is kept only for the 320 by 480 template check.
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        scaleDetector = new ScaleGestureDetector(getApplicationContext(), new ScaleListener());
        rotateDetector = new RotateGestureDetector(getApplicationContext(), new RotationListener());
        moveDetector = new MoveGestureDetector(getApplicationContext(), new DragListener());
        handler = new ActivityHandler();
        doneView.setOnClickListener(new DoneClickListener());
        backbtn.setOnClickListener(v->onBackClick(v));
    }

    /**
     * The detectors run first, and their listeners update the gesture fields. The matrix is then
     * rebuilt from scratch: scale about the origin, rotate about the scaled centre, and translate
     * so that centre lands on (translateX, translateY). With a 1000 by 1500 image at scale 0.8 the
     * focus is (400, 600), so a translateX of 500 shifts the image 100 px right. Returning true
     * keeps the move events coming.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        scaleDetector.onTouchEvent(event);
        rotateDetector.onTouchEvent(event);
        moveDetector.onTouchEvent(event);
        float focusX = imageWidth * scale / 2.0f;
        float focusY = imageHeight * scale / 2.0f;
        imageMatrix.reset();
        imageMatrix.postScale(scale, scale);
        imageMatrix.postRotate(rotation, focusX, focusY);
        imageMatrix.postTranslate(translateX - focusX, translateY - focusY);
        ((ImageView) v).setImageMatrix(imageMatrix);
        return true;
    }

    /**
     * Created in onCreate on the main thread, so messages from CropRunnable are handled on the UI
     * thread. Message 3 carries the combined bitmap, and any other what value is ignored.
     */
    private class ActivityHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 3) {
                getProgressDialog().dismiss();
                CropState.sharedBitmap = (Bitmap) msg.obj;
                startActivityForResult(new Intent(getApplicationContext(), Best_Photo_ErasePhotoActivity.class), 101);
                return;
            }

        }
    }

    /**
     * Runs on the thread started by startCropping. It reads the drawing caches built there,
     * combines the image with the template at the template's size, and keeps the result in
     * CropData.croppedBitmap. It then turns the caches off and posts message 3 with the bitmap to
     * ActivityHandler.
     */
    class CropRunnable implements Runnable {
        CropRunnable() {
        }

        public void run() {
            Bitmap bitmap = BitmapUtils.combineBitmaps(getImageView().getDrawingCache(true), getTemplateView().getDrawingCache(true), getTemplateWidth(), getTemplateHeight());
            CropData.croppedBitmap = bitmap;
            getImageView().setDrawingCacheEnabled(false);
            getTemplateView().setDrawingCacheEnabled(false);
            getHandler().obtainMessage(3, -1, -1, bitmap).sendToTarget();
        }
    }

    class DoneClickListener implements View.OnClickListener {
        DoneClickListener() {
        }

        public void onClick(View view) {
            if (isOwnCrop) {
                // The shared static CropView paint is made transparent before the layout is
                // captured. Every exit below sets it back to #3D00EC.
                CropView.paint.setColor(Color.TRANSPARENT);
                cropView.invalidate();
                Bitmap screenView = captureView(mainLayout);
                Bitmap finalBitmap = Bitmap.createBitmap(screenView.getWidth(), screenView.getHeight(), screenView.getConfig());
                Canvas bmpCanvas = new Canvas(finalBitmap);
                Paint maskPaint = new Paint();
                maskPaint.setAntiAlias(true);

                // Each drawn path is filled with the default opaque paint to build a mask. Drawing
                // the capture with SRC_IN then keeps only the pixels inside those shapes.
                for (Pair<Path, Paint> p : CropData.drawPaths) {
                    Path path = p.first;
                    bmpCanvas.drawPath(path, maskPaint);
                }
                maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                bmpCanvas.drawBitmap(screenView, 0, 0, maskPaint);
                Matrix scaleMatrix = new Matrix();
                scaleMatrix.postScale(1, 1);
                // The crop bounds in CropData are clamped to the captured bitmap. A width of 5 px
                // or less, for example left 100 and right 104, is rejected with a toast.
                if (CropData.cropLeft < 0)
                    CropData.cropLeft = 0;
                if (CropData.cropTop < 0)
                    CropData.cropTop = 0;
                if (CropData.cropBottom > finalBitmap.getHeight())
                    CropData.cropBottom = finalBitmap.getHeight();
                if (CropData.cropRight > finalBitmap.getWidth())
                    CropData.cropRight = finalBitmap.getWidth();
                if ((CropData.cropRight - CropData.cropLeft) <= 5) {
                    CropView.paint.setColor(Color.parseColor("#3D00EC"));
                    cropView.invalidate();
                    Toast.makeText(getApplicationContext(), "Draw on image to crop", Toast.LENGTH_LONG).show();
                    return;
                }

                // The identity matrix makes this a plain sub-bitmap copy, stored in both CropData
                // fields.
                CropData.croppedBitmap =CropData.croppedResult = Bitmap.createBitmap(finalBitmap,CropData.cropLeft, CropData.cropTop, CropData.cropRight - CropData.cropLeft, CropData.cropBottom - CropData.cropTop, //
                        scaleMatrix, true);
                CropView.paint.setColor(Color.parseColor("#3D00EC"));
                if (CropData.croppedBitmap.getHeight() > 0) {
                    try {
                        // Trimming throws when the masked area holds no opaque pixels; the catch
                        // below then shows the same hint as a too-narrow crop.
                        CropState.sharedBitmap = cropTransparentEdges(CropData.croppedBitmap);
                        startActivityForResult(new Intent(getApplicationContext(), Best_Photo_ErasePhotoActivity.class), 101);
                    } catch (Exception ex) {
                        CropView.paint.setColor(Color.parseColor("#3D00EC"));
                        cropView.invalidate();
                        Toast.makeText(Best_Photo_CropPictureActivity.this, "Draw on image to crop", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    CropView.paint.setColor(Color.parseColor("#3D00EC"));
                    cropView.invalidate();
                    Toast.makeText(Best_Photo_CropPictureActivity.this, "Draw on image to crop", Toast.LENGTH_SHORT).show();
                }
            } else {
                // The auto result is used only while the auto label is showing. In face mode the
                // template combine runs instead, and its result reaches the erase screen through
                // ActivityHandler.
                if (infoText.getVisibility() == View.VISIBLE && autoCroppedBitmap != null && infoText.getText().equals("Auto Crop Image")) {
                    CropState.sharedBitmap = cropTransparentEdges(autoCroppedBitmap);
                    if (CropState.sharedBitmap.getHeight() > 0) {
                        startActivityForResult(new Intent(getApplicationContext(), Best_Photo_ErasePhotoActivity.class), 101);
                    } else
                        Toast.makeText(Best_Photo_CropPictureActivity.this, "Image is not valid, Try another", Toast.LENGTH_SHORT).show();

                } else {
                    startCropping();
                }
            }
        }
    }

    class DragListener extends MoveGestureDetector.MoveListener {
        DragListener() {
        }

        /**
         * The finger movement is added to the image centre, and the next onTouch rebuild applies
         * it.
         */
        public boolean onMove(MoveGestureDetector detector) {
            PointF d = detector.getMoveDelta();
            setTranslateX(getTranslateX() + d.x);
            setTranslateY(getTranslateY() + d.y);
            return true;
        }
    }

    class RotationListener extends RotateGestureDetector.RotateListener {
        RotationListener() {
        }

        /**
         * The detector's change is folded into the running rotation, which onTouch applies about
         * the scaled image centre.
         */
        public boolean onRotate(RotateGestureDetector detector) {
            setRotation(getRotation() - detector.getRotationDelta());
            return true;
        }
    }

    class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        ScaleListener() {
        }

        /**
         * The factor is multiplied in, then clamped: scale 8 times a factor of 1.5 gives 12, which
         * becomes 10.
         */
        public boolean onScale(ScaleGestureDetector detector) {
            setScale(getScale() * detector.getScaleFactor());
            setScale(Math.max(0.1f, Math.min(getScale(), 10.0f)));
            return true;
        }
    }

    /**
     * Fallback for auto crop, started when segmentation fails, throws, returns null or gives a
     * foreground of 50 px or less. The upload runs on a background thread and the result is
     * handled on the UI thread.
     */
    public class AutoCropTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Saves originalBitmap to a PNG in the cache directory, sends it to the background-removal
         * request and deletes the temp file. Any exception, such as a failed save, returns null.
         * The temp file is deleted only if the request returns without throwing.
         */
        protected Bitmap cropInBackground(Void... voids) {
            try {
                tempFile = saveTempFile(originalBitmap);
                foregroundBitmap = requestRemoveBackground(tempFile);
                tempFile.delete();
                return foregroundBitmap;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * A null result shows a toast: with a network the manual crop view is set up first, and
         * onBackPressed then runs in both cases. A non-null result is cached and shown. The auto
         * crop dialog is dismissed in every case.
         */
        protected void handleResult(Bitmap result) {
            super.onPostExecute(result);
            if (result == null) {
                if (checkInternet()) {
                    Toast.makeText(Best_Photo_CropPictureActivity.this, "Failed to auto crop image, Try manual", Toast.LENGTH_SHORT).show();
                    isOwnCrop = true;
                    getDoneView().setVisibility(View.VISIBLE);
                    findViewById(R.id.cropimage).setVisibility(View.GONE);
                    findViewById(R.id.cropout).setVisibility(View.GONE);
                    findViewById(R.id.imageButton2).setEnabled(false);
                    setupCropView();
                } else {
                    Toast.makeText(Best_Photo_CropPictureActivity.this, "Turn on internet to auto crop image or try manual", Toast.LENGTH_SHORT).show();
                }
                onBackPressed();
            } else {
                autoCroppedBitmap = result;
                getImageView().setImageBitmap(result);
            }

            autoCropDialog.dismiss();
        }

        @Override
        protected Bitmap doInBackground(Void[] voids) {
            return cropInBackground(voids);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            handleResult(result);
        }
    }

    /**
     * Wraps the multipart body, passing its type and length through and writing its bytes through
     * a CountingSink. A length of -1 after an IOException tells OkHttp the length is unknown.
     */
    public class ProgressRequestBody extends RequestBody {
        protected RequestBody body;
        protected CountingSink countingSink;

        public ProgressRequestBody(RequestBody body) {
            this.body = body;
        }

        @Override
        public long contentLength() {
            try {
                return body.contentLength();
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
            return -1L;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public void writeTo(BufferedSink bufferedSink) throws IOException {

            // A new CountingSink is made on each write, so the count starts at zero whenever
            // OkHttp writes the body again.
            countingSink = new CountingSink(bufferedSink);

            BufferedSink bufferedCountingSink = Okio.buffer(countingSink);
            body.writeTo(bufferedCountingSink);
            // The buffered wrapper must be flushed so every byte reaches the real sink before
            // writeTo returns.
            bufferedCountingSink.flush();
        }

        // Counts the bytes written through to the wrapped sink.
        protected final class CountingSink extends ForwardingSink {

            private long bytesWritten = 0;

            public CountingSink(Sink delegate) {
                super(delegate);
            }

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // Counted only after the delegate write returns, so a write that throws adds
                // nothing.
                bytesWritten += byteCount;

            }
        }
    }

}
