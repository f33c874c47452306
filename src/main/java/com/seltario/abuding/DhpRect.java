package com.seltario.abuding;

/**
 * A rectangle by its top-left corner and its size, in pixels.
 */
public class DhpRect
{
    public int x;
    public int y;
    public int width;
    public int height;

    /**
     * An empty rectangle at the origin until the fields are set.
     */
    public DhpRect()
    {
        x = 0;
        y = 0;
        width = 0;
        height = 0;
    }
}
