/*
 * Builds the Shiro cookie objects: a remember-me manager whose cookie is encrypted with AES, and
 * the session-ID cookie. rememberMeManager takes its cookie from rememberMeCookie and a key from
 * generateKey. It draws a fresh random 128-bit key on each call, so a manager from one call cannot
 * decrypt remember-me cookies written under another call's key, including those written before a
 * restart.
 */
package com.dalsavio.common.account.shiro.creator;

import com.dalsavio.common.account.shiro.config.ShiroProperties;

import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;

import org.apache.shiro.web.mgt.CookieRememberMeManager;
import org.apache.shiro.web.servlet.SimpleCookie;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Shiro Cookie配置类
 */
@Component
public class ShiroCookieCreator {

    @Autowired
    private ShiroProperties shiroProperties;
    
    /**
	 * 创建用户身份认证rememberMe功能的cookie, 
	 * 通过rememberMeManager管理器设置cookie。
	 */
	public CookieRememberMeManager rememberMeManager(){
		CookieRememberMeManager cookieRememberMeManager = new CookieRememberMeManager();
		cookieRememberMeManager.setCookie(rememberMeCookie());
		//rememberMe cookie 加密密钥, AES算法
        cookieRememberMeManager.setCipherKey(generateKey(128).getEncoded());
        return cookieRememberMeManager;
	}
    
    /**
     * 配置sessionIdCookie
     */
    public SimpleCookie sessionIdCookie(){
        //cookie的name,对应的默认是JSESSIONID
        SimpleCookie simpleCookie = new SimpleCookie("JSESSIONID");
        //jsessionId的path为 / 用于多个系统共享jsessionId
        simpleCookie.setPath("/");
        //如果cookie中设置了HttpOnly属性，那么通过程序(JS脚本、Applet等)将无法读取到Cookie信息，这样能有效的防止XSS攻击
        simpleCookie.setSecure(false);
        // Only HttpOnly is switched on; Secure stays false, so this cookie is also sent over plain
        // HTTP.
        simpleCookie.setHttpOnly(true);
        //-1代表关闭浏览器cookie即失效，正数代表 存活秒数
        simpleCookie.setMaxAge(SimpleCookie.DEFAULT_MAX_AGE);
        return simpleCookie;
    }
    

    /**
	 * 配置用户身份认证rememberMe功能的cookie, 
	 * cookie设置有效时间为30天
	 */
	private SimpleCookie rememberMeCookie() {
		//cookie的name, 对应前端checkbox的name=rememberMe
		SimpleCookie simpleCookie = new SimpleCookie("rememberMe");
		//rememberMe的path为 / 用于多个系统共享rememberMe
		simpleCookie.setPath("/");
		//是否设置为仅当请求为https才发送cookie给服务器
		simpleCookie.setSecure(false);
		//记住我cookie保存有效期为30天，时长：秒
		simpleCookie.setMaxAge(2592000);
		// The max age above is 30 × 24 × 3600 = 2,592,000 seconds, which is the 30 days the method
		// comment gives.
		return simpleCookie;
	}
	
    /**
     * 产生AES密钥
     *
     * @param keyBitSize 密钥的位数，常用128，192，256
     * @return 密钥
     */
    private Key generateKey(int keyBitSize) {
        KeyGenerator kg = null;
        try {
            kg = KeyGenerator.getInstance("AES");
        } catch (NoSuchAlgorithmException nsae) {
            // The checked lookup failure is rethrown unchecked, so callers need no try/catch, and
            // a JVM without AES fails at startup.
            throw new IllegalStateException("Unable to acquire AES algorithm. This is required to function.", nsae);
        }
        // For keyBitSize 128 this yields a 16-byte key; a size AES does not accept makes init
        // throw.
        kg.init(keyBitSize);
        return kg.generateKey();
    }

}
