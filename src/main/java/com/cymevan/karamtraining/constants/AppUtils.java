/*
 * Helpers shared across the app's screens: they rotate photos by their EXIF tag, convert dp to
 * pixels, pick an image size suffix for the screen, check the network, and load remote or local
 * images into views through Glide. They also hash the app's signing certificate, render HTML, hide
 * the soft keyboard on touch and return to the home fragment. Remote loads go through load_image,
 * which completes relative names to full URLs and keeps decoded copies in a static in-memory cache
 * shared by every caller. Most methods need a live Activity or Context, and go_home needs that
 * Activity to be MainActivity.
 */
package com.cymevan.karamtraining.constants;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.text.Html;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.cymevan.karamtraining.MainActivity;
import com.cymevan.karamtraining.R;
import com.cymevan.karamtraining.fragments.All_list_fragment;
import com.cymevan.karamtraining.fragments.Home_fragment;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppUtils {
    /**
     * Decodes the file and returns a copy rotated by its EXIF orientation. Only the 90, 180 and
     * 270 tags rotate; mirrored or transposed tags and unreadable EXIF leave the angle at 0. A
     * missing or undecodable file gives null.
     */
    public static Bitmap Check_oriantaion(String uri) {
        Bitmap bitmap = BitmapFactory.decodeFile(uri);
        if (bitmap == null) return null;
        ExifInterface ei;
        int rotationAngle = 0;
        try {
            ei = new ExifInterface(uri);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationAngle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationAngle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationAngle = 270;
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The angle stays 0 when the tag is normal or the EXIF read failed, so the result is then
        // an unrotated copy.
        Matrix matrix = new Matrix();
        matrix.postRotate(rotationAngle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);


    }

    /**
     * Keyed by the full URL after load_image adds its prefix. It holds copies, since Glide reuses
     * or recycles its own bitmaps once their view is cleared, and keeps the most recently used ones
     * up to an eighth of the heap. LruCache is synchronized because Glide callbacks write to it.
     */
    private static LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };


    /**
     * For example, (1080, 1920) gives "-1080x1920.jpg".
     */
    private static String sizeSuffix(int width, int height) {
        return "-" + width + "x" + height + ".jpg";
    }

    /**
     * Rounds dp times the screen density, so 16 dp at density 2.75 gives 44 px.
     */
    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = getDisplaySize(context);
        return Math.round(dp * displayMetrics.density);
    }

    public static DisplayMetrics getDisplaySize(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Reports the current size of the default display, so the width changes with orientation.
     */
    public static int getDisplayWidth(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    /**
     * Maps the raw pixel width to one of a fixed set of size suffixes. Tablets and phones have
     * separate tables, and unknown widths fall back to the largest common size in each.
     */
    public static String getWidthAndHeightCombination(Context context) {

        int width = AppUtils.getDisplaySize(context).widthPixels;
        Log.e("width=", width + "");
        Log.e("height=", AppUtils.getDisplaySize(context).heightPixels + "");

        // A tablet reporting width 1920 matches no case and gets "-2048x1536.jpg". A phone
        // reporting 1080 gets "-1080x1920.jpg".
        if (isTablet(context)) {
            switch (width) {


                case 2560:
                    return sizeSuffix(2560, 1600);
                case 2048:
                    return sizeSuffix(2048, 1536);

                case 1024:
                    return sizeSuffix(1024, 600);
                case 1280:
                    return sizeSuffix(1280, 800);
                default:
                    return sizeSuffix(2048, 1536);

            }
        } else {
            switch (width) {
                case 1440:
                    return sizeSuffix(1440, 2560);

                case 1080:
                    return sizeSuffix(1080, 1920);


                case 720:
                    return sizeSuffix(720, 1280);

                case 480:
                    return sizeSuffix(480, 800);

                case 768:
                    return sizeSuffix(768, 1280);

                case 320:
                    return sizeSuffix(320, 480);

                default:
                    return sizeSuffix(1080, 1920);
            }
        }
    }


    /**
     * Gives false when there is no active network at all, not only when one is disconnected.
     */
    public static boolean isNetworkAvailable(final Activity a) {
        ConnectivityManager connectivityManager = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active_info = connectivityManager.getActiveNetworkInfo();
        return active_info != null && active_info.isConnected();
    }






    /**
     * The smallest width does not change with rotation, so a device gets the same answer in
     * portrait and landscape.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().smallestScreenWidthDp >= 600);
    }

    @SuppressLint("CheckResult")
    public static void load_image(String url, final ImageView imageView) {

        // A null URL leaves the view untouched, with no placeholder or fallback image.
        if (url == null) return;
        // Names without "http" are treated as paths under the upload folder. An empty string is
        // not prefixed and fails the validity check below.
        if (!url.equals("") && !url.contains("http")) {
            url = "https://media.example/uploads/" + url;
        }
        // A list row's view may still wait for the load of the row it showed before. That load is
        // cancelled, so it can't replace the image set below when it ends.
        Glide.with(AppController.getInstance()).clear(imageView);
        // The bare folder URL is rejected too, so a name that prefixes to nothing shows the
        // fallback image.
        if (!URLUtil.isValidUrl(url) || url.equals("https://media.example/uploads/")) {
            imageView.setImageResource(R.drawable.noimage1);
        } else {

            // On a cache hit the bitmap is set at once and no Glide request starts.
            if (bitmapCache.get(url) != null) {
                imageView.setImageBitmap(bitmapCache.get(url));
            } else {
                // The listener reads the URL back from the tag because url is reassigned above.
                // Java therefore cannot capture it in the anonymous class.
                imageView.setTag(url);
                Glide
                        .with(AppController.getInstance())
                        .asBitmap()
                        .load(url)
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.progress_bar_bg)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                imageView.setImageBitmap(resource);
                                // Storing a copy keeps the cached bitmap valid after Glide
                                // reclaims the one it set.
                                bitmapCache.put(imageView.getTag().toString(), resource.copy(resource.getConfig(), false));
                                // Returning false lets Glide still deliver the bitmap to the view
                                // target as usual.
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                imageView.setImageResource(R.drawable.noimage1);
                                return false;
                            }
                        })
                        .into(imageView);


            }
        }
    }
    /**
     * Skips both the disk and memory caches, so a file rewritten at the same path is read again on
     * each call.
     */
    public static void load_image_file(String url, ImageView imv){

        Log.e("file url "," is "+url);

              Glide.with(AppController.getInstance())
                .load(url)
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true))
                .into(imv);

    }
    /**
     * "SHA" is SHA-1. Base64.DEFAULT ends the result in a newline. It returns the
     * hash of the last signature, or null if any step throws.
     */
    public static String printKeyHash(Activity context) {

        PackageInfo info;
        String keyHash = null;
        try {
            String packageName = context.getApplicationContext().getPackageName();
            info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Log.e("Package Name=", context.getApplicationContext().getPackageName());

            // Each signature overwrites keyHash, so with several signatures only the last one is
            // returned, though all are logged.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                keyHash = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                Log.e("Key Hash=", keyHash);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            Log.e("Name not found", e1.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("No such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }
        return keyHash;

    }
    /**
     * A null tag handler means unknown tags are handled by the default rules of Html.fromHtml.
     * <img> sources go to imageGetter.
     */
    public static void setHtmlText(final TextView textview, final  String html, Html.ImageGetter imageGetter) {
        textview.setText(Html.fromHtml(html, imageGetter, null));

    }

    /**
     * Walks the view tree recursively from the given root. Every non-EditText view, layout
     * containers included, gets a listener that hides the keyboard, and any touch listener it
     * already had is replaced.
     */
    public static void setupUI(View view, final Activity activity) {

        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(activity);
                    // Returning false leaves the touch unconsumed, so clicks and scrolling on the
                    // view still work.
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView, activity);
            }
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        // The window token comes from the focused view. With nothing focused there is no token, so
        // nothing is hidden.
        View focusView = activity.getCurrentFocus();
        if (focusView != null)
            inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void go_home(Activity activity) {
        Fragment fragment;
        int frag_id;

        // A positive main_frag_id means the home screen is a list fragment for that id. Otherwise
        // the plain home fragment loads with id 0.
        if (MainActivity.main_frag_id > 0) {
            fragment = new All_list_fragment();
            frag_id = MainActivity.main_frag_id;
        } else {
            fragment = new Home_fragment();
            frag_id = 0;

        }
        ((MainActivity) activity).load_fragment(fragment, frag_id);
    }

    public static void snack_bar_show(Activity a, String message) {
        // Anchors the snackbar to the activity's content root, so it works without a
        // CoordinatorLayout in the layout.
        Snackbar.make(a.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }
}
