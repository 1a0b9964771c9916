/*
 * Handles the options popup of one dish row in MenuCourseAdapter. Delete opens a confirmation
 * dialog and, on yes, calls the adapter's deleteCourse; Edit hands the dish to the activity's
 * editPortata.
 */
package app.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import app.data.Dish;

import res.Strings;
import res.ViewIds;

class CourseMenuListener implements PopupMenu.OnMenuItemClickListener {
    final MenuCourseAdapter adapter;
    final Dish course;

    CourseMenuListener(MenuCourseAdapter adapter,
                       Dish course) {
        this.adapter = adapter;
        this.course = course;
    }

    private void confirmDelete(Dish course, DialogInterface dialog, int id) {
        // Both dialog buttons share this handler, so only the positive button deletes and the
        // negative one just closes the dialog.
        if (id == DialogInterface.BUTTON_POSITIVE) {
            adapter.deleteCourse(course);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        //handle menu item click
        if (item.getItemId() == ViewIds.menuDelete) {
            DialogInterface.OnClickListener alert = (dialog, id) -> confirmDelete(course, dialog, id);
            new AlertDialog.Builder(adapter.activity)
                    .setMessage(adapter.activity.getString(Strings.confirmDeleteCourse))
                    .setPositiveButton(adapter.activity.getString(Strings.yes), alert)
                    .setNegativeButton(adapter.activity.getString(Strings.no), alert)
                    .show();
            // Returning true reports the click as handled.
            return true;
        } else if (item.getItemId() == ViewIds.menuEdit) {
            adapter.activity.editPortata(course);
            return true;
        }
        // Any other menu item is reported as unhandled.
        return false;
    }
}
