/*
 * Mutable description of one API endpoint, which the method generator passes to the page template.
 * It holds title, catalog, URLs, HTTP method and order, plus lists of parameters and return
 * fields. All setters except setBaseUrl return this for chaining.
 */
package com.dalsavio.common.core.service.showdoc.model;

import com.dalsavio.common.util.TextUtils;
import com.dalsavio.common.util.network.NetEnvUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 接口文档参数
 *
 */
public class ApiMethod {

    private String title;
    private String description;
    private String catalog;
    private String author;
    private String date;
    private String baseUrl;
    private String url;
    private String method;
    private String order;

    /**
     * Request parameters. Within this class the list only grows through addParameters and is never
     * replaced.
     */
    private List<ApiParameter> parameters;

    /**
     * Response fields, filled through addReturns.
     */
    private List<ApiParameter> returns;

    /**
     * Fills defaults at construction. The author is the OS user name joined to the local IP
     * address, the date is whatever TextUtils.dateFormat returns, and order is "99". Both lists
     * start empty, so the add methods need no null check.
     */
    public ApiMethod() {
        author = System.getProperty("user.name") + "，IP" + NetEnvUtils.getLocalIpAddress();
        date = TextUtils.dateFormat();
        order = "99";
        parameters = new ArrayList<>();
        returns = new ArrayList<>();
    }

    public String getTitle() {
        return title;
    }

    public ApiMethod setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public ApiMethod setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getCatalog() {
        return catalog;
    }

    public ApiMethod setCatalog(String catalog) {
        this.catalog = catalog;
        return this;
    }

    public String getAuthor() {
        return author;
    }

    public ApiMethod setAuthor(String author) {
        this.author = author;
        return this;
    }

    public String getDate() {
        return date;
    }

    public ApiMethod setDate(String date) {
        this.date = date;
        return this;
    }

    /**
     * Returns the live list, so changes made by callers show up in this object.
     */
    public List<ApiParameter> getParameters() {
        return parameters;
    }

    public ApiMethod addParameters(ApiParameter value) {
        this.parameters.add(value);
        return this;
    }

    public List<ApiParameter> getReturns() {
        return returns;
    }

    public ApiMethod addReturns(ApiParameter value) {
        this.returns.add(value);
        return this;
    }

    public String getUrl() {
        return url;
    }

    public ApiMethod setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getMethod() {
        return this.method;
    }

    public ApiMethod setMethod(String method) {
        this.method = method;
        return this;
    }

    public String getOrder() {
        return this.order;
    }

    public ApiMethod setOrder(String order) {
        this.order = order;
        return this;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Returns void, unlike the other setters, so it cannot be chained.
     */
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
