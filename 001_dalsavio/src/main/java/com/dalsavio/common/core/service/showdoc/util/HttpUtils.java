/*
 * Sends string key/value pairs as a form POST through one shared RestTemplate and returns the
 * response body as text.
 */
package com.dalsavio.common.core.service.showdoc.util;

import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class HttpUtils {
    
    private static final RestTemplate restTemplate = new RestTemplate();

    /**
     * Each entry becomes a single form value. The result is the body only for a 200 response that
     * has one; otherwise it is the placeholder "<no result>", so another success status such as
     * 201 also yields the placeholder. RestTemplate's default error handler throws for 4xx and 5xx
     * statuses, so those propagate to the caller.
     */
    public static String postForEntity(String url, Map<String, String> param) {
        String result = "<no result>";
        MultiValueMap<String, Object> multiValueMap = new LinkedMultiValueMap<>();
        param.forEach((key,value) -> {
            multiValueMap.add(key, value);
        });
        HttpHeaders httpHeaders = new HttpHeaders();
        HttpEntity<MultiValueMap<String, Object>> httpEntity = new HttpEntity<>(multiValueMap, httpHeaders);
        ResponseEntity<String> response = restTemplate.postForEntity(url, httpEntity, String.class);
        if(response.getStatusCode() == HttpStatus.OK && response.hasBody()) {
            result = response.getBody();
        }
        return result;
    }
}
