/*
 * Session manager that lets clients send the Shiro session id in a "token" request header instead
 * of a cookie. When the header is present, it fills the request attributes Shiro reads for the
 * referenced session id with the header value and a source label, then returns that value as the
 * session id. An absent or empty header falls back to the parent's cookie and URL handling.
 */
package com.dalsavio.common.account.shiro.manager;

import com.dalsavio.common.util.StringUtils;

import java.io.Serializable;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.web.servlet.ShiroHttpServletRequest;
import org.apache.shiro.web.session.mgt.DefaultWebSessionManager;

/**
 * Shiro会话管理器
 * 1.优先从请求头token中获取会话ID，没有时再从cookie中获取
 */
public class ShiroWebSessionManager extends DefaultWebSessionManager {

    /**
     * 登录用户凭证的请求头
     */
    private static final String TOKEN_HEADER = "token";

    private static final String TOKEN_SOURCE = "Stateless request";

    @Override
    protected Serializable getSessionId(ServletRequest request, ServletResponse response) {
        String token = ((HttpServletRequest) request).getHeader(TOKEN_HEADER);
        if (StringUtils.isEmpty(token)) {
            return super.getSessionId(request, response);
        }
        // These attributes record where the id came from and mark it as valid for this request,
        // matching what the parent sets when it finds an id in a cookie.
        request.setAttribute(ShiroHttpServletRequest.REFERENCED_SESSION_ID_SOURCE, TOKEN_SOURCE);
        request.setAttribute(ShiroHttpServletRequest.REFERENCED_SESSION_ID, token);
        request.setAttribute(ShiroHttpServletRequest.REFERENCED_SESSION_ID_IS_VALID, Boolean.TRUE);
        return token;
    }
}
