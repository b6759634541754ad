/*
 * Integer identifiers for array resources such as language lists, color lists and preference
 * choices, one constant per resource. Fields with a value on their declaration are compile-time
 * constants copied into callers; those left blank are assigned exactly once in the static block.
 */
package app.resources;

public final class ArrayIds {
  public static final int default_languages;
  public static final int language_country;
  public static final int note_positions;
  public static final int alpha_list;
  public static final int alpha_list_second_lang;
  public static final int alpha_list_both_lang;
  public static final int available_languages_list;
  public static final int language_titles;
  public static final int search_keyboard_characters;
  public static final int backup_popup_menu_items = 2130903045;
  public static final int match_criteria_list = 2130903052;
  public static final int match_criteria_description_list = 2130903051;
  public static final int preferences_font_size_value = 2130903060;
  public static final int preferences_font_size_text = 2130903059;
  public static final int preferences_description_type_text = 2130903057;
  public static final int preferences_description_type_value = 2130903058;
  public static final int empty_array = 2130903048;
  public static final int primarydarkcolors;
  /**
   * primarycolors_array and primarycolors are separate ids with adjacent values, not two names for
   * one resource.
   */
  public static final int primarycolors_array = 2130903062;
  public static final int primarycolors;
  public static final int mopub_banner_id = 2130903053;
  public static final int replacer_maps;
  public static final int description_toolbar_clipboard_types;
  public static final int recurrence = 2130903064;
  public static final int upgrade_list;

  static {
    // Within the class, ids rise with the alphabetical order of the names, whether set here or on
    // the declaration, and each value is distinct.
    alpha_list = 2130903040;
    alpha_list_both_lang = 2130903041;
    alpha_list_second_lang = 2130903042;
    available_languages_list = 2130903044;
    default_languages = 2130903046;
    description_toolbar_clipboard_types = 2130903047;
    language_country = 2130903049;
    language_titles = 2130903050;
    note_positions = 2130903054;
    primarycolors = 2130903061;
    primarydarkcolors = 2130903063;
    replacer_maps = 2130903065;
    search_keyboard_characters = 2130903066;
    upgrade_list = 2130903067;
  }
}
