/*
 * Shows a bitmap with an optional title and subtitle in an alert dialog whose single button
 * cancels it. The caller fills the public fields before the dialog is created, and onCreateDialog
 * copies them into the inflated layout; onStart then stretches the window to full width.
 */
package app.orders.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import res.LayoutIds;
import res.Strings;
import res.ViewIds;

import java.util.Objects;

public class ImageInfoDialog extends DialogFragment {

    public Bitmap image;

    public String title;

    public String subtitle;

    private void cancelDialog(DialogInterface dialog, int which) {
        getDialog().cancel();
    }

    @Override
    public void onStart() {
        super.onStart();

        final Dialog dialog = getDialog();
        if (Objects.nonNull(dialog) && Objects.nonNull(dialog.getWindow()))
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedStateInstance) {
        super.onCreate(savedStateInstance);

        final FragmentActivity activity = getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        if (Objects.nonNull(activity)) {
            final View view = View.inflate(activity, LayoutIds.dialogImageInfo, null);

            builder.setView(view)
                    .setPositiveButton(Strings.ok,
                            (dialog, which) -> cancelDialog(dialog, which));

            // With no image, the image view keeps whatever the layout gives it.
            if (Objects.nonNull(image)) {
                final ImageView imageView = view.findViewById(ViewIds.image);
                imageView.setImageBitmap(image);
            }

            // A title that is empty or is the four letters "null" counts as absent, and the label
            // keeps its layout text; the subtitle below follows the same rule.
            if (Objects.nonNull(title) && !title.equals("null") && !title.isEmpty()){
                final TextView titleLbl = view.findViewById(ViewIds.title);
                titleLbl.setText(title);
            }

            if (Objects.nonNull(subtitle) && !subtitle.equals("null") && !subtitle.isEmpty()){
                final TextView subTitleLbl = view.findViewById(ViewIds.subtitle);
                subTitleLbl.setText(subtitle);
            }
        }

        // Without an activity, the builder has no view and no button, so the returned dialog is
        // empty.
        return builder.create();
    }

}
