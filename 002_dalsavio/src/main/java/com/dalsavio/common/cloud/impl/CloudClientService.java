/*
 * Picks one instance of a service through the load balancer and sends it a GET with RestTemplate,
 * returning the body as a String. The URL is the instance URI, then an optional base segment, then
 * the request path.
 */
package com.dalsavio.common.cloud.impl;

import com.dalsavio.common.cloud.ICloudClientService;
import com.dalsavio.common.util.StringUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.cloud.client.ServiceInstance;
import org.springframework.cloud.client.loadbalancer.LoadBalancerClient;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * Registered as a bean only when the Ribbon client classes are on the classpath.
 */
@Component
@ConditionalOnClass(name = { "com.netflix.client.IClient", "org.springframework.cloud.netflix.ribbon.RibbonLoadBalancerClient"})
public class CloudClientService implements ICloudClientService {
    @Autowired
    private RestTemplate restTemplate;

    @Autowired
    private LoadBalancerClient loadBalancerClient;

    @Override
    public ServiceInstance chooseServiceInstance(String serviceIdName) {
        return loadBalancerClient.choose(serviceIdName);
    }

    @Override
    public String callService(String serviceIdName, String requestMapping) {
        // Passing a null base makes the three-argument call skip the base segment.
        return this.callService(serviceIdName, null, requestMapping);
    }

    @Override
    public String callService(String serviceIdName, String base, String requestMapping) {
        String url = chooseServiceInstance(serviceIdName).getUri().toString();
        if (StringUtils.isNotEmpty(base)) {
            url = url.concat("/").concat(base);
        }
        return restTemplate.getForObject(url.concat(requestMapping.startsWith("/") ? requestMapping : "/".concat(requestMapping)), String.class);
    }
}
