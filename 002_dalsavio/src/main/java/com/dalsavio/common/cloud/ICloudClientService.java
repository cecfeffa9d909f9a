/*
 * Declares picking one instance of a named service and calling a path on it, returning the
 * response as a string.
 */
package com.dalsavio.common.cloud;

import org.springframework.cloud.client.ServiceInstance;

public interface ICloudClientService {

    public ServiceInstance chooseServiceInstance(String serviceIdName);

    public String callService(String name, String base, String requestMapping);

    public String callService(String serviceIdName, String requestMapping);
}
