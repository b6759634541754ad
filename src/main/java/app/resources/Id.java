package app.resources;

import dictionary.base.app.R;

/** View ids, from the generated R. */
public final class Id {
    public static final int button2 = R.id.button2;
    public static final int button3 = R.id.button3;
    public static final int close_btn = R.id.close_btn;
    public static final int container = R.id.container;
    public static final int content_frame = R.id.content_frame;
    public static final int drag_list_view = R.id.drag_list_view;
    public static final int drawer_layout = R.id.drawer_layout;
    public static final int filter_title = R.id.filter_title;
    public static final int item_title = R.id.item_title;
    public static final int loading_bar = R.id.loading_bar;
    public static final int loading_bar_play_icon = R.id.loading_bar_play_icon;
    public static final int loading_bar_text = R.id.loading_bar_text;
    public static final int mainLayout = R.id.mainLayout;
    public static final int nav_view = R.id.nav_view;
    public static final int next_button = R.id.next_button;
    public static final int play_button = R.id.play_button;
    public static final int play_button_image = R.id.play_button_image;
    public static final int previous_button = R.id.previous_button;
    public static final int root_view = R.id.root_view;
    public static final int set_default_start_page = R.id.set_default_start_page;
    public static final int setting_toolbar = R.id.setting_toolbar;
    public static final int settings = R.id.settings;
    public static final int speed_button = R.id.speed_button;
    public static final int speed_button_text = R.id.speed_button_text;
    public static final int stop_button = R.id.stop_button;
    public static final int tab_icon = R.id.tab_icon;
    public static final int tab_lock = R.id.tab_lock;
    public static final int tab_switch = R.id.tab_switch;
    public static final int toolbar = R.id.toolbar;
}
