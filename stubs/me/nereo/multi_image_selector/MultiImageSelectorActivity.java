/*
 * Shows the media store's image paths as a plain text list, with no thumbnails, folder switcher or
 * camera entry, unlike the library's picker, which lays out thumbnails in a grid, lets the user
 * switch between image folders and can offer a camera tile.
 */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Stand-in for multi-image-selector's picker screen. Lists the images in the device's media store,
 * newest first; in multi mode up to max_select_count can be ticked and "OK" returns them, in
 * single mode a tap returns the one image. The paths go back in "select_result".
 */
public class MultiImageSelectorActivity extends Activity {

    private final ArrayList<String> paths = new ArrayList<>();
    private ListView listView;
    private int max;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        max = intent.getIntExtra(MultiImageSelector.EXTRA_SELECT_COUNT, 9);
        final boolean single = intent.getIntExtra(MultiImageSelector.EXTRA_SELECT_MODE, MultiImageSelector.MODE_MULTI) == MultiImageSelector.MODE_SINGLE;
        loadImages();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(this);
        listView.setChoiceMode(single ? ListView.CHOICE_MODE_NONE : ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, single ? android.R.layout.simple_list_item_1
                : android.R.layout.simple_list_item_multiple_choice, paths));
        ArrayList<String> preselected = intent.getStringArrayListExtra(MultiImageSelector.EXTRA_DEFAULT_SELECTED_LIST);
        if (preselected != null && !single) {
            for (int i = 0; i < paths.size(); i++) {
                listView.setItemChecked(i, preselected.contains(paths.get(i)));
            }
        }
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (single) {
                ArrayList<String> result = new ArrayList<>();
                result.add(paths.get(position));
                finishWith(result);
            } else if (checked().size() > max) {
                listView.setItemChecked(position, false);
                Toast.makeText(this, "max " + max, Toast.LENGTH_SHORT).show();
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        if (!single) {
            Button done = new Button(this);
            done.setText(android.R.string.ok);
            done.setOnClickListener(v -> finishWith(checked()));
            root.addView(done);
        }
        setContentView(root);
    }

    private ArrayList<String> checked() {
        ArrayList<String> result = new ArrayList<>();
        SparseBooleanArray states = listView.getCheckedItemPositions();
        for (int i = 0; states != null && i < paths.size(); i++) {
            if (states.get(i)) result.add(paths.get(i));
        }
        return result;
    }

    private void finishWith(ArrayList<String> result) {
        Intent data = new Intent();
        data.putStringArrayListExtra(MultiImageSelector.EXTRA_RESULT, result);
        setResult(RESULT_OK, data);
        finish();
    }

    private void loadImages() {
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        } catch (SecurityException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
