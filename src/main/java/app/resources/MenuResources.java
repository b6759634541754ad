/*
 * Integer identifiers for menu resources, such as options menus for single pages, selection menus
 * and a drawer menu, one constant each. Values run from 2131623936 to 2131623953 in alphabetical
 * order; only activity_main_drawer is inline, and the rest are blank finals assigned in the static
 * block.
 */
package app.resources;

public final class MenuResources {
  public static final int action_mode_selected_menu_v2;
  /**
   * Because a constant int field is inlined where it is used, a change to this value reaches
   * callers only once they are recompiled.
   */
  public static final int activity_main_drawer = 2131623937;
  public static final int apps_options_menu;
  public static final int bookmark_options_menu;
  public static final int bookmark_select_menu;
  public static final int description_options_popupmenu_v2;
  public static final int favorite_options_menu;
  public static final int history_options_menu;
  public static final int history_select_menu;
  public static final int home_options_menu;
  public static final int main_options_menu;
  public static final int note_options_menu;
  public static final int quiz_options_menu;
  public static final int reminder_options_menu;
  public static final int search_options_menu;
  public static final int speech_recognize_menu;
  public static final int textview_selection_mode_two_language_v2;
  public static final int training_options_menu;

  static {
    // The first id of the range goes to action_mode_selected_menu_v2, the alphabetically first
    // name.
    action_mode_selected_menu_v2 = 2131623936;
    apps_options_menu = 2131623938;
    bookmark_options_menu = 2131623939;
    bookmark_select_menu = 2131623940;
    description_options_popupmenu_v2 = 2131623941;
    favorite_options_menu = 2131623942;
    history_options_menu = 2131623943;
    history_select_menu = 2131623944;
    home_options_menu = 2131623945;
    main_options_menu = 2131623946;
    note_options_menu = 2131623947;
    quiz_options_menu = 2131623948;
    reminder_options_menu = 2131623949;
    search_options_menu = 2131623950;
    speech_recognize_menu = 2131623951;
    textview_selection_mode_two_language_v2 = 2131623952;
    training_options_menu = 2131623953;
  }
}
