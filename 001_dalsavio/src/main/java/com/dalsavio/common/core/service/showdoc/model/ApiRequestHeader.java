/*
 * Describes one request header that is shown on every documented endpoint: its name, type, default
 * value, description and whether it is required. Instances are built with build() and the chaining
 * setters. The method generator puts the config's list of them into the template model as
 * apiHeaders.
 */
package com.dalsavio.common.core.service.showdoc.model;

public class ApiRequestHeader {

    /**
     * 名字
     */
    private String name;
    /**
     * 请求头参数类型
     */
    private String type;
    /**
     * 默认值
     */
    private String value;
    /**
     * 描述
     */
    private String desc;
    /**
     * 是否必填
     */
    private boolean required;

    public static ApiRequestHeader build() {
        return new ApiRequestHeader();
    }

    public String getName() {
        return name;
    }

    public ApiRequestHeader setName(String name) {
        this.name = name;
        return this;
    }

    public String getType() {
        return type;
    }

    public ApiRequestHeader setType(String type) {
        this.type = type;
        return this;
    }

    public String getValue() {
        return value;
    }

    public ApiRequestHeader setValue(String value) {
        this.value = value;
        return this;
    }

    public String getDesc() {
        return desc;
    }

    public ApiRequestHeader setDesc(String desc) {
        this.desc = desc;
        return this;
    }

    /**
     * As a primitive boolean, this is false unless setRequired is called.
     */
    public boolean isRequired() {
        return required;
    }

    public ApiRequestHeader setRequired(boolean required) {
        this.required = required;
        return this;
    }

    /**
     * Lists every field, and a null field appears as the text null.
     */
    @Override
    public String toString() {
        return "ApiRequestHeader{" +
                "name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", value='" + value + '\'' +
                ", desc='" + desc + '\'' +
                ", required=" + required +
                '}';
    }
}
