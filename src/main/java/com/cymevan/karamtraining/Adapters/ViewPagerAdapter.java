/*
 * Pages through a list of image or PDF paths, one inflated pager_layout per page, each holding a
 * zoomable image and a WebView of which only one stays visible. instantiateItem picks the view by
 * file extension. While a PDF loads in the WebView it shows the shared loading dialog, and
 * onPageFinished dismisses it; destroyItem removes the page again. getCount lets the size field
 * cap how many paths are shown.
 */
package com.cymevan.karamtraining.Adapters;

import app.dialog.AnimationMode;
import app.dialog.DotsLoadingDialog;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cymevan.karamtraining.R;
import com.cymevan.karamtraining.constants.AppUtils;
import com.cymevan.karamtraining.constants.TouchImageView;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {

    Context context;
    /**
     * Overwritten by each instantiateItem call, so it only refers to the WebView of the page built
     * most recently.
     */
    WebView webView;
    /**
     * One dialog serves all pages; whichever PDF page finishes loading first dismisses it.
     */
    DotsLoadingDialog loadingDialog;
    private LayoutInflater inflater;
    private ArrayList<String> imagePaths;
    private int size;

    public ViewPagerAdapter(Context context, int size, ArrayList<String> imagePaths) {
        this.context = context;
        this.size = size;
        this.imagePaths = imagePaths;
        inflater = LayoutInflater.from(context);
        loadingDialog = new DotsLoadingDialog.DotsDialogBuilder(context)
                .setDirection(AnimationMode.DIRECTION_FORWARD)
                .setHighlightColor(Color.WHITE)
                .setLabel("Loading...")
                .setLabelSize(16)
                .setLabelPadding(5)
                .setActiveDotCount(2)
                .setWidthRatio(.22F)
                .setShadowColor(Color.YELLOW)
                .build();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // A nonzero size caps the count: 5 paths with size 3 give 3 pages, 5 paths with size 0
        // give 5, and 2 paths with size 3 give 2.
        if (imagePaths == null)
            return 0;
        else if (imagePaths.size() > size && size != 0)
            return size;
        else
            return imagePaths.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View imageLayout = inflater.inflate(R.layout.pager_layout, container, false);

        TouchImageView imgView = (TouchImageView) imageLayout.findViewById(R.id.image_show);
        String image = imagePaths.get(position);
        webView = (WebView) imageLayout.findViewById(R.id.webView1);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loadingDialog.dismiss();
            }
        });
        // Takes the text after the last dot, so "docs/plan.pdf" gives "pdf"; the comparison below
        // is case-sensitive, so "plan.PDF" goes down the image path.
        String extension = image.substring(image.lastIndexOf(".") + 1);
        Log.e("file extension", " is " + extension);

        if (extension.equals("pdf")) {
            imgView.setVisibility(View.GONE);
            loadingDialog.show();
            // The PDF is shown by loading the Google Docs viewer page with the path appended, and
            // the dialog stays up until onPageFinished fires.
            webView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + image);
        } else {
            // Paths that are valid URLs go to AppUtils.load_image, and anything else goes to
            // AppUtils.load_image_file.
            if (URLUtil.isValidUrl(image)) {
                AppUtils.load_image(image, imgView);
            } else {
                AppUtils.load_image_file(image, imgView);
            }
            webView.setVisibility(View.GONE);
        }

        container.addView(imageLayout);
        // The tag "view" plus the position lets a caller find a page with findViewWithTag, for
        // example "view2" for the third page.
        imageLayout.setTag("view" + position);
        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity check is enough
        // and destroyItem can cast the key straight back to a View.
        return view == object;
    }

}
