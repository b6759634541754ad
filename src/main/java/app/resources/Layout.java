package app.resources;

import dictionary.base.app.R;

/** Layout ids, from the generated R. */
public final class Layout {
    public static final int activity_main = R.layout.activity_main;
    public static final int dialog_texttospeech = R.layout.dialog_texttospeech;
    public static final int list_reminder_item_v2 = R.layout.list_reminder_item_v2;
    public static final int list_selectable_item = R.layout.list_selectable_item;
    public static final int page_reminder_2 = R.layout.page_reminder_2;
    public static final int reminder_dialog = R.layout.reminder_dialog;
}
