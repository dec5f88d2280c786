package best.edtphoto.kidspolice_photo_suit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.io.InputStream;

/**
 * The sticker picker's one page: a grid of the PNGs in assets/stickers. A tap hands the chosen
 * sticker to Best_Photo_StickerGridActivity.stickerBitmap and closes the picker.
 */
public class StickerFragment extends Fragment {

    /**
     * Asset file names without the folder; an adapter position indexes this array.
     */
    String[] stickerNames;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.best_photo_fragment_sticker, container, false);
        try {
            stickerNames = requireContext().getAssets().list("stickers");
        } catch (IOException e) {
            // If listing fails, the empty array gives an empty grid instead of a null for
            // getItemCount.
            stickerNames = new String[0];
        }
        RecyclerView stickerGrid = view.findViewById(R.id.stickerGrid);
        stickerGrid.setLayoutManager(new GridLayoutManager(getContext(), 3));
        stickerGrid.setAdapter(new StickerAdapter());
        return view;
    }

    private void onStickerClick(String name) {
        try (InputStream in = requireContext().getAssets().open("stickers/" + name)) {
            // decodeStream can give null; the editor then shows nothing, since it only uses a
            // non-null field.
            Best_Photo_StickerGridActivity.stickerBitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Finishes even when decoding failed, so the picker always returns to the editor, which
        // checks the field.
        requireActivity().finish();
    }

    class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerHolder> {

        @Override
        public StickerHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.best_photo_sticker_item, viewGroup, false);
            return new StickerHolder(view);
        }

        @Override
        public void onBindViewHolder(StickerHolder holder, int position) {
            String name = stickerNames[position];
            Glide.with(StickerFragment.this).load(Uri.parse("file:///android_asset/stickers/" + name)).into(holder.thumbnail);
            // Each row's name is captured at bind time, so a tap picks that row's sticker.
            holder.thumbnail.setOnClickListener(v -> onStickerClick(name));
        }

        @Override
        public int getItemCount() {
            return stickerNames.length;
        }

        class StickerHolder extends RecyclerView.ViewHolder {

            ImageView thumbnail;

            StickerHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.stickerImage);
            }
        }
    }
}
