/*
 * Holds one navigation tab's title, icon, lock and on/off state, plus its position, which
 * loadOrder and saveOrder read and write through AppSettings keyed by tabId. TabDragItem draws the
 * floating copy of a row while it is being dragged. It reads the NavItem that NavItemAdapter
 * stores as the row's tag.
 */
package com.bravolor.mainmodel.others;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.bravolor.mainmodel.helper.AppSettings;
import com.woxthebox.draglistview.DragItem;

import app.resources.ColorResources;
import app.resources.Id;

/**
 * A row of the draggable tab list.
 */
public class NavItem
{
    public String title;
    public String code;

    public int iconResId;
    public int tabId;
    public int savedOrder; //Current order saved index
    public boolean locked;
    public boolean enabled;
    public boolean active;
    public boolean changed;

    public NavItem() {
    }

    public boolean isActive() {
        return active;
    }
    public boolean isChanged() {
        return changed;
    }
    public boolean isEnabled() {
        return enabled;
    }
    public boolean isLocked() {
        return locked;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    /**
     * Fills savedOrder from settings for this tab. saveOrder writes a new position under the same
     * tabId key and does not update savedOrder itself.
     */
    public void loadOrder(Context context){
        savedOrder = AppSettings.getPageOrder(context, tabId);
    }
    public void saveOrder(Context context, int currentOrder){
        AppSettings.setPageOrder(context, tabId, currentOrder);
    }

    public NavItem(int tabId, String title, int iconResId, boolean locked, boolean initiallyActive)
    {
        this.tabId = tabId;
        this.title = title;
        this.iconResId = iconResId;
        this.locked = locked;
        // A locked tab starts disabled, so its row shows a lock instead of a switch.
        this.enabled  = !locked;
        this.active    = initiallyActive;
    }

    public static class TabDragItem extends DragItem {
        public TabDragItem(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void onBindDragView(View clickedView, View dragView) {
            // The tag is set in NavItemAdapter.onBindViewHolder; a view without a NavItem tag
            // would fail this cast.
            NavItem item = (NavItem) clickedView.getTag();
            ((ImageView) dragView.findViewById(Id.tab_icon)).setImageResource(item.iconResId);
            ((TextView) dragView.findViewById(Id.filter_title)).setText(item.title);

            if (!item.isEnabled()){
                dragView.findViewById(Id.tab_switch).setVisibility(View.GONE);
                dragView.findViewById(Id.tab_lock).setVisibility(View.VISIBLE);
                dragView.setEnabled(false);
            }
            else {
                dragView.findViewById(Id.tab_switch).setVisibility(View.VISIBLE);
                dragView.findViewById(Id.tab_lock).setVisibility(View.GONE);
                ((SwitchCompat) dragView.findViewById(Id.tab_switch)).setChecked(item.isActive());
                dragView.setEnabled(true);
            }

            // The grey background marks the copy being dragged, for enabled and disabled rows
            // alike.
            dragView.findViewById(Id.mainLayout).setBackgroundColor(dragView.getResources().getColor(ColorResources.gray_600));
        }
    }

    @Override
    public String toString() {
        // The constructors never set code, so it prints as null unless assigned directly.
        return "#"+code+";\t\t isActive:"+isActive()+"; isEnabled:"+isEnabled();
    }
}
