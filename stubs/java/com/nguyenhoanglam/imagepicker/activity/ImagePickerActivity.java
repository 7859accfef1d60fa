// Stand-in for com.nguyenhoanglam.imagepicker.activity.ImagePickerActivity (the ImagePicker
// library), which the package registry this build uses does not serve (see README.md). Written
// from what FragmentSegnalazione passes and reads; the UI is built in code, with no resources.
package com.nguyenhoanglam.imagepicker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nguyenhoanglam.imagepicker.model.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Lists the device's pictures (the MediaStore's images, plus the files under the public Pictures
 * and DCIM folders) newest first, in a grid, where taps pick several. Extras read: "limit" (the
 * most that can be picked), "imageTitle" (the header); the app's other extras ("mode" 2 = pick
 * several, "showCamera" false, "imageDirectory") ask for nothing more. The OK button returns
 * RESULT_OK with an ArrayList of Image under "selectedImages", in the order they were tapped; Back
 * returns RESULT_CANCELED.
 */
public class ImagePickerActivity extends Activity {
    private static final String[] EXTENSIONS = {".jpg", ".jpeg", ".png", ".gif", ".webp", ".bmp", ".heic"};
    private static final int MAX_SCAN_DEPTH = 5;

    private final List<String> mPaths = new ArrayList<>();
    private final ArrayList<String> mSelected = new ArrayList<>();
    private int mLimit;
    private Button mDoneButton;
    private ImageAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mLimit = intent.getIntExtra("limit", 1);
        String title = intent.getStringExtra("imageTitle");
        setTitle(title);

        mPaths.addAll(findImages());

        setContentView(buildLayout(title));
        updateDoneButton();
    }

    private View buildLayout(String title) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout header = new LinearLayout(this);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setBackgroundColor(Color.rgb(33, 33, 33));
        int pad = dp(12);
        header.setPadding(pad, pad / 2, pad / 2, pad / 2);
        TextView titleView = new TextView(this);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        header.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        mDoneButton = new Button(this);
        mDoneButton.setId(android.R.id.button1);
        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSelection();
            }
        });
        header.addView(mDoneButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout body = new FrameLayout(this);
        GridView grid = new GridView(this);
        grid.setId(android.R.id.list);
        grid.setColumnWidth(dp(110));
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        grid.setHorizontalSpacing(dp(2));
        grid.setVerticalSpacing(dp(2));
        mAdapter = new ImageAdapter();
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onImageTapped(mPaths.get(position));
            }
        });
        TextView empty = new TextView(this);
        empty.setId(android.R.id.empty);
        empty.setText("Nessuna immagine trovata");
        empty.setGravity(Gravity.CENTER);
        grid.setEmptyView(empty);
        body.addView(grid, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        body.addView(empty, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    /**
     * A tap toggles the picture; at the limit a further picture replaces the only one when the
     * limit is 1, and is ignored otherwise.
     */
    private void onImageTapped(String path) {
        int index = mSelected.indexOf(path);
        if (index >= 0) {
            mSelected.remove(index);
        } else if (mSelected.size() < mLimit) {
            mSelected.add(path);
        } else if (mLimit == 1) {
            mSelected.clear();
            mSelected.add(path);
        }
        mAdapter.notifyDataSetChanged();
        updateDoneButton();
    }

    private void updateDoneButton() {
        mDoneButton.setText("OK (" + mSelected.size() + "/" + mLimit + ")");
        mDoneButton.setEnabled(!mSelected.isEmpty());
    }

    private void finishWithSelection() {
        ArrayList<Image> images = new ArrayList<>();
        for (String path : mSelected) {
            images.add(new Image(path));
        }
        Intent data = new Intent();
        data.putParcelableArrayListExtra("selectedImages", images);
        setResult(RESULT_OK, data);
        finish();
    }

    /** Every readable picture file found, newest first, each once. */
    private List<String> findImages() {
        final Map<String, Long> found = new LinkedHashMap<>();
        queryMediaStore(found);
        scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), 0, found);
        scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), 0, found);
        List<String> paths = new ArrayList<>(found.keySet());
        Collections.sort(paths, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                int byDate = Long.compare(found.get(b), found.get(a));
                return byDate != 0 ? byDate : a.compareTo(b);
            }
        });
        return paths;
    }

    @SuppressWarnings("deprecation")
    private void queryMediaStore(Map<String, Long> found) {
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, null)) {
            if (cursor == null) {
                return;
            }
            int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            while (column >= 0 && cursor.moveToNext()) {
                String path = cursor.getString(column);
                if (path != null) {
                    add(new File(path), found);
                }
            }
        } catch (RuntimeException e) {
            // No readable MediaStore (no permission, no provider): the folder scan still runs.
        }
    }

    private void scan(File dir, int depth, Map<String, Long> found) {
        if (dir == null || depth > MAX_SCAN_DEPTH) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                if (!child.getName().startsWith(".")) {
                    scan(child, depth + 1, found);
                }
            } else {
                add(child, found);
            }
        }
    }

    private static void add(File file, Map<String, Long> found) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        boolean picture = false;
        for (String extension : EXTENSIONS) {
            if (name.endsWith(extension)) {
                picture = true;
                break;
            }
        }
        if (picture && file.isFile() && file.canRead()) {
            found.put(file.getAbsolutePath(), file.lastModified());
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /** Square thumbnails; a picked one is framed and shows its place in the selection. */
    private class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mPaths.size();
        }

        @Override
        public Object getItem(int position) {
            return mPaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Cell cell = convertView instanceof Cell ? (Cell) convertView : new Cell(ImagePickerActivity.this);
            String path = mPaths.get(position);
            if (!path.equals(cell.mPath)) {
                cell.mPath = path;
                Glide.with(ImagePickerActivity.this).load(new File(path)).centerCrop().into(cell.mImage);
            }
            int order = mSelected.indexOf(path);
            cell.setPadding(order >= 0 ? dp(4) : 0, order >= 0 ? dp(4) : 0,
                    order >= 0 ? dp(4) : 0, order >= 0 ? dp(4) : 0);
            cell.setBackgroundColor(order >= 0 ? Color.rgb(0, 150, 136) : Color.TRANSPARENT);
            cell.mBadge.setVisibility(order >= 0 ? View.VISIBLE : View.GONE);
            cell.mBadge.setText(String.valueOf(order + 1));
            cell.setContentDescription(new File(path).getName() + (order >= 0 ? " (selezionata)" : ""));
            return cell;
        }
    }

    private class Cell extends FrameLayout {
        final ImageView mImage;
        final TextView mBadge;
        String mPath;

        Cell(Context context) {
            super(context);
            mImage = new ImageView(context);
            mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mImage.setBackgroundColor(Color.rgb(224, 224, 224));
            addView(mImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mBadge = new TextView(context);
            mBadge.setTextColor(Color.WHITE);
            mBadge.setBackgroundColor(Color.rgb(0, 150, 136));
            mBadge.setGravity(Gravity.CENTER);
            mBadge.setMinWidth(dp(24));
            addView(mBadge, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.END));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
