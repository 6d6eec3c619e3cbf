/*
 * Fixed drawer menu entry pairing a label with an int icon value, both set once in the
 * constructor.
 */
package com.VelriTix.music.models;

public class DrawerMenuItem {
    private final String text;
    private final int icon;

    public DrawerMenuItem(String text, int icon) {
        this.text = text;
        this.icon = icon;
    }

    public String getText() {
        return text;
    }

    public int getIcon() {
        return icon;
    }
}
