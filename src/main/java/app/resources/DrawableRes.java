/*
 * Copies forty drawable ids into constants named like the fields of the imported R class that they
 * read, sorted by name.
 */
package app.resources;

import dictionary.base.app.R;

/** Drawable ids, from the generated R. */
public final class DrawableRes {
    public static final int ic_android_grey600_36dp = R.drawable.ic_android_grey600_36dp;
    public static final int ic_arrow_left_24dp = R.drawable.ic_arrow_left_24dp;
    public static final int ic_arrow_right_24dp = R.drawable.ic_arrow_right_24dp;
    /**
     * Names sort by character code, so a digit or underscore comes before a letter:
     * ic_bookmark_24dp precedes ic_bookmark_grey600_36dp, which precedes ic_bookmark_outline_24dp.
     */
    public static final int ic_bookmark_24dp = R.drawable.ic_bookmark_24dp;
    public static final int ic_bookmark_grey600_36dp = R.drawable.ic_bookmark_grey600_36dp;
    /**
     * Icon of page id 5 in MainActivity.PAGES, set on that page's drawer menu item; the tabs built
     * from that menu show only titles, so the icons appear in the drawer alone.
     */
    public static final int ic_bookmark_outline_24dp = R.drawable.ic_bookmark_outline_24dp;
    public static final int ic_bookmark_outline_grey600_36dp_alpha30 = R.drawable.ic_bookmark_outline_grey600_36dp_alpha30;
    /**
     * Icon of page id 10 in MainActivity.PAGES.
     */
    public static final int ic_cards_outline_grey600_24dp = R.drawable.ic_cards_outline_grey600_24dp;
    public static final int ic_category = R.drawable.ic_category;
    public static final int ic_close_grey600_24dp_org = R.drawable.ic_close_grey600_24dp_org;
    public static final int ic_content_copy_grey600_24dp = R.drawable.ic_content_copy_grey600_24dp;
    public static final int ic_dice_24dp = R.drawable.ic_dice_24dp;
    public static final int ic_flag_1 = R.drawable.ic_flag_1;
    public static final int ic_flag_2 = R.drawable.ic_flag_2;
    public static final int ic_font_size_decrease_24dp = R.drawable.ic_font_size_decrease_24dp;
    public static final int ic_font_size_increase_24dp = R.drawable.ic_font_size_increase_24dp;
    public static final int ic_heart_24dp = R.drawable.ic_heart_24dp;
    public static final int ic_heart_grey600_36dp_alpha30_v2 = R.drawable.ic_heart_grey600_36dp_alpha30_v2;
    public static final int ic_heart_grey600_36dp_red = R.drawable.ic_heart_grey600_36dp_red;
    /**
     * Icon of page id 3 in MainActivity.PAGES.
     */
    public static final int ic_heart_outline_24dp = R.drawable.ic_heart_outline_24dp;
    /**
     * This and the next constant are the icons of page ids 2 and 9 in MainActivity.PAGES.
     */
    public static final int ic_history_24dp = R.drawable.ic_history_24dp;
    public static final int ic_home_24dp = R.drawable.ic_home_24dp;
    public static final int ic_launcher = R.drawable.ic_launcher;
    public static final int ic_lead_pencil_24dp = R.drawable.ic_lead_pencil_24dp;
    public static final int ic_left_arrow_24dp = R.drawable.ic_left_arrow_24dp;
    public static final int ic_left_right_24dp = R.drawable.ic_left_right_24dp;
    /**
     * Icon of page id 7, and ic_magnify_24dp below is that of page id 1, in MainActivity.PAGES.
     */
    public static final int ic_light_outline_24dp = R.drawable.ic_light_outline_24dp;
    public static final int ic_magnify_24dp = R.drawable.ic_magnify_24dp;
    public static final int ic_microphone_grey600_24dp = R.drawable.ic_microphone_grey600_24dp;
    public static final int ic_note_grey600_24dp = R.drawable.ic_note_grey600_24dp;
    /**
     * Icon of page id 8 in MainActivity.PAGES.
     */
    public static final int ic_note_outline_24dp = R.drawable.ic_note_outline_24dp;
    /**
     * This and ic_reminder_24dp are the icons of page ids 12 and 11 in MainActivity.PAGES.
     */
    public static final int ic_quiz_outline_grey600_24dp = R.drawable.ic_quiz_outline_grey600_24dp;
    public static final int ic_reminder_24dp = R.drawable.ic_reminder_24dp;
    public static final int ic_right_arrow_24dp = R.drawable.ic_right_arrow_24dp;
    public static final int ic_settings_24dp = R.drawable.ic_settings_24dp;
    public static final int ic_share_variant_24dp = R.drawable.ic_share_variant_24dp;
    public static final int ic_volume_description_24dp = R.drawable.ic_volume_description_24dp;
    public static final int ic_volume_title_24dp = R.drawable.ic_volume_title_24dp;
    /**
     * The last two names start with p and so follow every ic_ name in the sorted list.
     */
    public static final int pause_to_play_animation = R.drawable.pause_to_play_animation;
    public static final int play_to_pause_animation = R.drawable.play_to_pause_animation;
}
