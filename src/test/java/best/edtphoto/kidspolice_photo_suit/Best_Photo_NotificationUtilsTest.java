/*
 * Calls the reminder receiver's onReceive directly and reads what it posted. The "stopendate"
 * value in the "dialogpref" preferences controls it: "yes" skips one reminder and resets the value
 * to "no", while "no" or a missing value posts a notification that opens the first screen.
 */
package best.edtphoto.kidspolice_photo_suit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Best_Photo_NotificationUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file and key that the receiver reads.
     */
    private final SharedPreferences pref = context.getSharedPreferences("dialogpref", 0);

    private List<Notification> receive() {
        new Best_Photo_NotificationUtils().onReceive(context, new Intent());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void postsReminderThatOpensFirstScreenWhenNotStopped() {
        // The first call has no "stopendate" value and the second has "no"; each posts one
        // notification, two in total.
        receive();
        pref.edit().putString("stopendate", "no").commit();
        List<Notification> posted = receive();

        assertEquals(2, posted.size());
        Intent opened = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(Best_Photo_AppFirstActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void skipsOneReminderAndResetsTheFlag() {
        pref.edit().putString("stopendate", "yes").commit();

        // With "yes", nothing is posted and the value becomes "no", so only one reminder is
        // skipped.
        assertEquals(0, receive().size());
        assertEquals("no", pref.getString("stopendate", null));
    }
}
