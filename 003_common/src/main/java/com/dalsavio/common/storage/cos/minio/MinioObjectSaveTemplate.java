package com.dalsavio.common.storage.cos.minio;

import com.dalsavio.common.cos.IObjectSaveTemplate;
import com.dalsavio.common.util.IOFileUtils;
import com.dalsavio.common.util.StringUtils;

import io.minio.MinioClient;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Optional;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinioObjectSaveTemplate implements IObjectSaveTemplate {

    private static String url;
    private static String accessKey;
    private static String secretKey;
    private static String bucketName;
    private static String region;

    private static volatile MinioClient minioClient = null;

    private static final Logger logger = LoggerFactory.getLogger(MinioObjectSaveTemplate.class);

    public MinioObjectSaveTemplate() {
    }

    public MinioObjectSaveTemplate(String url, String accessKey, String secretKey, String bucketName) {
        this(url, accessKey, secretKey, bucketName, "");
    }

    public MinioObjectSaveTemplate(String url, String accessKey, String secretKey, String bucketName, String region) {
        this.url = url;
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        this.bucketName = bucketName;
        this.region = region;
    }

    public static String getUrl() {
        return url;
    }

    public static void setUrl(String url) {
        MinioObjectSaveTemplate.url = url;
    }

    public static String getAccessKey() {
        return accessKey;
    }

    public static void setAccessKey(String accessKey) {
        MinioObjectSaveTemplate.accessKey = accessKey;
    }

    public static String getSecretKey() {
        return secretKey;
    }

    public static void setSecretKey(String secretKey) {
        MinioObjectSaveTemplate.secretKey = secretKey;
    }

    public String getBucketName() {
        return bucketName;
    }

    public static void setBucketName(String bucketName) {
        MinioObjectSaveTemplate.bucketName = bucketName;
    }

    public static String getRegion() {
        return region;
    }

    public static void setRegion(String region) {
        MinioObjectSaveTemplate.region = region;
    }

    private static MinioClient getClient() throws Exception {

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

        return putObject(getBucketName(), null, filePath);
    }

    @Override
    public String putObject(String objectName, String filePath) {

        return putObject(getBucketName(), objectName, filePath);
    }

    @Override
    public String putObject(String bucketName, String objectName, String filePath) {

        try (InputStream inputStream = new FileInputStream(filePath)) {

            objectName = putObject(bucketName, objectName, FilenameUtils.getName(filePath), inputStream);

        } catch (Exception ex) {

            logger.error("存储对象失败", ex);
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

            bucketName = Optional.ofNullable(bucketName).orElse(getBucketName());

            if (StringUtils.isEmpty(objectName)) {

                objectName = IOFileUtils.getStoragePath(fileName);
            }

            getClient().putObject(bucketName, objectName, inputStream, (long) inputStream.available(), null, null, mimetypesFileTypeMap.getContentType(fileName));

            returnPath = FilenameUtils.normalize(FilenameUtils.concat("/", objectName), true);

        } catch (Exception ex) {

            logger.error("存储对象失败", ex);
        }

        return returnPath;
    }

    @Override
    public boolean deleteObject(String bucketName, String objectName) {


        boolean effect = false;

        try {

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

        return deleteObject(getBucketName(), objectName);
    }
}
