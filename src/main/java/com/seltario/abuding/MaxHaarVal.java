/*
 * Pairs a float value, starting at 0, with a newly created DhpPoint.
 */
package com.seltario.abuding;

public class MaxHaarVal
{
    public float val;
    public DhpPoint pos;

    public MaxHaarVal()
    {
        val = 0.0f;

        pos = new DhpPoint();
    }
}
