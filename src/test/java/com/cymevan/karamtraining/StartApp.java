package com.cymevan.karamtraining;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.portal.PortalServer;

/**
 * The start command (README): opens the launcher activity against the portal stand-in and prints
 * what its first screen shows. Run with `mvn -B -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws InterruptedException {
        PortalServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the first requests (company names, update check) come back.
        for (int i = 0; i < 20; i++) {
            // The sleep lets network threads answer; idling then runs what they posted to the main
            // thread, 20 × 100 ms in all.
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        StringBuilder out = new StringBuilder("\n=== MainActivity started ===\n-- Drawer --\n");
        // The parent of name_tv, so the whole drawer header group is printed.
        print(activity.findViewById(R.id.name_tv).getParent(), out);
        out.append("-- Home --\n");
        print(activity.findViewById(R.id.frgmnt_lay), out);
        System.out.println(out);
    }

    private static void print(Object object, StringBuilder out) {
        View view = (View) object;
        // An invisible or gone view is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText extends TextView, so it must be tested before the TextView branch.
        if (view instanceof Spinner) {
            Spinner spinner = (Spinner) view;
            out.append("[choice: ").append(spinner.getSelectedItem()).append(" of");
            for (int i = 0; i < spinner.getCount(); i++) {
                // For items A and B with A chosen this gives "[choice: A of A, B]".
                out.append(i == 0 ? " " : ", ").append(spinner.getItemAtPosition(i));
            }
            out.append("]\n");
        } else if (view instanceof EditText) {
            out.append("[field: ").append(((EditText) view).getHint()).append("]\n");
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text prints the hint in brackets instead, and "[null]" when there is no hint.
            out.append(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]").append('\n');
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), out);
            }
        }
    }
}
