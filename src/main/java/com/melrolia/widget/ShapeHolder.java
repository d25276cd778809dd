/*
 * Wraps one nine-patch drawable and exposes a "width" property for animators: setWidth resizes its
 * bounds from the origin at intrinsic height, while getWidth reports the intrinsic width.
 */
package com.melrolia.widget;

import android.graphics.drawable.NinePatchDrawable;

/**
 * This helper class stores the shape's data.
 */
public class ShapeHolder {
    private NinePatchDrawable shape;

    public void setShape(NinePatchDrawable value) {
        shape = value;
    }

    public NinePatchDrawable getShape() {
        return shape;
    }

    public int getWidth() {
        return shape.getIntrinsicWidth();
    }

    public void setWidth(int width) {
        NinePatchDrawable s = getShape();
        s.setBounds(0, 0, width, s.getIntrinsicHeight());
    }

    public ShapeHolder(NinePatchDrawable s) {
        shape = s;
    }
}
