/*
 * Runs the trainee search screen, where a spinner chooses one of four ways to search: by KOTS ID,
 * by company and date range, by training module and date range, or by barcode. A barcode comes
 * either from a scanner activity (request 10) or from a picked image (request 11). A picked image
 * is cropped (request 12) and then decoded with ZXing. Every search ends in search_request, which
 * adds a timestamp to the URL and opens a detail fragment for a single JSON object or a list
 * fragment for a JSON array. When the view is first built, the company and module names are
 * fetched to fill the autocomplete fields. The inflated view is cached in a field, so coming back
 * to this fragment reuses the same form and listeners.
 */
package com.cymevan.karamtraining.fragments;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.cymevan.karamtraining.MainActivity;
import com.cymevan.karamtraining.Network_Services.Karam_Main_Request;
import com.cymevan.karamtraining.R;
import com.cymevan.karamtraining.constants.DataHolder;
import com.cymevan.karamtraining.custom_scan.DecoderActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Home_fragment extends Fragment {
    View view;
    Spinner searchSpinner;
    RelativeLayout ktcIdLayout;
    LinearLayout companyLayout, barcodeLayout;
    EditText ktcIdEdit;
    AutoCompleteTextView moduleEdit, companyEdit;
    TextView frm_dat_tv,to_dat_tv, searchButton, scanButton, importButton;
    ArrayList<String> moduleNames, companyNames;
    /**
     * Static, so it outlives this fragment instance. Company and module searches overwrite it with
     * a list_approval URL that uses the same filters as the search; ID and barcode searches leave
     * it unchanged.
     */
    public static String dwnlod_url="";
    /**
     * Set from the crop result in onActivityResult and read by decode(), which needs it to be
     * non-null.
     */
    Bitmap scannedBitmap;

    /**
     * Gives a string of year, month and day, an underscore, then hours, minutes and seconds.
     * search_request appends it as "&date=" so that each request URL differs.
     */
    private DateFormat timestampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

    /**
     * Returns true only when an active network exists and reports that it is connected. The
     * fragment must be attached, because this uses getActivity().
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
    /**
     * Replaces whatever is in the activity's container and adds the change to the back stack, so
     * Back returns here. The cached view then brings back the filled-in form.
     */
    private void openFragment(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(MainActivity.fragContainer, fragment).addToBackStack(null).commit();
    }

    /**
     * Must run before any listener is set in onCreateView, because every widget field is null
     * until this binds it.
     */
    private void findViews(View view) {
        searchSpinner = (Spinner) view.findViewById(R.id.spnr_srch);

        ktcIdLayout = (RelativeLayout) view.findViewById(R.id.ktc_id_lay);
        companyLayout = (LinearLayout) view.findViewById(R.id.cmpny_lay);
        barcodeLayout = (LinearLayout) view.findViewById(R.id.brcd_lay);

        ktcIdEdit = (EditText) view.findViewById(R.id.ktc_id_edt);
        moduleEdit = (AutoCompleteTextView) view.findViewById(R.id.trning_mdl_edt);
        companyEdit = (AutoCompleteTextView) view.findViewById(R.id.cmpny_edt);

        frm_dat_tv = (TextView) view.findViewById(R.id.frm_dat_tv);
        to_dat_tv = (TextView) view.findViewById(R.id.to_dat_tv);

        searchButton = (TextView) view.findViewById(R.id.srch_btn);
        scanButton = (TextView) view.findViewById(R.id.scn_btn);
        importButton = (TextView) view.findViewById(R.id.imprt_btn);
    }

    /**
     * Sends the picked image to the system crop action, asking for a square 256×256 result
     * returned inline under the "data" extra. onActivityResult picks it up with request code 12
     * and passes it on to decode().
     */
    public void crop(Uri data) {
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        // indicate image type and Uri
        cropIntent.setDataAndType(data, "image/*");
        // set crop properties
        cropIntent.putExtra("crop", "true");
        // indicate aspect of desired crop
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        // indicate output X and Y
        cropIntent.putExtra("outputX", 256);
        cropIntent.putExtra("outputY", 256);
        // retrieve data on return
        cropIntent.putExtra("return-data", true);
        // start the activity - we handle returning in onActivityResult
        startActivityForResult(cropIntent, 12);
    }

    /**
     * Copies the bitmap's ARGB pixels into one int array, row by row; a 256×256 crop gives 65536
     * ints. It then builds a luminance source, binarizes it with HybridBinarizer, and lets
     * MultiFormatReader try its supported formats.
     */
    public void decode() {

        int width = scannedBitmap.getWidth();
        int height = scannedBitmap.getHeight();
        int[] pixels = new int[width * height];
        scannedBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        Reader reader = new MultiFormatReader();
        Result result = null;
        // If decoding fails for any of the three caught reasons, result stays null, and the check
        // below turns that into the retry toast.
        try {
            result = reader.decode(bitmap);

        } catch (NotFoundException e) {
            e.printStackTrace();
        } catch (ChecksumException checksumException) {
            checksumException.printStackTrace();
        } catch (FormatException formatException) {
            formatException.printStackTrace();
        }

        // String.valueOf gives the Result's toString, or the text "null" when result is null. A
        // decode failure is therefore detected by comparing text.
        String res = String.valueOf(result);
        Log.e("result wse", "" + res);

        if (!res.equals("null")) {
            search_barcode_data(res);
        } else {
            Toast.makeText(getActivity(), "Please select other Image or Crop Image Properly.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Replaces both name lists with new empty ones before the request. The response must be a JSON
     * object holding "company" and "module" arrays of strings, and each array becomes the adapter
     * of its autocomplete field. If either key is missing, the exception is thrown before either
     * loop runs, so both lists stay empty. A non-object response also leaves them empty.
     */
    public void get_all_client(String req_url) {
        companyNames = new ArrayList<>();
        moduleNames = new ArrayList<>();
        new Karam_Main_Request(getActivity()).make_get_request(req_url, new Karam_Main_Request.ResponseListener() {
            @Override
            public void onResponse(String response) {
                Log.e("response 1", " is response  " + response);
                // The user may have left this screen; its answer then has nowhere to show.
                if (getActivity() == null) {
                    return;
                }

                try {
                    // nextValue() reads only the first JSON value, so the type can be checked
                    // before the text is parsed as an object.
                    Object json = new JSONTokener(response).nextValue();
                    if (json instanceof JSONObject) {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("company");
                        JSONArray jsonArray2 = jsonObject.getJSONArray("module");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            companyNames.add(jsonArray.getString(i));
                        }
                        for (int i = 0; i < jsonArray2.length(); i++) {
                            moduleNames.add(jsonArray2.getString(i));
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, companyNames);
                        companyEdit.setAdapter(adapter);
                        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, moduleNames);
                        moduleEdit.setAdapter(adapter2);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e("response 2", " is " + companyNames.size());
            }

            @Override
            public void onError(String error) {
                Log.e("error", "" + error);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request 11 is the image picker, whose result is sent on to crop. Request 12 is the crop,
        // whose bitmap is decoded. Any other code, such as 10 from the scanner activity, is
        // treated as a scan whose data string holds the barcode text.
        if (requestCode == 11) {
            if (intent != null) {
                Uri selectedImageUri = intent.getData();
                crop(selectedImageUri);
            }
        } else if (requestCode == 12) {
            if (intent != null) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    scannedBitmap = extras.getParcelable("data");
                    Log.e("photo wse", "" + scannedBitmap);
                    // A crop app may hand back no inline image; there is then nothing to decode.
                    if (scannedBitmap != null) {
                        decode();
                    }
                }
            }
        } else {
            if (intent != null) {
                String result = intent.getDataString();
                Log.e("scaned data", "" + result);
                search_barcode_data(result);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached view skips inflating again, the name request and the listener
        // setup, so entered text and selections survive a return from the back stack.
        if (view != null) {
            return view;
        }
        view = inflater.inflate(R.layout.home_fragmnt, container, false);

        // The current time in milliseconds makes each request URL different.
        get_all_client("https://www.training-portal.example/kots/api/get_company_name?id=" + System.currentTimeMillis());
        findViews(view);

        // Everything is hidden first, then only what the chosen position needs is shown again.
        // Positions 1 and 2 share companyLayout and differ only in which autocomplete field is
        // visible. Position 3 hides the search button, because a barcode search starts from the
        // scan and import buttons instead.
        searchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                searchButton.setVisibility(View.VISIBLE);
                ktcIdLayout.setVisibility(View.GONE);
                companyLayout.setVisibility(View.GONE);
                moduleEdit.setVisibility(View.GONE);
                barcodeLayout.setVisibility(View.GONE);
                if (i == 0) {
                    ktcIdLayout.setVisibility(View.VISIBLE);
                } else if (i == 1) {
                    companyLayout.setVisibility(View.VISIBLE);
                    companyEdit.setVisibility(View.VISIBLE);
                    moduleEdit.setVisibility(View.GONE);
                } else if (i == 2) {
                    companyLayout.setVisibility(View.VISIBLE);
                    companyEdit.setVisibility(View.GONE);
                    moduleEdit.setVisibility(View.VISIBLE);
                } else if (i == 3) {
                    barcodeLayout.setVisibility(View.VISIBLE);
                    searchButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Both date fields open the same picker, which writes the chosen date back as yyyy-MM-dd.
        frm_dat_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_Date_piker(frm_dat_tv);
            }

        });

        to_dat_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_Date_piker(to_dat_tv);
            }
        });

        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scanning works only in barcode mode. Its result comes back through
                // onActivityResult with request code 10.
                if (searchSpinner.getSelectedItemPosition() == 3) {
                    Intent intent = new Intent(getActivity(), DecoderActivity.class);
                    startActivityForResult(intent, 10);
                }
            }
        });

        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lets the user choose an image from any app that can supply one. The result
                // arrives with request code 11 and goes to crop().
                if (searchSpinner.getSelectedItemPosition() == 3) {
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    photoPickerIntent.setType("image/*");
                    photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
                    photoPickerIntent.putExtra("return-data", true);
                    startActivityForResult(Intent.createChooser(photoPickerIntent, "Complete action using"), 11);
                }
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline, nothing is validated or sent, and only the connection message is shown.
                if (isNetworkConnected()) {
                    if (searchSpinner.getSelectedItemPosition() == 0) {
                        if (ktcIdEdit.getText().toString().isEmpty()) {
                            snack_bar_show(view, "Please Enter a KOTS ID.");
                        } else if (Integer.parseInt(ktcIdEdit.getText().toString()) >= 49500) {
                            int id = Integer.parseInt(ktcIdEdit.getText().toString()) - 49500;
                            String url = "https://www.training-portal.example/kots/api/search_trainee?type=1&id=" + id;
                            search_request(url);
                        } else {
                            snack_bar_show(view, "Please Enter a correct KOTS ID.");
                        }
                    } else if (searchSpinner.getSelectedItemPosition() == 1) {
                        // The company search needs both dates and the company name.
                        if (frm_dat_tv.getText().toString().isEmpty() || to_dat_tv.getText().toString().isEmpty() ||
                                companyEdit.getText().toString().isEmpty()) {
                            snack_bar_show(view, "All Field is Mandatory.");
                        } else {
                            // Only the free-text name is URL-encoded. The dates come from the
                            // picker in yyyy-MM-dd form, which has no characters that need
                            // escaping.
                            String url2 = "https://www.training-portal.example/kots/api/search_trainee?type=2&company_name=" + Uri.encode(companyEdit.getText().toString()) +
                                    "&date_from=" + frm_dat_tv.getText().toString() + "&date_to=" + to_dat_tv.getText().toString();
                            dwnlod_url="https://www.training-portal.example/kots/api/list_approval?type=company&company_name="+Uri.encode(companyEdit.getText().toString())+
                                    "&date_from=" + frm_dat_tv.getText().toString() + "&date_to=" + to_dat_tv.getText().toString();
                            search_request(url2);
                        }
                    } else if (searchSpinner.getSelectedItemPosition() == 2) {
                        // The module search needs the module name and both dates.
                        if (moduleEdit.getText().toString().isEmpty() || to_dat_tv.getText().toString().isEmpty() ||
                                frm_dat_tv.getText().toString().isEmpty()) {
                            snack_bar_show(view, "Please Enter a correct Training Module or Date.");
                        } else {
                            String url3 = "https://www.training-portal.example/kots/api/search_trainee?type=3&training_module=" + Uri.encode(moduleEdit.getText().toString()) +
                                    "&date_from=" + frm_dat_tv.getText().toString() + "&date_to=" + to_dat_tv.getText().toString();
                            dwnlod_url="https://www.training-portal.example/kots/api/list_approval?type=module&training_module="+Uri.encode(moduleEdit.getText().toString())+
                                    "&date_from=" + frm_dat_tv.getText().toString() + "&date_to=" + to_dat_tv.getText().toString();
                            search_request(url3);
                        }
                    }
                } else {
                    snack_bar_show(view, "Please Check Your Internet Connection.");
                }
            }
        });

        return view;
    }

    /**
     * Treats the second "/"-separated segment of the scanned text as the KOTS ID. For example,
     * "abc/49512/x" gives 49512, which becomes id=12. A missing segment, a non-numeric segment, or
     * a value below 49500 all show "ID Not Found".
     */
    public void search_barcode_data(String barcode_Result) {
        List<String> barcodeData = Arrays.asList(barcode_Result.split("/"));
        int id;
        try {
            id = Integer.parseInt(barcodeData.get(1));
        } catch (NumberFormatException | IndexOutOfBoundsException nfe) {
            snack_bar_show(view, "ID Not Found");
            return;
        }
        if (id >= 49500) {
            id = id - 49500;
            String url = "https://www.training-portal.example/kots/api/search_trainee?type=1&id=" + id;
            search_request(url);
        } else {
            snack_bar_show(view, "ID Not Found");
        }
    }

    public void search_request(String req_url) {
        // Appends with "&", so req_url must already contain a query string; every caller's URL
        // does.
        String new_url = req_url + "&date=" + timestampFormat.format(new Date());
        new Karam_Main_Request(getActivity()).make_get_request(new_url, new Karam_Main_Request.ResponseListener() {
            @Override
            public void onResponse(String response) {
                // The user may have left this screen; its answer then has nowhere to show.
                if (getActivity() == null) {
                    return;
                }
                try {
                    Object json = new JSONTokener(response).nextValue();
                    // An object with a "status" key means no match. Any other object is a single
                    // trainee, passed as a string to the detail fragment.
                    if (json instanceof JSONObject) {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("status")) {
                            snack_bar_show(view, "No data Found.");
                        } else {
                            Bundle bundle=new Bundle();
                            bundle.putString("data",jsonObject.toString());
                            Search_detail_frag fragment=new Search_detail_frag();
                            fragment.setArguments(bundle);
                            openFragment(fragment);
                        }
                        Log.e("response1", " is data  " + jsonObject);
                    } else if (json instanceof JSONArray) {
                        Log.e("response 12", " is data  " + response);
                        DataHolder.getInstance().set_all_trainee(response);
                        Bundle bundle=new Bundle();
                        bundle.putString("cmpny_nm",companyEdit.getText().toString());
                        Search_list_frag fragment=new Search_list_frag();
                        fragment.setArguments(bundle);
                        openFragment(fragment);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    snack_bar_show(view, "No data Found.");
                }
            }

            // Network errors are only logged, so the user sees no message.
            @Override
            public void onError(String error) {
                Log.e("error", "" + error);
            }
        });
    }

    /**
     * Opens a date picker that starts on the field's current date when the field holds a date in
     * yyyy-MM-dd form, and on today otherwise. An unparseable field also falls back to today,
     * because the parse exception is caught before calendar changes. The maximum date is now, so
     * future dates cannot be chosen. The chosen date is written back in the same format.
     */
    public void show_Date_piker(final TextView dateView) {
        final Calendar calendar = Calendar.getInstance();
        Calendar currnt = Calendar.getInstance();
        final SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");

        if (!dateView.getText().toString().equals("")) {
            try {
                calendar.setTime(dateFormat.parse(dateView.getText().toString()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog.OnDateSetListener dateSetListener=new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // Reuses the calendar captured above, so any time-of-day fields it holds are kept.
                // Only the formatted date is shown.
                calendar.set(year,monthOfYear,dayOfMonth);
                dateView.setText(dateFormat.format(calendar.getTime()));
            }
        };
        DatePickerDialog alertDateBuilder=new DatePickerDialog(getActivity(),dateSetListener,year,month,day);

        alertDateBuilder.getDatePicker().setMaxDate(currnt.getTimeInMillis());
        alertDateBuilder.show();
    }


    /**
     * Shows a long snackbar attached to the given view.
     */
    public void snack_bar_show(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }
}
