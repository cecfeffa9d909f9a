/*
 * Builds the embedded Tomcat factory and sets each HTTP/1.1 connector to read and discard a
 * request body of any size, rather than closing the connection once the discarded amount passes a
 * limit.
 */
package com.dalsavio.common.core.config;

import org.apache.coyote.http11.AbstractHttp11Protocol;
import org.springframework.boot.web.embedded.tomcat.TomcatServletWebServerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * @description: TomcatWebServer配置
 */
@Configuration
public class TomcatWebServerConfig {

    @Bean
    public TomcatServletWebServerFactory tomcatEmbedded() {
        TomcatServletWebServerFactory tomcat = new TomcatServletWebServerFactory();
        tomcat.addConnectorCustomizers(connector -> {
            // Other protocol handlers have no swallow limit and are left as they are.
            if (connector.getProtocolHandler() instanceof AbstractHttp11Protocol) {
                //-1 表示不限制可吞掉的请求体大小
                ((AbstractHttp11Protocol<?>) connector.getProtocolHandler()).setMaxSwallowSize(-1);
            }
        });
        return tomcat;
    }

}
