/*
 * Edits a course note in an alert dialog whose text box starts with currentText. Confirm passes
 * itemId, the entered text and anchorView to OrdersActivity.setCourseNote and then hides the
 * keyboard. Cancel hides the keyboard before cancelling.
 */
package app.orders.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import app.print.KeyboardUtils;
import res.LayoutIds;
import res.Strings;
import res.ViewIds;

import com.zallerex.ordersmanagement.Activities.Orders.OrdersActivity;

import java.util.Objects;

/**
 * Same as TextEntryDialog and uses the same layout, but the result goes to
 * OrdersActivity.setCourseNote.
 */
public class NoteEntryDialog extends DialogFragment {

    public String currentText;

    /**
     * This is handed back unchanged to setCourseNote, so it identifies the course being edited.
     */
    public String itemId;

    /**
     * The dialog never reads this view; it only passes it on to setCourseNote.
     */
    public View anchorView;

    private void saveNote(final EditText textBox, Activity activity, View view,  DialogInterface dialog, int id) {
        final String enteredText = textBox.getText().toString();

        ((OrdersActivity) activity).setCourseNote(itemId, enteredText, anchorView);
        KeyboardUtils.hideKeyboard(activity, view);
    }

    private void cancelNote(Activity activity, View view, DialogInterface dialog, int id) {
        KeyboardUtils.hideKeyboard(activity, view);
        getDialog().cancel();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Activity activity = getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        if (Objects.nonNull(activity)) {
            final View view = View.inflate(activity, LayoutIds.dialogTextEntry, null);
            final EditText textBox = view.findViewById(ViewIds.textInput);

            builder.setView(view)
                    .setPositiveButton(Strings.confirm,
                            (dialog, id) -> saveNote(textBox, activity, view, dialog, id))
                    .setNegativeButton(Strings.cancel,
                            (dialog, id) -> cancelNote(activity, view, dialog, id));

            // A null or empty currentText leaves the box as the layout defines it.
            if (Objects.nonNull(currentText) && !currentText.isEmpty()) {
                textBox.setText(currentText);
            }

            textBox.requestFocus();
            // The box takes focus first, so the keyboard that opens types into it.
            KeyboardUtils.showKeyboard(activity);
        }

        return builder.create();
    }
}
