/*
 * Exercises the home search in its three modes, chosen by the spinner: its initial position for
 * KOTS ID, position 1 for company and position 2 for module. Each test fills the form, presses
 * search and waits until the shown fragment is a detail or results screen, then reads its text
 * views. Photo checks poll portalPhoto, which tells the portal's bitmap from a placeholder by one
 * pixel's colour. The last test calls AppUtils.load_image directly. It checks that a photo already
 * in the cache, requested for a view, is not replaced when an earlier load on that view finishes.
 */
package com.cymevan.karamtraining.jobs;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.Spinner;

import com.cymevan.karamtraining.MainActivity;
import com.cymevan.karamtraining.R;
import com.cymevan.karamtraining.constants.AppUtils;
import com.cymevan.karamtraining.fragments.Fullscreenview;
import com.cymevan.karamtraining.fragments.Search_detail_frag;
import com.cymevan.karamtraining.fragments.Search_list_frag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.cymevan.karamtraining.FormSupport.pickDate;
import static com.cymevan.karamtraining.TestSupport.click;
import static com.cymevan.karamtraining.TestSupport.frames;
import static com.cymevan.karamtraining.TestSupport.idle;
import static com.cymevan.karamtraining.TestSupport.names;
import static com.cymevan.karamtraining.TestSupport.shown;
import static com.cymevan.karamtraining.TestSupport.snackbar;
import static com.cymevan.karamtraining.TestSupport.start;
import static com.cymevan.karamtraining.TestSupport.text;
import static com.cymevan.karamtraining.TestSupport.type;
import static com.cymevan.karamtraining.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Home search by KOTS ID, by company and dates, by module and dates; results, detail, photo pager. */
@RunWith(RobolectricTestRunner.class)
public class HomeSearchTest {

    @Test
    public void kotsIdShowsTheTraineeWithPhotoAndFullScreenPager() {
        final MainActivity activity = start();
        View home = shown(activity).getView();
        // The spinner is left at its initial position, which searches by KOTS ID.
        type(home, R.id.ktc_id_edt, "49502");
        click(home, R.id.srch_btn);
        waitFor("the detail screen", () -> shown(activity) instanceof Search_detail_frag);

        View detail = shown(activity).getView();
        assertEquals("Manoj Yadav", text(detail, R.id.name_tv));
        assertEquals("KT0002", text(detail, R.id.tranee_id_tv));
        assertEquals("49502", text(detail, R.id.kots_id_tv));
        assertEquals("Skyline Towers Ltd", text(detail, R.id.cmpny_tv));
        assertEquals("Ravi Kumar", text(detail, R.id.tranr_nm_tv));
        assertEquals("Work at Height", text(detail, R.id.modul_tv));
        // The detail shows dates as dd-MM-yyyy, and the duration as a start date plus a day count.
        assertEquals("From 04-03-2024 for 3 Day", text(detail, R.id.frm_dt_tv));
        assertEquals("06-03-2026", text(detail, R.id.vldit_tv));
        assertEquals("Pass", text(detail, R.id.rslt_tv));
        final ImageView photo = (ImageView) detail.findViewById(R.id.prof_pic);
        waitFor("the portal's photo", () -> portalPhoto(photo) != null);

        photo.performClick();
        waitFor("the photo pager", () -> shown(activity) instanceof Fullscreenview);
        ViewPager pager = (ViewPager) shown(activity).getView().findViewById(R.id.view_pager);
        // A trainee with one photo gives a pager with exactly one page.
        assertEquals(1, pager.getAdapter().getCount());
        // Frames run first so the pager has built its pages before the one tagged view0 is looked
        // up.
        frames();
        final ImageView page = (ImageView) pager.findViewWithTag("view0").findViewById(R.id.image_show);
        waitFor("the photo in the pager", () -> portalPhoto(page) != null);
    }

    @Test
    public void companyAndDatesListTheCompanysTraineesWithFilterAndDetail() {
        final MainActivity activity = start();
        View home = shown(activity).getView();
        ((Spinner) home.findViewById(R.id.spnr_srch)).setSelection(1);
        AutoCompleteTextView company = (AutoCompleteTextView) home.findViewById(R.id.cmpny_edt);
        // Suggestions come from the portal, so the adapter stays null until they arrive.
        waitFor("the company suggestions", () -> company.getAdapter() != null);
        assertEquals(Arrays.asList("Harbour Power & Light Co", "Kiran Scaffolding", "Skyline Towers Ltd"), items(company.getAdapter()));

        // Item 2 in the list asserted above is Skyline Towers Ltd.
        company.setText(company.getAdapter().getItem(2).toString());
        click(home, R.id.srch_btn);
        // With a company chosen but no dates, search is refused with a snackbar and the screen
        // does not change.
        assertEquals("All Field is Mandatory.", snackbar(activity));

        // pickDate takes a zero-based month, as Android's date picker does. Month 2 gives March,
        // shown in the field as "2024-03-01".
        assertEquals("2024-03-01", pickDate(home, R.id.frm_dat_tv, 2024, 2, 1));
        // 2024, 2, 31 is March 31, so the range covers all of March.
        pickDate(home, R.id.to_dat_tv, 2024, 2, 31);
        click(home, R.id.srch_btn);
        waitFor("the results list", () -> shown(activity) instanceof Search_list_frag);

        View list = shown(activity).getView();
        assertEquals("Skyline Towers Ltd", text(list, R.id.cmpny_nm_tv));
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.srch_list);
        // names reads each row's trainee name in adapter order, the order the results arrive in.
        assertEquals(Arrays.asList("Suresh Patil", "Manoj Yadav"), names(rows));
        View first = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Module : Work at Height", text(first, R.id.modul_tv));
        assertEquals("Training Duration : From 04-03-2024 for 3 Day", text(first, R.id.frm_dt_tv));
        assertEquals("Training Result : Pass", text(first, R.id.rslt_tv));

        ((SearchView) list.findViewById(R.id.search_view)).setQuery("manoj", false);
        // setQuery with submit false still filters the rows. Lowercase "manoj" matches "Manoj
        // Yadav", so the match ignores case.
        assertEquals(Arrays.asList("Manoj Yadav"), names(rows));
        // After filtering, position 0 is Manoj Yadav. Clicking it should open the same trainee,
        // KT0002, found by KOTS ID in the first test.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor("the detail screen", () -> shown(activity) instanceof Search_detail_frag);
        assertEquals("KT0002", text(shown(activity).getView(), R.id.tranee_id_tv));
    }

    @Test
    public void moduleAndDatesListTheModulesTrainees() {
        final MainActivity activity = start();
        View home = shown(activity).getView();
        ((Spinner) home.findViewById(R.id.spnr_srch)).setSelection(2);
        AutoCompleteTextView module = (AutoCompleteTextView) home.findViewById(R.id.trning_mdl_edt);
        waitFor("the module suggestions", () -> module.getAdapter() != null);
        assertEquals(Arrays.asList("Rescue & Evacuation from Height", "Work at Height"), items(module.getAdapter()));

        module.setText(module.getAdapter().getItem(0).toString());
        // Month 4 is May, so this range from May 1 to May 31 includes the session starting
        // 13-05-2024.
        pickDate(home, R.id.frm_dat_tv, 2024, 4, 1);
        pickDate(home, R.id.to_dat_tv, 2024, 4, 31);
        click(home, R.id.srch_btn);
        waitFor("the results list", () -> shown(activity) instanceof Search_list_frag);

        RecyclerView rows = (RecyclerView) shown(activity).getView().findViewById(R.id.srch_list);
        assertEquals(Arrays.asList("Farhan Shaikh", "Rahul Verma"), names(rows));
        // Row 1 is Rahul Verma, the second name in the list above.
        assertEquals("Training Duration : From 13-05-2024 for 2 Day",
                text(rows.findViewHolderForAdapterPosition(1).itemView, R.id.frm_dt_tv));
    }

    @Test
    public void aRowGivenACachedPhotoKeepsItWhenTheLoadItWaitedForEnds() {
        MainActivity activity = start();
        ImageView shown = new ImageView(activity), row = new ImageView(activity);
        // Each view gets a 24 by 24 layout because Glide waits for a view's size before it loads.
        shown.layout(0, 0, 24, 24);
        row.layout(0, 0, 24, 24);
        // This first load puts trainee2.png into Glide's cache before the row asks for it.
        AppUtils.load_image("trainee2.png", shown);
        waitFor("trainee2's photo", () -> portalPhoto(shown) != null);
        // The row first starts a load of trainee3.png, then asks for the cached trainee2.png,
        // which replaces that request.
        AppUtils.load_image("trainee3.png", row);
        AppUtils.load_image("trainee2.png", row);
        // Idling 1500 ms gives the first load time to end before the check.
        idle(1500);
        // Passes only if the row still shows trainee2's colour after the other load ends.
        assertNotNull(portalPhoto(row));
    }

    /**
     * Copies each adapter item's toString in adapter order, so suggestions can be compared with a
     * plain list.
     */
    private static List<String> items(ListAdapter adapter) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i).toString());
        }
        return items;
    }

    /**
     * The bitmap Glide brought from the portal (trainee2.png, all #a03c28), or null while a
     * placeholder is shown. Frames run first: Glide waits for the view's size.
     */
    private static Bitmap portalPhoto(ImageView view) {
        frames();
        Drawable drawable = view.getDrawable();
        // Only pixel (0, 0) is tested, since the portal image is one colour throughout. A
        // placeholder is either not a BitmapDrawable or has a different colour there.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0) == Color.rgb(0xa0, 0x3c, 0x28)) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return null;
    }
}
