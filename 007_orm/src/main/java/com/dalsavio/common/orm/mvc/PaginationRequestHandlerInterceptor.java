/*
 * Picks paging parameters off each request to a controller method and keeps them in
 * PageThreadLocal for code running later on the same thread, then clears them when the request
 * completes.
 */
package com.dalsavio.common.orm.mvc;

import com.dalsavio.common.core.mvc.interceptor.IBaseHandlerInterceptor;
import com.dalsavio.common.orm.mybatis.pagination.PageThreadLocal;
import com.dalsavio.common.orm.mybatis.pagination.ParameterPage;
import com.dalsavio.common.util.StringUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.ModelAndView;

/**
 * 拦截请求的分页参数
 *
 */
@Component
public class PaginationRequestHandlerInterceptor implements IBaseHandlerInterceptor {

    public final static String ROWS = "rows";
    public final static String PAGE = "page";

    private final static Logger logger = LoggerFactory.getLogger(PaginationRequestHandlerInterceptor.class);

    @Override
    public String[] pathPatterns() {
        return new String[0];
    }

    @Override
    public String[] excludePathPatterns() {
        return new String[0];
    }

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        // Other handler kinds, such as static resource handlers, pass through with no page set.
        if (handler instanceof HandlerMethod) {
            String page = StringUtils.defaultStr(request.getParameter(PAGE));
            String rows = StringUtils.defaultStr(request.getParameter(ROWS), "15");
            // Paging is set only when a page parameter is given; rows falls back to 15, so ?page=3
            // gives page 3 with 15 rows.
            if (!page.equals("")) {
                ParameterPage pagination = new ParameterPage();
                // A value that is not a whole number makes parseLong throw NumberFormatException
                // out of preHandle.
                pagination.setPage(Long.parseLong(page));
                pagination.setRows(Long.parseLong(rows));
                PageThreadLocal.setParamePage(pagination);
            }
        }
        // Never stops the request; this interceptor only records paging.
        return true;
    }

    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView modelAndView) throws Exception {

    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) throws Exception {
        // The pooled thread serves later requests, so its page must not outlive this one.
        PageThreadLocal.clearParamPage();
    }
}
