/*
 * Text view that draws with the appfont.ttf typeface from the app assets; loadFont gives other
 * code the same typeface.
 */
package best.edtphoto.kidspolice_photo_suit;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class Best_Photo_CustomTextView extends AppCompatTextView {

    public Best_Photo_CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    // Apply custom font to this TextView
    private void applyFont() {
        Typeface customFont = Typeface.createFromAsset(getContext().getAssets(), "appfont.ttf");
        setTypeface(customFont);
    }

    // Loads the app font from the assets
    public static Typeface loadFont(Context context) {
        // Reads the same asset as applyFont, for views outside this class.
        return Typeface.createFromAsset(context.getAssets(), "appfont.ttf");
    }
}
