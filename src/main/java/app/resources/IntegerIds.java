/*
 * Integer identifiers for integer resources such as animation durations, counts, toolbar and page
 * ordering, and configuration numbers. Each field is the resource's id, not the number the
 * resource holds, so database_version, for instance, is an id and the version itself has to be
 * read from the resource. Values run consecutively from 2131427328 to 2131427386 in alphabetical
 * order of the names. Four blank finals are set in the static block, and the rest are compile-time
 * constants that callers copy when compiled.
 */
package app.resources;

public final class IntegerIds {
  public static final int abc_config_activityDefaultDur = 2131427328;
  public static final int abc_config_activityShortDur = 2131427329;
  public static final int ads_disable_interval;
  public static final int app_bar_elevation_anim_duration = 2131427331;
  public static final int bottom_sheet_slide_duration = 2131427332;
  public static final int cancel_button_image_alpha = 2131427333;
  /**
   * card_flip_time_full and card_flip_time_half are separate resources; nothing here derives one
   * from the other.
   */
  public static final int card_flip_time_full = 2131427334;
  public static final int card_flip_time_half = 2131427335;
  public static final int config_tooltipAnimTime = 2131427336;
  public static final int cpv_default_anim_duration = 2131427337;
  public static final int cpv_default_anim_steps = 2131427338;
  public static final int cpv_default_max_progress = 2131427339;
  public static final int cpv_default_progress = 2131427340;
  public static final int database_version;
  public static final int default_start_page_id;
  public static final int description_toolbar_clipboard_types_default_value;
  /**
   * Suffixes sort as text, so order_id_10 to _16 come between _1 and _2 and take their ids in that
   * order.
   */
  public static final int description_toolbar_item_order_id_1 = 2131427344;
  public static final int description_toolbar_item_order_id_10 = 2131427345;
  public static final int description_toolbar_item_order_id_11 = 2131427346;
  public static final int description_toolbar_item_order_id_12 = 2131427347;
  public static final int description_toolbar_item_order_id_13 = 2131427348;
  public static final int description_toolbar_item_order_id_14 = 2131427349;
  public static final int description_toolbar_item_order_id_15 = 2131427350;
  public static final int description_toolbar_item_order_id_16 = 2131427351;
  public static final int description_toolbar_item_order_id_2 = 2131427352;
  public static final int description_toolbar_item_order_id_3 = 2131427353;
  public static final int description_toolbar_item_order_id_4 = 2131427354;
  public static final int description_toolbar_item_order_id_5 = 2131427355;
  public static final int description_toolbar_item_order_id_6 = 2131427356;
  public static final int description_toolbar_item_order_id_7 = 2131427357;
  public static final int description_toolbar_item_order_id_8 = 2131427358;
  public static final int description_toolbar_item_order_id_9 = 2131427359;
  public static final int design_snackbar_text_max_lines = 2131427360;
  public static final int design_tab_indicator_anim_duration_ms = 2131427361;
  public static final int fui_min_password_length = 2131427362;
  public static final int google_play_services_version = 2131427363;
  public static final int hide_password_duration = 2131427364;
  public static final int mtrl_badge_max_character_count = 2131427365;
  public static final int mtrl_btn_anim_delay_ms = 2131427366;
  public static final int mtrl_btn_anim_duration_ms = 2131427367;
  public static final int mtrl_calendar_header_orientation = 2131427368;
  public static final int mtrl_calendar_selection_text_lines = 2131427369;
  public static final int mtrl_calendar_year_selector_span = 2131427370;
  public static final int mtrl_card_anim_delay_ms = 2131427371;
  public static final int mtrl_card_anim_duration_ms = 2131427372;
  public static final int mtrl_chip_anim_duration = 2131427373;
  public static final int mtrl_tab_indicator_anim_duration_ms = 2131427374;
  /**
   * The page order ids use the same text ordering and hold 2131427375 to 2131427384 in consecutive
   * order.
   */
  public static final int page_order_id_1 = 2131427375;
  public static final int page_order_id_10 = 2131427376;
  public static final int page_order_id_11 = 2131427377;
  public static final int page_order_id_12 = 2131427378;
  public static final int page_order_id_2 = 2131427379;
  public static final int page_order_id_3 = 2131427380;
  public static final int page_order_id_5 = 2131427381;
  public static final int page_order_id_7 = 2131427382;
  public static final int page_order_id_8 = 2131427383;
  public static final int page_order_id_9 = 2131427384;
  public static final int show_password_duration = 2131427385;
  public static final int status_bar_notification_info_maxnum = 2131427386;

  static {
    // These four are the only blank finals, each assigned exactly once here when the class
    // initializes.
    ads_disable_interval = 2131427330;
    database_version = 2131427341;
    default_start_page_id = 2131427342;
    description_toolbar_clipboard_types_default_value = 2131427343;
  }
}
