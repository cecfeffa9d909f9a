/*
 * Servlet filter that HTML-escapes request parameter values before later filters and handlers read
 * them. Each request's servlet path is matched against a comma-separated list of Ant-style
 * patterns read from XssFilterProperties. On a match the original request is passed on; otherwise
 * a wrapper is passed whose parameter getters return escaped copies. Only getParameter,
 * getParameterValues and getParameterMap are overridden, so headers and every other request method
 * reach the wrapped request as they are.
 */
package com.dalsavio.common.core.mvc.filter.xss;

import com.dalsavio.common.util.StringUtils;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.springframework.util.AntPathMatcher;
import org.springframework.web.util.HtmlUtils;

/**
 * XSS过滤器：请求参数值做HTML转义，xss-filter.excludes中的路径不处理
 */
public class XssFilter implements Filter {

    /**
     * Static, so every filter instance and every request reuse one matcher.
     */
    private static final AntPathMatcher pathMatcher = new AntPathMatcher();

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest httpServletRequest = (HttpServletRequest) request;
        if (isExcluded(httpServletRequest.getServletPath())) {
            chain.doFilter(request, response);
        } else {
            chain.doFilter(new XssHttpServletRequestWrapper(httpServletRequest), response);
        }
    }

    private boolean isExcluded(String path) {
        for (String pattern : StringUtils.defaultStr(XssFilterProperties.getXssExcludes()).split(",")) {
            if (StringUtils.isNotBlank(pattern) && pathMatcher.match(pattern.trim(), path)) {
                return true;
            }
        }
        return false;
    }

    private static class XssHttpServletRequestWrapper extends HttpServletRequestWrapper {

        XssHttpServletRequestWrapper(HttpServletRequest request) {
            super(request);
        }

        @Override
        public String getParameter(String name) {
            String value = super.getParameter(name);
            // A missing parameter stays null, so callers can still tell it apart from an empty
            // value; otherwise "<b>" comes back as "&lt;b&gt;".
            return value == null ? null : HtmlUtils.htmlEscape(value);
        }

        @Override
        public String[] getParameterValues(String name) {
            String[] values = super.getParameterValues(name);
            if (values == null) {
                return null;
            }
            // Escapes into a new array so the wrapped request's own values are left unchanged.
            String[] escapedValues = new String[values.length];
            for (int i = 0; i < values.length; i++) {
                escapedValues[i] = HtmlUtils.htmlEscape(values[i]);
            }
            return escapedValues;
        }

        @Override
        public Map<String, String[]> getParameterMap() {
            // Rebuilt on each call through getParameterValues, so the map holds escaped values in
            // the wrapped map's iteration order.
            Map<String, String[]> escapedMap = new LinkedHashMap<>();
            for (String name : super.getParameterMap().keySet()) {
                escapedMap.put(name, getParameterValues(name));
            }
            return escapedMap;
        }
    }
}
