/*
 * Copies forty-five layout ids into constants named like the fields of the imported R class that
 * they read, sorted by name.
 */
package app.resources;

import dictionary.base.app.R;

/** Layout ids, from the generated R. */
public final class Layout {
    /**
     * MainActivity.onCreate passes this id to setContentView and then looks up toolbar,
     * drawer_layout, nav_view and tab_layout in it by id, with container looked up later. A change
     * to this layout must keep all five of those views, or those lookups find nothing.
     */
    public static final int activity_main = R.layout.activity_main;
    public static final int activity_setting = R.layout.activity_setting;
    public static final int bookmark_manager = R.layout.bookmark_manager;
    public static final int create_set_dialog = R.layout.create_set_dialog;
    public static final int description_toolbar_item = R.layout.description_toolbar_item;
    public static final int dialog_link = R.layout.dialog_link;
    public static final int dialog_texttospeech = R.layout.dialog_texttospeech;
    public static final int donate_advanced_dialog_v2 = R.layout.donate_advanced_dialog_v2;
    public static final int edit_manager = R.layout.edit_manager;
    public static final int flash_card_player = R.layout.flash_card_player;
    /**
     * The underscore sorts before letters, so flash_card_player and flash_card_player_land come
     * before flashcard_card.
     */
    public static final int flash_card_player_land = R.layout.flash_card_player_land;
    public static final int flashcard_card = R.layout.flashcard_card;
    public static final int flashcard_player_2 = R.layout.flashcard_player_2;
    public static final int footer_toolbar_manager = R.layout.footer_toolbar_manager;
    public static final int grid_item = R.layout.grid_item;
    public static final int history_manager = R.layout.history_manager;
    public static final int list_app_item_v3 = R.layout.list_app_item_v3;
    public static final int list_history_dict_item_v2 = R.layout.list_history_dict_item_v2;
    public static final int list_history_manager_item = R.layout.list_history_manager_item;
    public static final int list_note_dict_item_v2 = R.layout.list_note_dict_item_v2;
    public static final int list_reminder_item_v2 = R.layout.list_reminder_item_v2;
    public static final int list_search_filter = R.layout.list_search_filter;
    public static final int list_single_category_item_v2 = R.layout.list_single_category_item_v2;
    public static final int list_single_dict_item_v2 = R.layout.list_single_dict_item_v2;
    public static final int live_controller = R.layout.live_controller;
    public static final int note_manager = R.layout.note_manager;
    public static final int page_favorite_2 = R.layout.page_favorite_2;
    public static final int page_history_v2 = R.layout.page_history_v2;
    public static final int page_quiz_2 = R.layout.page_quiz_2;
    public static final int page_reminder_2 = R.layout.page_reminder_2;
    /**
     * page_search_keyboard_button_v2 precedes page_search_v2 because k sorts before v.
     */
    public static final int page_search_keyboard_button_v2 = R.layout.page_search_keyboard_button_v2;
    public static final int page_search_v2 = R.layout.page_search_v2;
    public static final int page_training_2 = R.layout.page_training_2;
    public static final int quiz_card_player = R.layout.quiz_card_player;
    public static final int quiz_question = R.layout.quiz_question;
    public static final int quiz_result = R.layout.quiz_result;
    /**
     * A name ending in _land sorts right after its base name because the base is a prefix of it,
     * as with quiz_result and quiz_result_land here.
     */
    public static final int quiz_result_land = R.layout.quiz_result_land;
    public static final int reminder_dialog = R.layout.reminder_dialog;
    public static final int search_source_manager = R.layout.search_source_manager;
    public static final int selectable_item = R.layout.selectable_item;
    public static final int simple_bookmark_manager = R.layout.simple_bookmark_manager;
    public static final int spinner_card_view_item = R.layout.spinner_card_view_item;
    public static final int tab_visibility_view = R.layout.tab_visibility_view;
    public static final int toolbar_language_popup_window = R.layout.toolbar_language_popup_window;
    public static final int word_generator_manager = R.layout.word_generator_manager;
}
