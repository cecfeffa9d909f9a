package com.dalsavio;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * S3Proxy (org.gaul:s3proxy) on loopback with an in-memory store and no authorization, run as a
 * JVM of its own from the jar that surefire names in the s3proxy.jar property. It creates the bucket
 * and addresses it path-style, or host-style below a virtual host.
 */
class S3ProxyServer implements AutoCloseable {

    final String url;
    private final String bucketUrl;
    private final Process process;

    S3ProxyServer(int port, String bucket, String virtualHost) throws Exception {
        url = "http://127.0.0.1:" + port;
        bucketUrl = virtualHost == null ? url + "/" + bucket : "http://" + bucket + "." + virtualHost + ":" + port;
        File properties = File.createTempFile("s3proxy", ".properties");
        String settings = "s3proxy.endpoint=http://127.0.0.1:" + port + "\ns3proxy.authorization=none\n"
                + "jclouds.provider=transient\njclouds.identity=local\njclouds.credential=local\n"
                + (virtualHost == null ? "" : "s3proxy.virtual-host=" + virtualHost + "\n");
        Files.write(properties.toPath(), settings.getBytes(StandardCharsets.UTF_8));
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("s3proxy.jar"),
                "org.gaul.s3proxy.Main", "--properties", properties.getPath())
                .redirectErrorStream(true).redirectOutput(new File(properties.getPath() + ".log")).start();
        for (int i = 0; i < 300; i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                if (request("PUT", "") != 200) {
                    throw new IllegalStateException("S3Proxy refused the bucket");
                }
                return;
            } catch (IOException ex) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("S3Proxy did not start");
    }

    static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Sends a request for an object path of the bucket and returns the status. */
    int request(String method, String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(bucketUrl + path).openConnection();
        connection.setRequestMethod(method);
        return connection.getResponseCode();
    }

    byte[] get(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(bucketUrl + path).openConnection();
        return org.apache.commons.io.IOUtils.toByteArray(connection.getInputStream());
    }

    @Override
    public void close() {
        process.destroy();
    }
}
