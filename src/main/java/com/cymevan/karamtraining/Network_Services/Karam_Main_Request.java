/*
 * Wraps the AndroidNetworking library for GET, form POST, multipart upload and file download
 * calls, and each call reports its outcome to a ResponseListener as plain strings. The context
 * passed to the constructor is used to build the dots loading dialog shown by make_get_request and
 * make_post_request, and the progress dialogs for downloads and uploads; make_asynk_get_req shows
 * no dialog. Every call runs asynchronously, and the caller's listener is invoked before the
 * matching dialog is dismissed. Errors reach the listener as the library error's toString text,
 * not as a parsed body.
 */
package com.cymevan.karamtraining.Network_Services;

import app.dialog.AnimationMode;
import app.dialog.DotsLoadingDialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import java.io.File;
import java.util.HashMap;

public class Karam_Main_Request {
    /**
     * Created fresh by make_download_request and multipart_request, then read back in their
     * callbacks to update and dismiss it.
     */
    ProgressDialog progressDialog;
    DotsLoadingDialog loadingDialog;
    Context mContext;

    /**
     * The no-argument constructor leaves the context and loading dialog null, so only
     * make_asynk_get_req can be used on such an instance; the other methods need a context for
     * their dialogs.
     */
    public Karam_Main_Request() {
    }

    public Karam_Main_Request(Context mContext) {
        this.mContext = mContext;
        loadingDialog = new DotsLoadingDialog.DotsDialogBuilder(this.mContext)
                .setDirection(AnimationMode.DIRECTION_FORWARD)
                .setHighlightColor(Color.YELLOW)
                .setLabel("Please wait...")
                .setLabelSize(16)
                .setLabelPadding(5)
                .setActiveDotCount(2)
                .setWidthRatio(0.22F)
                .setShadowColor(Color.WHITE)
                .build();

    }

    /**
     * Sends a GET to the url exactly as given, with no dialog and no space encoding. It logs the
     * error's message, body, detail and localized message before passing its toString to the
     * listener. Save_offline uses it for its parallel list fetches.
     */
    public void make_asynk_get_req(String url, final Karam_Main_Request.ResponseListener listener) {

        AndroidNetworking.get(url)
                .build().getAsString(new StringRequestListener() {
            @Override
            public void onError(ANError anError) {
                Log.e("error", "" + anError.getMessage());
                Log.e("error", "" + anError.getErrorBody());
                Log.e("error", "" + anError.getErrorDetail());
                Log.e("error", "" + anError.getLocalizedMessage());
                listener.onError(anError.toString());

            }

            @Override
            public void onResponse(String response) {
                Log.e("response", "" + response);
                listener.onResponse(response);
            }
        });

    }

    /**
     * Downloads url into the directory path under filename, showing a non-cancellable horizontal
     * progress bar that runs from 0 to 100. On success the listener receives the string
     * "Complete", not the file contents.
     */
    public void make_download_request(String url, String path, String filename, final Karam_Main_Request.ResponseListener listener) {
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setTitle("Downloading File");
        progressDialog.setProgress(0);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.show();

        AndroidNetworking.download(url, path, filename)
                .setTag("Download File ")
                .setPriority(Priority.HIGH)
                .build()
                .setDownloadProgressListener(new DownloadProgressListener() {
                    @Override
                    public void onProgress(long bytesDownloaded, long totalBytes) {
                        // Rounds to the nearest percent: 512 of 2048 bytes gives 25.0 + 0.5, cast
                        // to 25; 1023 of 2048 gives 49.95 + 0.5 = 50.45, cast to 50.
                        progressDialog.setProgress((int) ((bytesDownloaded * 100.0 / totalBytes) + 0.5));

                    }
                }).startDownload(new DownloadListener() {
            @Override
            public void onDownloadComplete() {

                listener.onResponse("Complete");
                progressDialog.dismiss();

            }

            @Override
            public void onError(ANError anError) {
                listener.onError(anError.toString());
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Shows the loading dialog and then GETs the url; on either outcome the dialog is dismissed
     * only after the listener has run.
     */
    public void make_get_request(String url, final Karam_Main_Request.ResponseListener listener) {
        loadingDialog.show();
        // Only spaces are encoded, each as %20, so "a b" becomes "a%20b"; other reserved
        // characters pass through unchanged.
        url=url.replaceAll(" ","%20");
        Log.e("url ", " is " + url);
        AndroidNetworking.get(url)
                .build().getAsString(new StringRequestListener() {
            @Override
            public void onError(ANError anError) {
                Log.e("error", "" + anError.getMessage());

                listener.onError(anError.toString());
                loadingDialog.dismiss();
            }

            @Override
            public void onResponse(String response) {
                Log.e("response", "" + response);
                listener.onResponse(response);
                loadingDialog.dismiss();
            }
        });

    }

    /**
     * Sends params as form body fields, with the same space encoding and dialog handling as
     * make_get_request and the fuller error logging of make_asynk_get_req.
     */
    public void make_post_request(String url, HashMap<String, String> params, final Karam_Main_Request.ResponseListener listener) {
        loadingDialog.show();
        url=url.replaceAll(" ","%20");
        Log.e("url ", " is " + url);
        AndroidNetworking.post(url)
                .addBodyParameter(params)
                .build().getAsString(new StringRequestListener() {
            @Override
            public void onError(ANError anError) {
                Log.e("error", "" + anError.getMessage());
                Log.e("error", "" + anError.getErrorBody());
                Log.e("error", "" + anError.getErrorDetail());
                Log.e("error", "" + anError.getLocalizedMessage());
                listener.onError(anError.toString());
                loadingDialog.dismiss();
            }

            @Override
            public void onResponse(String response) {
                Log.e("response", "" + response);
                listener.onResponse(response);
                loadingDialog.dismiss();
            }
        });

    }

    /**
     * Uploads the text params and the files, keyed by part name, as one multipart request, with a
     * progress bar driven by the bytes sent. Both maps are logged first, so neither may be null.
     */
    public void multipart_request(String url, HashMap<String, String> params, HashMap<String, File> filehashMap, final Karam_Main_Request.ResponseListener listener) {
        Log.e("file ", " is " + filehashMap.toString());
        Log.e("params ", " is " + params.toString());
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setTitle("uploading data");
        progressDialog.setProgress(0);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.show();
        AndroidNetworking.upload(url)
                .addMultipartParameter(params)
                .addMultipartFile(filehashMap)
                .setPriority(Priority.HIGH)
                .build()
                .setUploadProgressListener(new UploadProgressListener() {
                    @Override
                    public void onProgress(long bytesUploaded, long totalBytes) {
                        // Uses the same rounding as the download bar: 300 of 1000 bytes shows 30.
                        progressDialog.setProgress((int) ((bytesUploaded * 100.0 / totalBytes) + 0.5));
                    }
                }).getAsString(new StringRequestListener() {
            @Override
            public void onError(ANError anError) {

                listener.onError(anError.toString());
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(String response) {

                listener.onResponse(response);
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Both callbacks receive strings: onResponse gets the raw response body despite its parameter
     * name, and onError gets the library error's toString.
     */
    public interface ResponseListener {
        void onResponse(String jsonObject);

        void onError(String anError);

    }
}
