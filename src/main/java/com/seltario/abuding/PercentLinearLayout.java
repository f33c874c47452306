package com.seltario.abuding;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The tab layouts of the bottom bar.
 */
public class PercentLinearLayout extends LinearLayout
{
    public PercentLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
