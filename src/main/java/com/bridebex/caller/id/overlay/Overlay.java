/*
 * A plain holder for how an overlay looks and behaves: whether it is clickable, its colour, its in
 * and out animations, its shape and its padding. The no-argument constructor gives a clickable,
 * half-transparent black overlay. setShape maps a ShapeSpec type onto the local Shape enum.
 */
package com.bridebex.caller.id.overlay;

import android.graphics.Color;
import android.view.animation.Animation;

import com.zentarel.ShapeSpec;

public class Overlay {

    public enum Shape{
        Circle,
        Rectangle
    }

    public boolean clickable;
    public int color;
    public Animation inAnimation;
    public Animation outAnimation;
    public Shape shape;
    public int padding;

    public Overlay(boolean clickable, int color) {
        this.clickable = clickable;
        this.color = color;
        // Padding starts at -1. The shape and both animations stay null until they are assigned.
        this.padding = -1;
    }

    public Overlay() {
        this(true, Color.parseColor("#80000000"));
    }

    /**
     * A null type throws NullPointerException from the switch; any value matching neither case
     * leaves shape unchanged.
     */
    public void setShape(ShapeSpec.ShapeType type) {
        switch (type) {
            case rectangle:
                this.shape = Shape.Rectangle;
                break;

            case circle:
                this.shape = Shape.Circle;
                break;
        }
    }
}
