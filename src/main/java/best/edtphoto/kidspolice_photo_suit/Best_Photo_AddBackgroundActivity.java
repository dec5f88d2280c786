/*
 * Composes the final photo inside one frame: the cut-out from CropState.sharedBitmap, a background
 * the user picks and crops, an optional suit and sticker, and a see-through layer for strokes and
 * text. Each screen it starts is tagged with a request code, and onActivityResult routes on that
 * code, reading the returned picture from the other screen's static field rather than from the
 * Intent. The background takes two round trips, system picker then crop screen, while suit and
 * sticker take one each. Saving renders the frame clipped to the background view into a PNG and
 * opens the share screen on that file.
 */
package best.edtphoto.kidspolice_photo_suit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import cropdata.CropState;

/**
 * The editor: the cut-out over a background, with a suit, a sticker and a drawing layer on top.
 * Save writes what is shown as a PNG into the My Work folder.
 */
public class Best_Photo_AddBackgroundActivity extends AppCompatActivity {

    /**
     * The picked background, read by Best_Photo_CropBackgroundActivity when it opens.
     */
    public static Bitmap backgroundBitmap;
    /**
     * Request codes let onActivityResult tell which screen came back; they must stay distinct, or
     * a result would run another screen's branch.
     */
    static final int PICK_BACKGROUND = 1;
    static final int CROP_BACKGROUND = 2;
    static final int SELECT_SUIT = 3;
    static final int SELECT_STICKER = 4;
    RelativeLayout pictureFrame;
    Best_Photo_RatioView backgroundView;
    ImageView cutoutView,
            suitView,
            stickerView;
    Best_Photo_DrawPaintView drawView;
    Best_Photo_ColorSeek colorSeek;
    ToggleButton drawToggle;
    Button toolButton;
    EditText textInput;
    /**
     * The tool in use; it starts at PEN, and onToolClicked steps forward from here.
     */
    Best_Photo_DrawPaintView.DrawTool tool = Best_Photo_DrawPaintView.DrawTool.PEN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.best_photo_activity_add_background);
        pictureFrame = findViewById(R.id.picture_frame);
        backgroundView = findViewById(R.id.background_iv);
        cutoutView = findViewById(R.id.cutout_iv);
        suitView = findViewById(R.id.suit_iv);
        stickerView = findViewById(R.id.sticker_iv);
        drawView = findViewById(R.id.draw_view);
        // The cut-out is whatever CropState.sharedBitmap holds when the editor opens; the launcher
        // writes it on pick and the erase screen writes it on Done.
        cutoutView.setImageBitmap(CropState.sharedBitmap);

        // The drawing layer starts see-through, so only strokes and text cover the picture.
        drawView.setBaseColor(Color.TRANSPARENT);
        drawToggle = findViewById(R.id.draw_toggle);
        // Touch drawing follows the toggle: checked turns it on, unchecked turns it off.
        drawToggle.setOnCheckedChangeListener((b, checked) -> drawView.setDrawTouch(checked));
        toolButton = findViewById(R.id.tool_btn);
        toolButton.setOnClickListener(v -> onToolClicked(v));
        RadioGroup modeGroup = findViewById(R.id.mode_group);
        modeGroup.setOnCheckedChangeListener((g, id) -> onModeChanged(id));
        textInput = findViewById(R.id.text_input);
        textInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Each edit hands over the whole current text, not just the change, and invalidate
                // shows it at once.
                drawView.setText(s.toString());
                drawView.invalidate();
            }
        });
        colorSeek = findViewById(R.id.color_seek);
        colorSeek.addListener(new Best_Photo_ColorSeek.ColorSeekListener() {
            public void onStartTrackingTouch(Best_Photo_ColorSeek seek) {
            }

            public void onProgressChanged(Best_Photo_ColorSeek seek, int color, boolean fromUser) {
                // Every colour change goes straight to the stroke colour, whether or not the user
                // moved the bar.
                drawView.setPaintStrokeColor(color);
            }

            public void onStopTrackingTouch(Best_Photo_ColorSeek seek) {
            }
        });
        findViewById(R.id.undo_btn).setOnClickListener(v -> drawView.undo());
        findViewById(R.id.redo_btn).setOnClickListener(v -> drawView.redo());

        findViewById(R.id.background_btn).setOnClickListener(v -> onBackgroundClicked(v));
        findViewById(R.id.suit_btn).setOnClickListener(v -> onSuitClicked(v));
        findViewById(R.id.sticker_btn).setOnClickListener(v -> onStickerClicked(v));
        findViewById(R.id.save_btn).setOnClickListener(v -> onSaveClicked(v));
    }

    // Each press moves to the next DrawTool and shows its name.
    private void onToolClicked(View v) {
        Best_Photo_DrawPaintView.DrawTool[] tools = Best_Photo_DrawPaintView.DrawTool.values();
        // The modulo wraps the last tool back to the first: with n tools, ordinal n-1 gives
        // (n-1+1) % n = 0.
        tool = tools[(tool.ordinal() + 1) % tools.length];
        drawView.setDrawer(tool);
        toolButton.setText(tool.name());
    }

    private void onModeChanged(int id) {
        // Any other id, including the -1 a cleared RadioGroup reports, falls through to DRAW.
        if (id == R.id.mode_text) {
            drawView.setMode(Best_Photo_DrawPaintView.DrawMode.TEXT);
        } else if (id == R.id.mode_eraser) {
            drawView.setMode(Best_Photo_DrawPaintView.DrawMode.ERASER);
        } else {
            drawView.setMode(Best_Photo_DrawPaintView.DrawMode.DRAW);
        }
    }

    private void onBackgroundClicked(View v) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // The picked picture comes back under PICK_BACKGROUND and is then sent on to the crop
        // screen.
        startActivityForResult(intent, PICK_BACKGROUND);
    }

    // The pickers finish without a result code; the choice is in their static fields, cleared
    // here so that backing out shows nothing new.
    private void onSuitClicked(View v) {
        Best_Photo_SelectAssetActivity.selectedName = null;
        startActivityForResult(new Intent(this, Best_Photo_SelectAssetActivity.class), SELECT_SUIT);
    }

    private void onStickerClicked(View v) {
        Best_Photo_StickerGridActivity.stickerBitmap = null;
        startActivityForResult(new Intent(this, Best_Photo_StickerGridActivity.class), SELECT_STICKER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Step one of the background: decode the picked picture into the static field the crop
        // screen reads.
        if (requestCode == PICK_BACKGROUND && resultCode == RESULT_OK) {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                // decodeStream gives null for data it cannot read; both that and an IOException
                // end at the toast below.
                backgroundBitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                backgroundBitmap = null;
            }
            if (backgroundBitmap == null) {
                Toast.makeText(this, "Could not open the picture", Toast.LENGTH_SHORT).show();
                return;
            }
            // Reached only after the null check, so the crop screen opens with backgroundBitmap
            // set; it answers under CROP_BACKGROUND.
            startActivityForResult(new Intent(this, Best_Photo_CropBackgroundActivity.class), CROP_BACKGROUND);
        } else if (requestCode == CROP_BACKGROUND && resultCode == RESULT_OK) {
            Bitmap cropped = Best_Photo_CropBackgroundActivity.croppedImage;
            backgroundView.setImageBitmap(cropped);
            // Width over height, e.g. a 1200x800 crop gives 1.5.
            backgroundView.setAspectRatio((float) cropped.getWidth() / cropped.getHeight());
        } else if (requestCode == SELECT_SUIT && Best_Photo_SelectAssetActivity.selectedName != null) {
            // The suit is read by name from the folder the launcher fills from assets on first
            // run.
            File suit = new File(getFilesDir() + "/kids_police_suit", Best_Photo_SelectAssetActivity.selectedName);
            suitView.setImageBitmap(BitmapFactory.decodeFile(suit.getAbsolutePath()));
        } else if (requestCode == SELECT_STICKER && Best_Photo_StickerGridActivity.stickerBitmap != null) {
            stickerView.setImageBitmap(Best_Photo_StickerGridActivity.stickerBitmap);
        }
    }

    // Draws the frame's area under the background view, i.e. every layer, into one picture.
    private void onSaveClicked(View v) {
        // The picture has the background view's size, so any layer reaching past its bounds is cut
        // off.
        Bitmap picture = Bitmap.createBitmap(backgroundView.getWidth(), backgroundView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        // Shifting by the background view's left and top puts its corner at the canvas origin; a
        // view at (0, 120) moves everything up 120 px.
        canvas.translate(-backgroundView.getLeft(), -backgroundView.getTop());
        pictureFrame.draw(canvas);
        File folder = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The result is not checked, since mkdirs also returns false when the folder already
        // exists.
        folder.mkdirs();
        // The millisecond stamp gives each save its own file name.
        File file = new File(folder, "photo_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG keeps the transparent parts of the layers; the quality value of 100 does not
            // affect lossless PNG.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // On failure the editor stays open and the share screen is not started.
            Toast.makeText(this, "Could not save the picture", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, Best_Photo_ShareDeleteActivity.class);
        // The share screen gets the file by absolute path under the "path" extra, the same key My
        // Work uses.
        intent.putExtra("path", file.getAbsolutePath());
        startActivity(intent);
    }
}
