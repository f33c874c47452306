/*
 * Formats the current time with a caller-given SimpleDateFormat pattern, always in the US locale
 * so output does not depend on the device.
 */
package com.seltario.abuding;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils
{
    // 按给定格式返回当前时间，例如 "yyyyMMddHHmmss" 得到 "20240101120000"
    public static String getCurrentDate(String pattern)
    {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }
}
