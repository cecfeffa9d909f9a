/*
 * Gives static access to the current Shiro subject's principal, to active Redis-backed sessions,
 * and to request parameters reduced to single values. The bean's init stores a DAO in a static
 * field that the session methods read.
 */
package com.dalsavio.common.account.shiro.util;

import com.dalsavio.common.account.shiro.creator.ShiroRedisCreator;
import com.dalsavio.common.core.enums.ResultEnum;
import com.dalsavio.common.core.exception.Assert;
import com.dalsavio.common.util.StringUtils;

import java.util.Collection;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.crazycake.shiro.RedisSessionDAO;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 
 * @Title SessionUtils.java 
 * @Description session增加工具
 */
@Component
public class SessionUtils {

	@Autowired
	private ShiroRedisCreator shiroRedisCreator;

	@Autowired
	private static RedisSessionDAO redisSessionDAO;
	
	/**
	 * Runs after injection, so the static DAO is set from the injected creator before static
	 * callers use it.
	 */
	@PostConstruct
	public void init(){
		redisSessionDAO = shiroRedisCreator.redisSessionDAO(1);
	}

	public static final Object getSessionUser() {
		Subject subject = SecurityUtils.getSubject();
		Object object = subject.getPrincipal();
		// With no principal, passes the not-logged-in message to Assert.error; the quiet variant
		// returns null instead.
		if (object == null)  Assert.error(ResultEnum.AUTH_NOT_LOGIN.getMsg());
		return object;
	}

	public static final Object getSessionUserQuiet() {
		Subject subject = SecurityUtils.getSubject();
		return subject.getPrincipal();
	}

	/**
	 * 活跃用户数
	 */
	public static int getActiveSessionsCount(){
		int count = 0;

		// Yields 0 while the DAO is unset, without calling getActiveSessions.
		if(ObjectUtils.isNotEmpty(redisSessionDAO)){
			count = getActiveSessions().size();
		}
		return count;
	}
	
	/**
	 * 获取用户活跃session
	 */
	public static Collection<Session> getActiveSessions(){
		// Reads the static DAO directly, so it depends on init having run.
		return redisSessionDAO.getActiveSessions();
	} 
	
	public static final Map<String, String> getParameterMap(HttpServletRequest request) {
		Map<String, String[]> parameterMap = request.getParameterMap();
		// getParameter gives each key's first value, so {a:["x","y"], b:[""]} becomes {a:"x"}.
		Map<String, String> returnParameterMap = parameterMap.entrySet().stream().filter(e -> StringUtils.isNotEmpty(request.getParameter(e.getKey()))).collect(Collectors.toMap(e -> e.getKey(), e -> request.getParameter(e.getKey())));
		return returnParameterMap;
	}
}
