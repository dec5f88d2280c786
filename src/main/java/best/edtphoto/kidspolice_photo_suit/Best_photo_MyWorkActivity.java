/*
 * Lists the PNG files in the app's external Pictures folder, sorted by path, as a two-column grid.
 * Glide loads each thumbnail from the file path at the same index. A tap starts the share/delete
 * screen with that path and closes this one. The list is built once in onCreate, so files added or
 * removed while the screen is open appear only when it is opened again.
 */
package best.edtphoto.kidspolice_photo_suit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Grid of the pictures saved by the editor (PNGs in the app's Pictures folder); tapping one opens
 * it in Best_Photo_ShareDeleteActivity.
 */
public class Best_photo_MyWorkActivity extends AppCompatActivity {

    /**
     * Absolute paths; an adapter position is an index into this list.
     */
    ArrayList<String> filePaths;
    ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.best_photo_activity_my_work);
        // Filled before the adapter exists, since getItemCount reads its size.
        loadFiles();

        backButton = findViewById(R.id.imageViewBack);
        backButton.setOnClickListener(v -> finish());

        RecyclerView photoGallery = findViewById(R.id.gridView1);
        photoGallery.setLayoutManager(new GridLayoutManager(this, 2));
        photoGallery.setAdapter(new FileAdapter(this));
    }

    private void loadFiles() {
        filePaths = new ArrayList<>();
        // listFiles returns null when the folder is missing or unreadable; the list then stays
        // empty and the grid shows nothing.
        File[] files = getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Only names ending in lower-case ".png" are kept; other files are skipped.
            if (file.getName().endsWith(".png")) {
                filePaths.add(file.getAbsolutePath());
            }
        }
        // Sorts by the full path string; all share one folder, so this orders by file name.
        Collections.sort(filePaths);
    }

    private void onItemClick(int position) {
        Intent intent = new Intent(this, Best_Photo_ShareDeleteActivity.class);
        intent.putExtra("path", filePaths.get(position));
        startActivity(intent);
        // The share/delete screen opens a fresh My Work on back or delete, so this one closes.
        finish();
    }

    class FileAdapter extends RecyclerView.Adapter<FileAdapter.ItemViewHolder> {

        private final LayoutInflater inflater;

        FileAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = inflater.inflate(R.layout.best_photo_raw_item, viewGroup, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            Glide.with(Best_photo_MyWorkActivity.this).load(filePaths.get(position)).into(holder.thumbnail);
            // The position is captured at bind time; the list never changes while the screen is
            // open, so it stays valid.
            holder.container.setOnClickListener(v -> onItemClick(position));
        }

        @Override
        public int getItemCount() {
            return filePaths.size();
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {

            ImageView thumbnail;
            LinearLayout container;

            ItemViewHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.image);
                container = itemView.findViewById(R.id.parentlin);
            }
        }
    }
}
