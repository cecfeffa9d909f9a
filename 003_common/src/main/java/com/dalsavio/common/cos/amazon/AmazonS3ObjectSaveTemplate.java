package com.dalsavio.common.cos.amazon;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.dalsavio.common.cos.IObjectSaveTemplate;
import com.dalsavio.common.util.IOFileUtils;
import com.dalsavio.common.util.StringUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Optional;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AmazonS3ObjectSaveTemplate implements IObjectSaveTemplate {

    private static String url;
    private static String accessKey;
    private static String secretKey;
    private static String bucketName;
    private static String region;

    private static volatile AmazonS3 amazonS3 = null;

    private static final Logger logger = LoggerFactory.getLogger(AmazonS3ObjectSaveTemplate.class);

    public AmazonS3ObjectSaveTemplate() {
    }

    public AmazonS3ObjectSaveTemplate(String url, String accessKey, String secretKey, String bucketName) {
        this(url, accessKey, secretKey, bucketName, "");
    }

    public AmazonS3ObjectSaveTemplate(String url, String accessKey, String secretKey, String bucketName, String region) {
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
        AmazonS3ObjectSaveTemplate.url = url;
    }

    public static String getAccessKey() {
        return accessKey;
    }

    public static void setAccessKey(String accessKey) {
        AmazonS3ObjectSaveTemplate.accessKey = accessKey;
    }

    public static String getSecretKey() {
        return secretKey;
    }

    public static void setSecretKey(String secretKey) {
        AmazonS3ObjectSaveTemplate.secretKey = secretKey;
    }

    public String getBucketName() {
        return bucketName;
    }

    public static void setBucketName(String bucketName) {
        AmazonS3ObjectSaveTemplate.bucketName = bucketName;
    }

    public static String getRegion() {
        return region;
    }

    public static void setRegion(String region) {
        AmazonS3ObjectSaveTemplate.region = region;
    }

    private static AmazonS3 getClient() throws Exception {

        if (amazonS3 == null) {

            synchronized (AmazonS3.class) {

                if (amazonS3 == null) {

                    amazonS3 = AmazonS3ClientBuilder.standard()
                            .withCredentials(new AWSStaticCredentialsProvider(new BasicAWSCredentials(getAccessKey(), getSecretKey())))
                            .withEndpointConfiguration(new AwsClientBuilder.EndpointConfiguration(getUrl(), getRegion()))
                            .enablePathStyleAccess()
                            .build();
                }
            }
        }

        return amazonS3;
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

            ObjectMetadata metadata = new ObjectMetadata();
            metadata.setContentLength(inputStream.available());
            metadata.setContentType(mimetypesFileTypeMap.getContentType(fileName));

            getClient().putObject(new PutObjectRequest(bucketName, objectName, inputStream, metadata).withCannedAcl(CannedAccessControlList.PublicRead));

            getClient().generatePresignedUrl(new GeneratePresignedUrlRequest(bucketName, objectName));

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

            getClient().deleteObject(bucketName, objectName);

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
