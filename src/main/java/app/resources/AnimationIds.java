/*
 * Integer identifiers for animation and animator resources, one public constant per resource, for
 * code that takes a resource id. Most are compile-time constants that callers copy into their own
 * code when compiled, while the four card_flip fields are blank finals set once in the static
 * block at class initialization and read from this class at run time.
 */
package app.resources;

public final class AnimationIds {
  public static final int card_flip_right_in;
  public static final int card_flip_right_out;
  public static final int card_flip_left_in;
  public static final int card_flip_left_out;
  /**
   * From here the values run consecutively, one per name in alphabetical order, and no two fields
   * share an id.
   */
  public static final int design_appbar_state_list_animator = 2130837508;
  public static final int design_fab_hide_motion_spec = 2130837509;
  public static final int design_fab_show_motion_spec = 2130837510;
  public static final int linear_indeterminate_line1_head_interpolator = 2130837511;
  public static final int linear_indeterminate_line1_tail_interpolator = 2130837512;
  public static final int linear_indeterminate_line2_head_interpolator = 2130837513;
  public static final int linear_indeterminate_line2_tail_interpolator = 2130837514;
  public static final int mtrl_btn_state_list_anim = 2130837515;
  public static final int mtrl_btn_unelevated_state_list_anim = 2130837516;
  public static final int mtrl_card_state_list_anim = 2130837517;
  public static final int mtrl_chip_state_list_anim = 2130837518;
  public static final int mtrl_extended_fab_change_size_motion_spec = 2130837519;
  public static final int mtrl_extended_fab_hide_motion_spec = 2130837520;
  public static final int mtrl_extended_fab_show_motion_spec = 2130837521;
  public static final int mtrl_extended_fab_state_list_animator = 2130837522;
  public static final int mtrl_fab_hide_motion_spec = 2130837523;
  public static final int mtrl_fab_show_motion_spec = 2130837524;
  public static final int mtrl_fab_transformation_sheet_collapse_spec = 2130837525;
  public static final int mtrl_fab_transformation_sheet_expand_spec = 2130837526;

  static {
    // The four card_flip ids take the first four values of the range, ordered by name with left
    // before right.
    card_flip_left_in = 2130837504;
    card_flip_left_out = 2130837505;
    card_flip_right_in = 2130837506;
    card_flip_right_out = 2130837507;
  }
}
