/*
 * Spring configuration exposing one plain RestTemplate bean with default settings and no
 * load-balancing interceptor, so each call goes to exactly the URL it is given.
 */
package com.dalsavio.common.cloud.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

/**
 * CloudClientService使用的RestTemplate；服务实例由其自行选择，故不加@LoadBalanced
 */
@Configuration
public class RestTemplateConfig {

    @Bean
    public RestTemplate restTemplate() {
        return new RestTemplate();
    }
}
