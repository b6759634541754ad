/*
 * Keeps an atomic enabled flag and an optional Espresso idle callback; turning the flag on
 * notifies that callback.
 */
package com.bravolor.mainmodel.testing;

import java.util.concurrent.atomic.AtomicBoolean;

public class ToggleState {

    private AtomicBoolean enabled = new AtomicBoolean(false);
    private volatile androidx.test.espresso.IdlingResource.ResourceCallback listener;

    /**
     * Every call with true notifies the listener, even if the flag was already on; a call with
     * false never notifies it.
     */
    public void setEnabled(boolean enabled) {
        this.enabled.set(enabled);
        if (enabled && listener != null) {
            listener.onTransitionToIdle();
        }
    }
}
