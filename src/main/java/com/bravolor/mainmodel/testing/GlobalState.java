/*
 * Holds one process-wide ToggleState, created in the static initializer; setFlag passes a boolean
 * through to that shared instance.
 */
package com.bravolor.mainmodel.testing;

public class GlobalState {

    private static ToggleState state;

    static {
        // the created instance is not kept
        new androidx.test.espresso.idling.CountingIdlingResource("GLOBAL");
        state = new ToggleState();
    }

    public static void setFlag(boolean value) {
        state.setEnabled(value);
    }
}
