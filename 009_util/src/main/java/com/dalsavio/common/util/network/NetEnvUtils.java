/*
 * Resolves the local host's IP address, returning an empty string and logging a warning when the
 * lookup fails.
 */
package com.dalsavio.common.util.network;

import java.net.InetAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 网络环境工具
 */
public class NetEnvUtils {

    private static final Logger logger = LoggerFactory.getLogger(NetEnvUtils.class);

    /**
     * 本机IP地址，获取失败时为空字符串
     */
    public static final String getLocalIpAddress() {
        try {
            // Resolves the local host name first, so the result depends on how the host maps its
            // own name and can be a loopback address.
            return InetAddress.getLocalHost().getHostAddress();
        } catch (Exception ex) {
            logger.warn("获取本机IP地址失败：{}", ex.getMessage());
            return "";
        }
    }
}
