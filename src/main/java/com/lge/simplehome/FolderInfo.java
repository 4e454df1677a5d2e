/*
 * Holds a folder's title, colour and list of shortcuts, and tells each registered FolderListener
 * after every change made through add, remove, setTitle or setFolderColor. Listeners are
 * registered at most once each and are all dropped on unbind. onAddToDatabase adds the title and
 * colour to the values the base item writes.
 */
package com.lge.simplehome;

import android.content.ContentValues;

import java.util.ArrayList;

/**
 * A folder on a page or in the dock (item type 2) and the shortcuts it holds.
 */
public class FolderInfo extends ItemInfo {

    public CharSequence title;
    /** One of the ten folder colours, 0..9. */
    public int folderColor;
    public ArrayList<ShortcutInfo> contents = new ArrayList<ShortcutInfo>();
    public boolean opened;
    /** Set by the sort dialog: the next open sorts the contents by name. */
    public boolean folderSorting;

    private final ArrayList<FolderListener> listeners = new ArrayList<FolderListener>();

    public FolderInfo() {
        setItemType(2);
    }

    public void add(ShortcutInfo item) {
        // The list changes before the listeners hear of it, so a listener that reads contents
        // already sees the new item.
        contents.add(item);
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onAdd(item);
        }
    }

    public void remove(ShortcutInfo item) {
        // Listeners hear onRemove whether or not the item was in the list.
        contents.remove(item);
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onRemove(item);
        }
    }

    public void setTitle(CharSequence value) {
        title = value;
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onTitleChanged(value);
        }
    }

    public void setFolderColor(int value) {
        folderColor = value;
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onColorChanged(value);
        }
    }

    @Override
    public void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        // A null title is stored as a null column value.
        values.put("title", title != null ? title.toString() : null);
        values.put("folderColor", folderColor);
    }

    public void addListener(FolderListener listener) {
        // Guards against the same listener hearing each event twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    void unbind() {
        super.unbind();
        // After this call, changes no longer reach any view until listeners are added again.
        listeners.clear();
    }

    /**
     * Returns the live list; adding to it directly reaches no listener.
     */
    public ArrayList<ShortcutInfo> getContents() {
        return contents;
    }

    public boolean getIsOpen() {
        return opened;
    }

    public CharSequence getTitle() {
        return title;
    }

    public interface FolderListener {
        void onAdd(ShortcutInfo item);

        void onRemove(ShortcutInfo item);

        void onTitleChanged(CharSequence title);

        void onColorChanged(int colorType);
    }
}
