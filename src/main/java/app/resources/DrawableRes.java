package app.resources;

import dictionary.base.app.R;

/** Drawable ids, from the generated R. */
public final class DrawableRes {
    public static final int ic_android_grey600_36dp = R.drawable.ic_android_grey600_36dp;
    public static final int ic_bookmark_outline_24dp = R.drawable.ic_bookmark_outline_24dp;
    public static final int ic_cards_outline_grey600_24dp = R.drawable.ic_cards_outline_grey600_24dp;
    public static final int ic_heart_outline_24dp = R.drawable.ic_heart_outline_24dp;
    public static final int ic_history_24dp = R.drawable.ic_history_24dp;
    public static final int ic_home_24dp = R.drawable.ic_home_24dp;
    public static final int ic_launcher = R.drawable.ic_launcher;
    public static final int ic_light_outline_24dp = R.drawable.ic_light_outline_24dp;
    public static final int ic_magnify_24dp = R.drawable.ic_magnify_24dp;
    public static final int ic_note_outline_24dp = R.drawable.ic_note_outline_24dp;
    public static final int ic_quiz_outline_grey600_24dp = R.drawable.ic_quiz_outline_grey600_24dp;
    public static final int ic_reminder_24dp = R.drawable.ic_reminder_24dp;
    public static final int pause_to_play_animation = R.drawable.pause_to_play_animation;
    public static final int play_to_pause_animation = R.drawable.play_to_pause_animation;
}
