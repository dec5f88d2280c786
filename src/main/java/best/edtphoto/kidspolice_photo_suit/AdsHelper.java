package best.edtphoto.kidspolice_photo_suit;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The screens show their ad layout only while the device has a connected network.
 */
public class AdsHelper {

    public static boolean shouldShowAds(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, so an offline device, or one still connecting, reports
        // false.
        return networkInfo != null && networkInfo.isConnected();
    }
}
