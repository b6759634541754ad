package app.resources;

import dictionary.base.app.R;

/** View ids, from the generated R. */
public final class Id {
    public static final int container = R.id.container;
    public static final int drawer_layout = R.id.drawer_layout;
    public static final int nav_view = R.id.nav_view;
    public static final int toolbar = R.id.toolbar;
}
