/*
 * Records a placed app widget: its widget id, provider package and class, title, and the live host
 * view. The constructor fixes the item type at 4. onAddToDatabase adds the id, package and class
 * to the base class's values. unbind drops the host-view reference along with the base binding.
 * The id can also be changed later through setAppWidgetId.
 */
package com.lge.simplehome;

import android.appwidget.AppWidgetHostView;
import android.content.ContentValues;

public class LauncherAppWidgetInfo extends ItemInfo {

    private int appWidgetId;

    AppWidgetHostView hostView = null;

    public String title;
    public String packageName;
    public String className;

    public LauncherAppWidgetInfo(int appWidgetId) {
        setItemType(4);
        this.appWidgetId = appWidgetId;
    }

    public void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        values.put("appWidgetId", appWidgetId);
        values.put("packageName", packageName);
        values.put("className", className);
    }

    @Override
    public String toString() {
        return "AppWidget(id=" + Integer.toString(appWidgetId) + ")";
    }

    @Override
    void unbind() {
        super.unbind();
        hostView = null;
    }

    public int getAppWidgetId() {
        return appWidgetId;
    }

    public void setAppWidgetId(int value) {
        this.appWidgetId = value;
    }

    public AppWidgetHostView getHostView() {
        return hostView;
    }

    public void setHostView(AppWidgetHostView value) {
        this.hostView = value;
    }
}
