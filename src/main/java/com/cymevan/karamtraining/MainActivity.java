/*
 * Hosts the app's single screen: a navigation drawer whose rows swap fragments into one container,
 * and a header that slides along with the drawer. onCreate restores the login state from shared
 * preferences, wires the drawer rows to onClick, adds the home fragment and registers a network
 * receiver. When that receiver reports a connection through net(), the current user's rows in the
 * offline table are read into four parallel lists, and each row is posted as a multipart request.
 * A row is deleted only after its response parses as a JSON object with a message. Static fields
 * expose the user, the chosen section id and this activity to the rest of the app.
 */
package com.cymevan.karamtraining;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymevan.karamtraining.Network_Services.Karam_Main_Request;
import com.cymevan.karamtraining.Network_Services.NetworkChangeReceiver;
import com.cymevan.karamtraining.Network_Services.Save_offline;
import com.cymevan.karamtraining.constants.AppUtils;
import com.cymevan.karamtraining.constants.Check_permissions;
import com.cymevan.karamtraining.constants.GetVersionCode;
import com.cymevan.karamtraining.database_classes.Data_daowload;
import com.cymevan.karamtraining.database_classes.Upload_database;
import com.cymevan.karamtraining.fragments.All_list_fragment;
import com.cymevan.karamtraining.fragments.Home_fragment;
import com.cymevan.karamtraining.fragments.Login_fragment;
import com.cymevan.karamtraining.fragments.My_trainings;
import com.cymevan.karamtraining.fragments.Web_view;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, NetworkChangeReceiver.Internet {
    /**
     * Login state and user details, loaded from the "preference" file in onCreate; loggedIn is set
     * to false on logout. They are static so other classes can read them without a reference to
     * this activity, and user_id filters the offline rows to upload.
     */
    public static boolean loggedIn;
    public static String user_id;
    public static String user_name;
    public static String user_type;
    /**
     * Section chosen in the drawer, from 0 to 9. Each onClick case sets it to the same number it
     * passes to load_fragment; for example, Attendance sheet sets 2.
     */
    public static int main_frag_id;
    /**
     * Set in onCreate before find_all_id, which hands it to GetVersionCode; it is null until then.
     */
    public static MainActivity activity;
    /**
     * Id of the FrameLayout that add_fragment and load_fragment put fragments into. It is assigned
     * in onCreate before the home fragment is added.
     */
    public static int fragContainer;
    FrameLayout fragmentLayout;
    ImageView menuButton;
    ImageView loginImage;
    TextView name_tv;
    TextView loginTypeText;
    TextView loginText;
    SharedPreferences prefs;
    RelativeLayout mainHeader;

    //lay
    RelativeLayout downloadButtonLayout;
    RelativeLayout myTrainingLayout;
    RelativeLayout homeLayout;
    RelativeLayout safetyCheckLayout;
    RelativeLayout attendanceSheetLayout;
    RelativeLayout closeSessionLayout;
    RelativeLayout toolTalkLayout;
    RelativeLayout safetyPledgeLayout;
    RelativeLayout trainingEvaluationLayout;
    RelativeLayout medicalDeclarationLayout;
    RelativeLayout practicalAssessmentLayout;
    RelativeLayout feedbackLayout;
    RelativeLayout logoutLayout;

    /**
     * Parallel lists filled by readOfflineRow: index i of each list holds the id, url, form data
     * and file map of the same table row. They are replaced with fresh lists on every upload pass
     * that finds rows.
     */
    ArrayList<String> offlineIds, offlineUrls, offlineData, offlineFiles;
    DrawerLayout drawerLayout;
    Upload_database uploadDatabase;
    NetworkChangeReceiver networkReceiver;
    Data_daowload downloadDatabase;
    Save_offline saveOffline;
    //button
    public ImageView dwn_btn;
    /**
     * Passed to Check_permissions in onCreate; a request is made when hasPermissions returns
     * false.
     */
    String[] requiredPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CLEAR_APP_CACHE};

    /**
     * Reads the current user's queued rows in ascending id order and hands them to
     * uploadOfflineBatch. When the query finds no rows, the lists are left untouched and nothing
     * is sent. The cursor is closed in both cases, after the rows have been copied out.
     */
    private void uploadOfflineRecords() {

        // quotes in the id are doubled so they cannot end the SQL literal
        String q = "select id,url,data,files from ofline_tbl where user_id='" + String.valueOf(MainActivity.user_id).replace("'", "''") + "'" +
                "order by id ASC";
        Cursor cc = uploadDatabase.getSingle_Rowdata(q);
        if (cc.getCount() > 0) {

            offlineIds = new ArrayList<>();
            offlineUrls = new ArrayList<>();
            offlineData = new ArrayList<>();
            offlineFiles = new ArrayList<>();

            // The count check above guarantees at least one row, so the first row is read before
            // moveToNext is ever tested.
            cc.moveToFirst();
            do {
                readOfflineRow(cc);
            } while (cc.moveToNext());

            Log.e("dta from db1", "is " + offlineData);
            uploadOfflineBatch(offlineUrls, offlineData, offlineFiles);
        }
        cc.close();
    }

    /**
     * Sends one multipart request per row. Requests are not chained, so responses may arrive in
     * any order. offlineId ties each callback to its row.
     */
    private void uploadOfflineBatch(ArrayList<String> offlineUrls, ArrayList<String> offlineData, ArrayList<String> offlineFiles) {
        // Loops over offlineUrls but reads offlineIds by the same index. This holds because
        // readOfflineRow adds to all four lists together.
        for (int i = 0; i < offlineUrls.size(); i++) {
            final String offlineId = offlineIds.get(i);
            Log.e("dta from db0 hmp", "is " + offlineUrls.get(i));
            Log.e("dta from db1 hmp", "is " + convertToStringToHashMap(offlineData.get(i)));
            Log.e("dta from db2 hmp", "is " + convertToStringToHashMapfile(offlineFiles.get(i)));
            // The data column is decoded as a JSON object of string pairs and the files column by
            // the brace-and-equals splitter, so rows must be stored in those two forms.
            new Karam_Main_Request(MainActivity.this).multipart_request(offlineUrls.get(i), convertToStringToHashMap(offlineData.get(i)), convertToStringToHashMapfile(offlineFiles.get(i)), new Karam_Main_Request.ResponseListener() {
                @Override
                public void onError(String message) {
                    // Errors are only logged; the row stays in the table and is sent again the
                    // next time post_database_data runs.
                    Log.e("error", "" + message);
                }

                @Override
                public void onResponse(String response) {
                    Log.e("response1", " is data  " + response);
                    try {
                        // nextValue looks at the first token to tell an object from an array, so
                        // the response is parsed a second time below as the matching type.
                        Object json = new JSONTokener(response).nextValue();
                        if (json instanceof JSONObject) {
                            JSONObject jSon = new JSONObject(response);
                            // The object must carry a "message" key. Without it, getString throws
                            // before the delete, the catch below runs and the row is kept for
                            // another try.
                            snack_show(homeLayout, jSon.getString("message"));
                            // The row's id is read when the request is sent, so a newer batch
                            // rebuilding offlineIds cannot make this remove another row.
                            uploadDatabase.deleteTitle(offlineId);
                            Log.e("response1", " is data  " + jSon);
                        } else if (json instanceof JSONArray) {

                            // An array reply is only logged; the row is not deleted, so it is sent
                            // again on a later pass.
                            JSONArray jSon = new JSONArray(response);
                            Log.e("response 12", " is data  " + jSon);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * Copies the cursor's current row into the four lists in the select's column order: id, url,
     * data, files.
     */
    private void readOfflineRow(Cursor cc) {
        offlineIds.add(cc.getString(0));
        offlineUrls.add(cc.getString(1));
        offlineData.add(cc.getString(2));
        offlineFiles.add(cc.getString(3));
    }

    /**
     * Stacks the fragment on top of the current one, keeping what lies below, and stores the
     * section id under "frag_id" in its arguments. commitAllowingStateLoss lets this run even
     * after the activity state has been saved, though the transaction can then be lost if the
     * activity is recreated.
     */
    public void add_fragment(Fragment frg, int id) {
        Bundle args = new Bundle();
        args.putInt("frag_id", id);
        frg.setArguments(args);
        getFragmentManager().beginTransaction()
                .add(MainActivity.fragContainer, frg).addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Counts entries on the framework manager and falls back to the support manager when that
     * count is zero. If the count is positive, both managers pop back to and including the entry
     * whose id is 1.
     */
    public void clear_all_fragment() {
        int count = getFragmentManager().getBackStackEntryCount();
        if (count == 0) {
            count = getSupportFragmentManager().getBackStackEntryCount();
        }
        if (count > 0) {
            getSupportFragmentManager().popBackStack(1, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            getFragmentManager().popBackStack(1, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Decodes a JSON object such as {"name":"A","age":"30"} into a map of strings. Gson's
     * TypeToken keeps the generic type that a plain class literal would lose.
     */
    protected HashMap<String, String> convertToStringToHashMap(String stringValue) {

        Gson gson = new Gson();

        return gson.fromJson(stringValue, new TypeToken<HashMap<String, String>>() {
        }.getType());
    }

    /**
     * Rebuilds a map printed by HashMap.toString. Splitting on runs of braces, equals signs,
     * commas and spaces turns "{photo=/a.jpg, sign=/b.png}" into "", "photo", "/a.jpg", "sign",
     * "/b.png".
     */
    protected HashMap<String, File> convertToStringToHashMapfile(String stringValue) {

        HashMap<String, File> map = new HashMap<>();

        Pattern myPattern = Pattern.compile("[\\{\\}\\=\\, ]++");

        String[] strArray = myPattern.split(stringValue);
        // Starts at 1 to skip the empty piece before the opening brace. Each pass takes a key and
        // the path after it and moves i on by two: for five pieces, i runs 1 then 3 and stops at
        // 5, since 5 + 2 > 5. An empty input gives one piece, so the map stays empty. Keys and
        // paths cannot hold the split characters, because each one starts a new piece.
        for (int i = 1; i + 2 <= strArray.length; ) {
            map.put(strArray[i], new File(strArray[++i]));
            i++;
        }

        return map;
    }

    /**
     * Must run after setContentView, since every lookup reads the inflated layout; set_lisnr
     * depends on these fields already being set.
     */
    public void find_all_id() {
        fragmentLayout = (FrameLayout) findViewById(R.id.frgmnt_lay);
        menuButton = (ImageView) findViewById(R.id.menu_btn);
        dwn_btn = (ImageView) findViewById(R.id.dwn_btn);
        loginImage = (ImageView) findViewById(R.id.logn_img);
        name_tv = (TextView) findViewById(R.id.name_tv);
        loginTypeText = (TextView) findViewById(R.id.lgin_type_tv);
        loginText = (TextView) findViewById(R.id.logn_tv);
        mainHeader = (RelativeLayout) findViewById(R.id.mainHeader2);
        //lays
        myTrainingLayout = (RelativeLayout) findViewById(R.id.my_training);
        homeLayout = (RelativeLayout) findViewById(R.id.home);
        safetyCheckLayout = (RelativeLayout) findViewById(R.id.sfty_check);
        attendanceSheetLayout = (RelativeLayout) findViewById(R.id.atndnc_shet);
        closeSessionLayout = (RelativeLayout) findViewById(R.id.cls_sesn);
        toolTalkLayout = (RelativeLayout) findViewById(R.id.tol_tlk);
        safetyPledgeLayout = (RelativeLayout) findViewById(R.id.sfty_pldg);
        trainingEvaluationLayout = (RelativeLayout) findViewById(R.id.trnig_evaltn);
        medicalDeclarationLayout = (RelativeLayout) findViewById(R.id.medicl_declrtn);
        practicalAssessmentLayout = (RelativeLayout) findViewById(R.id.prctcl_astmnt);
        feedbackLayout = (RelativeLayout) findViewById(R.id.feedbck_lay);
        downloadButtonLayout = (RelativeLayout) findViewById(R.id.dwnld_btn);
        logoutLayout = (RelativeLayout) findViewById(R.id.log_out);


        set_lisnr();
        //versionName
        try {
            // Shows the installed versionName and passes it, with the package name, to
            // GetVersionCode for the update check. NameNotFoundException is only printed, leaving
            // the version text unset.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            TextView version = (TextView) findViewById(R.id.version_tv);
            version.setText(pInfo.versionName);
            //To check for update
            new GetVersionCode(activity, pInfo.versionName, activity.getPackageName()).execute();

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike add_fragment, this clears the back stack first and then replaces whatever sits in the
     * container, so the new section goes onto a shortened stack.
     */
    public void load_fragment(Fragment newFrag, int id) {

        clear_all_fragment();
        Bundle args = new Bundle();
        args.putInt("frag_id", id);
        newFrag.setArguments(args);
        getFragmentManager().beginTransaction()
                .replace(MainActivity.fragContainer, newFrag).addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Hides the focused view's soft keyboard, if any, so it does not stay over the drawer. It then
     * opens the drawer when it is closed and closes it when it is open.
     */
    public void move_draver() {

        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Called through NetworkChangeReceiver.Internet when connectivity is reported; each call
     * starts an upload pass over the offline table.
     */
    @Override
    public void net() {
        Log.e("internet  is", "connected");
        post_database_data();
    }

    /**
     * An open drawer is closed and nothing else happens. Otherwise the stack depth decides. The
     * home fragment added in onCreate is one entry, so with fewer than two entries the app exits.
     * With exactly two, the pop leaves home on screen and its row is highlighted.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
            return;
        }
        int count = getFragmentManager().getBackStackEntryCount();
        if (count == 0) {
            count = getSupportFragmentManager().getBackStackEntryCount();
        }
        if (count < 2) {
            finishAffinity();
            System.exit(0);

        } else {
            getFragmentManager().popBackStack();
            if (count == 2) {
                set_backgraound(homeLayout);
            }
        }

        // Reached only after a pop, since the exit branch ends the process first.
        dwn_btn.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Every tap on a wired row locks the screen to portrait and hides the download icon before
        // the section is switched.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        dwn_btn.setVisibility(View.GONE);
        Fragment newFrag;
        // Cases that end in break fall through to move_draver below, which toggles the drawer.
        // Cases that return either toggle it themselves or, like default, leave it as it is.
        switch (v.getId()) {
            // The menu button does nothing inside the switch, so its only effect is the drawer
            // toggle after it.
            case R.id.menu_btn:
                break;

            //downlaod button
            case R.id.dwnld_btn:
                move_draver();
                saveOffline.get_all_data();
                return;

            //home
            case R.id.home:
                // Pops every entry (a null name with the inclusive flag) and then adds a fresh
                // home fragment, so Home leaves a one-entry stack.
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                set_backgraound(v);
                move_draver();
                main_frag_id = 0;
                newFrag = new Home_fragment();
                add_fragment(newFrag, 0);
                return;

            //mt trainings
            case R.id.my_training:
                set_backgraound(v);
                main_frag_id = 0;
                newFrag = new My_trainings();
                load_fragment(newFrag, 0);
                break;

            //Safety Chicklist
            case R.id.sfty_check:
                set_backgraound(v);
                main_frag_id = 1;
                newFrag = new All_list_fragment();
                load_fragment(newFrag, 1);
                break;
            //Attendance_Sheet
            case R.id.atndnc_shet:
                set_backgraound(v);
                main_frag_id = 2;
                newFrag = new All_list_fragment();
                load_fragment(newFrag, 2);
                break;
            //Close Session
            case R.id.cls_sesn:
                set_backgraound(v);
                main_frag_id = 3;
                newFrag = new All_list_fragment();
                load_fragment(newFrag, 3);
                break;
            //ToolTalk
            case R.id.tol_tlk:
                set_backgraound(v);
                main_frag_id = 4;
                newFrag = new All_list_fragment();
                load_fragment(newFrag, 4);
                break;
            //Safety_Pledge
            case R.id.sfty_pldg:
                set_backgraound(v);
                main_frag_id = 5;
                newFrag = new All_list_fragment();
                load_fragment(newFrag, 5);
                break;

            //trainig Evaluations
            case R.id.trnig_evaltn:
                set_backgraound(v);
                main_frag_id = 6;
                move_draver();
                Bundle args = new Bundle();
                args.putInt("frag_id", MainActivity.main_frag_id);
                newFrag = new Web_view();
                newFrag.setArguments(args);
                // load_fragment gives the fragment a new argument bundle that also carries frag_id
                // 6.
                load_fragment(newFrag, 6);
                return;
            //Medical_Declaration
            case R.id.medicl_declrtn:
                set_backgraound(v);
                main_frag_id = 7;
                newFrag = new All_list_fragment();
                load_fragment(newFrag, 7);
                break;
            //Practical_Assesment
            case R.id.prctcl_astmnt:
                set_backgraound(v);
                main_frag_id = 8;
                newFrag = new All_list_fragment();
                load_fragment(newFrag, 8);
                break;
            //Feedback
            case R.id.feedbck_lay:
                set_backgraound(v);
                main_frag_id = 9;
                newFrag = new All_list_fragment();
                load_fragment(newFrag, 9);
                break;

            //logout
            case R.id.log_out:
                set_backgraound(v);
                Log.e("log value", " is " + loggedIn);
                // Logging out clears the stored flag and the in-memory flag before set_loginlay,
                // so the drawer hides the signed-in rows. It then deletes all downloaded tables
                // and resets the header text. When already logged out, this row only opens the
                // login fragment.
                if (loggedIn) {
                    prefs.edit().putBoolean("LoggedIn", false).apply();
                    loggedIn = false;
                    set_loginlay(loggedIn);
                    newFrag = new Login_fragment();
                    load_fragment(newFrag, 0);
                    downloadDatabase.deleteAll_table();
                    set_user_data();
                    snack_bar_show(logoutLayout, "You Are Successfully Logout.");
                } else {
                    newFrag = new Login_fragment();
                    load_fragment(newFrag, 0);
                }


                break;
            default:
                return;
        }
        move_draver();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. activity is set before find_all_id uses it, and views are found
        // before set_loginlay and set_user_data write to them. fragContainer is set before
        // add_fragment reads it, and the upload database exists before the receiver can call
        // net().
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity = MainActivity.this;

        uploadDatabase = new Upload_database(this);
        saveOffline = new Save_offline(this);

        find_all_id();
        downloadDatabase = new Data_daowload(this);
        AppUtils.setupUI(fragmentLayout, this);

        prefs = getSharedPreferences("preference", Context.MODE_PRIVATE);
        // Missing keys fall back to false and to empty strings, so a first launch starts logged
        // out.
        loggedIn = prefs.getBoolean("LoggedIn", false);
        user_id = prefs.getString("user_id", "");
        user_name = prefs.getString("user_name", "");
        user_type = prefs.getString("user_type", "");
        set_loginlay(loggedIn);
        Log.e("width ", " is " + AppUtils.getDisplaySize(this).widthPixels);
        set_user_data();
        fragContainer = R.id.frgmnt_lay;

        drawerLayout = (android.support.v4.widget.DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, null, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Moves the header by the drawer's visible width. For example, a 300 px drawer
                // half open (offset 0.5) shifts it 150 px to the right.
                float moveFactor = (drawerView.getWidth() * slideOffset);
                mainHeader.setTranslationX(+moveFactor);
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);

        drawerToggle.syncState();

        // The home fragment is added with a back-stack entry, which is why onBackPressed treats
        // one entry as the bottom of the app.
        add_fragment(new Home_fragment(), 0);

        if (!Check_permissions.hasPermissions(this, requiredPermissions)) {
            Check_permissions.request_permissions(this, requiredPermissions);
        }
        // Created last, after uploadDatabase exists, since a connection report calls net() and so
        // post_database_data.
        networkReceiver = new NetworkChangeReceiver(this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver so that no upload pass starts for a destroyed activity.
        networkReceiver.unregisterReceiver();
    }

    /**
     * Opens the upload database and runs a pass only when checktblsize reports rows in the whole
     * offline table; uploadOfflineRecords then narrows the query to the current user.
     */
    public void post_database_data() {

        uploadDatabase.open();
        long size = uploadDatabase.checktblsize("ofline_tbl");
        Log.e("table size", " is " + size);
        if (size > 0) {
            uploadOfflineRecords();
        }
    }

    /**
     * Resets the thirteen drawer rows to transparent and then paints the tapped view grey, so the
     * tapped row is the only one highlighted.
     */
    public void set_backgraound(View v) {

        set_defoult_color(homeLayout);
        set_defoult_color(myTrainingLayout);
        set_defoult_color(safetyCheckLayout);
        set_defoult_color(attendanceSheetLayout);
        set_defoult_color(closeSessionLayout);
        set_defoult_color(toolTalkLayout);
        set_defoult_color(safetyPledgeLayout);
        set_defoult_color(trainingEvaluationLayout);
        set_defoult_color(medicalDeclarationLayout);
        set_defoult_color(practicalAssessmentLayout);
        set_defoult_color(feedbackLayout);
        set_defoult_color(downloadButtonLayout);
        set_defoult_color(logoutLayout);

        v.setBackgroundColor(Color.parseColor("#818181"));
    }

    public void set_defoult_color(View view) {
        // #00000000 has alpha zero, so the row's background becomes fully transparent.
        int colorCode = Color.parseColor("#00000000");
        view.setBackgroundColor(colorCode);
    }

    /**
     * All these rows share this activity as their listener, so onClick tells them apart by view
     * id.
     */
    public void set_lisnr() {
        menuButton.setOnClickListener(this);
        downloadButtonLayout.setOnClickListener(this);

        //lays
        myTrainingLayout.setOnClickListener(this);
        homeLayout.setOnClickListener(this);
        safetyCheckLayout.setOnClickListener(this);
        attendanceSheetLayout.setOnClickListener(this);
        closeSessionLayout.setOnClickListener(this);
        toolTalkLayout.setOnClickListener(this);
        safetyPledgeLayout.setOnClickListener(this);
        trainingEvaluationLayout.setOnClickListener(this);
        medicalDeclarationLayout.setOnClickListener(this);
        practicalAssessmentLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);

    }

    /**
     * Swaps between the logout and login label and icon, and shows or hides the listed section
     * rows through set_visiblity.
     */
    public void set_loginlay(Boolean check) {
        Log.e("check value", " is " + check);
        int isVisiable;
        if (check) {
            loginText.setText("Logout");
            loginImage.setImageResource(R.drawable.logout_ic);
            isVisiable = View.VISIBLE;

        } else {
            loginText.setText("Login");
            loginImage.setImageResource(R.drawable.login);
            isVisiable = View.GONE;

        }
        set_visiblity(isVisiable);
    }

    public void set_user_data() {

        if (loggedIn) {
            name_tv.setText("Hello, " + user_name);
            // Only the codes "t" and "tc" set a role label; any other value keeps whatever text
            // was already there.
            if (user_type.equals("t")) {
                loginTypeText.setText("Login as a , Trainer");
            } else if (user_type.equals("tc")) {
                loginTypeText.setText("Login as a , Cordinator");
            }
        } else {
            name_tv.setText("Hello, ");
            loginTypeText.setText("Login as a ,");
        }

    }

    /**
     * Home and logout are not in this list, so they stay visible whatever the login state.
     */
    public void set_visiblity(int isVisiable) {
        downloadButtonLayout.setVisibility(isVisiable);
        myTrainingLayout.setVisibility(isVisiable);
        safetyCheckLayout.setVisibility(isVisiable);
        attendanceSheetLayout.setVisibility(isVisiable);
        closeSessionLayout.setVisibility(isVisiable);
        toolTalkLayout.setVisibility(isVisiable);
        trainingEvaluationLayout.setVisibility(isVisiable);
        medicalDeclarationLayout.setVisibility(isVisiable);
        practicalAssessmentLayout.setVisibility(isVisiable);
        feedbackLayout.setVisibility(isVisiable);
    }


    /**
     * Shows the text for the long Snackbar duration, anchored on the given view.
     */
    public void snack_bar_show(View v, String s) {
        Snackbar.make(v, s, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Used by the upload callback to show the server's message, anchored on the home row.
     */
    public void snack_show(View v, String s) {
        Snackbar.make(v, s, Snackbar.LENGTH_LONG).show();
    }
}
