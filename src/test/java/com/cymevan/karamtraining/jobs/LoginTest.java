/*
 * Logs in as a coordinator through the login form, with remember me ticked. It checks the drawer
 * header, the safety check row and the "preference" file. It then logs out and checks that the
 * header, the row and the LoggedIn flag are reset. Spinner position 2 is the login type, which the
 * header later shows as Cordinator.
 */
package com.cymevan.karamtraining.jobs;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.cymevan.karamtraining.MainActivity;
import com.cymevan.karamtraining.R;
import com.cymevan.karamtraining.fragments.All_list_fragment;
import com.cymevan.karamtraining.fragments.Login_fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.cymevan.karamtraining.TestSupport.click;
import static com.cymevan.karamtraining.TestSupport.shown;
import static com.cymevan.karamtraining.TestSupport.start;
import static com.cymevan.karamtraining.TestSupport.type;
import static com.cymevan.karamtraining.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Login with type, email, password and remember me; logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void coordinatorLogsInIsRememberedAndLogsOut() {
        final MainActivity activity = start();
        // Pressing log_out first brings up the login form, whatever screen start() opened.
        click(activity.findViewById(android.R.id.content), R.id.log_out);
        View form = shown(activity).getView();
        type(form, R.id.email_edt, "coordinator@training.example");
        type(form, R.id.pass_edt, "coord&123");
        ((Spinner) form.findViewById(R.id.typ_spnr)).setSelection(2);
        // Ticking remember me is what the password assertion below relies on.
        form.findViewById(R.id.rmbr_chk).performClick();
        click(form, R.id.lgn_btn);

        waitFor("the attendance list after login", () -> shown(activity) instanceof All_list_fragment);
        assertEquals("Hello, Priya Mehta", ((TextView) activity.findViewById(R.id.name_tv)).getText().toString());
        // The expected text is kept exactly as the app builds it, including "a , Cordinator".
        assertEquals("Login as a , Cordinator", ((TextView) activity.findViewById(R.id.lgin_type_tv)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sfty_check).getVisibility());
        SharedPreferences prefs = activity.getSharedPreferences("preference", Context.MODE_PRIVATE);
        // The account's id is stored as a string, so it is read with getString.
        assertEquals("3", prefs.getString("user_id", ""));
        assertEquals("coord&123", prefs.getString("password", ""));

        click(activity.findViewById(android.R.id.content), R.id.log_out);
        assertTrue(shown(activity) instanceof Login_fragment);
        // After logout the greeting keeps its prefix with an empty name.
        assertEquals("Hello, ", ((TextView) activity.findViewById(R.id.name_tv)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.sfty_check).getVisibility());
        // The default of true makes the check fail if the key is missing, so only a stored false
        // passes.
        assertTrue(!prefs.getBoolean("LoggedIn", true));
    }
}
