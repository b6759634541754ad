package app.resources;

import dictionary.base.app.R;

/** Layout ids, from the generated R. */
public final class Layout {
    public static final int activity_main = R.layout.activity_main;
    public static final int dialog_link = R.layout.dialog_link;
    public static final int dialog_texttospeech = R.layout.dialog_texttospeech;
    public static final int edit_manager = R.layout.edit_manager;
    public static final int list_history_dict_item_v2 = R.layout.list_history_dict_item_v2;
    public static final int list_single_category_item_v2 = R.layout.list_single_category_item_v2;
    public static final int list_single_dict_item_v2 = R.layout.list_single_dict_item_v2;
    public static final int page_search_keyboard_button_v2 = R.layout.page_search_keyboard_button_v2;
    public static final int page_search_v2 = R.layout.page_search_v2;
    public static final int search_source_manager = R.layout.search_source_manager;
    public static final int toolbar_language_popup_window = R.layout.toolbar_language_popup_window;
    public static final int word_generator_manager = R.layout.word_generator_manager;
}
