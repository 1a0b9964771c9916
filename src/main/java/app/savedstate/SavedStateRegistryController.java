/*
 * Wraps the androidx saved-state controller and adds lifecycle checks around attaching and
 * restoring. Instances come only from create or Factory, which builds the androidx controller for
 * the same owner and takes its registry. The required order is performAttach while the owner is
 * INITIALIZED, then performRestore before STARTED. performSave goes straight to the androidx
 * controller with no check.
 */
package app.savedstate;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.savedstate.SavedStateRegistry;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SavedStateRegistryController {
    /**
     * A single shared factory is built with a null marker, and the static create method goes
     * through it.
     */
    public static final Factory factory = new Factory(null);
    /**
     * This is false until performAttach succeeds, and performRestore reads it to attach only once.
     */
    private boolean attached;
    private final SavedStateRegistryOwner owner;
    private final SavedStateRegistry registry;
    // savedstate 1.1.0 attaches, restores and saves the registry through its own controller
    private final androidx.savedstate.SavedStateRegistryController delegate;
    private SavedStateRegistryController(SavedStateRegistryOwner savedStateRegistryOwner) {
        this.owner = savedStateRegistryOwner;
        this.delegate = androidx.savedstate.SavedStateRegistryController.create(savedStateRegistryOwner);
        // The registry is fetched once here, so getRegistry always returns the androidx
        // controller's own registry.
        this.registry = this.delegate.getSavedStateRegistry();
    }

    /**
     * The marker is ignored; this only makes the private constructor reachable from Factory.
     */
    public SavedStateRegistryController(SavedStateRegistryOwner owner, DefaultConstructorMarker marker) {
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
     * Setting attached keeps performRestore from attaching a second time.
     */
    public final void performAttach() {
        Lifecycle lifecycle = this.owner.getLifecycle();
        boolean initializing;
        if (lifecycle.getCurrentState() == Lifecycle.State.INITIALIZED) {
            initializing = true;
        } else {
            initializing = false;
        }

        if (initializing) {
            // savedstate 1.1.0 adds the Recreator and attaches the registry in performRestore
            this.attached = true;
        } else {
            throw new IllegalStateException("Restarter must be created only during owner's initialization stage");
        }
    }

    public final void performRestore(Bundle savedState) {
        // An owner that is past INITIALIZED but not yet attached fails here. For example, a
        // CREATED owner makes performAttach throw before the STARTED check is reached.
        if (!this.attached) {
            this.performAttach();
        }

        Lifecycle lifecycle = this.owner.getLifecycle();
        // Restoring is only allowed before the owner has reached the STARTED state
        if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            String message = "performRestore cannot be called when owner is " + lifecycle.getCurrentState();
            throw new IllegalStateException(message);
        } else {
            this.delegate.performRestore(savedState);
        }
    }

    /**
     * There is no lifecycle or attach check, so saving works in any state.
     */
    public final void performSave(Bundle outBundle) {
        this.delegate.performSave(outBundle);
    }

    public static final class Factory {
        private Factory() {
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        public final SavedStateRegistryController create(SavedStateRegistryOwner owner) {
            return new SavedStateRegistryController(owner, null);
        }
    }
}
