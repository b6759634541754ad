/*
 * Integer identifiers for boolean resources: feature switches, page availability and lock
 * settings, toolbar item defaults and preference defaults. Each field holds the identifier of a
 * resource, not the true or false setting, so the setting has to be looked up through the
 * resource. Ids run consecutively from 2131034112 to 2131034219 in alphabetical order of the
 * names, one per field. Fields with an initializer are compile-time constants copied into callers
 * when they compile; the blank finals get their values in the static block when the class
 * initializes.
 */
package app.resources;

public final class BoolIds {
  /**
   * The abc_ entries take the three lowest values because their names sort ahead of every other
   * name.
   */
  public static final int abc_action_bar_embed_tabs = 2131034112;
  public static final int abc_allow_stacked_button_bar = 2131034113;
  public static final int abc_config_actionMenuItemAllCaps = 2131034114;
  /**
   * A blank final: Java requires exactly one assignment, made in the static block, and the class
   * fails to compile if it is missing or repeated.
   */
  public static final int added_write_external_storage_permission;
  public static final int ads_support;
  public static final int apps_page_availability;
  public static final int apps_page_locked;
  public static final int backup_support;
  public static final int bookmark_page_availability;
  public static final int bookmark_page_locked;
  public static final int compressor_support;
  public static final int config_materialPreferenceIconSpaceReserved = 2131034123;
  public static final int cpv_default_anim_autostart = 2131034124;
  public static final int cpv_default_is_indeterminate = 2131034125;
  /**
   * Suffixes sort as text, so _1 is followed by _10 through _16 and only then by _2 to _9; the ids
   * follow that order, which makes state_2 2131034134, eight above state_1.
   */
  public static final int description_toolbar_item_state_1 = 2131034126;
  public static final int description_toolbar_item_state_10 = 2131034127;
  public static final int description_toolbar_item_state_11 = 2131034128;
  public static final int description_toolbar_item_state_12 = 2131034129;
  public static final int description_toolbar_item_state_13 = 2131034130;
  public static final int description_toolbar_item_state_14 = 2131034131;
  public static final int description_toolbar_item_state_15 = 2131034132;
  public static final int description_toolbar_item_state_16 = 2131034133;
  public static final int description_toolbar_item_state_2 = 2131034134;
  public static final int description_toolbar_item_state_3 = 2131034135;
  public static final int description_toolbar_item_state_4 = 2131034136;
  public static final int description_toolbar_item_state_5 = 2131034137;
  public static final int description_toolbar_item_state_6 = 2131034138;
  public static final int description_toolbar_item_state_7 = 2131034139;
  public static final int description_toolbar_item_state_8 = 2131034140;
  public static final int description_toolbar_item_state_9 = 2131034141;
  /**
   * The status entries repeat the same sixteen suffixes in the same text order, starting right
   * after state_9.
   */
  public static final int description_toolbar_item_status_1 = 2131034142;
  public static final int description_toolbar_item_status_10 = 2131034143;
  public static final int description_toolbar_item_status_11 = 2131034144;
  public static final int description_toolbar_item_status_12 = 2131034145;
  public static final int description_toolbar_item_status_13 = 2131034146;
  public static final int description_toolbar_item_status_14 = 2131034147;
  public static final int description_toolbar_item_status_15 = 2131034148;
  public static final int description_toolbar_item_status_16 = 2131034149;
  public static final int description_toolbar_item_status_2 = 2131034150;
  public static final int description_toolbar_item_status_3 = 2131034151;
  public static final int description_toolbar_item_status_4 = 2131034152;
  public static final int description_toolbar_item_status_5 = 2131034153;
  public static final int description_toolbar_item_status_6 = 2131034154;
  public static final int description_toolbar_item_status_7 = 2131034155;
  public static final int description_toolbar_item_status_8 = 2131034156;
  public static final int description_toolbar_item_status_9 = 2131034157;
  /**
   * donate_support and donate_support_with_ads are distinct resources with adjacent ids.
   */
  public static final int donate_support = 2131034158;
  public static final int donate_support_with_ads = 2131034159;
  public static final int export_support;
  public static final int favorite_page_availability;
  public static final int favorite_page_locked;
  public static final int history_page_availability;
  public static final int history_page_locked;
  public static final int home_page_availability;
  public static final int home_page_locked;
  public static final int iap_support;
  public static final int iap_support_permanently_disabled;
  public static final int include_app_name_on_share;
  public static final int include_title_on_share;
  public static final int interstitial_ads_support;
  /**
   * Inline and static-block ids interleave: this one, 2131034172, lies between
   * interstitial_ads_support and is_category_mode_enabled, both of which are set in the static
   * block.
   */
  public static final int is_become_tester_enabled = 2131034172;
  public static final int is_category_mode_enabled;
  public static final int is_fulltext_search_enabled;
  public static final int is_search_list_expandable = 2131034175;
  public static final int mediation_support_facebook = 2131034176;
  public static final int mediation_support_mopub = 2131034177;
  public static final int mediation_support_unity = 2131034178;
  public static final int mtrl_btn_textappearance_all_caps = 2131034179;
  public static final int normalize_text;
  public static final int note_page_availability;
  public static final int note_page_locked;
  public static final int preference_confirmation_dialog_default_value;
  /**
   * The only preference default with an inline value; the other preference_ defaults around it are
   * assigned in the static block.
   */
  public static final int preference_night_mode_default_value = 2131034184;
  public static final int preference_recent_searches_default_value;
  public static final int preference_search_in_clipboard_default_value;
  public static final int preference_show_page_in_navigation_menu_default_value;
  public static final int preference_show_tab_default_value;
  public static final int quiz_page_availability;
  public static final int quiz_page_locked;
  public static final int random_support;
  public static final int reminder_page_availability;
  public static final int reminder_page_locked;
  public static final int remove_ads_with_reward;
  public static final int search_filter_support;
  public static final int search_keyboard_support;
  public static final int search_page_availability;
  public static final int search_page_locked;
  public static final int settings_show_additional_title;
  public static final int show_alphabet;
  public static final int show_recent_searches;
  /**
   * show_search_keyboard and search_keyboard_support are separate resources with different ids.
   */
  public static final int show_search_keyboard = 2131034202;
  public static final int show_whatsnew_dialog_on_startup;
  public static final int show_whatsnew_dialog_on_startup_update;
  public static final int sr_support;
  public static final int sr_support_lang_1;
  public static final int sr_support_lang_2;
  public static final int support_add_new_word;
  public static final int support_authentication;
  public static final int support_dropbox_backup;
  public static final int support_edit_word;
  public static final int support_facebook_link;
  public static final int support_two_language;
  public static final int support_vk_link;
  public static final int training_page_availability;
  public static final int training_page_locked;
  public static final int tts_support;
  public static final int tts_support_first_lang;
  public static final int tts_support_second_lang;

  static {
    // The static block assigns the blank finals in alphabetical order, skipping the values already
    // given inline, such as 2131034123 to 2131034159 between compressor_support and
    // export_support.
    added_write_external_storage_permission = 2131034115;
    ads_support = 2131034116;
    apps_page_availability = 2131034117;
    apps_page_locked = 2131034118;
    backup_support = 2131034119;
    bookmark_page_availability = 2131034120;
    bookmark_page_locked = 2131034121;
    compressor_support = 2131034122;
    export_support = 2131034160;
    favorite_page_availability = 2131034161;
    favorite_page_locked = 2131034162;
    history_page_availability = 2131034163;
    history_page_locked = 2131034164;
    home_page_availability = 2131034165;
    home_page_locked = 2131034166;
    iap_support = 2131034167;
    iap_support_permanently_disabled = 2131034168;
    include_app_name_on_share = 2131034169;
    include_title_on_share = 2131034170;
    interstitial_ads_support = 2131034171;
    is_category_mode_enabled = 2131034173;
    is_fulltext_search_enabled = 2131034174;
    // normalize_text sits one step above mtrl_btn_textappearance_all_caps at 2131034179.
    normalize_text = 2131034180;
    note_page_availability = 2131034181;
    note_page_locked = 2131034182;
    preference_confirmation_dialog_default_value = 2131034183;
    preference_recent_searches_default_value = 2131034185;
    preference_search_in_clipboard_default_value = 2131034186;
    preference_show_page_in_navigation_menu_default_value = 2131034187;
    preference_show_tab_default_value = 2131034188;
    quiz_page_availability = 2131034189;
    quiz_page_locked = 2131034190;
    random_support = 2131034191;
    reminder_page_availability = 2131034192;
    reminder_page_locked = 2131034193;
    remove_ads_with_reward = 2131034194;
    search_filter_support = 2131034195;
    search_keyboard_support = 2131034196;
    search_page_availability = 2131034197;
    search_page_locked = 2131034198;
    settings_show_additional_title = 2131034199;
    show_alphabet = 2131034200;
    show_recent_searches = 2131034201;
    // The two whatsnew entries follow show_search_keyboard, which holds 2131034202 inline.
    show_whatsnew_dialog_on_startup = 2131034203;
    show_whatsnew_dialog_on_startup_update = 2131034204;
    sr_support = 2131034205;
    sr_support_lang_1 = 2131034206;
    sr_support_lang_2 = 2131034207;
    support_add_new_word = 2131034208;
    support_authentication = 2131034209;
    support_dropbox_backup = 2131034210;
    support_edit_word = 2131034211;
    support_facebook_link = 2131034212;
    support_two_language = 2131034213;
    support_vk_link = 2131034214;
    training_page_availability = 2131034215;
    training_page_locked = 2131034216;
    tts_support = 2131034217;
    tts_support_first_lang = 2131034218;
    // Holds the highest id in the class, 2131034219; every value in the class is distinct.
    tts_support_second_lang = 2131034219;
  }
}
