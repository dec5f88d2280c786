/*
 * Turns a SeekBar into a color picker: the track shows a left-to-right gradient through a fixed
 * palette, and each progress value maps to a color blended between two neighboring palette
 * entries. The constructor parses the palette, then setup installs the internal change listener
 * and the gradient track. The internal listener converts every progress change to a color and
 * forwards it, along with touch start and stop, to each ColorSeekListener added through
 * addListener.
 */
package best.edtphoto.kidspolice_photo_suit;

import android.animation.ArgbEvaluator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

@SuppressLint("AppCompatCustomView")
public class Best_Photo_ColorSeek extends SeekBar {
  /**
   * Palette in track order. Its 44 entries split the progress range into 43 equal segments, so
   * adding or removing an entry changes the color that every progress value yields.
   */
  private static final String[] COLORS =
      new String[] {
        "#E64A19",
        "#FF7043",
        "#FF6F00",
        "#FFEB3B",
        "#FFF59D",
        "#AEEA00",
        "#C6FF00",
        "#00C853",
        "#69F0AE",
        "#9E9D24",
        "#D4E157",
        "#1B5E20",
        "#4CAF50",
        "#A5D6A7",
        "#00695C",
        "#00897B",
        "#4DB6AC",
        "#00838F",
        "#00BCD4",
        "#4DD0E1",
        "#1565C0",
        "#2196F3",
        "#BBDEFB",
        "#1A237E",
        "#3F51B5",
        "#7986CB",
        "#4527A0",
        "#673AB7",
        "#B39DDB",
        "#4A148C",
        "#8E24AA",
        "#BA68C8",
        "#AD1457",
        "#E91E63",
        "#F06292",
        "#D50000",
        "#F44336",
        "#212121",
        "#616161",
        "#9E9E9E",
        "#FFFFFF",
        "#3E2723",
        "#6D4C41",
        "#8D6E63"
      };

  /**
   * Static and shared by every instance. Each constructor refills it from COLORS with the same
   * parsed values.
   */
  private static final int[] argbColors = new int[COLORS.length];
  private static final ArgbEvaluator evaluator = new ArgbEvaluator();
  private GradientDrawable gradient;
  /**
   * Created on the first addListener call and null until then, which each forwarding method
   * checks. Because it is a set, adding the same listener twice keeps one entry, and notification
   * order is not fixed.
   */
  private Set<ColorSeekListener> listeners;
  private final SeekBar.OnSeekBarChangeListener changeListener =
      new SeekBar.OnSeekBarChangeListener() {
        // Computes the color once per listener from the raw progress and passes the fromUser flag
        // through unchanged.
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
          if (Best_Photo_ColorSeek.this.listeners != null) {
            Iterator<ColorSeekListener> iterator = Best_Photo_ColorSeek.this.listeners.iterator();

            while (iterator.hasNext()) {
              Best_Photo_ColorSeek.ColorSeekListener listener = iterator.next();
              listener.onProgressChanged(
                  (Best_Photo_ColorSeek) seekBar,
                  Best_Photo_ColorSeek.this.interpolateColor(progress),
                  fromUser);
            }
          }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
          if (Best_Photo_ColorSeek.this.listeners != null) {
            Iterator<ColorSeekListener> iterator = Best_Photo_ColorSeek.this.listeners.iterator();

            while (iterator.hasNext()) {
              Best_Photo_ColorSeek.ColorSeekListener listener = iterator.next();
              listener.onStartTrackingTouch((Best_Photo_ColorSeek) seekBar);
            }
          }
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
          if (Best_Photo_ColorSeek.this.listeners != null) {
            Iterator<ColorSeekListener> iterator = Best_Photo_ColorSeek.this.listeners.iterator();

            while (iterator.hasNext()) {
              Best_Photo_ColorSeek.ColorSeekListener listener = iterator.next();
              listener.onStopTrackingTouch((Best_Photo_ColorSeek) seekBar);
            }
          }
        }
      };

  public Best_Photo_ColorSeek(Context context, AttributeSet attrs) {
    super(context, attrs);

    // Must run before setup, which builds the gradient from these values.
    for (int i = 0; i < COLORS.length; ++i) {
      argbColors[i] = Color.parseColor(COLORS[i]);
    }

    this.setup();
  }

  private void setup() {
    // Goes through the overriding setter below, which accepts only this exact listener object.
    this.setOnSeekBarChangeListener(this.changeListener);
    this.gradient =
        new GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT,
            argbColors);
    this.setProgressDrawable(this.gradient);
  }

  /**
   * Maps progress to a position along the palette: unit counts segments, its whole part picks the
   * left color and its fraction sets the blend. With a max of 100 a segment is 100 / 43 ≈ 2.33, so
   * progress 50 gives unit ≈ 21.5 and blends entries 21 and 22 half and half. Progress 100 gives
   * unit 43, the last index, which returns the last color directly because no entry follows it.
   */
  private int interpolateColor(int progress) {
    float unit = (float) progress / ((float) this.getMax() / (argbColors.length - 1));
    int index = (int) unit;
    if (index == argbColors.length - 1) {
      return argbColors[argbColors.length - 1];
    } else {
      float interpolated = unit % 1.0F;
      return (Integer) evaluator.evaluate(interpolated, argbColors[index], argbColors[index + 1]);
    }
  }

  /**
   * Listeners are only added here. Nothing in this class removes them.
   */
  public void addListener(Best_Photo_ColorSeek.ColorSeekListener listener) {
    if (this.listeners == null) {
      this.listeners = new HashSet<>();
    }

    this.listeners.add(listener);
  }

  /**
   * Uses the same mapping that listeners receive, applied to the current progress.
   */
  public int getColor() {
    return this.interpolateColor(this.getProgress());
  }

  /**
   * Any listener other than the internal one is dropped, so outside code cannot replace the
   * forwarding to ColorSeekListeners.
   */
  public final void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
    if (listener != this.changeListener) {
    } else {
      super.setOnSeekBarChangeListener(listener);
    }
  }

  /**
   * Keeps the palette gradient as the track. Any other drawable passed in is ignored.
   */
  public final void setProgressDrawable(Drawable drawable) {
    if (drawable != this.gradient) {
    } else {
      super.setProgressDrawable(drawable);
    }
  }

  public interface ColorSeekListener {
    void onStartTrackingTouch(Best_Photo_ColorSeek seek);

    void onProgressChanged(Best_Photo_ColorSeek seek, int color, boolean fromUser);

    void onStopTrackingTouch(Best_Photo_ColorSeek seek);
  }
}
