package app.resources;

import dictionary.base.app.R;

/** View ids, from the generated R. */
public final class Id {
    public static final int SwitchCompat = R.id.SwitchCompat;
    public static final int add_reminder = R.id.add_reminder;
    public static final int bookmark_source_layout = R.id.bookmark_source_layout;
    public static final int button0 = R.id.button0;
    public static final int button1 = R.id.button1;
    public static final int button2 = R.id.button2;
    public static final int category_recycler_view = R.id.category_recycler_view;
    public static final int category_source_layout = R.id.category_source_layout;
    public static final int clear_all = R.id.clear_all;
    public static final int close_btn = R.id.close_btn;
    public static final int container = R.id.container;
    public static final int days_of_week = R.id.days_of_week;
    public static final int disable_all = R.id.disable_all;
    public static final int drawer_layout = R.id.drawer_layout;
    public static final int enable_all = R.id.enable_all;
    public static final int history_source_layout = R.id.history_source_layout;
    public static final int history_type_compat_spinner = R.id.history_type_compat_spinner;
    public static final int item_title = R.id.item_title;
    public static final int language_compat_spinner = R.id.language_compat_spinner;
    public static final int language_selector_layout = R.id.language_selector_layout;
    public static final int loading_bar = R.id.loading_bar;
    public static final int loading_bar_play_icon = R.id.loading_bar_play_icon;
    public static final int loading_bar_text = R.id.loading_bar_text;
    public static final int nav_view = R.id.nav_view;
    public static final int next_button = R.id.next_button;
    public static final int order_layout = R.id.order_layout;
    public static final int play_button = R.id.play_button;
    public static final int play_button_image = R.id.play_button_image;
    public static final int previous_button = R.id.previous_button;
    public static final int recycler_view = R.id.recycler_view;
    public static final int result_image_view = R.id.result_image_view;
    public static final int result_layout = R.id.result_layout;
    public static final int set_default_start_page = R.id.set_default_start_page;
    public static final int settings = R.id.settings;
    public static final int source = R.id.source;
    public static final int source_compat_spinner = R.id.source_compat_spinner;
    public static final int speed_button = R.id.speed_button;
    public static final int speed_button_text = R.id.speed_button_text;
    public static final int stop_button = R.id.stop_button;
    public static final int time = R.id.time;
    public static final int timepicker = R.id.timepicker;
    public static final int title = R.id.title;
    public static final int toolbar = R.id.toolbar;
    public static final int weekdays_picker = R.id.weekdays_picker;
}
