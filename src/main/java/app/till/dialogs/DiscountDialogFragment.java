/*
 * Asks for a discount amount and whether it is a percentage. On OK it hands the raw text and the
 * checkbox state to the owning BillDialogFragment's applyDiscount, which parses and checks them.
 * billDialog must be set before the dialog is shown, as onDiscountClicked does, and both buttons
 * hide the keyboard through the bill dialog's activity.
 */
package app.till.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.print.KeyboardUtils;

import res.LayoutIds;
import res.Strings;
import res.ViewIds;

public class DiscountDialogFragment extends DialogFragment {
    /**
     * Not saved in any state, so only the instance that onDiscountClicked creates and fills holds
     * it.
     */
    BillDialogFragment billDialog;

    private void onDiscountConfirmed(View dialogView, DialogInterface dialog, int which) {
        CheckBox percentageCheckbox = dialogView.findViewById(ViewIds.percentageCheckBox);
        EditText discountInput = dialogView.findViewById(ViewIds.discountInput);
        // If either view is missing the call is skipped, so nothing is applied and the keyboard is
        // left as it is.
        if (percentageCheckbox != null && discountInput != null) {
            billDialog.applyDiscount(discountInput.getText().toString(), percentageCheckbox.isChecked());
            KeyboardUtils.hideKeyboard(billDialog.getActivity(), dialogView);
        }
    }

    private void onDiscountCancelled(View dialogView, DialogInterface dialog, int which) {
        // Hides the keyboard first, then cancels without calling applyDiscount.
        KeyboardUtils.hideKeyboard(billDialog.getActivity(), dialogView);
        dialog.cancel();
    }

    private static void togglePercentageLabel(View dialogView, View checkbox) {
        TextView percentageLabel = dialogView.findViewById(ViewIds.percentageLabel);
        if (percentageLabel != null) {
            // The percentage label shows only while the box is checked.
            int visibility = ((CheckBox) checkbox).isChecked() ? View.VISIBLE : View.GONE;
            percentageLabel.setVisibility(visibility);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        if (activity != null) {
            View dialogView = View.inflate(activity, LayoutIds.discountDialog, null);
            builder.setView(dialogView)
                    .setPositiveButton(Strings.ok, (dialog, which) -> onDiscountConfirmed(dialogView, dialog, which))
                    .setNegativeButton(Strings.cancel, (dialog, which) -> onDiscountCancelled(dialogView, dialog, which));

            EditText discountInput = dialogView.findViewById(ViewIds.discountInput);
            // Focus starts in the amount field.
            discountInput.requestFocus();

            CheckBox percentageCheckbox = dialogView.findViewById(ViewIds.percentageCheckBox);
            // The toggle is attached only when the layout has the checkbox.
            if (percentageCheckbox != null) {
                percentageCheckbox.setOnClickListener(v -> togglePercentageLabel(dialogView, v));
            }
        }

        return builder.create();
    }
}
