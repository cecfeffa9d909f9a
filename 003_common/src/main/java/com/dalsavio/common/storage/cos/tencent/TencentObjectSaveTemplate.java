/*
 * Uploads files and streams to a Tencent Cloud COS bucket and deletes objects from it, using one
 * lazily built COSClient per instance. Every putObject overload funnels into the four-argument
 * stream version. That version fills in the configured bucket when none is given, and a storage
 * path derived from the file name when no object name is given. The file-path overloads first open
 * the file and pass on its base name. Uploads return the stored object's path with a leading "/",
 * or an empty string on failure, and deletes return a boolean; exceptions are logged, not thrown.
 */
package com.dalsavio.common.storage.cos.tencent;

import com.dalsavio.common.cos.IObjectSaveTemplate;
import com.dalsavio.common.util.IOFileUtils;
import com.dalsavio.common.util.StringUtils;
import com.qcloud.cos.COSClient;
import com.qcloud.cos.ClientConfig;
import com.qcloud.cos.auth.BasicCOSCredentials;
import com.qcloud.cos.auth.COSCredentials;
import com.qcloud.cos.model.CannedAccessControlList;
import com.qcloud.cos.model.ObjectMetadata;
import com.qcloud.cos.model.PutObjectRequest;
import com.qcloud.cos.region.Region;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Optional;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 腾讯云存储模版
 */
public class TencentObjectSaveTemplate implements IObjectSaveTemplate {

    /**
     * 接口地址
     */
    private String url;

    /**
     * 秘钥
     */
    private String accessKey;
    private String secretKey;

    /**
     * 空间名称
     */
    private String bucketName;

    /**
     * 区域信息
     */
    private String region;

    /**
     * 客户端
     */
    private volatile COSClient cosClient;

    private static final Logger logger = LoggerFactory.getLogger(TencentObjectSaveTemplate.class);


    public TencentObjectSaveTemplate() {
    }


    public TencentObjectSaveTemplate(String url, String accessKey, String secretKey, String bucketName) {
        // Delegates with an empty region string, which getClient later hands to the Region
        // constructor unchanged.
        this(url, accessKey, secretKey, bucketName, "");
    }


    /**
     * Each instance keeps its own settings, and getClient builds its own client from them.
     */
    public TencentObjectSaveTemplate(String url, String accessKey, String secretKey, String bucketName, String region) {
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
        return this.bucketName;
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
     * Builds this template's client on first use. The field is volatile so a thread that skips the lock
     * sees a fully built client. Credentials and region are read only here, so setters called
     * afterwards do not affect an existing client.
     */
    private COSClient getClient() throws Exception {
        if (this.cosClient == null) {
            // The lock is the COSClient class object, so client creation is serialized across all
            // instances, not just this one. The second null check stops a thread that waited on
            // the lock from building a second client.
            synchronized (COSClient.class) {
                if (this.cosClient == null) {
                    // 1 初始化用户身份信息
                    COSCredentials cosCredentials = new BasicCOSCredentials(getAccessKey(), getSecretKey());
                    // 2 设置bucket的区域
                    Region region = new Region(getRegion());
                    ClientConfig clientConfig = new ClientConfig(region);
                    // 3 生成cos客户端
                    this.cosClient = new COSClient(cosCredentials, clientConfig);
                }
            }
        }
        return this.cosClient;
    }


    /**
     * 上传本地文件到对象存储
     */
    @Override
    public String putObject(String filePath) {
        // A null object name makes the stream overload derive one from the file name.
        return this.putObject(getBucketName(), null, filePath);
    }


    @Override
    public String putObject(String objectName, String filePath) {
        return this.putObject(getBucketName(), objectName, filePath);
    }


    /**
     * On failure the exception is logged and an empty string is returned.
     */
    @Override
    public String putObject(String bucketName, String objectName, String filePath) {
        // The try-with-resources closes the file stream once the upload call returns. Only the
        // base name, such as "b.png" from "/tmp/a/b.png", is passed on, for naming and content
        // type.
        try (InputStream fileInputStream = new FileInputStream(filePath)) {
            objectName = this.putObject(bucketName, objectName, FilenameUtils.getName(filePath), fileInputStream);
        } catch (Exception ex) {
            logger.error("存储对象失败", ex);
            // Reached when the file cannot be opened or closed; the empty return matches what the
            // stream overload returns on its own failures.
            objectName = "";
        }
        return objectName;
    }


    /**
     * 直接上传文件流到对象存储
     */
    @Override
    public String putObject(String fileName, InputStream inputStream) {
        return this.putObject(getBucketName(), null, fileName, inputStream);
    }


    @Override
    public String putObject(String objectName, String fileName, InputStream inputStream) {
        return this.putObject(getBucketName(), objectName, fileName, inputStream);
    }


    @Override
    public String putObject(String bucketName, String objectName, String fileName, InputStream inputStream) {
        String returnPath = "";

        // Inside the try, a null bucket falls back to the configured one, while an empty string is
        // kept as given. An object name that is null or empty is replaced by a path that
        // IOFileUtils.getStoragePath builds from the file name.
        try {
            // 空间名称
            bucketName = Optional.ofNullable(bucketName).orElse(getBucketName());

            // 若对象名为空，则按文件名生成存储路径
            if (StringUtils.isEmpty(objectName)) {
                objectName = IOFileUtils.getStoragePath(fileName);
            }

            // available() may give only part of the stream, so the whole stream is read first
            byte[] data = IOFileUtils.toByteArray(inputStream);
            ObjectMetadata metadata = new ObjectMetadata();
            // The length is taken from the buffered bytes, so the request carries the exact size;
            // the content type is looked up from fileName.
            metadata.setContentLength(data.length);
            metadata.setContentType(mimetypesFileTypeMap.getContentType(fileName));

            PutObjectRequest putObjectRequest = new PutObjectRequest(bucketName, objectName, new ByteArrayInputStream(data), metadata)
                    .withCannedAcl(CannedAccessControlList.PublicRead); // 设置公开访问权限
            this.getClient().putObject(putObjectRequest);

            // concat puts "/" in front of a relative name, so "img/x.png" becomes "/img/x.png",
            // and normalize with true forces forward slashes.
            returnPath = FilenameUtils.normalize(FilenameUtils.concat("/", objectName), true);
        } catch (Exception ex) {
            // Any failure in buffering, building the client or uploading leaves returnPath as the
            // empty string.
            logger.error("存储对象失败", ex);
        }
        return returnPath;
    }


    /**
     * 从对象存储删除文件
     */
    @Override
    public boolean deleteObject(String bucketName, String objectName) {
        boolean effect = false;
        try {
            // 空间名称
            bucketName = Optional.ofNullable(bucketName).orElse(getBucketName());

            this.getClient().deleteObject(bucketName, objectName);
            // Set only when the client call threw nothing, so true means the delete request
            // completed without an exception.
            effect = true;
        } catch (Exception ex) {
            logger.error("删除对象失败", ex);
        }
        return effect;
    }


    @Override
    public boolean deleteObject(String objectName) {
        return this.deleteObject(getBucketName(), objectName);
    }

}
