/*
 * Adds UUID strings and bounded int and long draws to the Commons Lang random-string helpers. The
 * one-argument overloads start at 0 and delegate to Commons Lang, where start is inclusive and end
 * exclusive.
 */
package com.dalsavio.common.util;

import java.util.UUID;

import org.apache.commons.lang3.RandomStringUtils;

public class RandomUtils extends RandomStringUtils {

    public static final String randomUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * nextInt(10) yields 0 to 9. A negative end is rejected by Commons Lang.
     */
    public static final int nextInt(int end) {
        return nextInt(0, end);
    }

    public static final int nextInt(int start, int end) {
        return org.apache.commons.lang3.RandomUtils.nextInt(start, end);
    }

    public static final long nextLong(long end) {
        return nextLong(0L, end);
    }

    public static final long nextLong(long start, long end) {
        return org.apache.commons.lang3.RandomUtils.nextLong(start, end);
    }

}
