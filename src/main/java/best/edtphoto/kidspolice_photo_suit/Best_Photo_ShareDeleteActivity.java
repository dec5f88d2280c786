/*
 * Screen that shows one saved image, passed as a file path in the "path" extra, and lets the user
 * share or delete it. Sharing sends the file as a FileProvider content URI through a chooser.
 * Deleting asks for confirmation, removes the file, asks the media scanner to rescan the path and
 * reopens Best_photo_MyWorkActivity. The toolbar back button and the system back gesture both go
 * through one OnBackPressedCallback, which opens Best_photo_MyWorkActivity, shows an interstitial
 * ad if one has loaded and closes this screen. The banner and the interstitial are requested only
 * when AdsHelper allows ads.
 */
package best.edtphoto.kidspolice_photo_suit;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;

public class Best_Photo_ShareDeleteActivity extends AppCompatActivity {

    String path;
    ImageView backButton;
    ImageView image;
    ImageView shareButton;
    ImageView deleteButton;
    /**
     * Set by the asynchronous load callback; it stays null until an ad loads, after a failed load,
     * and when ads are off.
     */
    private InterstitialAd interstitialAd;
    String logTag = "Full_ads";
    private AdView adView;
    private FrameLayout adContainer;
    /**
     * The width in dp is pixels divided by density; for example, 720 px at density 2.0 gives 360
     * dp.
     */
    private AdSize buildAdSize() {

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.best_photo_activity_share_delete);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // An empty builder installs a VM policy with no checks enabled, replacing any policy set
        // earlier in the process.
        StrictMode.setVmPolicy(builder.build());
        if (AdsHelper.shouldShowAds(this)) {
            this.findViewById(R.id.adlayout).setVisibility(View.VISIBLE);
            // The interstitial starts loading at once so it may be ready when the user leaves; if
            // back is pressed before it loads, no ad is shown.
            loadInterstitialAd();
            adContainer = findViewById(R.id.ad_view_container);
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.banner));
            adContainer.addView(adView);

            loadBannerAd();
        } else {
            this.findViewById(R.id.adlayout).setVisibility(View.GONE);
        }
        // The callback is enabled from the start, so it handles every back press while this
        // activity is active, in place of the default finish.
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Intent i = new Intent(Best_Photo_ShareDeleteActivity.this, Best_photo_MyWorkActivity.class);
                startActivity(i);
                showInterstitial();
                finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
        image = findViewById(R.id.Iv_Image);
        shareButton = findViewById(R.id.img_share);
        deleteButton = findViewById(R.id.img_delete);
        backButton = findViewById(R.id.imageViewBackToolBar);

        Bundle extras = getIntent().getExtras();
        // getExtras returns null when the intent carries no extras, so any screen that starts this
        // one must supply "path".
        path = extras.getString("path");

        // decodeFile returns null for a missing or undecodable file, which leaves the image view
        // empty.
        Bitmap bitmap = BitmapFactory.decodeFile(path);

        image.setImageBitmap(bitmap);
        backButton.setOnClickListener(v -> onBackClick(v));

        shareButton.setOnClickListener(v -> shareImage(v));

        deleteButton.setOnClickListener(v -> confirmDelete(v));
    }

    private void onBackClick(View v) {
        // Disabling the button stops a second tap while the callback moves to the next screen.
        backButton.setEnabled(false);
        // Routing through the dispatcher runs the registered callback, so the toolbar button and
        // system back behave the same way.
        getOnBackPressedDispatcher().onBackPressed();
    }

    private void enableShareButton() {
        shareButton.setEnabled(true);
    }

    private void shareImage(View v) {
        // The button is disabled for 500 ms after each tap, so a quick double tap opens only one
        // chooser.
        shareButton.setEnabled(false);
        String shareBody = "I made my photo using " + getResources().getString(R.string.app_name) + " app.\n" + "Click the link to download now " + "http://play.google.com/store/apps/details?id=" + getPackageName();
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("image/*");
        // The authority is the package name plus ".provider" and has to match the app's
        // FileProvider declaration. The file has to lie in a folder that provider exposes, or
        // getUriForFile throws.
        Uri imageUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", new File(path));
        // The read grant lets the receiving app open the content URI without holding storage
        // permission.
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        sharingIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        startActivity(Intent.createChooser(sharingIntent, "Share using..."));
        new Handler().postDelayed(() -> enableShareButton(), 500);
    }

    private void confirmDelete(View v) {
        new AlertDialog.Builder(Best_Photo_ShareDeleteActivity.this, R.style.AppDialogTheme)
                .setMessage("Do you want to delete this image?")
                .setPositiveButton("Yes", (dialog, which) -> onDeleteConfirmed(dialog, which))
                .setNegativeButton("No", null)
                .show();
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        deleteFile();
        // This toast appears only once the file is gone.
        if (!new File(path).exists()) Toast.makeText(this, "Deleted", Toast.LENGTH_SHORT).show();
    }

    void deleteFile() {
        File file = new File(path);
        // The delete runs only if the file exists. If either check fails, nothing further happens:
        // no toast, no scan, and the screen stays open.
        if (file.exists() && file.delete()) {
            File pictureFile = new File(path);
            if (pictureFile.exists()) {
                pictureFile.delete();
            }
            Toast.makeText(this, "Photo deleted", Toast.LENGTH_SHORT).show();
            // Scanning the deleted path lets the media store drop its entry for that file.
            MediaScannerConnection.scanFile(this, new String[]{path}, null, null);
            Intent intent = new Intent(this, Best_photo_MyWorkActivity.class);
            startActivity(intent);
            // Starting MyWork and then finishing replaces this screen with the list screen.
            finish();
        }
    }


    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        // Set the adaptive ad size on the ad view.
        AdSize adSize = buildAdSize();
        adView.setAdSize(adSize);

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(
                this,getString(R.string.full), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        Log.i(logTag, "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Code to be executed when the interstitial ad fails to load.

                        Log.i(logTag, loadAdError.getMessage());
                        interstitialAd = null;

                    }
                });
    }
    /**
     * When no ad has loaded, nothing is shown, so leaving the screen never waits for an ad.
     */
    private void showInterstitial() {
        // Show the ad if it's ready.
        if (interstitialAd != null) {
            interstitialAd.show(this);
        }
    }


}
