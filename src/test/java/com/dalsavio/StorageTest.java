/*
 * Exercises file storage through the /sys/storage endpoints: disk saves of multipart uploads,
 * removal, the file-count limit, misconfiguration codes, and object-storage templates backed by an
 * S3Proxy process. Several tests swap fields of the shared storageService bean by reflection
 * (path, type, objectSaveTemplate). Each puts the original value back in a finally block, because
 * the bean outlives every test. The static file() helper is also used by the mail test to build
 * named uploads.
 */
package com.dalsavio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalsavio.common.cos.IObjectSaveTemplate;
import com.dalsavio.common.cos.amazon.AmazonS3ObjectSaveTemplate;
import com.dalsavio.common.storage.IStorageService;
import com.dalsavio.common.storage.cos.minio.MinioObjectSaveTemplate;
import com.dalsavio.common.storage.cos.tencent.TencentObjectSaveTemplate;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledIfSystemProperty;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

class StorageTest extends ApiTestSupport {

    @Autowired
    private IStorageService storageService;

    @Value("${storage.path}")
    private String storagePath;

    /**
     * ByteArrayResource returns no file name by default, so the subclass supplies the name the
     * multipart part is sent with.
     */
    static ByteArrayResource file(String name, String content) {
        return new ByteArrayResource(content.getBytes(StandardCharsets.UTF_8)) {
            @Override
            public String getFilename() {
                return name;
            }
        };
    }

    private Map<String, Object> save(String token, ByteArrayResource... files) {
        MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        for (ByteArrayResource file : files) {
            // Every resource goes under the same files key, so the endpoint receives them as one
            // list in this order.
            form.add("files", file);
        }
        HttpHeaders headers = new HttpHeaders();
        headers.add("token", token);
        // Posted directly rather than through post() because the body is multipart; the token
        // header carries the login.
        return restTemplate.postForObject("/sys/storage/save", new HttpEntity<>(form, headers), Map.class);
    }

    @Test
    void diskStorageSavesAndRemovesFiles() {
        String token = loginAdmin();
        Map<String, Object> saved = save(token, file("a&b.txt", "first"), file("empty.txt", ""));
        assertEquals("存储文件完成", saved.get("msg"));
        List<Map<String, Object>> entries = (List<Map<String, Object>>) saved.get("data");
        assertEquals("a&b.txt", entries.get(0).get("fileName"));
        String path = (String) entries.get(0).get("path");
        // The stored path is a date folder, then six digits, ten alphanumerics and the URL-encoded
        // original name; here a&b.txt becomes a%26b.txt.
        assertTrue(path.matches("/\\d{4}-\\d{2}-\\d{2}/\\d{6}_[0-9a-zA-Z]{10}_a%26b\\.txt"), path);
        assertTrue(new File(storagePath + path).isFile());
        // The empty file yields a null entry, and the list still keeps its position.
        assertEquals(null, entries.get(1));
        // Backslashes in the name are encoded as %5C into one file name, so the dot segments never
        // leave the date folder.
        Map<String, Object> climbing = ((List<Map<String, Object>>) save(token, file("a\\..\\..\\up.txt", "x")).get("data")).get(0);
        assertTrue(((String) climbing.get("path")).matches("/\\d{4}-\\d{2}-\\d{2}/\\d{6}_[0-9a-zA-Z]{10}_a%5C\\.\\.%5C\\.\\.%5Cup\\.txt"), (String) climbing.get("path"));

        assertEquals("00000", post("/sys/storage/remove", token, "filePath", path).get("code"));
        assertTrue(!new File(storagePath + path).exists());
        // Removing the same path a second time, and a path with .. segments, both answer with the
        // disk failure message.
        assertEquals("从磁盘删除文件失败！", post("/sys/storage/remove", token, "filePath", path).get("msg"));
        assertEquals("从磁盘删除文件失败！", post("/sys/storage/remove", token, "filePath", "/../../etc/hostname").get("msg"));
    }

    @Test
    void diskStorageLimitsAndSettings() {
        String token = loginAdmin();
        // Eleven files are more than the endpoint accepts, giving code 30005.
        ByteArrayResource[] files = new ByteArrayResource[11];
        for (int i = 0; i < files.length; i++) {
            files[i] = file(i + ".txt", "x");
        }
        assertEquals("30005", save(token, files).get("code"));
        // An empty storage path gives 30001 and an unknown type gives 30002. Each field is
        // restored in finally, so later tests see disk storage at storagePath again.
        ReflectionTestUtils.setField(storageService, "path", "");
        try {
            assertEquals("30001", post("/sys/storage/remove", token, "filePath", "/a.txt").get("code"));
        } finally {
            ReflectionTestUtils.setField(storageService, "path", storagePath);
        }
        ReflectionTestUtils.setField(storageService, "type", "ftp");
        try {
            assertEquals("30002", post("/sys/storage/remove", token, "filePath", "/a.txt").get("code"));
        } finally {
            ReflectionTestUtils.setField(storageService, "type", "disk");
        }
    }

    private void saveAndRemoveThrough(IObjectSaveTemplate template, S3ProxyServer server) throws Exception {
        // Keeps the bean's own template for restoring, then routes saves through the given one
        // with type cos.
        IObjectSaveTemplate diskTemplate = (IObjectSaveTemplate) ReflectionTestUtils.getField(storageService, "objectSaveTemplate");
        ReflectionTestUtils.setField(storageService, "objectSaveTemplate", template);
        ReflectionTestUtils.setField(storageService, "type", "cos");
        try {
            String token = loginAdmin();
            Map<String, Object> entry = ((List<Map<String, Object>>) save(token, file("cos.txt", "object")).get("data")).get(0);
            if (server == null) {
                // A failed upload leaves the file's entry empty.
                assertEquals(null, entry);
                return;
            }
            String path = (String) entry.get("path");
            // The returned path is the object key, so fetching it straight from the bucket must
            // give the uploaded bytes.
            assertArrayEquals("object".getBytes(StandardCharsets.UTF_8), server.get(path));
            // a stream whose available() is only its first part is stored whole
            String streamed = template.putObject("seq.txt", new SequenceInputStream(
                    new ByteArrayInputStream("ob".getBytes(StandardCharsets.UTF_8)), new ByteArrayInputStream("ject".getBytes(StandardCharsets.UTF_8))));
            assertArrayEquals("object".getBytes(StandardCharsets.UTF_8), server.get(streamed));
            // A local file path that does not exist makes putObject answer an empty string.
            assertEquals("", template.putObject("named.txt", "/no/such/file.txt"));
            assertEquals("从COS删除文件成功！", post("/sys/storage/remove", token, "filePath", path).get("msg"));
            // After removal through the endpoint, the object no longer exists in the bucket.
            assertEquals(404, server.request("GET", path));
        } finally {
            ReflectionTestUtils.setField(storageService, "objectSaveTemplate", diskTemplate);
            ReflectionTestUtils.setField(storageService, "type", "disk");
        }
    }

    @Test
    void minioAndAmazonTemplatesStoreInTheBucket() throws Exception {
        // S3Proxy keeps objects in memory on a free port and addresses the bucket path-style;
        // try-with-resources ends its process.
        try (S3ProxyServer server = new S3ProxyServer(S3ProxyServer.freePort(), "dalsavio", null)) {
            String url = server.url;
            // a template made later with other settings leaves the first one's store and bucket alone
            IObjectSaveTemplate minio = new MinioObjectSaveTemplate(url, "local", "local", "dalsavio", "us-east-1");
            new MinioObjectSaveTemplate(url, "local", "local", "other", "us-east-1");
            saveAndRemoveThrough(minio, server);
            IObjectSaveTemplate amazon = new AmazonS3ObjectSaveTemplate(url, "local", "local", "dalsavio", "us-east-1");
            new AmazonS3ObjectSaveTemplate(url, "local", "local", "other", "us-east-1");
            saveAndRemoveThrough(amazon, server);
        }
        // After the server closed, a newly found free port has nothing listening, so the upload
        // fails and the entry comes back null.
        saveAndRemoveThrough(new MinioObjectSaveTemplate("http://127.0.0.1:" + S3ProxyServer.freePort(), "local", "local", "dalsavio", "us-east-1"), null);
    }

    @Test
    @EnabledIfSystemProperty(named = "jdk.net.hosts.file", matches = ".+")
    void tencentTemplateStoresInTheBucket() throws Exception {
        // Enabled only when a hosts-file property is set, because the bucket is reached as a
        // virtual host under the fixed cos domain, which must resolve to loopback. The server
        // listens on port 80 for that host name.
        try (S3ProxyServer server = new S3ProxyServer(80, "dalsavio-1250000000", "cos.ap-guangzhou.myqcloud.com")) {
            saveAndRemoveThrough(new TencentObjectSaveTemplate("", "local", "local", "dalsavio-1250000000", "ap-guangzhou"), server);
        }
    }
}
