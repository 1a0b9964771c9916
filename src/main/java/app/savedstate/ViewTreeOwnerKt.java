/*
 * Stores a saved-state owner on a view as a tag under ownerTagId.
 */
package app.savedstate;

import android.view.View;

public abstract class ViewTreeOwnerKt {

    public static final void setViewTreeOwner(View view, SavedStateRegistryOwner owner) {
        // Reading the owner back requires the same tag id, and a later call replaces the earlier
        // owner.
        view.setTag(ViewTagIds.ownerTagId, owner);
    }
}
