/*
 * Joins LifecycleOwner and the androidx saved-state owner, and re-declares the registry getter.
 */
package app.savedstate;

import androidx.lifecycle.LifecycleOwner;
import androidx.savedstate.SavedStateRegistry;

public interface SavedStateRegistryOwner extends LifecycleOwner, androidx.savedstate.SavedStateRegistryOwner {
    SavedStateRegistry getSavedStateRegistry();
}
