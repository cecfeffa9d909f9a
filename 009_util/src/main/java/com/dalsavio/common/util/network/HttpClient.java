/*
 * Works out a client IP for a request by checking proxy headers in a fixed order, falling back to
 * the connection's remote address.
 */
package com.dalsavio.common.util.network;

import com.dalsavio.common.util.StringUtils;

import javax.servlet.http.HttpServletRequest;

/**
 * HTTP请求工具
 */
public class HttpClient {

    /**
     * 代理服务器转发客户端地址时使用的请求头，按顺序查找
     */
    private static final String[] IP_HEADERS = {"X-Forwarded-For", "Proxy-Client-IP", "WL-Proxy-Client-IP", "HTTP_CLIENT_IP", "HTTP_X_FORWARDED_FOR", "X-Real-IP"};

    /**
     * 获取客户端IP地址，经过多级代理时取第一个地址
     */
    public static final String getIpAddress(HttpServletRequest request) {
        for (String header : IP_HEADERS) {
            String ipAddress = request.getHeader(header);
            if (StringUtils.isNotBlank(ipAddress) && !"unknown".equalsIgnoreCase(ipAddress)) {
                // Takes the first comma-separated entry, so "a, b" gives "a". Blank headers and
                // the value "unknown" move on to the next header name.
                return StringUtils.substringBefore(ipAddress, ",").trim();
            }
        }
        return request.getRemoteAddr();
    }
}
