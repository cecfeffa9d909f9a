/*
 * Copies the xss-filter.excludes property into a static field when Spring builds this component
 * and calls the setter. Code without injection can read it through getXssExcludes, which gives
 * null before that point.
 */
package com.dalsavio.common.core.mvc.filter.xss;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class XssFilterProperties {
    /** 排除链接 */
    private static String xssExcludes;

    @Value("${xss-filter.excludes}")
    public void setXssExcludes(String xssExcludes) {
        XssFilterProperties.xssExcludes = xssExcludes;
    }

    public static String getXssExcludes() {
        return xssExcludes;
    }
}
