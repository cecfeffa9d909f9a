/*
 * Boots the Spring application with service discovery registration and Feign client scanning
 * enabled.
 */
package com.dalsavio;

import org.springframework.boot.SpringApplication;
import org.springframework.cloud.client.discovery.EnableDiscoveryClient;
import org.springframework.cloud.openfeign.EnableFeignClients;

@EnableFeignClients
@EnableDiscoveryClient
public class CloudStarter extends BaseStarter {

    public static void main(String[] args) {
        // CloudStarter is passed as the primary source, so its annotations take effect.
        SpringApplication.run(CloudStarter.class, args);
    }
}
