/*
 * Copies four animation ids into constants named like the fields of the imported R class that they
 * read, listed in alphabetical order.
 */
package app.resources;

import dictionary.base.app.R;

/** Animation ids, from the generated R. */
public final class Anim {
    public static final int flashcard_fragment_enter_from_right = R.anim.flashcard_fragment_enter_from_right;
    public static final int flashcard_fragment_exit_to_down = R.anim.flashcard_fragment_exit_to_down;
    public static final int flashcard_fragment_exit_to_left = R.anim.flashcard_fragment_exit_to_left;
    public static final int flashcard_fragment_exit_to_up = R.anim.flashcard_fragment_exit_to_up;
}
