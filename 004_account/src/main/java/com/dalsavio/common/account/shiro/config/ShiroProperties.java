/*
 * Holds the shiro.* settings read from the Spring environment; ShiroConfig reads them when it
 * builds the session and filter beans.
 */
package com.dalsavio.common.account.shiro.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class ShiroProperties {

    @Value("${shiro.cache-timeout}")
    private int cacheTimeout;
    /**
     * In seconds; ShiroConfig multiplies it by 1000 for both the session timeout and the
     * validation interval.
     */
    @Value("${shiro.session-timeout}")
    private int sessionTimeout;
    /**
     * Spring splits a comma-separated property value into array elements, one url=filters entry
     * each.
     */
    @Value("${shiro.filter-url}")
    private String[] filterUrl;
    @Value("${shiro.kickout.max-session}")
    private int kickoutMaxSession = 1;
    @Value("${shiro.kickout.kickout-after}")
    private boolean kickoutAfter = false;

    public int getCacheTimeout() {
        return cacheTimeout;
    }

    public int getSessionTimeout() {
        return sessionTimeout;
    }

    public String[] getFilterUrl() {
        return filterUrl;
    }

    public int getKickoutMaxSession() {
        return kickoutMaxSession;
    }

    public boolean isKickoutAfter() {
        return kickoutAfter;
    }
}
