/*
 * Registers a ServerEndpointExporter bean, which makes Spring register each
 * @ServerEndpoint-annotated class with the container's standard WebSocket server.
 */
package com.dalsavio.common.websocket.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.socket.server.standard.ServerEndpointExporter;

/**
 * 注册 @ServerEndpoint 注解的WebSocket服务
 */
@Configuration
public class WebSocketConfig {

    @Bean
    public ServerEndpointExporter serverEndpointExporter() {
        return new ServerEndpointExporter();
    }
}
