/*
 * Starts the main flow: the system picker's photo is decoded into CropState.sharedBitmap, the crop
 * screen runs on it, and an OK from that screen opens the editor. Both steps return through
 * onActivityResult, told apart by request code, and any result other than OK ends the flow there.
 * On every launch it also asks for notification permission on newer systems and sets a daily alarm
 * that broadcasts to Best_Photo_NotificationUtils. On first run it copies the suit images out of
 * assets into internal storage, where the editor reads them by file name.
 */
package best.edtphoto.kidspolice_photo_suit;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import best.photo.cutshape.Best_Photo_CropPictureActivity;
import cropdata.CropState;

/**
 * The launcher: "Start" picks a photo and opens the cut-out screen, then the editor; "My Work"
 * lists the saved pictures. It also schedules the daily reminder and ships the suits.
 */
public class Best_Photo_AppFirstActivity extends AppCompatActivity {

    /**
     * Request codes separate the picker's return from the crop screen's return.
     */
    static final int PICK_IMAGE = 1;
    static final int CROP_PICTURE = 2;
    static final String SUIT_FOLDER = "kids_police_suit";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.best_photo_activity_first);
        Best_Photo_TextHelper title = findViewById(R.id.app_title);
        title.setShadow(Color.BLACK, 4);
        title.setGradientColors(Color.WHITE, Color.parseColor("#FFC107"));
        findViewById(R.id.start).setOnClickListener(v -> onStartClick(v));
        findViewById(R.id.mywork).setOnClickListener(v -> onMyWorkClick(v));
        if (Build.VERSION.SDK_INT >= 33) {
            // Only API 33 and up needs this runtime permission; the answer is not handled here.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 0);
        }
        // Runs on each onCreate; the same request code and intent give the same PendingIntent, so
        // the alarm is replaced rather than added again.
        scheduleReminder();
        copySuits();
    }

    private void onStartClick(View v) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_IMAGE);
    }

    private void onMyWorkClick(View v) {
        startActivity(new Intent(this, Best_photo_MyWorkActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen stops here, so backing out of the crop screen does not open the
        // editor.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == PICK_IMAGE && data != null && data.getData() != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                // Decoded at full size and passed to the crop screen through the static field, not
                // the Intent.
                CropState.sharedBitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                CropState.sharedBitmap = null;
            }
            if (CropState.sharedBitmap == null) {
                Toast.makeText(this, "Image is not valid, Try another", Toast.LENGTH_SHORT).show();
                return;
            }
            startActivityForResult(new Intent(this, Best_Photo_CropPictureActivity.class), CROP_PICTURE);
        } else if (requestCode == CROP_PICTURE) {
            startActivity(new Intent(this, Best_Photo_AddBackgroundActivity.class));
        }
    }

    // Best_Photo_NotificationUtils posts the reminder once a day.
    private void scheduleReminder() {
        Intent intent = new Intent(this, Best_Photo_NotificationUtils.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // First fires one day from now, then once a day; RTC_WAKEUP wakes the device for it.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    // The suit picker lists filesDir/kids_police_suit; its first fill comes from the assets.
    private void copySuits() {
        File folder = new File(getFilesDir(), SUIT_FOLDER);
        // The folder's existence alone marks the copy as done, so assets added later are not
        // copied in.
        if (folder.exists()) {
            return;
        }
        folder.mkdirs();
        try {
            for (String name : getAssets().list(SUIT_FOLDER)) {
                try (InputStream in = getAssets().open(SUIT_FOLDER + "/" + name);
                     OutputStream out = new FileOutputStream(new File(folder, name))) {
                    // Copies in 8 KB chunks until read returns -1 at the end of the asset.
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                }
            }
        } catch (Exception e) {
            // Errors are only logged, and the launcher carries on with whatever was copied.
            e.printStackTrace();
        }
    }
}
