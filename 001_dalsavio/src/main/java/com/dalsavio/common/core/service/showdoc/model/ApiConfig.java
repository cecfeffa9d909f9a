/*
 * Fluent settings object for a documentation run: Showdoc credentials and host, the base package,
 * enum dictionaries, common request headers and source paths. Setters return this for chaining.
 * The three list fields start null until their varargs setter runs.
 */
package com.dalsavio.common.core.service.showdoc.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 生成文档的配置
 *
 */
public class ApiConfig {

    /**
     * 包路径，所有的文件收集都基于此包下
     */
    private String basePackage = "";

    /**
     * showdoc服务地址
     */
    private String showdocHost = "";

    /**
     * 在showdoc的apikey
     */
    private String apiKey = "";

    /**
     * 在showdoc的apitoken
     */
    private String apiToken = "";

    /**
     * 枚举数据字典配置
     */
    private List<ApiDataDictionary> apiDictionaries;

    /**
     * 接口公共请求头
     */
    private List<ApiRequestHeader> apiRequestHeaders;

    /**
     * java源码路径
     */
    private List<String> sourceDirectories;

    public static ApiConfig build() {
        return new ApiConfig();
    }

    public String getShowdocHost() {
        return showdocHost;
    }

    public ApiConfig setShowdocHost(String showdocHost) {
        this.showdocHost = showdocHost;
        return this;
    }

    public String getApiKey() {
        return apiKey;
    }

    public ApiConfig setApiKey(String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    public String getApiToken() {
        return apiToken;
    }

    public ApiConfig setApiToken(String apiToken) {
        this.apiToken = apiToken;
        return this;
    }

    public List<ApiDataDictionary> getApiDictionaries() {
        return apiDictionaries;
    }

    /**
     * Copies the varargs into a new ArrayList and replaces any earlier list. The copy matters
     * because a bare Arrays.asList list is fixed-size and would reject later add calls.
     */
    public ApiConfig setApiDictionaries(ApiDataDictionary... apiDictionaries) {
        this.apiDictionaries = new ArrayList<>(Arrays.asList(apiDictionaries));
        return this;
    }

    /**
     * Requires setApiDictionaries to have run first. The list starts null, so an earlier call
     * throws NullPointerException.
     */
    public ApiConfig addDictionaries(ApiDataDictionary apiDictionaries) {
        this.getApiDictionaries().add(apiDictionaries);
        return this;
    }

    public List<ApiRequestHeader> getApiRequestHeaders() {
        return apiRequestHeaders;
    }

    /**
     * Replaces any headers set before; use addApiRequestHeader to append.
     */
    public ApiConfig setApiRequestHeaders(ApiRequestHeader... apiRequestHeader) {
        this.apiRequestHeaders = new ArrayList<>(Arrays.asList(apiRequestHeader));
        return this;
    }

    /**
     * Same precondition: setApiRequestHeaders must run first, or this throws NullPointerException.
     */
    public ApiConfig addApiRequestHeader(ApiRequestHeader apiRequestHeader) {
        this.getApiRequestHeaders().add(apiRequestHeader);
        return this;
    }

    public List<String> getSourceDirectories() {
        return sourceDirectories;
    }

    /**
     * Replaces rather than appends, so each call discards any paths set before.
     */
    public ApiConfig setSourceDirectories(String... directory) {
        this.sourceDirectories = new ArrayList<>(Arrays.asList(directory));
        return this;
    }

    /**
     * Needs setSourceDirectories beforehand, for the same null reason as the other add methods.
     */
    public ApiConfig addSourceDirectory(String directory) {
        this.getSourceDirectories().add(directory);
        return this;
    }

    public String getBasePackage() {
        return basePackage;
    }

    public ApiConfig setBasePackage(String basePackage) {
        this.basePackage = basePackage;
        return this;
    }

}
