/*
 * Lists every image in external MediaStore, ordered by _ID, in a three-column grid and lets the
 * user pick some of them. The cursor is copied into the parallel arrays imagePaths and selected,
 * indexed by adapter position. The adapter's tap handlers flip entries in selected and update
 * selectedCount and its label. The Select button joins the chosen file paths with "|" and returns
 * them in the "data" extra with RESULT_OK. Back returns RESULT_CANCELED, and the "size" extra
 * lowers how many thumbnails can be picked.
 */
package com.cymevan.karamtraining.constants;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cymevan.karamtraining.R;

public class GalleryActivity extends Activity {

    /**
     * Both arrays have length count, and index i in each refers to the same cursor row and grid
     * position.
     */
    private boolean[] selected;
    private String[] imagePaths;

    private int count;
    public TextView slctn_txt;
    /**
     * requiredSize comes from the "size" extra, defaulting to 0. selectedCount counts picks made
     * on thumbnails and drives the "N Selected" label.
     */
    int requiredSize,selectedCount=0;
    ImageView backButton;

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity.
        setResult(RESULT_CANCELED);

        super.onBackPressed();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_activity);
        Intent intent = getIntent();
        requiredSize = intent.getIntExtra("size", 0);
        RecyclerView grid = (RecyclerView) findViewById(R.id.grdImages);
        slctn_txt=(TextView)findViewById(R.id.slctn_txt);
        backButton=(ImageView)findViewById(R.id.bck_btn);
        grid.setLayoutManager(new GridLayoutManager(GalleryActivity.this, 3, GridLayoutManager.VERTICAL, false));
        grid.setPadding(3, 6, 3, 6);
        Button selectBtn = (Button) findViewById(R.id.btnSelect);
        final String order = MediaStore.Images.Media._ID;
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
        Cursor imagecursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, order);
        int image_column_index = imagecursor.getColumnIndex(MediaStore.Images.Media._ID);
        this.count = imagecursor.getCount();
        this.imagePaths = new String[this.count];
        int[] imageIDs = new int[this.count];
        this.selected = new boolean[this.count];
        // Every row is copied into the arrays, so the adapter reads only the arrays. Closing the
        // cursor after setAdapter therefore leaves the grid working.
        for (int i = 0; i < this.count; i++) {
            imagecursor.moveToPosition(i);
            imageIDs[i] = imagecursor.getInt(image_column_index);
            int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
            imagePaths[i] = imagecursor.getString(dataColumnIndex);
        }
        ImageAdapter imageAdapter = new ImageAdapter();
        grid.setAdapter(imageAdapter);
        imagecursor.close();
        selectBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                final int len = selected.length;
                int cnt = 0;
                StringBuilder selectImages = new StringBuilder();
                // For example, picks at 0 and 2 give "pathA|pathC|", including the trailing
                // separator.
                for (int i = 0; i < len; i++) {
                    if (selected[i] == true) {
                        cnt++;
                        selectImages.append(imagePaths[i]);
                        selectImages.append("|");
                    }

                }
                // At least one pick is required; otherwise the screen stays open with a toast.
                if (cnt == 0) {
                    Toast.makeText(getApplicationContext(), "Please select at least one image", Toast.LENGTH_LONG).show();
                } else {
                    Log.d("SelectedImages", selectImages.toString());
                    Intent i = new Intent();
                    i.putExtra("data", selectImages.toString());
                    setResult(RESULT_OK, i);
                    finish();
                }
            }
        });
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Reads count, selected and imagePaths from the enclosing activity, so its size and state
     * follow those arrays.
     */
    public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

        @Override
        public int getItemCount() {
            return count;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            // The position is stored as both views' IDs. Click handlers read it back from the
            // view, and a recycled holder gets the new position on rebind.
            holder.checkBox.setId(position);
            holder.thumbnail.setId(position);
            final int id = holder.checkBox.getId();
            // Views are recycled, so each bind restores the overlay and checkbox from selected[]
            // and not from the view's old state.
            if (selected[id]) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.blurOverlay.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setVisibility(View.GONE);
                holder.blurOverlay.setVisibility(View.GONE);
            }
            // The checkbox is shown only while its image is selected, so a tap here usually
            // deselects and lowers selectedCount. The select branch leaves the count unchanged.
            holder.checkBox.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v;
                    int id = cb.getId();
                    if (selected[id]) {
                        cb.setChecked(false);
                        selected[id] = false;
                        holder.checkBox.setVisibility(View.GONE);
                        holder.blurOverlay.setVisibility(View.GONE);
                        selectedCount--;
                        slctn_txt.setText(selectedCount + " Selected");

                    } else {
                        cb.setChecked(true);
                        selected[id] = true;
                        holder.checkBox.setVisibility(View.VISIBLE);
                        holder.blurOverlay.setVisibility(View.VISIBLE);
                    }
                }
            });
            holder.thumbnail.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // The cap is 5 minus requiredSize; for example, size 2 allows 3. Once
                    // selectedCount equals it, thumbnail taps do nothing, whether selecting or
                    // deselecting, while checkbox taps still deselect.
                    if(5-requiredSize!=selectedCount) {
                        int id = holder.checkBox.getId();
                        if (selected[id]) {
                            holder.checkBox.setChecked(false);
                            selected[id] = false;
                            holder.checkBox.setVisibility(View.GONE);
                            holder.blurOverlay.setVisibility(View.GONE);
                            selectedCount--;
                            slctn_txt.setText(selectedCount + " Selected");
                        } else {
                            holder.checkBox.setChecked(true);
                            selected[id] = true;
                            holder.checkBox.setVisibility(View.VISIBLE);
                            holder.blurOverlay.setVisibility(View.VISIBLE);
                            selectedCount++;
                            slctn_txt.setText(selectedCount + " Selected");
                        }
                    }
                }
            });
            AppUtils.load_image_file(imagePaths[position],holder.thumbnail);
            holder.id = position;
        }


        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            // The item is inflated with attachToRoot false, because RecyclerView adds the view
            // itself.
            View view = layoutInflater.inflate(R.layout.galleryitem, parent, false);
            return new ViewHolder(view);
        }

        /**
         * Caches the thumbnail, checkbox and overlay views so binding skips repeated lookups.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public int id;
            ImageView thumbnail;
            CheckBox checkBox;
            FrameLayout blurOverlay;
            ViewHolder(View itemView) {
                super(itemView);
                thumbnail = (ImageView) itemView.findViewById(R.id.imgThumb);
                checkBox = (CheckBox) itemView.findViewById(R.id.chkImage);
                blurOverlay=(FrameLayout)itemView.findViewById(R.id.bg_blured);
            }
        }
    }
}
