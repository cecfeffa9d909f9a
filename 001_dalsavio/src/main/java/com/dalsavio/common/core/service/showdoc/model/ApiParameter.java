/*
 * Holder for one API parameter in generated documentation: its name, type, description, an
 * optional flag and an example value. Setters return the instance for chaining, and the getters
 * are plain. The flag is a primitive boolean, so it reads false until setOptional is called, while
 * the string fields stay null when unset.
 */
package com.dalsavio.common.core.service.showdoc.model;

/**
 * 接口参数
 *
 */
public class ApiParameter {

    /**
     * 参数名
     */
    private String name;
    /**
     * 参数类型
     */
    private String type;
    /**
     * 描述
     */
    private String desc;
    /**
     * 是否必填
     */
    private boolean optional;
    /**
     * 示例
     */
    private String demo;

    public String getName() {
        return name;
    }

    public ApiParameter setName(String name) {
        this.name = name;
        return this;
    }

    public String getType() {
        return type;
    }

    public ApiParameter setType(String type) {
        this.type = type;
        return this;
    }

    public String getDesc() {
        return desc;
    }

    public ApiParameter setDesc(String desc) {
        this.desc = desc;
        return this;
    }

    public boolean isOptional() {
        return optional;
    }

    public ApiParameter setOptional(boolean optional) {
        this.optional = optional;
        return this;
    }

    public String getDemo() {
        return demo;
    }

    public ApiParameter setDemo(String demo) {
        this.demo = demo;
        return this;
    }
}
