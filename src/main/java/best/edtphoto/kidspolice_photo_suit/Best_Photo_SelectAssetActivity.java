/*
 * Screen that lists the files in the app's private "kids_police_suit" folder as a two-column grid
 * of Glide thumbnails and records the one the user taps. onCreate loads and sorts the paths, and
 * the adapter then reads that same filePaths list for the item count, the thumbnails and the
 * selection. A tap waits 100 ms, stores the tapped index and file name in the default shared
 * preferences, puts the name in the static selectedName field and closes the screen. A
 * screen-bright wake lock is held while the screen is in the foreground. An adaptive banner
 * appears only when AdsHelper allows ads.
 */
package best.edtphoto.kidspolice_photo_suit;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class Best_Photo_SelectAssetActivity extends AppCompatActivity {


    ArrayList<String> filePaths;
    /**
     * Static, so the last chosen file name stays readable from other classes after this activity
     * finishes, for as long as the process lives.
     */
    public static String selectedName;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    PowerManager.WakeLock wakeLock;
    BitmapFactory.Options options = new BitmapFactory.Options();
    ImageView backButton;
    private AdView adView;
    private FrameLayout adContainer;
    /**
     * The banner width in dp is the screen width in pixels divided by the density; for example,
     * 1080 px at density 2.75 gives 392 dp after truncation, and the ad SDK then picks a height
     * for that width.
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
        setContentView(R.layout.best_photo_activity_select_asset);
        // When ads are off, the ad layout is hidden and adView stays null; loadBannerAd is called
        // only inside this branch.
        if (AdsHelper.shouldShowAds(this)) {
            this.findViewById(R.id.adlayout).setVisibility(View.VISIBLE);
            adContainer = findViewById(R.id.ad_view_container);
            adView= new AdView(this);
            adView.setAdUnitId(getString(R.string.banner));
            adContainer.addView(adView);
            loadBannerAd();
        }else{
            this.findViewById(R.id.adlayout).setVisibility(View.GONE);
        }

        options.inSampleSize = 2;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The lock keeps the screen on and bright. It is acquired here, released in onPause and
        // acquired again in onResume, so on first start onResume finds it already held and skips
        // the acquire.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Wake Lock");
        wakeLock.acquire();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        try {
            // loadFiles creates the list before it reads the folder, so even after a failure the
            // sort and the adapter work on whatever paths were collected.
            loadFiles();

            // Sorting case-insensitively fixes the grid order, and the index saved on a tap refers
            // to this sorted order, not to the order of the directory listing.
            filePaths.sort(String::compareToIgnoreCase);
        }catch (Exception e){

        }

        backButton = findViewById(R.id.imageViewBack);
        backButton.setOnClickListener(v -> onBackClick(v));

        RecyclerView photoGallery = findViewById(R.id.gridView1);
        photoGallery.setLayoutManager(new GridLayoutManager(this, 2));

        FileAdapter galleryAdapter = new FileAdapter(this);
        photoGallery.setAdapter(galleryAdapter);
    }

    private void loadFiles() {
        filePaths = new ArrayList<>();
        try {
            String path = getFilesDir() + "/kids_police_suit";
            File f = new File(path);
            // listFiles returns null when the folder does not exist or cannot be read; the
            // exception that follows is caught below and the grid stays empty.
            File file[] = f.listFiles();
            for (int i = 0; i < file.length; i++) {
                filePaths.add(file[i].getAbsolutePath());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onBackClick(View v) {
        finish();
    }
    class FileAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;

        FileAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = inflater.inflate(R.layout.best_photo_raw_item, viewGroup, false);
            return new ItemViewHolder(view);
        }

        private void onItemClick(int position, View view) {
            // The Handler binds to the calling thread's looper, here the main thread, so the save
            // runs 100 ms later on the UI thread.
            new Handler().postDelayed(() -> saveSelection(position), 100);
        }

        private void saveSelection(int position) {
            // The "name" key gets "s" plus the sorted index, so the third item gives "s2", while
            // the "position" key gets the file's name.
            prefsEditor.putString("name", "s" + position);

            String imagePath = filePaths.get(position);
            // Everything after the last slash is the file name, so ".../kids_police_suit/a.png"
            // gives "a.png".
            String name = imagePath.substring(imagePath.lastIndexOf("/") + 1);
            selectedName = name;
            prefsEditor.putString("position", name);
            // commit writes synchronously, so both values are stored before finish is called.
            prefsEditor.commit();
            finish();
        }

        @Override
        public int getItemCount() {
            return filePaths.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindItem((ItemViewHolder) viewHolder, position);
        }



        public void bindItem(ItemViewHolder holder, int position) {
            Glide.with(Best_Photo_SelectAssetActivity.this).load(filePaths.get(position)).into(holder.thumbnail);
            // The listener keeps the position from bind time, which still matches the list because
            // filePaths does not change after onCreate.
            holder.container.setOnClickListener((v) -> {
                onItemClick(position, v);
            });
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {

            ImageView thumbnail;
            LinearLayout container;

            ItemViewHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.image);
                container = itemView.findViewById(R.id.parentlin);
            }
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


    @Override
    protected void onPause() {

        // Together with onResume, this keeps the lock held only while the activity is in the
        // foreground.
        if (wakeLock.isHeld()) wakeLock.release();
        super.onPause();
    }

    @Override
    public void onResume() {
        if ((this.wakeLock != null) && (!this.wakeLock.isHeld())) {
            this.wakeLock.acquire();
        }
        super.onResume();
    }
}
