package com.seltario.abuding;

/**
 * A width and height in pixels.
 */
public class DhpSize
{
    public int width;
    public int height;

    /**
     * Zero by zero until the caller sets both fields.
     */
    public DhpSize()
    {
        width = 0;
        height = 0;
    }
}
