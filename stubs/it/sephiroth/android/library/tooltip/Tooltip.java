/*
 * Collects the anchor, gravity, text and close delay in a Builder. make turns them into a
 * PopupWindow holding a padded TextView, whose show measures the text, places the popup and
 * schedules the delayed close.
 */
package it.sephiroth.android.library.tooltip;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Stand-in for the target-tooltip library (it.sephiroth.android.library.tooltip), which isn't
 * served: a tooltip is a plain popup with its text above or below its anchor, closed by a touch
 * (or after the close delay when one is given). Only the members the app calls; arrow, overlay,
 * style and activation delay change nothing here.
 */
public final class Tooltip {

    /**
     * The library's Gravity also offers LEFT, RIGHT and CENTER; this stub has only these two.
     */
    public enum Gravity { TOP, BOTTOM }

    public static final class ClosePolicy {
        public static final ClosePolicy TOUCH_ANYWHERE_CONSUME = new ClosePolicy();
    }

    public interface TooltipView {
        void show();
    }

    public static final class Builder {
        View anchor;
        Gravity gravity = Gravity.BOTTOM;
        CharSequence text;
        long closeDelay;

        public Builder(int id) {
        }

        public Builder anchor(View view, Gravity gravity) {
            this.anchor = view;
            this.gravity = gravity;
            return this;
        }

        public Builder closePolicy(ClosePolicy policy, long milliseconds) {
            this.closeDelay = milliseconds;
            return this;
        }

        public Builder text(Resources resources, int resId) {
            this.text = resources.getString(resId);
            return this;
        }

        public Builder activateDelay(long milliseconds) {
            return this;
        }

        public Builder withArrow(boolean arrow) {
            return this;
        }

        public Builder withOverlay(boolean overlay) {
            return this;
        }

        public Builder withStyleId(int styleId) {
            return this;
        }

        public Builder build() {
            return this;
        }
    }

    public static TooltipView make(Context context, final Builder builder) {
        final TextView textView = new TextView(context);
        textView.setText(builder.text);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(0xE0303030);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        final PopupWindow popup = new PopupWindow(textView, -2, -2);
        popup.setOutsideTouchable(true);
        textView.setOnClickListener(view -> popup.dismiss());
        return () -> {
            textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int y = builder.gravity == Gravity.TOP ? -(builder.anchor.getHeight() + textView.getMeasuredHeight()) : 0;
            popup.showAsDropDown(builder.anchor, 0, y);
            if (builder.closeDelay > 0) textView.postDelayed(popup::dismiss, builder.closeDelay);
        };
    }
}
