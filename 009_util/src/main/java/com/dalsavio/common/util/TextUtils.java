/*
 * Formats dates as text; the no-argument form formats the current time as yyyy-MM-dd HH:mm:ss.
 */
package com.dalsavio.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 文本工具
 */
public class TextUtils {

    /**
     * 当前时间文本(yyyy-MM-dd HH:mm:ss)
     */
    public static final String dateFormat() {
        return dateFormat(DateUtils.nowDate(), "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 按格式输出时间文本
     */
    public static final String dateFormat(Date date, String pattern) {
        // Creates a new SimpleDateFormat per call because instances are not thread-safe; it uses
        // the JVM default time zone.
        return new SimpleDateFormat(pattern).format(date);
    }
}
