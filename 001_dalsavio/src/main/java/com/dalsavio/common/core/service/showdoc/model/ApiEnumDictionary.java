/*
 * Plain holder for one dictionary entry describing an enum constant: its name, code value, code
 * type, description and position. Each of these is stored as a String, so numeric codes and
 * ordinals must be converted before they are set. Every setter returns the same instance, letting
 * an entry be filled in one chained expression such as new
 * ApiEnumDictionary().setName(n).setValue(v).
 */
package com.dalsavio.common.core.service.showdoc.model;

/**
 * 枚举字典项
 *
 */
public class ApiEnumDictionary {

    /**
     * 枚举名
     */
    private String name;
    /**
     * 字典编码
     */
    private String value;
    /**
     * 编码类型
     */
    private String type;
    /**
     * 描述
     */
    private String desc;
    /**
     * 序号
     */
    private String ordinal;

    public String getName() {
        return name;
    }

    public ApiEnumDictionary setName(String name) {
        this.name = name;
        return this;
    }

    public String getValue() {
        return value;
    }

    public ApiEnumDictionary setValue(String value) {
        this.value = value;
        return this;
    }

    public String getType() {
        return type;
    }

    public ApiEnumDictionary setType(String type) {
        this.type = type;
        return this;
    }

    public String getDesc() {
        return desc;
    }

    public ApiEnumDictionary setDesc(String desc) {
        this.desc = desc;
        return this;
    }

    public String getOrdinal() {
        return ordinal;
    }

    public ApiEnumDictionary setOrdinal(String ordinal) {
        this.ordinal = ordinal;
        return this;
    }
}
