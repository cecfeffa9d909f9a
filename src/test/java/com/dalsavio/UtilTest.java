/*
 * Unit tests for helpers that need no Spring context: SecretKey's RSA signing, AES and PBE
 * encryption, FtpClient against an embedded Apache FtpServer, and HighMap's case handling and
 * typed getters. Temporary folders come from JUnit's @TempDir. The FTP test starts the server on a
 * free port from S3ProxyServer.freePort, with one user whose home is a temporary folder, so
 * uploads can be checked directly on disk.
 */
package com.dalsavio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalsavio.common.util.map.HighMap;
import com.dalsavio.common.util.network.FtpClient;
import com.dalsavio.common.util.security.SecretKey;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UtilTest {

    @Test
    void rsaKeysSignAndVerify(@TempDir Path dir) throws Exception {
        // The map holds Base64 key text under privatekey and publickey, and sign and verify take
        // that text directly.
        Map<String, String> keys = SecretKey.generateRSAKeyPairBase64();
        String sign = SecretKey.sign("text", keys.get("privatekey"));
        assertTrue(SecretKey.verify("text", sign, keys.get("publickey")));
        // A signature made for one text must fail to verify for another.
        assertFalse(SecretKey.verify("changed", sign, keys.get("publickey")));

        SecretKey.generateRSAKeyPairFile(dir.toString());
        // The temporary folder starts empty, so its only entry is the folder the generator made,
        // named RASKey plus 14 digits.
        File keyDir = dir.toFile().listFiles()[0];
        assertTrue(keyDir.getName().matches("RASKey\\d{14}"));
        String privateKey = new String(Files.readAllBytes(new File(keyDir, "private.key").toPath()), StandardCharsets.UTF_8);
        String publicKey = new String(Files.readAllBytes(new File(keyDir, "public.key").toPath()), StandardCharsets.UTF_8);
        assertTrue(SecretKey.verify("text", SecretKey.sign("text", privateKey), publicKey));
        // The byte variant returns two entries, one per key of the pair.
        assertEquals(2, SecretKey.generateRSAKeyPairByte().size());
    }

    /**
     * Decrypting with a wrong key may throw or return other text. Turning a throw into null lets
     * the test only assert that the result differs from the plain text either way.
     */
    private static String decryptOrNull(boolean aes, String key, String data) {
        try {
            return aes ? SecretKey.aesDecrypt(key, data) : SecretKey.pbeDecrypt(key, "salt1234", data);
        } catch (Exception ex) {
            return null;
        }
    }

    @Test
    void aesAndPbeRoundTrips() throws Exception {
        String data = "数据 data";
        String aes = SecretKey.aesEncrypt("12345678", data);
        assertEquals(data, SecretKey.aesDecrypt("12345678", aes));
        assertNotEquals(data, decryptOrNull(true, "87654321", aes));

        String pbe = SecretKey.pbeEncrypt("12345678", "salt1234", data);
        assertEquals(data, SecretKey.pbeDecrypt("12345678", "salt1234", pbe));
        assertNotEquals(data, decryptOrNull(false, "87654321", pbe));
        // Encrypting with salt abc and decrypting with 00000abc gives the same data, so the salt
        // is left-padded with zeros to eight characters: three letters plus five zeros.
        assertEquals(data, SecretKey.pbeDecrypt("12345678", "00000abc", SecretKey.pbeEncrypt("12345678", "abc", data)));
        // main is run only to show that it completes without throwing.
        SecretKey.main(new String[0]);
    }

    @Test
    void ftpClientUploadsIntoDirectories(@TempDir Path home, @TempDir Path local) throws Exception {
        int port = S3ProxyServer.freePort();
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress("127.0.0.1");
        listenerFactory.setPort(port);
        serverFactory.addListener("default", listenerFactory.createListener());
        BaseUser user = new BaseUser();
        user.setName("dalsavio");
        user.setPassword("secret");
        user.setHomeDirectory(home.toString());
        // WritePermission is what lets the mkdir calls and uploads below succeed.
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        serverFactory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        serverFactory.getUserManager().save(user);
        FtpServer server = serverFactory.createServer();
        server.start();
        try {
            // A wrong password makes connect answer false instead of throwing.
            assertFalse(new FtpClient().connect("127.0.0.1", String.valueOf(port), "dalsavio", "wrong"));
            FtpClient ftpClient = new FtpClient();
            assertTrue(ftpClient.connect("127.0.0.1", String.valueOf(port), "dalsavio", "secret"));
            assertTrue(ftpClient.isConnected());
            File file = local.resolve("a.txt").toFile();
            Files.write(file.toPath(), "line\n".getBytes(StandardCharsets.UTF_8));

            // mkdir leaves the client inside the new folder, so sub is made within docs. That is
            // why the walk from the root through docs/sub succeeds.
            assertTrue(ftpClient.mkdir("docs"));
            assertTrue(ftpClient.mkdir("sub"));
            assertTrue(ftpClient.cd("/"));
            assertTrue(ftpClient.cdCascade("docs/sub"));
            // A missing folder on the way ends the walk with false.
            assertFalse(ftpClient.cdCascade("missing"));
            // Target folders are absolute from the FTP root, which is the user's home folder.
            assertTrue(ftpClient.putAsciiFile("/docs", "a.txt", file));
            assertTrue(ftpClient.putBinaryFile("/docs/sub", "b.bin", file));
            assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(home.resolve("docs/sub/b.bin")));
            // ASCII mode may change line endings, so that upload is compared trimmed, while the
            // binary one must match byte for byte.
            assertEquals("line", new String(Files.readAllBytes(home.resolve("docs/a.txt")), StandardCharsets.UTF_8).trim());
            // failures answer false: no connection, a directory that cannot be entered or made
            assertFalse(new FtpClient().putBinaryFile("/docs", "c.bin", file));
            assertFalse(ftpClient.putBinaryFile("missing", "c.bin", file));
            // The failed upload leaves no file behind.
            assertFalse(Files.exists(home.resolve("docs/sub/c.bin")));
            // mkdir does not create missing parent folders.
            assertFalse(ftpClient.mkdir("missing/deeper"));
            // the file name goes out in the encoding asked for, though the connection is already open
            assertTrue(ftpClient.putBinaryFile("/docs", "\u00e9t\u00e9.txt", file, "UTF-8"));
            assertTrue(Files.exists(home.resolve("docs/\u00e9t\u00e9.txt")));

            ftpClient.disconnect();
            // After disconnect the client reports itself as not connected.
            assertFalse(ftpClient.isConnected());
        } finally {
            server.stop();
        }
    }

    @Test
    void highMapIgnoresCaseWhenAskedAndParsesTypedValues() {
        // true makes key lookups ignore case; false keeps them exact.
        HighMap caseInsensitive = new HighMap(true);
        caseInsensitive.put("key", "12");
        assertEquals("12", caseInsensitive.get("KEY"));
        HighMap caseSensitive = new HighMap(false);
        caseSensitive.put("key", "12");
        assertNull(caseSensitive.get("KEY"));

        caseInsensitive.put("decimal", "1.5");
        caseInsensitive.put("text", "null");
        assertEquals(12, caseInsensitive.getInt("Key"));
        assertEquals(12L, caseInsensitive.getLong("key"));
        assertEquals(1.5, caseInsensitive.getDouble("decimal"));
        // getInt on a decimal string gives 0 rather than truncating 1.5, the same as for a missing
        // key.
        assertEquals(0, caseInsensitive.getInt("decimal"));
        assertEquals(0, caseInsensitive.getInt("missing"));
        // The text null and a missing key both read as an empty string.
        assertEquals("", caseInsensitive.getString("text"));
        assertEquals("", caseInsensitive.getString("missing"));
    }
}
