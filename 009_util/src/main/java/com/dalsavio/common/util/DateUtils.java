/*
 * Single helper returning a new Date for the current moment on each call.
 */
package com.dalsavio.common.util;

import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {

    /**
     * 当前时间
     */
    public static final Date nowDate() {
        return new Date();
    }
}
