/*
 * Fragment that shows a server-rendered report page in a WebView and keeps a copy of its HTML for
 * offline viewing. The "frag_id" argument picks the page and heading, and a timestamp is added to
 * the query string. When a network is connected, the page loads live behind a dots dialog. Once
 * loading finishes, the page is asked to send its HTML back through the HTMLOUT bridge, which
 * stores it in the local database keyed by user id and base url. With no connection, loadFromCache
 * shows that stored HTML instead. Other JavaScript bridges let page buttons open image or edit
 * fragments through load_fragment, or start a file download. onCreateView sets everything up, and
 * url must be filled from the arguments before either the saving path or the cache path runs.
 */
package com.cymevan.karamtraining.fragments;

import app.dialog.AnimationMode;
import app.dialog.DotsLoadingDialog;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymevan.karamtraining.MainActivity;
import com.cymevan.karamtraining.Network_Services.Karam_Main_Request;
import com.cymevan.karamtraining.R;
import com.cymevan.karamtraining.constants.AppUtils;
import com.cymevan.karamtraining.constants.Check_permissions;
import com.cymevan.karamtraining.database_classes.Upload_database;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Web_view extends Fragment {

    public WebView mWebView;
    View rootView;
    /**
     * Base page address without the datetime parameter; it is the key both when HtmlSaver stores
     * HTML and when loadFromCache queries it, so the two paths match.
     */
    String url;
    RelativeLayout printButton,rootLayout;
    /**
     * Read from the arguments; it selects the page in onCreateView and is forwarded unchanged by
     * the assessment and medical edit bridges.
     */
    int fragId;
    String eventId, traineeId;
    Upload_database uploadDatabase;
    /**
     * Produces compact local timestamps of 15 characters (8 date digits, an underscore, 6 time
     * digits), appended to request URLs so each request address differs.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    DotsLoadingDialog progressDialog;
    /**
     * Requested in onCreateView whenever any of them is not yet granted.
     */
    String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CLEAR_APP_CACHE};
     TextView headingView;

    /**
     * Reads the saved HTML for the current user and base url, opening the database before the
     * query and closing it after the cursor is released.
     */
    private void loadFromCache() {
        String sql = "select html_data from webview_tbl where user_id='" + MainActivity.user_id + "'" + " AND url='" + url+"'";
        String html_data="";
        uploadDatabase.open();
        Cursor c = uploadDatabase.getSingle_Rowdata(sql);
        // With zero matching rows nothing is loaded and the WebView keeps whatever it showed
        // before.
        if (c.getCount() > 0) {
            c.moveToFirst();
            // If several rows match, each pass overwrites html_data, so the row the cursor returns
            // last is the one displayed.
            do {
                Log.e("loop count", "is run");
                html_data = c.getString(0);
            } while (c.moveToNext());

            Log.e("dta from db1", "is " + html_data);

            // loadData with an explicit utf-8 charset keeps non-ASCII text in the stored page from
            // being misread.
            mWebView.loadData(html_data, "text/html; charset=utf-8", "UTF-8");


        }
        c.close();
        uploadDatabase.close();



    }

    //Checking network connectivity
    private boolean isNetworkConnected() {
        // Returns false when there is no active network at all, which sends onCreateView to the
        // cached copy.
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }

    /**
     * Recursively deletes files whose last-modified time is older than the given number of days
     * and returns how many were removed. For days = 30, the cutoff is now minus 30 × 86,400,000
     * ms, which is 2,592,000,000 ms. The 1000L literal makes that product a long, so it cannot
     * overflow an int.
     */
    static int deleteFilesOlderThan(final File fileOrDirectory, int days) {

        int deletedFiles = 0;
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {

            try {

                // listFiles returns null when the directory cannot be read; iterating it then
                // throws, and the catch below logs it and returns the count so far.
                for (File child : fileOrDirectory.listFiles()) {

                    // Children are cleaned first, so a directory emptied here can itself be
                    // deleted below if it is old enough; deleting a non-empty directory fails and
                    // is not counted.
                    if (child.isDirectory())
                        deletedFiles += deleteFilesOlderThan(child, days);

                    if (child.lastModified() < new Date().getTime() - days * (24 * 3600 * 1000L) &&
                            child.delete())
                        deletedFiles++;
                }
            } catch (Exception ex) {
                Log.e("TAG", String.format("Failed to clean the cache, error %s", ex.getMessage()));
            }
        }

        return deletedFiles;
    }

    //Printing the webview
    private void printWebView(WebView webView) {
        // Get a PrintManager instance
        PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);

        // Get a print adapter instance
        PrintDocumentAdapter printAdapter=null;
                // API 22 and above use the overload that takes a document name; older versions use
                // the no-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    printAdapter =
                            webView.createPrintDocumentAdapter("MyDocument");
                }
                else {
                    printAdapter =
                            webView.createPrintDocumentAdapter();
                }


        // Create a print job with name and adapter instance
        String jobName = getString(R.string.app_name) + " Print";
        // Default attributes are passed, so paper size and similar choices are left to the system
        // print dialog.
        printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
    }

    /**
     * Downloads the file named in a link into Karam_Training/Downloads on external storage. The
     * URL must contain '='; the text between the first and second '=' is taken as the file path.
     * For example, ".../get.php?file=docs/a.pdf" gives parts[1] "docs/a.pdf".
     */
    private void downloadFile(String URL) {


        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Karam_Training/Downloads";
        final File myDir = new File(dir);
        String[] parts = URL.split("=");

        // Creates the target folder before the download starts; the return value is ignored, so an
        // existing folder is fine.
        myDir.mkdirs();
        String fileName = new File(parts[1]).getName();
        // getName keeps only the last path segment, so "docs/a.pdf" becomes "a.pdf". Names that
        // are empty, "." or ".." are refused before any request is made.
        if (fileName.isEmpty() || fileName.equals(".") || fileName.equals("..")) {
            Log.e("error", "invalid file name " + parts[1]);
            return;
        }
        // Karam_Main_Request performs the transfer; only success shows a snackbar, and failures
        // are just logged.
        new Karam_Main_Request(getActivity()).make_download_request(URL, dir, fileName, new Karam_Main_Request.ResponseListener() {
            @Override
            public void onError(String message) {

                Log.e("error", "" + message);

            }

            @Override
            public void onResponse(String response) {
                Log.e("response", "" + response);
                AppUtils.snack_bar_show(getActivity(),"File Downloading Completed.");
            }
        });


    }

    /**
     * Prunes the app's cache directory of files older than daysToKeep; onCreateView calls it with
     * 30 before each load.
     */
    public static void clearCache(final Context context, final int daysToKeep) {

        final File cacheDir = context.getCacheDir();
        Log.i("TAG", String.format("Starting cache prune, deleting files older than %d days", daysToKeep));
        int numDeletedFiles = deleteFilesOlderThan(cacheDir, daysToKeep);
        Log.i("TAG", String.format("Cache pruning completed, %d files deleted", numDeletedFiles));
    }

    public static void clearCookies(Context context) {

        // API 22 and newer clear and flush through CookieManager alone. Older versions route the
        // same removal through a CookieSyncManager session so it is written out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Log.e("C.TAG", "Using clearCookies code for API >=" + Build.VERSION_CODES.LOLLIPOP_MR1);
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            Log.e("C.TAG", "Using clearCookies code for API <" + Build.VERSION_CODES.LOLLIPOP_MR1);
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    /**
     * Adds event_id to the caller's bundle and swaps the target fragment into the main container,
     * on the back stack so Back returns here. commitAllowingStateLoss avoids the
     * IllegalStateException that commit throws once state has been saved.
     */
    public void load_fragment(Fragment frag_name, Bundle bundle) {
        bundle.putString("event_id", eventId);
        frag_name.setArguments(bundle);
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction()
                .replace(MainActivity.fragContainer, frag_name).addToBackStack(null).commitAllowingStateLoss();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(
                R.layout.web_view, container, false);
        // Lets the report rotate freely regardless of orientation locks elsewhere.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        // The permission request is fired without waiting for a result; setup continues
        // immediately.
        if (!Check_permissions.hasPermissions(getActivity(), permissions)) {
            Check_permissions.request_permissions(getActivity(), permissions);
        }

        headingView=(TextView)rootView.findViewById(R.id.hding_tv);
        printButton = rootView.findViewById(R.id.prnt_btn);
        rootLayout=(RelativeLayout)rootView.findViewById(R.id.root_lay);

        mWebView = (WebView) rootView.findViewById(R.id.webview);

        uploadDatabase = new Upload_database(getActivity());
        progressDialog = new DotsLoadingDialog.DotsDialogBuilder(getActivity())
                .setDirection(AnimationMode.DIRECTION_FORWARD)
                .setHighlightColor(Color.YELLOW)
                .setLabel("Please wait...")
                .setLabelSize(16)
                .setLabelPadding(5)
                .setActiveDotCount(2)
                .setWidthRatio(0.22f)
                .setShadowColor(Color.WHITE)
                .build();

        // JavaScript must stay enabled for the bridges and the HTMLOUT capture to work; cache is
        // disabled so each load goes to the network.
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setAppCacheMaxSize(0);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Each bridge is reachable from page script by its registered name, e.g.
        // window.ADD0.photo_click(traineeId). ADD0 to ADD3 differ only in the "day" value, "0" to
        // "3", passed to Add_Day_Image_frag.
        mWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void photo_click(String data) {

                Bundle bundle = new Bundle();
                bundle.putString("day", "0");
                bundle.putString("trainee_id", data);
                load_fragment(new Add_Day_Image_frag(), bundle);
                Log.e("data 1 ", " is " + data);
            }
        }, "ADD0");
        mWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void day1_click(String data) {

                Bundle bundle = new Bundle();
                bundle.putString("day", "1");
                bundle.putString("trainee_id", data);
                load_fragment(new Add_Day_Image_frag(), bundle);
                Log.e("data 1 ", " is " + data);
            }
        }, "ADD1");
        mWebView.addJavascriptInterface(new Object() {

            @JavascriptInterface
            public void day2_click(String data) {
                Bundle bundle = new Bundle();
                bundle.putString("day", "2");
                bundle.putString("trainee_id", data);
                load_fragment(new Add_Day_Image_frag(), bundle);
                Log.e("data 2 ", " is " + data);
            }
        }, "ADD2");
        mWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void day3_click(String data) {
                Bundle bundle = new Bundle();
                bundle.putString("day", "3");
                bundle.putString("trainee_id", data);
                load_fragment(new Add_Day_Image_frag(), bundle);
                Log.e("data 3 ", " is " + data);
            }

        }, "ADD3");
        // EDIT opens Add_fragment with frag_id fixed at 2, whereas AssesmentEDIT and MedicalEDIT
        // open Class_room_fragment with this fragment's own fragId.
        mWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void edit_click(String data) {

                Bundle bundle = new Bundle();
                bundle.putString("pos_json", data);
                bundle.putInt("frag_id", 2);
                bundle.putString("type", "update");
                load_fragment(new Add_fragment(), bundle);
                Log.e("data 3 ", " is " + data);
            }

        }, "EDIT");

        mWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void edit_click(String data) {

                Bundle bundle = new Bundle();
                bundle.putString("pos_json", data);
                bundle.putInt("frag_id", fragId);
                bundle.putString("type", "update");
                load_fragment(new Class_room_fragment(), bundle);
                Log.e("data 3 ", " is " + data);
            }

        }, "AssesmentEDIT");

        mWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void edit_click(String data) {

                Bundle bundle = new Bundle();
                bundle.putString("pos_json", data);
                bundle.putInt("frag_id", fragId);
                bundle.putString("type", "update");
                load_fragment(new Class_room_fragment(), bundle);
                Log.e("data 3 ", " is " + data);
            }

        }, "MedicalEDIT");

        // Passes the page's link to downloadFile, which extracts the file name from it.
        mWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void link_url(String url) {
                Log.e("data 3 ", " is " + url);
                downloadFile(url);
            }

        }, "DOWNLOAD");

        // Receives the rendered HTML after a live load, so it can be shown later without a
        // connection.
        mWebView.addJavascriptInterface(new HtmlSaver(), "HTMLOUT");
        // Without arguments, url stays null and no page is loaded.
        if (getArguments() != null) {
            fragId = getArguments().getInt("frag_id");
            eventId = getArguments().getString("event_id");
            traineeId = getArguments().getString("trainee_id");

            Log.e("frag id"," is "+fragId);

            // Ids 1–5 and 11 key the page by event id alone, with 11 sending it as evaluation_id;
            // ids 12–14 also add trainee_id. Ids not listed leave url and the heading unset.
            switch (fragId) {
                case 1:
                    url = "https://portal.example/kots/view_safety_check_api.php?event_id=" + eventId;
                    headingView.setText("Safety Check View");
                    break;
                case 2:
                    url = "https://portal.example/kots/view_attendance_api.php?event_id=" + eventId;
                    headingView.setText("Attendance Sheet View");
                    break;
                case 3:
                    url = "https://portal.example/kots/view_classroom_session_api.php?event_id=" + eventId;
                    headingView.setText("Classroom Session View");
                    break;
                case 4:
                    url = "https://portal.example/kots/view_toolbox_talkApi.php?event_id=" + eventId;
                    headingView.setText("Toolbox Talk View");
                    break;
                case 5:
                    url = "https://portal.example/kots/view_safety_pledge_api.php?event_id=" + eventId;
                    headingView.setText("Method Of Instruction");
                    break;
                case 6:
                    url = "https://portal.example/kots/training_evaluation_trainer.php";
                    headingView.setText("Add Training Evaluation");
                    break;
                case 11:
                    url = "https://portal.example/kots/view_evaluation_trainer_api.php?evaluation_id=" + eventId;
                    headingView.setText("Training Evaluation");
                    break;
                case 12:
                    url="https://portal.example/kots/view_medical_api.php?event_id="+eventId+"&trainee_id="+traineeId;
                    headingView.setText("Medical Declaration");
                    break;
                case 13:
                    url="https://portal.example/kots/view_practical_assessment_api.php?event_id="+eventId+"&trainee_id="+traineeId;
                    headingView.setText("Practical Assessment");
                    break;
                case 14:
                    url="https://portal.example/kots/view_trainee_feedback_api.php?event_id="+eventId+"&trainee_id="+traineeId;
                    headingView.setText("Trainee Feedback");
                    break;
            }
             String web_url=url;
            // Case 6's address has no query string, so no timestamp is added; for the others
            // "&datetime=" joins the existing query, e.g. "...?event_id=7&datetime=" plus the
            // stamp.
            if(fragId!=6){
                String date_time=dateFormat.format(new Date());
                web_url=url + "&datetime=" + date_time;
            }

            Log.e("web url", " is " + web_url);

            // The WebView cache, history, old cache files and all cookies are cleared before each
            // load, so nothing from an earlier session is reused.
            mWebView.clearCache(true);
            mWebView.clearHistory();
            clearCache(getActivity(), 30);
            clearCookies(getActivity());
            // The progress dialog is shown only for the live load; its showing state later decides
            // whether onPageFinished captures the HTML.
            if (isNetworkConnected()) {
                mWebView.loadUrl(web_url);
                progressDialog.show();
            } else {
                loadFromCache();
            }


        }


        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Checking the dialog first ties each capture to a load that showed it, so HTML is
                // stored once per such load rather than on every finish callback.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    // Wraps the html element's inner markup in a '<head>' string and hands it to
                    // HTMLOUT.processHTML for storage under the base url.
                    view.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                }

            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Any new page start, including navigation inside the page, brings the dialog back
                // so the next finish captures that page too.
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }

        });

        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prints whatever the WebView currently shows, live or cached.
                printWebView(mWebView);
            }
        });

        return rootView;
    }

    /**
     * Bridge target for HTMLOUT: saves HTML under the current user and the base url without the
     * datetime part, which is exactly the key loadFromCache queries.
     */
    class HtmlSaver {
        @JavascriptInterface
        public void processHTML(String html) {

            uploadDatabase.open();
            uploadDatabase.insert_web_data(MainActivity.user_id, url, html);

            uploadDatabase.close();

        }
    }
}
