/*
 * Replaces UserFilter's login redirect with a JSON AUTH_NOT_LOGIN result, so a request from a user
 * who is neither logged in nor remembered gets a JSON body instead of a redirect.
 */
package com.dalsavio.common.account.shiro.filter;

import com.dalsavio.common.core.enums.ResultEnum;
import com.dalsavio.common.core.model.util.ResultVoBuilder;
import com.dalsavio.common.util.StringUtils;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.shiro.web.filter.authc.UserFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shiro用户拦截类
 * 1.用于将未登录访问时的返回结果转化成json格式返回
 */
public class ShiroUserFilter extends UserFilter {

    private static final Logger logger = LoggerFactory.getLogger(ShiroUserFilter.class);

    @Override
    protected void redirectToLogin(ServletRequest request, ServletResponse response) throws IOException {
        String jsonResult = StringUtils.toJson(ResultVoBuilder.result(ResultEnum.AUTH_NOT_LOGIN));
        response.setContentType("application/json; charset=UTF-8");
        response.getWriter().write(jsonResult);
        // Closing the writer ends the body after the JSON, and no redirect is sent.
        response.getWriter().close();
        logger.info("返回参数：{}", jsonResult);
    }
}
