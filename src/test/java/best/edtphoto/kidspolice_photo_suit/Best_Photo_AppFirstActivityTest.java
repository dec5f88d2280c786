/*
 * Robolectric tests of the first screen. Launching it schedules a daily reminder alarm and fills
 * files/kids_police_suit with suit images. The start button runs the chain of photo pick, cut-out
 * screen and editor. A separate test checks that the suit picker's ad area shows when online and
 * hides when offline. The picked photo is imitated by registering PNG bytes for a content URI with
 * the shadow content resolver.
 */
package best.edtphoto.kidspolice_photo_suit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import best.photo.cutshape.Best_Photo_CropPictureActivity;
import cropdata.CropState;

@RunWith(RobolectricTestRunner.class)
public class Best_Photo_AppFirstActivityTest {

    @Test
    public void startSchedulesReminderAndShipsSuits() {
        Activity activity = Robolectric.buildActivity(Best_Photo_AppFirstActivity.class).setup().get();

        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // The next scheduled alarm must repeat every day, and its PendingIntent must target the
        // notification receiver.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(Best_Photo_NotificationUtils.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // File.list() returns null for a missing folder, so the length check also catches a folder
        // that was never created.
        String[] suits = new File(activity.getFilesDir(), "kids_police_suit").list();
        assertTrue(suits.length > 0);
    }

    @Test
    public void startPicksPhotoAndOpensCutOutScreenThenEditor() throws Exception {
        Activity activity = Robolectric.buildActivity(Best_Photo_AppFirstActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.start).performClick();
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        Bitmap photo = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://photos/1");
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Best_Photo_CropPictureActivity.class.getName(), crop.getComponent().getClassName());
        // The decoded photo is handed to the cut-out screen through CropState.sharedBitmap, not
        // through the intent.
        assertEquals(30, CropState.sharedBitmap.getWidth());
        assertEquals(Color.RED, CropState.sharedBitmap.getPixel(5, 5));

        // Once the cut-out screen returns RESULT_OK, the editor is started with a plain
        // startActivity.
        shadow.receiveResult(crop, Activity.RESULT_OK, null);
        assertEquals(Best_Photo_AddBackgroundActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adsShowOnlineAndHideOffline() {
        Activity online = Robolectric.buildActivity(Best_Photo_SelectAssetActivity.class).setup().get();
        assertEquals(View.VISIBLE, online.findViewById(R.id.adlayout).getVisibility());
        // Online, the ad container gets at least one child view.
        assertNotNull(((android.view.ViewGroup) online.findViewById(R.id.ad_view_container)).getChildAt(0));

        ConnectivityManager connectivity = (ConnectivityManager) online.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network takes effect for the activity built next, whose ad layout
        // must then be GONE.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity offline = Robolectric.buildActivity(Best_Photo_SelectAssetActivity.class).setup().get();
        assertEquals(View.GONE, offline.findViewById(R.id.adlayout).getVisibility());
    }
}
