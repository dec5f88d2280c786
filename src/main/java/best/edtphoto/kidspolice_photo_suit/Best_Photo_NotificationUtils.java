/*
 * Broadcast receiver that posts a high-priority notification which opens
 * Best_Photo_AppFirstActivity, unless a flag in the "dialogpref" preferences says to skip. When
 * the "stopendate" value is anything other than "no" (compared case-insensitively), the receiver
 * posts nothing and resets the value to "no", so one skip request covers exactly one broadcast. On
 * Android 8.0 and later the "default" channel is created before posting. The notification builder
 * names that same channel ID, so both strings have to change together.
 */
package best.edtphoto.kidspolice_photo_suit;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.Random;

public class Best_Photo_NotificationUtils extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {

        SharedPreferences pref = context.getSharedPreferences("dialogpref", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();

        // A missing key reads as "no", so by default every broadcast posts a notification.
        if (pref.getString("stopendate","no").equalsIgnoreCase("no")) {



            NotificationManager notificationManager;


            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Intent notificationIntent = new Intent(context, Best_Photo_AppFirstActivity.class);

            // With CLEAR_TOP, when an instance of the target activity already exists in the task,
            // the activities above it are closed rather than a copy being stacked on top.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent contentIntent;

            // From Android 12 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is
            // added there; UPDATE_CURRENT keeps request code 0 pointing at one reused pending
            // intent whose extras are refreshed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                contentIntent = PendingIntent.getActivity(context, 0,
                        notificationIntent,PendingIntent.FLAG_IMMUTABLE |
                                PendingIntent.FLAG_UPDATE_CURRENT);
            }else{
                contentIntent = PendingIntent.getActivity(context, 0,
                        notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }


            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // A fresh random ID for each post means a new notification appears beside earlier ones
            // instead of replacing them.
            int randomNumber = new Random().nextInt();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String NOTIFICATION_CHANNEL_ID = "default";
                String channelName = "Channel name";
                String channelDescription = "Channel description";
                int channelImportance = NotificationManager.IMPORTANCE_HIGH;
                android.app.NotificationChannel notificationChannel = new android.app.NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, channelImportance);
                notificationChannel.setDescription(channelDescription);

                // Calling this again with an ID that already exists does not add a second channel,
                // so repeating it on each broadcast still leaves one "default" channel.
                notificationManager.createNotificationChannel(notificationChannel);
            }

            Notification n = new NotificationCompat.Builder(context, "default")
                    .setLargeIcon(BitmapFactory.decodeResource
                            (context.getResources(),
                                    R.mipmap.ic_launcher)).setSmallIcon(R.drawable.suit)
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText("Edit your photo using " + context.getResources().getString(R.string.app_name) + " Editor, Click to start").setSound(uri).setStyle(new NotificationCompat.BigTextStyle()).setPriority(NotificationCompat.PRIORITY_HIGH).setAutoCancel(true)
                    .setWhen(System.currentTimeMillis()).setContentIntent(contentIntent)
                    .build();

            notificationManager.notify(randomNumber, n);
        }
        else
        {
            // commit writes synchronously, so the reset is stored before onReceive returns.
            editor.putString("stopendate", "no");
            editor.commit();



        }
    }

}
