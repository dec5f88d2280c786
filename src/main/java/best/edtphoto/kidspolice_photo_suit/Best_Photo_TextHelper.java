/*
 * Text view that paints its text in up to three passes per draw: a shadow pass, a vertical
 * gradient pass and a plain pass, each turned on separately. A color value of 0 turns the shadow
 * or the gradient off, so fully transparent black cannot be used for either. With no shadow, no
 * gradient start and drawNow false, no text is drawn at all.
 */
package best.edtphoto.kidspolice_photo_suit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

public class Best_Photo_TextHelper extends AppCompatTextView {

    int shadowColor = 0;
    int shadowRadius = 0;

    int gradientStartColor = 0;
    int gradientEndColor = 0;

    boolean drawNow = false;
    public Best_Photo_TextHelper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGradientColors(int start, int end) {
        this.gradientStartColor = start;
        this.gradientEndColor = end;
    }

    public void setShadow(int color, int radius) {
        this.shadowColor = color;
        this.shadowRadius = radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shadowColor != 0) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            // The shadow is offset by its radius on both axes; for example, radius 4 blurs by 4
            // and shifts the shadow 4 px right and 4 px down.
            getPaint().setShadowLayer(shadowRadius, shadowRadius, shadowRadius, shadowColor);
            getPaint().setShader(null);
            super.onDraw(canvas);
        }

        if (gradientStartColor != 0) {
            if (shadowColor == 0) {
                getPaint().clearShadowLayer();
            } else {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                getPaint().setShader(null);
                getPaint().setShadowLayer(shadowRadius, shadowRadius, shadowRadius, shadowColor);
            }

            // The gradient spans one line height from y=0 and then repeats, so with a 40 px line
            // height each 40 px band restarts the same start-to-end blend.
            LinearGradient linearGradient = new LinearGradient(0, 0, 0, getLineHeight(), gradientStartColor, gradientEndColor, Shader.TileMode.REPEAT);
            getPaint().setShader(linearGradient);

            super.onDraw(canvas);
        }

        // This pass reuses whatever shader and shadow the earlier passes left on the paint.
        if (drawNow) {
            super.onDraw(canvas);
        }
    }

    public void setDrawNow(boolean drawNow) {
        this.drawNow = drawNow;
    }

}
