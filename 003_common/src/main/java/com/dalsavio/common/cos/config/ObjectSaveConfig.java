/*
 * Picks the object storage backend at startup from cos.type and exposes it as the
 * IObjectSaveTemplate bean. Whichever implementation is chosen receives the same cos url, keys,
 * bucket and region values.
 */
package com.dalsavio.common.cos.config;

import com.dalsavio.common.cos.IObjectSaveTemplate;
import com.dalsavio.common.cos.amazon.AmazonS3ObjectSaveTemplate;
import com.dalsavio.common.storage.cos.minio.MinioObjectSaveTemplate;
import com.dalsavio.common.storage.cos.tencent.TencentObjectSaveTemplate;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ObjectSaveConfig {

    @Value("${cos.type}")
    private String type;

    @Value("${cos.url}")
    private String url;

    @Value("${cos.access-key}")
    private String accessKey;

    @Value("${cos.secret-key}")
    private String secretKey;

    @Value("${cos.bucket-name}")
    private String bucketName;

    @Value("${cos.region}")
    private String region;

    @Bean
    public IObjectSaveTemplate objectSaveTemplate() {

        IObjectSaveTemplate objectSaveTemplate = null;

        // The match is exact and case-sensitive. A value such as "MinIO" falls to the default
        // branch, and the thrown exception stops creation of this bean.
        switch (type) {

            case "minio":

                objectSaveTemplate = new MinioObjectSaveTemplate(url, accessKey, secretKey, bucketName, region);

                break;

            case "tencent":

                objectSaveTemplate = new TencentObjectSaveTemplate(url, accessKey, secretKey, bucketName, region);

                break;

            case "amazon":

                objectSaveTemplate = new AmazonS3ObjectSaveTemplate(url, accessKey, secretKey, bucketName, region);

                break;

            default:

                throw new IllegalArgumentException("不能确定所使用的对象存储方式");
        }

        return objectSaveTemplate;
    }
}
