/*
 * Sets up Spring MVC for the application. It registers a post-processor so that method-level bean
 * validation runs, and it places an XssFilter in front of every URL. Every IBaseHandlerInterceptor
 * bean is added as an interceptor with its own include and exclude patterns. CORS is opened for
 * all paths. The interceptor loop reads beans through SpringContextUtils.getContext() at the
 * moment Spring calls addInterceptors, so it depends on that call returning the context by then.
 */
package com.dalsavio.common.core.mvc.config;

import com.dalsavio.common.core.mvc.filter.xss.XssFilter;
import com.dalsavio.common.core.mvc.interceptor.IBaseHandlerInterceptor;
import com.dalsavio.common.util.SpringContextUtils;

import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.validation.beanvalidation.MethodValidationPostProcessor;
import org.springframework.web.servlet.config.annotation.CorsRegistry;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
public class WebMvcSupportConfig  implements WebMvcConfigurer {
    private static final Logger logger = LoggerFactory.getLogger(WebMvcSupportConfig.class);

    /**
     * Validator配置
     * @return MethodValidationPostProcessor
     */
    @Bean
    public MethodValidationPostProcessor methodValidationPostProcessor() {
        return new MethodValidationPostProcessor();
    }

    /**
     * Filter: xss
     * @return FilterRegistrationBean
     */
    @Bean
    public FilterRegistrationBean xssFilterBean() {
        FilterRegistrationBean registration = new FilterRegistrationBean();
        registration.setFilter(new XssFilter());
        registration.addUrlPatterns("/*");
        registration.setName("xssFilter");
        return registration;
    }

    /**
     * This overrides WebMvcConfigurer.addInterceptors. Interceptors are registered in the
     * iteration order of the map from getBeansOfType, and each one is limited by its own
     * pathPatterns() and excludePathPatterns().
     */
    public void addInterceptors(InterceptorRegistry registry) {
        Iterator<Map.Entry<String, IBaseHandlerInterceptor>> beansIterator = SpringContextUtils.getContext().getBeansOfType(IBaseHandlerInterceptor.class).entrySet().iterator();
        while (beansIterator.hasNext()) {
            Map.Entry<String, IBaseHandlerInterceptor> beansEntry = beansIterator.next();
            registry.addInterceptor(beansEntry.getValue())
                    .addPathPatterns(beansEntry.getValue().pathPatterns())
                    .excludePathPatterns(beansEntry.getValue().excludePathPatterns());
            logger.info("添加Web拦截器[{}，pathPatterns：{}，excludePathPatterns：{}]", beansEntry.getKey(), beansEntry.getValue().pathPatterns(), beansEntry.getValue().excludePathPatterns());
        }
    }

    /**
     * 配置跨域请求
     * @param registry
     */
    @Override
    public void addCorsMappings(CorsRegistry registry) {
        // Every path accepts any origin, header and method without credentials. Browsers may cache
        // a preflight answer for 3600 seconds, which is one hour.
        registry.addMapping("/**")
                .allowCredentials(false)
                .allowedOrigins("*")
                .allowedHeaders("*")
                .allowedMethods("*")
                .maxAge(3600);
    }
}
