/*
 * Holds the look of one swipe-menu button: a background and an image loaded through the context,
 * label text and colour, and a width and height that default to WRAP_CONTENT and MATCH_PARENT.
 */
package com.aldaria.c6.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;

/**
 * One button of a swipe menu. Every setter returns the item so calls can be chained. A width of
 * MATCH_PARENT shares the row's width among the menu's items; WRAP_CONTENT fits the image and
 * text.
 */
public class SwipeMenuItem {

    private Context context;
    private Drawable background;
    private Drawable image;
    private String text;
    /**
     * Stays 0 until setTextColor is called.
     */
    private int textColor;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.MATCH_PARENT;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public SwipeMenuItem setBackground(int resId) {
        // A resource id of 0 clears the background to null. Any other id is loaded at once through
        // the stored context, so that context must still be usable when this is called.
        background = resId == 0 ? null : ContextCompat.getDrawable(context, resId);
        return this;
    }

    public SwipeMenuItem setImage(int resId) {
        // The same rule as the background: 0 clears the image.
        image = resId == 0 ? null : ContextCompat.getDrawable(context, resId);
        return this;
    }

    public SwipeMenuItem setText(String text) {
        this.text = text;
        return this;
    }

    public SwipeMenuItem setTextColor(int color) {
        this.textColor = color;
        return this;
    }

    public SwipeMenuItem setWidth(int width) {
        this.width = width;
        return this;
    }

    public SwipeMenuItem setHeight(int height) {
        this.height = height;
        return this;
    }

    public Drawable getBackground() {
        return background;
    }

    public Drawable getImage() {
        return image;
    }

    public String getText() {
        return text;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
