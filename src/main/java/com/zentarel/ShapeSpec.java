/*
 * Holds a shape kind with a size and an int array of dimensions; the array is stored and returned
 * as passed, not copied.
 */
package com.zentarel;

public class ShapeSpec{
    private int[] dimensions;
    private int size;
    private ShapeType shape;

    public ShapeSpec(int[] dimensions, int size, ShapeType shape){
        this.dimensions = dimensions;
        this.size = size;
        this.shape = shape;
    }

    public enum ShapeType{
        circle, rectangle
    }

    public int[] getDimensions() {
        return dimensions;
    }

    public int getSize() {
        return size;
    }
}
