package com.lorriro.sketchatrack.utils;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.savedstate.SavedStateRegistry;
import androidx.savedstate.SavedStateRegistryController;
import androidx.savedstate.SavedStateRegistryOwner;

/**
 * Lifecycle and saved-state owner for a view that lives in an overlay window outside any activity.
 * The owner of the window drives it: performRestore first, then the lifecycle events.
 */
public class OverlayLifecycleOwner implements SavedStateRegistryOwner {
    private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    private final SavedStateRegistryController savedStateRegistryController = SavedStateRegistryController.create(this);

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    @NonNull
    @Override
    public SavedStateRegistry getSavedStateRegistry() {
        return savedStateRegistryController.getSavedStateRegistry();
    }

    /**
     * Must run while the lifecycle is still INITIALIZED, i.e. before the first event.
     */
    public void performRestore(@Nullable Bundle savedState) {
        savedStateRegistryController.performRestore(savedState);
    }

    public void handleLifecycleEvent(@NonNull Lifecycle.Event event) {
        lifecycleRegistry.handleLifecycleEvent(event);
    }
}
