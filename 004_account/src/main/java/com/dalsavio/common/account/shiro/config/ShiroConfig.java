/*
 * Wires Shiro into Spring: one security manager built around UsernamePasswordRealm, with
 * remember-me and session cookies from ShiroCookieCreator and cache and session storage from
 * ShiroRedisCreator. The shiroFilter bean registers two named filters, authc and kickout, and maps
 * each configured URL pattern to a list of them. The session manager and the kickout filter take
 * their timeouts and session limits from ShiroProperties.
 */
package com.dalsavio.common.account.shiro.config;

import com.dalsavio.common.account.shiro.creator.ShiroCookieCreator;
import com.dalsavio.common.account.shiro.creator.ShiroRedisCreator;
import com.dalsavio.common.account.shiro.filter.KickoutSessionControlFilter;
import com.dalsavio.common.account.shiro.filter.ShiroUserFilter;
import com.dalsavio.common.account.shiro.manager.ShiroWebSessionManager;
import com.dalsavio.common.account.shiro.realm.UsernamePasswordRealm;
import com.dalsavio.common.util.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.Filter;

import org.apache.shiro.authc.credential.HashedCredentialsMatcher;
import org.apache.shiro.realm.Realm;
import org.apache.shiro.spring.security.interceptor.AuthorizationAttributeSourceAdvisor;
import org.apache.shiro.spring.web.ShiroFilterFactoryBean;
import org.apache.shiro.web.mgt.DefaultWebSecurityManager;
import org.apache.shiro.web.session.mgt.DefaultWebSessionManager;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ShiroConfig {

    @Autowired
    private ShiroRedisCreator shiroRedisCreator;
    @Autowired
    private ShiroCookieCreator shiroCookieCreator;
    @Autowired
    private ShiroProperties shiroProperties;

    @Bean
    public AuthorizationAttributeSourceAdvisor authorizationAttributeSourceAdvisor(UsernamePasswordRealm usernamePasswordRealm) {
        AuthorizationAttributeSourceAdvisor authorizationAttributeSourceAdvisor = new AuthorizationAttributeSourceAdvisor();
        // Calling a bean method inside a @Configuration class returns the container's security
        // manager rather than building a second one, so annotation checks use the same realm
        // setup.
        authorizationAttributeSourceAdvisor.setSecurityManager(this.securityManager(usernamePasswordRealm));
        return authorizationAttributeSourceAdvisor;
    }

    @Bean
    public ShiroFilterFactoryBean shiroFilter(org.apache.shiro.mgt.SecurityManager securityManager) {
        ShiroFilterFactoryBean shiroFilterFactoryBean = new ShiroFilterFactoryBean();
        shiroFilterFactoryBean.setSecurityManager(securityManager);

        LinkedHashMap<String, Filter> filtersMap = new LinkedHashMap<>();
        // filter-url entries refer to filters by these names; registering authc here replaces
        // Shiro's default authc filter with ShiroUserFilter.
        filtersMap.put("authc", new ShiroUserFilter());
        filtersMap.put("kickout", this.kickoutSessionControlFilter());
        shiroFilterFactoryBean.setFilters(filtersMap);

        // A LinkedHashMap keeps the property order, which matters because Shiro applies the first
        // pattern that matches a request.
        Map<String, String> filterChainDefinitionMap = new LinkedHashMap<String, String>();
        for (String filterUrl : shiroProperties.getFilterUrl()) {
            // 分离出每个url和每个url上的权限值
            String[] filterUrlArray = filterUrl.split("=");
            String url = StringUtils.defaultStr(filterUrlArray[0]).trim();
            String auth = StringUtils.defaultStr(filterUrlArray[1]).trim().replaceAll("[-]", ",");
            // 把每个url和每个url上的权限值定义到map中
            filterChainDefinitionMap.put(url, auth);
        }
        shiroFilterFactoryBean.setFilterChainDefinitionMap(filterChainDefinitionMap);

        return shiroFilterFactoryBean;
    }

    @Bean
    public org.apache.shiro.mgt.SecurityManager securityManager(UsernamePasswordRealm usernamePasswordRealm) {
        DefaultWebSecurityManager securityManager = new DefaultWebSecurityManager();
        securityManager.setRememberMeManager(shiroCookieCreator.rememberMeManager());
        securityManager.setCacheManager(shiroRedisCreator.cacheManager(1));
        List<Realm> realmList = new ArrayList<>();
        realmList.add(usernamePasswordRealm);
        securityManager.setRealms(realmList);
        securityManager.setSessionManager(this.sessionManager());
        return securityManager;
    }

    @Bean
    public UsernamePasswordRealm usernamePasswordRealm() {
        UsernamePasswordRealm usernamePasswordRealm = new UsernamePasswordRealm();
        usernamePasswordRealm.setCacheManager(shiroRedisCreator.cacheManager(1));
        usernamePasswordRealm.setCredentialsMatcher(this.hashedCredentialsMatcher());
        return usernamePasswordRealm;
    }

    /**
     * Submitted passwords are hashed once with MD5, and the result is compared with the stored
     * credential, read as a hex digest.
     */
    private HashedCredentialsMatcher hashedCredentialsMatcher() {
        HashedCredentialsMatcher hashedCredentialsMatcher = new HashedCredentialsMatcher();
        hashedCredentialsMatcher.setHashAlgorithmName("MD5");
        hashedCredentialsMatcher.setHashIterations(1);
        hashedCredentialsMatcher.setStoredCredentialsHexEncoded(true);
        return hashedCredentialsMatcher;
    }

    private DefaultWebSessionManager sessionManager() {
        // Not a bean, so each call builds a separate manager; the security manager and the kickout
        // filter each get their own, configured the same way.
        ShiroWebSessionManager sessionManager = new ShiroWebSessionManager();
        sessionManager.setSessionDAO(shiroRedisCreator.redisSessionDAO(1));
        sessionManager.setSessionIdCookie(shiroCookieCreator.sessionIdCookie());
        sessionManager.setCacheManager(shiroRedisCreator.cacheManager(1));
        // The session-timeout property is in seconds, so 1800 becomes 1800000 ms; the same value
        // also sets how often expired sessions are checked and deleted.
        sessionManager.setGlobalSessionTimeout(shiroProperties.getSessionTimeout() * 1000);
        // 删除无效的session
        sessionManager.setDeleteInvalidSessions(true);
        //定时检测时间间隔 单次shiro 重新认证的间隔时间 校验调度
        sessionManager.setSessionValidationSchedulerEnabled(true);
        sessionManager.setSessionValidationInterval(shiroProperties.getSessionTimeout() * 1000);
        // 禁用 rewrite url 重写sessionToken
        sessionManager.setSessionIdUrlRewritingEnabled(false);
        return sessionManager;
    }

    /**
     * 会话管理过滤器
     */
    private KickoutSessionControlFilter kickoutSessionControlFilter() {
        KickoutSessionControlFilter kickoutSessionControlFilter = new KickoutSessionControlFilter();
        //用于根据会话ID，获取会话进行踢出操作的；
        kickoutSessionControlFilter.setSessionManager(this.sessionManager());
        //使用cacheManager获取相应的cache来缓存用户登录的会话；用于保存用户—会话之间的关系的；
        kickoutSessionControlFilter.setCacheManager(shiroRedisCreator.cacheManager(1));
        // kickoutAfter and maxSession are passed to the filter unchanged, and the filter's own
        // code decides how they are applied.
        kickoutSessionControlFilter.setKickoutAfter(shiroProperties.isKickoutAfter());
        kickoutSessionControlFilter.setMaxSession(shiroProperties.getKickoutMaxSession());
        return kickoutSessionControlFilter;
    }

}
