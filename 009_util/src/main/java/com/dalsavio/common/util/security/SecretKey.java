package com.dalsavio.common.util.security;

import com.dalsavio.common.util.DateUtils;
import com.dalsavio.common.util.StringUtils;
import com.dalsavio.common.util.TextUtils;

import java.io.File;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecretKey {

    /**
     * Define charset
     */
    private static final String CHARSET_UTF8 = "UTF-8";

    /**
     * Define security algorithm
     */
    private static final String SECRET_ALGORITHM_AES = "AES";
    private static final String SECRET_ALGORITHM_RSA = "RSA";
    private static final String SECRET_ALGORITHM_SHA1PRNG = "SHA1PRNG";
    private static final String SECRET_ALGORITHM_PBE_WITH_MD5_AND_DES = "PBEWITHMD5andDES";
    private static final String SECRET_ALGORITHM_MD5_WITH_RSA = "MD5withRSA";

    /**
     * The slf4j logger.
     */
    private static final Logger logger = LoggerFactory.getLogger(SecretKey.class);

    /**
     * Generate RSA key pair.
     * @return - The key string into map.
     * @throws Exception - Throw the exception if the following situation occurred.
     */
    public static Map<String, byte[]> generateRSAKeyPairByte() throws Exception {

        KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(SECRET_ALGORITHM_RSA);
        keyPairGen.initialize(2048);
        KeyPair keyPair = keyPairGen.generateKeyPair();

        // Get RSA public key.
        RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
        // Get RSA private key.
        RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();

        Map<String, byte[]> byteKeyMap = new HashMap<>(2);
        byteKeyMap.put("publickey", publicKey.getEncoded());
        byteKeyMap.put("privatekey", privateKey.getEncoded());
        return byteKeyMap;
    }

    /**
     * Generate RSA key pair for Base64.
     * @return - The key string into map.
     * @throws Exception - Throw the exception if the following situation occurred.
     */
    public static Map<String, String> generateRSAKeyPairBase64() throws Exception {

        Map<String, byte[]> byteKeyMap = generateRSAKeyPairByte();
        Map<String, String> base64KeyMap = new HashMap<>(2);
        base64KeyMap.put("publickey", Base64.encodeBase64String(byteKeyMap.get("publickey")));
        base64KeyMap.put("privatekey", Base64.encodeBase64String(byteKeyMap.get("privatekey")));
        return base64KeyMap;
    }
    
    /**
     * Generate RSA key file.
     * @param dir - The key file output directory.
     * @throws Exception - Throw the exception if the following situation occurred.
     */
    public static void generateRSAKeyPairFile(String dir) throws Exception {
    	
    	String subDir = "RASKey" + TextUtils.dateFormat(DateUtils.nowDate(), "yyyyMMddHHmmss");
    	Map<String, String> base64KeyMap = generateRSAKeyPairBase64();
    	
    	FileUtils.writeStringToFile(
				new File(FilenameUtils.concat(dir, FilenameUtils.concat(subDir, "public.key"))), 
				base64KeyMap.get("publickey"), CHARSET_UTF8);
    	
    	FileUtils.writeStringToFile(
				new File(FilenameUtils.concat(dir, FilenameUtils.concat(subDir, "private.key"))), 
				base64KeyMap.get("privatekey"), CHARSET_UTF8);
    }

    /**
     * Get RSA public key.
     * @param publicKeyStr - The key string.
     * @return - The public key.
     * @throws Exception - Throw the exception if the following situation occurred.
     */
    public static PublicKey getPublicKey(String publicKeyStr) throws Exception {

        byte[] keyBytes = Base64.decodeBase64(publicKeyStr);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(SECRET_ALGORITHM_RSA);
        PublicKey publicKey = keyFactory.generatePublic(keySpec);
        return publicKey;
    }

    /**
     * Get RSA private key.
     * @param privateKeyStr - The key string.
     * @return - The private key.
     * @throws Exception - Throw the exception if the following situation occurred.
     */
    public static PrivateKey getPrivateKey(String privateKeyStr) throws Exception {

        byte[] keyBytes = Base64.decodeBase64(privateKeyStr);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(SECRET_ALGORITHM_RSA);
        PrivateKey privateKey = keyFactory.generatePrivate(keySpec);
        return privateKey;
    }

    /**
     * RSA private key signature
     * @param data - The original string.
     * @param privateKeyStr - The private key string.
     * @return - The signature string.
     * @throws Exception - Throw the exception if the following situation occurred.
     */
    public static String sign(String data, String privateKeyStr) throws Exception {

        PrivateKey privateKey = getPrivateKey(privateKeyStr);
        Signature signature = Signature.getInstance(SECRET_ALGORITHM_MD5_WITH_RSA);
        signature.initSign(privateKey);
        signature.update(data.getBytes(CHARSET_UTF8));
        return Base64.encodeBase64String(signature.sign());
    }

    /**
     * RSA public key signature verification
     * @param data - The original string.
     * @param sign - The signature string.
     * @param publicKeyStr - The public key.
     * @return Return true = the signature is passed; Return false = fail.
     * @throws Exception - Throw the exception if the following situation occurred.
     */
    public static boolean verify(String data, String sign, String publicKeyStr) throws Exception {

        PublicKey publicKey = getPublicKey(publicKeyStr);
        Signature signature = Signature.getInstance(SECRET_ALGORITHM_MD5_WITH_RSA);
        signature.initVerify(publicKey);
        signature.update(data.getBytes(CHARSET_UTF8));
        return signature.verify(Base64.decodeBase64(sign));
    }

    /**
     * AES encrypt.
     * @param secretKey - Use by AES key generation.
     * @param data - Need encrypt string.
     * @return - The encrypted string.
     * @throws Exception - Throw the exception if the following situation occurred.
     */
    public static String aesEncrypt(String secretKey, String data) throws Exception {

        byte[] keyBytes = generateAesKey(secretKey).getEncoded();
        Key key = new SecretKeySpec(keyBytes, SECRET_ALGORITHM_AES);

        // Initial encrypt.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] result = cipher.doFinal(data.getBytes(CHARSET_UTF8));
        return Base64.encodeBase64String(result);
    }

    /**
     * AES decrypt.
     * @param secretKey - Use by AES key generation.
     * @param data - Need decrypt string.
     * @return - The decrypted string.
     * @throws Exception - Throw the exception if the following situation occurred.
     */
    public static String aesDecrypt(String secretKey, String data) throws Exception {

        byte[] keyBytes = generateAesKey(secretKey).getEncoded();
        Key key = new SecretKeySpec(keyBytes, SECRET_ALGORITHM_AES);

        // Initial decrypt.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] result = cipher.doFinal(Base64.decodeBase64(data));
        return new String(result, CHARSET_UTF8);
    }

    /**
     * AES key generation.
     * @param key - The string used to seed the key generation.
     * @return - The key.
     * @throws Exception - Throw the exception if the following situation occurred.
     */
    public static javax.crypto.SecretKey generateAesKey(String key) throws Exception {

        byte[] keyBytes = key.getBytes(CHARSET_UTF8);
        SecureRandom random = SecureRandom.getInstance(SECRET_ALGORITHM_SHA1PRNG);
        random.setSeed(keyBytes);

        KeyGenerator keyGenerator = KeyGenerator.getInstance(SECRET_ALGORITHM_AES);
        keyGenerator.init(128, random);
        return keyGenerator.generateKey();
    }

    /**
     * PBE encrypt.
     * @param secretKey - Use by PBE key generation.
     * @param salt - Use by PBE encrypt.
     * @param data - Need encrypt string.
     * @return - The encrypted string.
     * @throws Exception - Throw the exception if the following situation occurred.
     */
    public static String pbeEncrypt(String secretKey, String salt, String data) throws Exception {
        if (salt.length() != 8){
            salt = StringUtils.leftPad(StringUtils.left(salt, 8) , 8, "0");
            if (logger.isWarnEnabled()){
                logger.warn("Salt must be 8 bytes long, now fixed to {}", salt);
            }
        }

        // Initial PBE Spec.
        PBEParameterSpec pbeParameterSpec = new PBEParameterSpec(Arrays.copyOf(salt.getBytes(CHARSET_UTF8), 8), 100);

        // Initial encrypt.
        Cipher cipher = Cipher.getInstance(SECRET_ALGORITHM_PBE_WITH_MD5_AND_DES);
        cipher.init(Cipher.ENCRYPT_MODE, generatePbeKey(secretKey), pbeParameterSpec);
        byte[] result = cipher.doFinal(data.getBytes(CHARSET_UTF8));
        return Base64.encodeBase64String(result);
    }

    /**
     * PBE decrypt.
     * @param secretKey - Use by PBE key generation.
     * @param salt - Use by PBE decrypt.
     * @param data - Need decrypt string.
     * @return - The decrypted string.
     * @throws Exception - Throw the exception if the following situation occurred.
     */
    public static String pbeDecrypt(String secretKey, String salt, String data) throws Exception {
        if (salt.length() != 8){
            salt = StringUtils.leftPad(StringUtils.left(salt, 8) , 8, "0");
            if (logger.isWarnEnabled()){
                logger.warn("Salt must be 8 bytes long, now fixed to {}", salt);
            }
        }

        // Initial PBE Spec.
        PBEParameterSpec pbeParameterSpec = new PBEParameterSpec(Arrays.copyOf(salt.getBytes(CHARSET_UTF8), 8), 100);

        // Initial decrypt.
        Cipher cipher = Cipher.getInstance(SECRET_ALGORITHM_PBE_WITH_MD5_AND_DES);
        cipher.init(Cipher.DECRYPT_MODE, generatePbeKey(secretKey), pbeParameterSpec);
        byte[] result = cipher.doFinal(Base64.decodeBase64(data));
        return new String(result, CHARSET_UTF8);
    }

    /**
     * PBE key generation.
     * @param key - The password used to derive the key.
     * @return - The key.
     * @throws Exception - Throw the exception if the following situation occurred.
     */
    public static Key generatePbeKey(String key) throws Exception {

        PBEKeySpec pbeKeySpec = new PBEKeySpec(key.toCharArray());
        SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(SECRET_ALGORITHM_PBE_WITH_MD5_AND_DES);
        return secretKeyFactory.generateSecret(pbeKeySpec);
    }

    /**
     * Generate salt value.
     * @return - The salt value.
     * @throws Exception - Throw the exception if the following situation occurred.
     */
    public static byte[] generateSalt() throws Exception {

        SecureRandom random = new SecureRandom();
        return random.generateSeed(8);
    }

    /**
     * Run this application in main method.
     * @param args - Given arguments.
     * @throws Exception - Throw the exception if the following situation occurred.
     */
    public static void main(String[] args) throws Exception {

        String data = "{\"success\":true,\"message\":\"操作成功！\",\"code\":200,\"result\":{\"records\":[{\"createTime\":\"2020-01-2213:29:16\",\"info\":null,\"memberName\":\"Member01\",\"carNo\":\"湘X00001\",\"phone\":null,\"vehicleWeightLimits\":\"5\",\"carType\":\"小型轿车\",\"orderType\":\"0\"},{\"createTime\":\"2020-06-1918:00:38\",\"info\":null,\"memberName\":\"Member02\",\"carNo\":\"湘X00002\",\"phone\":null,\"vehicleWeightLimits\":\"5\",\"carType\":\"小型轿车\",\"orderType\":\"0\"},{\"createTime\":\"2020-01-2315:28:53\",\"info\":null,\"memberName\":\"Member03\",\"carNo\":\"湘X00003\",\"phone\":null,\"vehicleWeightLimits\":\"5\",\"carType\":\"小型普通客车\",\"orderType\":\"0\"},{\"createTime\":\"2019-12-1518:26:44\",\"info\":null,\"memberName\":\"Member04\",\"carNo\":\"湘X00004\",\"phone\":null,\"vehicleWeightLimits\":\"5\",\"carType\":\"小型轿车\",\"orderType\":\"0\"},{\"createTime\":\"2019-12-1916:55:17\",\"info\":null,\"memberName\":\"Member05\",\"carNo\":\"湘X00005\",\"phone\":null,\"vehicleWeightLimits\":\"7\",\"carType\":\"小型普通客车\",\"orderType\":\"0\"},{\"createTime\":\"2020-05-2010:51:08\",\"info\":null,\"memberName\":\"Member06\",\"carNo\":\"湘X00006\",\"phone\":null,\"vehicleWeightLimits\":\"7\",\"carType\":\"小型普通客车\",\"orderType\":\"0\"},{\"createTime\":\"2019-12-3015:40:37\",\"info\":null,\"memberName\":\"Member07\",\"carNo\":\"湘X00007\",\"phone\":null,\"vehicleWeightLimits\":\"5\",\"carType\":\"小型轿车\",\"orderType\":\"0\"},{\"createTime\":\"2019-12-2512:09:29\",\"info\":null,\"memberName\":\"Member08\",\"carNo\":\"湘X00008\",\"phone\":null,\"vehicleWeightLimits\":\"5\",\"carType\":\"小型轿车\",\"orderType\":\"0\"},{\"createTime\":\"2019-12-2519:10:23\",\"info\":null,\"memberName\":\"Member09\",\"carNo\":\"湘X00009\",\"phone\":null,\"vehicleWeightLimits\":\"5\",\"carType\":\"小型轿车\",\"orderType\":\"0\"},{\"createTime\":\"2020-02-0318:14:54\",\"info\":null,\"memberName\":\"Member10\",\"carNo\":\"湘X00010\",\"phone\":null,\"vehicleWeightLimits\":\"5\",\"carType\":\"小型轿车\",\"orderType\":\"0\"}],\"total\":1282,\"size\":10,\"current\":1,\"searchCount\":true,\"pages\":129},\"timestamp\":1598862796219}";
        String secretKey = "12345678";
        String salt = "salt123456";

        testAesEncryptAndDecrypt(secretKey, data);

        testPbeEncryptAndDecrypt(secretKey, salt, data);
    }

    /**
     * Test AES encrypt and decrypt
     */
    private static void testAesEncryptAndDecrypt(String secretKey, String data) throws Exception {

        String encryptSring = aesEncrypt(secretKey, data);
        logger.info("AES encrypt result：" + encryptSring);

        String decryptString = aesDecrypt(secretKey, encryptSring);
        logger.info("AES decrypt result：" + decryptString);
    }

    /**
     * Test PBE encrypt and decrypt
     */
    private static void testPbeEncryptAndDecrypt(String secretKey, String salt, String data) throws Exception {

        String encryptSring = pbeEncrypt(secretKey, salt, data);
        logger.info("PBE encrypt result：" + encryptSring);

        String decryptString = pbeDecrypt(secretKey, salt, encryptSring);
        logger.info("PBE decrypt result：" + decryptString);
    }
}
