/*
 * Wraps Commons IO file operations so that a failure becomes a false return and a warning log
 * instead of an exception. Each String-path overload wraps its path in a File and hands off to the
 * File overload. Text writes default to UTF-8. The InputStream write reads the whole stream into
 * memory and then goes through the byte-array write. getStoragePath builds a relative,
 * slash-separated storage path from the current day, the time, a random token and an escaped name.
 */
package com.dalsavio.common.util;

import java.io.File;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.RandomStringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IOFileUtils extends IOUtils {

    /**
     * This array and URL_REPLACEMENT_LIST are paired by index: each character maps to its
     * percent-encoded form. They must stay the same length, or replaceEach throws
     * IllegalArgumentException.
     */
    private static String[] URL_SEARCH_LIST = {"%", ";", "/", "?", ":", "&", "=", "\"", "#", "\\"};
    private static String[] URL_REPLACEMENT_LIST = {"%25", "%3B", "%2F", "%3F", "%3A", "%26", "%3D", "%22", "%23", "%5C"};

    private static final Logger logger = LoggerFactory.getLogger(IOFileUtils.class);

    public static final boolean exists(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    public static final boolean writeStringToFile(String filePath, String data) {
        return writeStringToFile(new File(filePath), data, "UTF-8");
    }

    public static final boolean writeStringToFile(String filePath, String data, String encoding) {
        return writeStringToFile(new File(filePath), data, encoding);
    }

    public static final boolean writeStringToFile(File file, String data) {
        return writeStringToFile(file, data, "UTF-8");
    }

    /**
     * Returns true only when Commons IO completes the write. Any exception, including a bad
     * encoding name or an unwritable path, is logged at warn level with its message only, and
     * false is returned.
     */
    public static final boolean writeStringToFile(File file, String data, String encoding) {
        boolean effect = true;
        try {
            FileUtils.writeStringToFile(file, data, encoding);
        } catch (Exception ex) {
            effect = false;
            logger.warn("write to file failure: {}", ex.getMessage());
        }
        return effect;
    }

    public static final boolean writeByteArrayToFile(String filePath, InputStream inputStream) {
        return writeByteArrayToFile(new File(filePath), inputStream);
    }

    /**
     * The whole stream is buffered in memory before writing, so very large streams cost their full
     * size in heap. This method does not close the stream, so the caller still owns it.
     */
    public static final boolean writeByteArrayToFile(File file, InputStream inputStream) {
        boolean effect = true;
        try {
            effect = IOFileUtils.writeByteArrayToFile(file, IOUtils.toByteArray(inputStream));
        } catch (Exception ex) {
            effect = false;
            logger.warn("write to file failure: {}", ex.getMessage());
        }
        return effect;
    }

    public static final boolean writeByteArrayToFile(String filePath, byte[] data) {
        return writeByteArrayToFile(new File(filePath), data);
    }

    public static final boolean writeByteArrayToFile(File file, byte[] data) {
        boolean effect = true;
        try {
            FileUtils.writeByteArrayToFile(file, data);
        } catch (Exception ex) {
            effect = false;
            logger.warn("write to file failure: {}", ex.getMessage());
        }
        return effect;
    }

    /**
     * 强制创建目录（目录不会因上层目录缺失不存在而创建失败）
     *
     * @param directory 需创建的目录
     * @return true 成功；false 失败
     */
    public static final boolean forceMkdir(String directory) {
        return forceMkdir(new File(directory));
    }

    /**
     * 强制创建目录（目录不会因上层目录缺失不存在而创建失败）
     *
     * @param directory 需创建的目录
     * @return true 成功；false 失败
     */
    public static final boolean forceMkdir(File directory) {
        // Commons IO also throws when a regular file already occupies the path, so that case
        // returns false here.
        boolean effect = true;
        try {
            FileUtils.forceMkdir(directory);
        } catch (Exception ex) {
            effect = false;
            logger.warn("force make dir failure: {}", ex.getMessage());
        }
        return effect;
    }

    /**
     * 强制删除文件或目录（非空目录也可删除）
     *
     * @param directory 需删除的文件或目录
     * @return true 成功；false 失败
     */
    public static final boolean forceDelete(String directory) {
        return forceDelete(new File(directory));
    }

    /**
     * 强制删除文件或目录（非空目录也可删除）
     *
     * @param directory 需删除的文件或目录
     * @return true 成功；false 失败
     */
    public static final boolean forceDelete(File directory) {
        boolean effect = true;
        try {
            // A path that does not exist makes Commons IO throw, so deleting a missing file or
            // directory returns false rather than true.
            FileUtils.forceDelete(directory);
        } catch (Exception ex) {
            effect = false;
            logger.warn("force delete file or dir failure: {}", ex.getMessage());
        }
        return effect;
    }

    public static final boolean delete(String directory) {
        return delete(new File(directory));
    }

    /**
     * Unlike forceDelete, this neither logs nor recurses. File.delete returns false for a
     * non-empty directory or a missing path, and a null argument throws.
     */
    public static final boolean delete(File directory) {
        return directory.delete();
    }

    /**
     * The result has the form day/time_token_name: the day in yyyy-MM-dd, the time as HHmmss, and
     * a 10-character alphanumeric token. For example, a name "a/b.txt" ends as "..._a%2Fb.txt"
     * inside the day directory, so distinct calls rarely collide.
     */
    public static final String getStoragePath(String storageName) {

        String random = "_" + RandomStringUtils.randomAlphanumeric(10);
        String nowDateString = TextUtils.dateFormat(DateUtils.nowDate(), "yyyy-MM-dd");
        String nowTimeString = TextUtils.dateFormat(DateUtils.nowDate(), "HHmmss");

        // Escaping "/" and backslashes keeps the name from adding directory levels. A null name
        // becomes the text "_null" once concatenated.
        String newStorageName = StringUtils.replaceEach(storageName, URL_SEARCH_LIST, URL_REPLACEMENT_LIST);
        // FilenameUtils.concat joins the day directory and the file name. normalize with true
        // forces "/" separators on every platform.
        String newStoragePath = FilenameUtils.normalize(FilenameUtils.concat(nowDateString, nowTimeString
                .concat(random).concat("_" + newStorageName)), true);

        logger.info("生成的存储路径：{}", newStoragePath);

        return newStoragePath;
    }
}
