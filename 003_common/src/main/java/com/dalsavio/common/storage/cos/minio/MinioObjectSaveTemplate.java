/*
 * Stores and deletes objects on a MinIO server. It follows the same flow as the S3 template: each
 * upload overload ends in the four-argument stream putObject, which picks the bucket and object
 * name, buffers the stream, uploads it, and returns a slash-rooted path. The MinioClient is
 * created lazily from the fields at first use and cached, so later setter calls do not reach it.
 * Errors are logged and returned as "" or false.
 */
package com.dalsavio.common.storage.cos.minio;

import com.dalsavio.common.cos.IObjectSaveTemplate;
import com.dalsavio.common.util.IOFileUtils;
import com.dalsavio.common.util.StringUtils;

import io.minio.MinioClient;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Optional;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinioObjectSaveTemplate implements IObjectSaveTemplate {

    private String url;
    private String accessKey;
    private String secretKey;
    private String bucketName;
    private String region;

    /**
     * Cached client; volatile so that the double-checked lock in getClient hands other threads a
     * fully constructed object.
     */
    private volatile MinioClient minioClient = null;

    private static final Logger logger = LoggerFactory.getLogger(MinioObjectSaveTemplate.class);

    public MinioObjectSaveTemplate() {
    }

    public MinioObjectSaveTemplate(String url, String accessKey, String secretKey, String bucketName) {
        // The region defaults to the empty string and is passed unchanged to the MinioClient
        // constructor.
        this(url, accessKey, secretKey, bucketName, "");
    }

    public MinioObjectSaveTemplate(String url, String accessKey, String secretKey, String bucketName, String region) {
        this.url = url;
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        this.bucketName = bucketName;
        this.region = region;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * The lock is the MinioClient class object, so first-time builds in all instances of this
     * template wait on one monitor. The inner null check keeps a thread that waited on the lock
     * from building a second client.
     */
    private MinioClient getClient() throws Exception {

        if (minioClient == null) {

            synchronized (MinioClient.class) {

                if (minioClient == null) {

                    minioClient = new MinioClient(getUrl(), getAccessKey(), getSecretKey(), getRegion());
                }
            }
        }

        return minioClient;
    }

    @Override
    public String putObject(String filePath) {

        // Passing a null object name makes the stream overload derive one from the file name.
        return putObject(getBucketName(), null, filePath);
    }

    @Override
    public String putObject(String objectName, String filePath) {

        return putObject(getBucketName(), objectName, filePath);
    }

    @Override
    public String putObject(String bucketName, String objectName, String filePath) {

        // The stream is closed by try-with-resources whether or not the upload succeeds. Only the
        // base name of the path, e.g. "b.png" from "/tmp/a/b.png", is passed on.
        try (InputStream inputStream = new FileInputStream(filePath)) {

            objectName = putObject(bucketName, objectName, FilenameUtils.getName(filePath), inputStream);

        } catch (Exception ex) {

            // Only failures in opening or closing the file are caught here; upload errors are
            // already turned into "" by the inner overload.
            logger.error("存储对象失败", ex);
            objectName = "";
        }

        return objectName;
    }


    @Override
    public String putObject(String fileName, InputStream inputStream) {

        return putObject(getBucketName(), null, fileName, inputStream);
    }

    @Override
    public String putObject(String objectName, String fileName, InputStream inputStream) {

        return putObject(getBucketName(), objectName, fileName, inputStream);
    }

    @Override
    public String putObject(String bucketName, String objectName, String fileName, InputStream inputStream) {

        String returnPath = "";

        try {

            // Only a null bucket is replaced by the configured one; an empty string is kept.
            bucketName = Optional.ofNullable(bucketName).orElse(getBucketName());

            // A name that StringUtils.isEmpty reports as empty is replaced by
            // IOFileUtils.getStoragePath of the file name.
            if (StringUtils.isEmpty(objectName)) {

                objectName = IOFileUtils.getStoragePath(fileName);
            }

            // available() may give only part of the stream, so the whole stream is read first
            byte[] data = IOFileUtils.toByteArray(inputStream);
            // The size comes from the buffered bytes, cast to long, and the content type comes
            // from the file name's extension via the shared MimetypesFileTypeMap.
            getClient().putObject(bucketName, objectName, new ByteArrayInputStream(data), (long) data.length, null, null, mimetypesFileTypeMap.getContentType(fileName));

            // The key becomes a rooted path with forward slashes, e.g. "img/a.png" becomes
            // "/img/a.png". A key that climbs above the root yields null.
            returnPath = FilenameUtils.normalize(FilenameUtils.concat("/", objectName), true);

        } catch (Exception ex) {

            // On failure returnPath stays "".
            logger.error("存储对象失败", ex);
        }

        return returnPath;
    }

    @Override
    public boolean deleteObject(String bucketName, String objectName) {


        // Stays false unless removeObject returns without throwing.
        boolean effect = false;

        try {

            // A null bucket falls back to the configured bucket.
            bucketName = Optional.ofNullable(bucketName).orElse(getBucketName());

            getClient().removeObject(bucketName, objectName);

            effect = true;

        } catch (Exception ex) {

            logger.error("删除对象失败", ex);
        }

        return effect;
    }

    @Override
    public boolean deleteObject(String objectName) {

        // Deletes from the configured bucket.
        return deleteObject(getBucketName(), objectName);
    }
}
