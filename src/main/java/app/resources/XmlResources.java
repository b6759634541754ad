/*
 * Integer identifiers for resources from 2131951616 to 2131951629, one per name in alphabetical
 * order; backup_preference and prefs_new are blank finals assigned in the static block, and the
 * rest are inline compile-time constants.
 */
package app.resources;

public final class XmlResources {
  public static final int app_tracker = 2131951616;
  public static final int backup_preference;
  public static final int cp_pref_calendarcolor = 2131951618;
  public static final int cp_pref_dashcolor = 2131951619;
  public static final int file_paths = 2131951620;
  public static final int image_share_filepaths = 2131951621;
  public static final int prefs = 2131951622;
  public static final int prefs_new;
  public static final int remote_config_defaults = 2131951624;
  public static final int standalone_badge = 2131951625;
  public static final int standalone_badge_gravity_bottom_end = 2131951626;
  public static final int standalone_badge_gravity_bottom_start = 2131951627;
  public static final int standalone_badge_gravity_top_start = 2131951628;
  public static final int standalone_badge_offset = 2131951629;

  static {
    // Each blank final receives its single assignment here.
    backup_preference = 2131951617;
    prefs_new = 2131951623;
  }
}
