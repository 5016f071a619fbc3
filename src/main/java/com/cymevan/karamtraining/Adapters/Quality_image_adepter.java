/*
 * Shows a list of image locations as RecyclerView thumbnails, each with a remove icon. Strings
 * that URLUtil accepts as URLs load through AppUtils.load_image, and any other string loads
 * through load_image_file. Tapping a thumbnail replaces MainActivity.fragContainer with
 * Fullscreenview, passing the whole list and the tapped index, and the transaction goes on the
 * back stack. Tapping the remove icon deletes the entry from the very list the caller passed in,
 * so the caller's list shrinks too.
 */
package com.cymevan.karamtraining.Adapters;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.cymevan.karamtraining.MainActivity;
import com.cymevan.karamtraining.R;
import com.cymevan.karamtraining.constants.AppUtils;
import com.cymevan.karamtraining.fragments.Fullscreenview;

import java.util.ArrayList;

public class Quality_image_adepter extends RecyclerView.Adapter<Quality_image_adepter.ViewHolder> {
    private Activity context;
    private ArrayList<String> imageUrls;

    public Quality_image_adepter(Activity context, ArrayList<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;

    }

    @Override
    public int getItemCount() {
        return imageUrls != null ? imageUrls.size()
                : 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes when an earlier item is removed.
        return position;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final String img_url = imageUrls.get(position);
        if (URLUtil.isValidUrl(img_url)) {
            AppUtils.load_image(img_url, holder.imageView);
        } else {
            AppUtils.load_image_file(img_url, holder.imageView);
        }
                // The listener captures the bound position, which is only refreshed when this row
                // is bound again.
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Fullscreenview fullscreenview = new Fullscreenview();
                        Log.e("imageurl", "" + imageUrls);
                        Bundle b = new Bundle();
                        // The adapter's own list reference goes into the bundle, including any
                        // removals made so far.
                        b.putStringArrayList("imgurl", imageUrls);
                        b.putInt("pos", position);
                        fullscreenview.setArguments(b);
                        // commit() throws IllegalStateException if the activity has already saved
                        // its state.
                        context.getFragmentManager().beginTransaction().replace(MainActivity.fragContainer, fullscreenview)
                                .addToBackStack(null).commit();
                    }
                });

        holder.rmv_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index comes from the last bind, which is why removeAt rebinds the rows after
                // it.
                removeAt(position);
            }
        });
    }

    public void removeAt(int position) {
        // The position must be within the list, or ArrayList.remove throws
        // IndexOutOfBoundsException.
        imageUrls.remove(position);
        notifyItemRemoved(position);
        // Later rows are rebound so their listeners capture their new indices. For example,
        // removing index 1 of four items makes the former rows 2 and 3 rebind as 1 and 2.
        notifyItemRangeChanged(position, imageUrls.size());
    }

    @Override
    public Quality_image_adepter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.quality_adepter_items, parent, false);
        return new ViewHolder(view);
    }

    /**
     * The holder is static and finds both views once, then reuses them on every bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView, rmv_img;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.rimg);
            rmv_img = (ImageView) itemView.findViewById(R.id.rmv_img);
        }
    }
}
