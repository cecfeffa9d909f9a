/*
 * Stores and deletes objects in an S3-compatible service, using the endpoint, keys, bucket and
 * region held by the instance. Every upload overload, whether given a file path or a stream, ends
 * in the four-argument stream putObject. That method fills in the default bucket and a generated
 * object name, buffers the whole stream in memory, uploads it as publicly readable, and returns
 * the object name as a slash-rooted path. The client is built from the current field values on
 * first use and then kept, so setters called after that no longer change where requests go.
 * Failures are logged and returned as an empty path or false rather than thrown.
 */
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

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Optional;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AmazonS3ObjectSaveTemplate implements IObjectSaveTemplate {

    private String url;
    private String accessKey;
    private String secretKey;
    private String bucketName;
    private String region;

    /**
     * Built once by getClient; volatile so that the double-checked lock publishes a fully built
     * client to threads that skip the lock.
     */
    private volatile AmazonS3 amazonS3 = null;

    private static final Logger logger = LoggerFactory.getLogger(AmazonS3ObjectSaveTemplate.class);

    public AmazonS3ObjectSaveTemplate() {
    }

    public AmazonS3ObjectSaveTemplate(String url, String accessKey, String secretKey, String bucketName) {
        // The region defaults to the empty string, which is passed unchanged into the endpoint
        // configuration.
        this(url, accessKey, secretKey, bucketName, "");
    }

    public AmazonS3ObjectSaveTemplate(String url, String accessKey, String secretKey, String bucketName, String region) {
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
     * The lock is the AmazonS3 class object, so first-time builds in every instance of this
     * template wait on one shared monitor, though each instance keeps its own client. The second
     * null check stops two threads that both passed the first check from building two clients.
     */
    private AmazonS3 getClient() throws Exception {

        if (amazonS3 == null) {

            synchronized (AmazonS3.class) {

                if (amazonS3 == null) {

                    // Path-style access addresses the bucket as a path segment of the endpoint URL
                    // instead of as part of the host name.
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

        // A null object name makes the stream overload generate a name from the file's base name.
        return putObject(getBucketName(), null, filePath);
    }

    @Override
    public String putObject(String objectName, String filePath) {

        return putObject(getBucketName(), objectName, filePath);
    }

    @Override
    public String putObject(String bucketName, String objectName, String filePath) {

        // try-with-resources closes the file stream even when the upload fails.
        // FilenameUtils.getName keeps only the base name, e.g. "/tmp/a/b.png" gives "b.png", which
        // drives both the content type and any generated name.
        try (InputStream inputStream = new FileInputStream(filePath)) {

            objectName = putObject(bucketName, objectName, FilenameUtils.getName(filePath), inputStream);

        } catch (Exception ex) {

            // Only errors from opening or closing the file reach this block, because the inner
            // overload catches its own errors and returns "". Either way the caller receives "".
            logger.error("存储对象失败", ex);
            objectName = "";
        }

        // On success this holds the path returned by the inner overload, not the name that was
        // passed in.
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

            // Only null falls back to the configured bucket; an empty string is passed on as
            // given.
            bucketName = Optional.ofNullable(bucketName).orElse(getBucketName());

            // When StringUtils.isEmpty reports the name as empty, IOFileUtils.getStoragePath
            // derives the object key from the file name.
            if (StringUtils.isEmpty(objectName)) {

                objectName = IOFileUtils.getStoragePath(fileName);
            }

            // available() may give only part of the stream, so the whole stream is read first
            byte[] data = IOFileUtils.toByteArray(inputStream);
            // Taking the length from the buffered bytes gives the SDK an exact content length
            // before the upload starts.
            ObjectMetadata metadata = new ObjectMetadata();
            metadata.setContentLength(data.length);
            // The type is looked up by the file name's extension; extensions the map does not know
            // get its default type, application/octet-stream.
            metadata.setContentType(mimetypesFileTypeMap.getContentType(fileName));

            // The PublicRead canned ACL lets anyone read the stored object.
            getClient().putObject(new PutObjectRequest(bucketName, objectName, new ByteArrayInputStream(data), metadata).withCannedAcl(CannedAccessControlList.PublicRead));

            getClient().generatePresignedUrl(new GeneratePresignedUrlRequest(bucketName, objectName));

            // Roots the key under "/" with forward slashes, e.g. "2020/01/a.png" becomes
            // "/2020/01/a.png". A key that climbs above the root, such as "../x", makes
            // FilenameUtils return null.
            returnPath = FilenameUtils.normalize(FilenameUtils.concat("/", objectName), true);

        } catch (Exception ex) {

            // A failed upload leaves returnPath as "".
            logger.error("存储对象失败", ex);
        }

        return returnPath;
    }

    @Override
    public boolean deleteObject(String bucketName, String objectName) {


        // Set to true only when the client call returns without throwing.
        boolean effect = false;

        try {

            // As with uploads, only a null bucket falls back to the configured one.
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

        // Always uses the configured bucket.
        return deleteObject(getBucketName(), objectName);
    }
}
