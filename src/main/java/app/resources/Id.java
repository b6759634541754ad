package app.resources;

import dictionary.base.app.R;

/** View ids, from the generated R. */
public final class Id {
    public static final int bookmark_name = R.id.bookmark_name;
    public static final int button1 = R.id.button1;
    public static final int button2 = R.id.button2;
    public static final int button3 = R.id.button3;
    public static final int checkbox = R.id.checkbox;
    public static final int close_btn = R.id.close_btn;
    public static final int colorbox = R.id.colorbox;
    public static final int container = R.id.container;
    public static final int drag_list_view = R.id.drag_list_view;
    public static final int drawer_layout = R.id.drawer_layout;
    public static final int edit_text = R.id.edit_text;
    public static final int icon = R.id.icon;
    public static final int image_view = R.id.image_view;
    public static final int item_layout = R.id.item_layout;
    public static final int item_title = R.id.item_title;
    public static final int layout = R.id.layout;
    public static final int list_view = R.id.list_view;
    public static final int loading_bar = R.id.loading_bar;
    public static final int loading_bar_play_icon = R.id.loading_bar_play_icon;
    public static final int loading_bar_text = R.id.loading_bar_text;
    public static final int n = R.id.n;
    public static final int nav_view = R.id.nav_view;
    public static final int next_button = R.id.next_button;
    public static final int play_button = R.id.play_button;
    public static final int play_button_image = R.id.play_button_image;
    public static final int previous_button = R.id.previous_button;
    public static final int progress_bar = R.id.progress_bar;
    public static final int radio_button_on_bottom = R.id.radio_button_on_bottom;
    public static final int radio_button_on_top = R.id.radio_button_on_top;
    public static final int radio_group = R.id.radio_group;
    public static final int recycler_view = R.id.recycler_view;
    public static final int result_image_view = R.id.result_image_view;
    public static final int result_layout = R.id.result_layout;
    public static final int set_default_start_page = R.id.set_default_start_page;
    public static final int speed_button = R.id.speed_button;
    public static final int speed_button_text = R.id.speed_button_text;
    public static final int stop_button = R.id.stop_button;
    public static final int text = R.id.text;
    public static final int text_view = R.id.text_view;
    public static final int toolbar = R.id.toolbar;
}
