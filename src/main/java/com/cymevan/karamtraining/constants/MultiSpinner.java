/*
 * Replaces the Spinner's dropdown with an AlertDialog of checkboxes and shows the outcome as the
 * spinner's single entry. setItems must run first: it stores the list and listener and clears the
 * choice array that the dialog, the click callback and the dismiss handler all share.
 */
package com.cymevan.karamtraining.constants;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.List;

/**
 * A Spinner whose tap opens a multi-choice list. Its one item is the chosen entries, each followed
 * by ",\n", or allText when none is chosen.
 */
public class MultiSpinner extends Spinner implements DialogInterface.OnMultiChoiceClickListener, DialogInterface.OnDismissListener {

    private List<String> items;
    private boolean[] selected;
    private String allText;
    private MultiSpinnerListener listener;

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItems(List<String> items, String allText, MultiSpinnerListener listener) {
        this.items = items;
        this.allText = allText;
        this.listener = listener;
        selected = new boolean[items.size()];
        showText(allText);
    }

    private void showText(String text) {
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new String[]{text}));
    }

    @Override
    public boolean performClick() {
        // Passes the live selected array, so the dialog opens with the earlier choices ticked;
        // returning true means the standard dropdown never opens.
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(items.toArray(new CharSequence[items.size()]), selected, this)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.setOnDismissListener(this);
        dialog.show();
        return true;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // Writes each tick straight into the shared array, so choices stand whether the dialog is
        // closed with OK, back or a touch outside.
        selected[which] = isChecked;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            // With items A, B, C and B and C ticked, the text becomes "B,\nC,\n".
            if (selected[i]) text.append(items.get(i)).append(",\n");
        }
        showText(text.length() == 0 ? allText : text.toString());
        // The listener receives the spinner's own array, not a copy.
        listener.onItemsSelected(selected);
    }

    public interface MultiSpinnerListener {
        void onItemsSelected(boolean[] selected);
    }
}
