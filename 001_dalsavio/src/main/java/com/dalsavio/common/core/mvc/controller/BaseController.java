/*
 * Base class for controllers. It reaches the current request and response through the thread-bound
 * RequestContextHolder and flattens request parameters into an ordered map of single strings.
 */
package com.dalsavio.common.core.mvc.controller;

import com.dalsavio.common.util.StringUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class BaseController {
    private static final Logger logger = LoggerFactory.getLogger(BaseController.class);

    /**
     * Outside a thread that is serving a request, getRequestAttributes() returns null and this
     * cast throws NullPointerException; the same holds for getResponse.
     */
    protected HttpServletRequest getRequest() {
        return ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
    }

    protected HttpServletResponse getResponse() {
        return ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getResponse();
    }

    /**
     * 处理请求参数
     * @return
     */
    public Map<String, String> convertParameterMap() {
        return convertParameterMap(getRequest(), getResponse());
    }

    /**
     * 处理请求参数
     * @param request
     * @param response
     * @return
     */
    protected Map<String, String> convertParameterMap(HttpServletRequest request, HttpServletResponse response) {
        // LinkedHashMap keeps the parameter order that the request map iterates in.
        Map<String, String> parameterMap = new LinkedHashMap<>();
        Map<String, String[]> requestParameterMap = request.getParameterMap();
        for (String key : requestParameterMap.keySet()) {
            String value = StringUtils.defaultStr(request.getParameter(key));// 取第一个参数，只有一个参数时适用，多个同key的参数时会丢参数
            // A parameter with an empty name is dropped. For example, the query "=x&a=1" gives
            // {a=1}.
            if (!"".equals(key)) {
                parameterMap.put(key, value);
            }
        }

        return parameterMap;
    }
}
