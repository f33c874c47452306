package com.seltario.abuding;

import android.util.Log;

/**
 * Debug log under the tag the recognition code uses.
 */
public class DhpLog
{
    public static void Print(String msg)
    {
        // Verbose level, so filter logcat on the tag dhp to see it.
        Log.v("dhp", msg);
    }
}
