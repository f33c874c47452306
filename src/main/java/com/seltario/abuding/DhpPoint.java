/*
 * Holds a mutable pixel position whose x and y both start at zero.
 */
package com.seltario.abuding;

/**
 * A pixel position.
 */
public class DhpPoint
{
    public int x;
    public int y;

    public DhpPoint()
    {
        x = 0;
        y = 0;
    }
}
