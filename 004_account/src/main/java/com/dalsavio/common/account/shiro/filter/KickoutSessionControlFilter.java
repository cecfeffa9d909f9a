/*
 * Shiro filter that limits how many sessions one login name may hold at once. Every request is
 * treated as denied, so onAccessDenied always runs. It records the session id in a per-user deque
 * kept in a shared Shiro cache, newest first. While the deque is longer than maxSession, it
 * removes the oldest entry, or the newest with kickoutAfter, and flags that session with an
 * attribute. A request on a flagged session is logged out and answered with a JSON
 * AUTH_REPEAT_LOGIN result instead of reaching the handler. setCacheManager must be called before
 * any request arrives, since cache is otherwise null.
 */
package com.dalsavio.common.account.shiro.filter;

import com.dalsavio.common.account.model.po.SysUser;
import com.dalsavio.common.core.enums.ResultEnum;
import com.dalsavio.common.core.model.util.ResultVoBuilder;
import com.dalsavio.common.util.StringUtils;

import java.io.Serializable;
import java.util.Deque;
import java.util.LinkedList;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.shiro.cache.Cache;
import org.apache.shiro.cache.CacheManager;
import org.apache.shiro.session.Session;
import org.apache.shiro.session.mgt.DefaultSessionKey;
import org.apache.shiro.session.mgt.SessionManager;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.web.filter.AccessControlFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 同一账户并发登录控制
 * 1.超过最大会话数时，标记最早(kickoutAfter为true时为最新)的会话为踢出
 * 2.被踢出的会话再次请求时登出，并以json格式返回
 */
public class KickoutSessionControlFilter extends AccessControlFilter {

    private static final String KICKOUT_ATTRIBUTE = "kickout";

    private static final String KICKOUT_CACHE_NAME = "shiro-kickout-session";

    /**
     * When false the oldest session is evicted and the newest login is kept; when true the newest
     * is evicted.
     */
    private boolean kickoutAfter = false;

    /**
     * Sessions allowed per login name; with the default of 1, a second login flags the first
     * session.
     */
    private int maxSession = 1;

    private SessionManager sessionManager;

    private Cache<String, Deque<Serializable>> cache;

    private static final Logger logger = LoggerFactory.getLogger(KickoutSessionControlFilter.class);

    public void setKickoutAfter(boolean kickoutAfter) {
        this.kickoutAfter = kickoutAfter;
    }

    public void setMaxSession(int maxSession) {
        this.maxSession = maxSession;
    }

    public void setSessionManager(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    public void setCacheManager(CacheManager cacheManager) {
        this.cache = cacheManager.getCache(KICKOUT_CACHE_NAME);
    }

    @Override
    protected boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue) {
        // Always false, so every request goes through onAccessDenied, where the real check
        // happens.
        return false;
    }

    @Override
    protected boolean onAccessDenied(ServletRequest request, ServletResponse response) throws Exception {
        Subject subject = getSubject(request, response);
        // 未登录的请求交由其它过滤器处理
        if (!subject.isAuthenticated() && !subject.isRemembered()) {
            // Anonymous requests pass untouched; returning true lets the chain continue.
            return true;
        }

        Session session = subject.getSession();
        // Expects the principal to be a SysUser; any other principal type throws
        // ClassCastException here.
        String loginName = ((SysUser) subject.getPrincipal()).getLoginName();
        Serializable sessionId = session.getId();

        // 最新的会话在队首
        Deque<Serializable> deque = cache.get(loginName);
        if (deque == null) {
            deque = new LinkedList<>();
        }
        // A flagged session is not added again; otherwise a kicked-out session would re-enter the
        // deque and could push out a live one.
        if (!deque.contains(sessionId) && session.getAttribute(KICKOUT_ATTRIBUTE) == null) {
            deque.push(sessionId);
            // Written back after each change so the cache holds the updated deque, whichever cache
            // implementation stores it.
            cache.put(loginName, deque);
        }

        // Example with maxSession 1: after B logs in the deque is [B, A]. removeLast takes A and
        // flags it, leaving [B]; with kickoutAfter, removeFirst takes B instead.
        while (deque.size() > maxSession) {
            Serializable kickoutSessionId = kickoutAfter ? deque.removeFirst() : deque.removeLast();
            cache.put(loginName, deque);
            try {
                // The evicted session may already have expired. That failure is logged and the
                // loop continues, since its id has already left the deque.
                Session kickoutSession = sessionManager.getSession(new DefaultSessionKey(kickoutSessionId));
                if (kickoutSession != null) {
                    kickoutSession.setAttribute(KICKOUT_ATTRIBUTE, true);
                }
            } catch (Exception ex) {
                logger.warn("标记踢出会话失败：{}", ex.getMessage());
            }
        }

        // Checked after eviction, so the current session is refused on this very request if it was
        // just flagged, as happens under kickoutAfter.
        if (session.getAttribute(KICKOUT_ATTRIBUTE) != null) {
            subject.logout();
            String jsonResult = StringUtils.toJson(ResultVoBuilder.result(ResultEnum.AUTH_REPEAT_LOGIN));
            response.setContentType("application/json; charset=UTF-8");
            response.getWriter().write(jsonResult);
            response.getWriter().close();
            logger.info("返回参数：{}", jsonResult);
            // Returning false stops the chain, so no handler runs after the JSON error has been
            // written.
            return false;
        }
        return true;
    }
}
