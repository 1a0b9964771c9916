package app.savedstate;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.savedstate.Recreator;
import androidx.savedstate.SavedStateRegistry;

import f4.g_2;

/**
 * Wraps one registry for one owner. performRestore attaches first if performAttach has not run
 * yet.
 */
public final class SavedStateRegistryController {
    public static final Factory factory = new Factory(null);
    private boolean restored;
    private final SavedStateRegistryOwner owner;
    private final SavedStateRegistry registry;
    private SavedStateRegistryController(SavedStateRegistryOwner savedStateRegistryOwner) {
        this.owner = savedStateRegistryOwner;
        this.registry = new SavedStateRegistry();
    }

    /**
     * The marker is ignored; the factory always passes null.
     */
    public SavedStateRegistryController(SavedStateRegistryOwner owner, g_2 marker) {
        this(owner);
    }

    public static final SavedStateRegistryController create(SavedStateRegistryOwner owner) {
        return factory.create(owner);
    }

    public final SavedStateRegistry getRegistry() {
        return this.registry;
    }

    /**
     * Allowed only while the owner's lifecycle reports INITIALIZED, and any later state throws.
     * Setting restored keeps performRestore from attaching a second time.
     */
    public final void performAttach() {
        Lifecycle lifecycle = this.owner.n();
        boolean initializing;
        if (lifecycle.b() == Lifecycle.State.INITIALIZED) {
            initializing = true;
        } else {
            initializing = false;
        }

        if (initializing) {
            lifecycle.a(new Recreator(this.owner));
            this.registry.e(lifecycle);
            this.restored = true;
        } else {
            throw new IllegalStateException("Restarter must be created only during owner's initialization stage");
        }
    }

    public final void performRestore(Bundle savedState) {
        // Attach lazily so callers can restore without calling performAttach first.
        if (!this.restored) {
            this.performAttach();
        }

        Lifecycle lifecycle = this.owner.n();
        // Restoring is only allowed before the owner has reached the STARTED state
        if (lifecycle.b().b(Lifecycle.State.STARTED)) {
            String message = "performRestore cannot be called when owner is " + lifecycle.b();
            throw new IllegalStateException(message);
        } else {
            this.registry.f(savedState);
        }
    }

    /**
     * There is no state check here, so saving works in any lifecycle state.
     */
    public final void performSave(Bundle outBundle) {
        this.registry.g(outBundle);
    }

    public static final class Factory {
        private Factory() {
        }

        public Factory(g_2 marker) {
            this();
        }

        public final SavedStateRegistryController create(SavedStateRegistryOwner owner) {
            return new SavedStateRegistryController(owner, null);
        }
    }
}
