/*
 * Contract for interceptors that WebMvcSupportConfig registers on its own, each one naming the
 * paths it covers and the paths it skips.
 */
package com.dalsavio.common.core.mvc.interceptor;

import org.springframework.web.servlet.HandlerInterceptor;

public interface IBaseHandlerInterceptor extends HandlerInterceptor {
    /**
     * 包含的请求路径规则
     * @return
     */
    String[] pathPatterns();

    /**
     * 排除的请求路径规则
     * @return
     */
    String[] excludePathPatterns();

}
