/*
 * onCreate wires the back button, the done button and a three-column grid, then loadImages queries
 * MediaStore on a background thread and posts the result to the UI thread, where it replaces
 * images and redraws the grid. Each tap goes through toggle, which keeps selected within
 * ImagePicker's select limit and then updates that tile and the done button. Done sets RESULT_OK
 * with selected; back finishes without setting a result.
 */
package educate.dosmono.common.widget.imagepicker.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;

import educate.dosmono.common.R;
import educate.dosmono.common.widget.imagepicker.ImagePicker;
import educate.dosmono.common.widget.imagepicker.bean.ImageItem;
import educate.fenrorex.common.util.DimenUtils;

/**
 * Grid of the pictures on the device, newest first: tapping marks up to the picker's select
 * limit, and "done" returns them as ArrayList<ImageItem> in extra "extra_result_items".
 */
public class ImageGridActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Column count; it also divides the screen width into square tiles, for example 1080 px / 3 =
     * 360 px each.
     */
    private static final int SPAN = 3;

    /**
     * Written only on the UI thread, inside the posted runnable, because the adapter reads it
     * there.
     */
    private final ArrayList<ImageItem> images = new ArrayList<>();
    /**
     * Keeps tap order, and is the very list sent back as the result.
     */
    private final ArrayList<ImageItem> selected = new ArrayList<>();
    private ImagePicker imagePicker;
    private Button doneButton;
    private GridAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_activity_image_grid);
        imagePicker = ImagePicker.getInstance();

        findViewById(R.id.picker_iv_back).setOnClickListener(this);
        doneButton = findViewById(R.id.picker_btn_done);
        doneButton.setOnClickListener(this);

        RecyclerView recyclerView = findViewById(R.id.picker_rv_images);
        recyclerView.setLayoutManager(new GridLayoutManager(this, SPAN));
        adapter = new GridAdapter();
        recyclerView.setAdapter(adapter);
        // Run before any pictures load, so the button starts disabled and shows a count of 0.
        refreshDone();
        loadImages();
    }

    private void loadImages() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Built off the UI thread and only handed over whole, so the adapter never sees a
                // half-filled list.
                final ArrayList<ImageItem> found = new ArrayList<>();
                String[] projection = {MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.SIZE, MediaStore.Images.Media.MIME_TYPE,
                        MediaStore.Images.Media.DATE_ADDED};
                // try-with-resources closes the cursor even when reading a row fails.
                try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
                    // ContentResolver.query may return null, in which case the loop never runs and
                    // an empty list is posted.
                    while (cursor != null && cursor.moveToNext()) {
                        ImageItem item = new ImageItem();
                        // Column indexes 0 to 4 follow the order of the projection array above.
                        item.name = cursor.getString(0);
                        item.path = cursor.getString(1);
                        item.size = cursor.getLong(2);
                        item.mimeType = cursor.getString(3);
                        item.addTime = cursor.getLong(4);
                        // Rows without a path are dropped, since equality, selection and drawing
                        // all go by path.
                        if (item.path != null) {
                            found.add(item);
                        }
                    }
                } catch (Exception e) {
                    // The rows read before the failure are still posted below.
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        images.clear();
                        images.addAll(found);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    private void refreshDone() {
        // Enabled only when at least one picture is marked.
        doneButton.setEnabled(!selected.isEmpty());
        // The string is given the count and the limit, for example 2 and 9.
        doneButton.setText(getString(R.string.start_picker_done, selected.size(), imagePicker.getSelectLimit()));
    }

    private void toggle(ImageItem item, int position) {
        // contains uses ImageItem.equals, which compares paths.
        if (selected.contains(item)) {
            selected.remove(item);
        } else if (selected.size() < imagePicker.getSelectLimit()) {
            selected.add(item);
        } else {
            // At the limit a tap on an unmarked picture only shows this toast: with 9 of 9 marked,
            // a tenth tap returns here and nothing is redrawn.
            Toast.makeText(this, getString(R.string.start_picker_limit, imagePicker.getSelectLimit()),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the tapped tile is rebound to show its new check state.
        adapter.notifyItemChanged(position);
        refreshDone();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.picker_iv_back) {
            finish();
        } else if (v.getId() == R.id.picker_btn_done) {
            Intent data = new Intent();
            // Sent as a Serializable extra, since ArrayList and ImageItem both implement
            // Serializable.
            data.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, selected);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private class GridAdapter extends RecyclerView.Adapter<GridAdapter.Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.start_item_image_grid, parent, false);
            int size = DimenUtils.getScreenWidth(parent.getContext()) / SPAN;
            // Square tiles whose side is the screen width divided by SPAN.
            view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final Holder holder, int position) {
            final ImageItem item = images.get(position);
            // The same tile size is asked of the loader, so decoded bitmaps match the tile.
            int size = DimenUtils.getScreenWidth(ImageGridActivity.this) / SPAN;
            if (imagePicker.getImageLoader() != null) {
                imagePicker.getImageLoader().displayImage(ImageGridActivity.this, item.path, holder.image, size, size);
            }
            // Set on every bind, because a recycled holder may still show the mark of another
            // picture.
            holder.check.setSelected(selected.contains(item));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, since rows may have moved since this bind.
                    toggle(item, holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return images.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final ImageView image;
            final View check;

            Holder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.picker_iv_image);
                check = itemView.findViewById(R.id.picker_iv_check);
            }
        }
    }
}
