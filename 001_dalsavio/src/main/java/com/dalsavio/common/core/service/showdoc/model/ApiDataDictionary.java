/*
 * Fluent configuration for one enum-based data dictionary in generated API docs. build() starts an
 * empty instance, and the chained setters name the enum class and the fields that hold each
 * constant's code and description. getEnumDictionary passes those three values to EnumAnalyser and
 * returns its entries. The entries are produced fresh on each call and are not stored on this
 * object.
 */
package com.dalsavio.common.core.service.showdoc.model;

import com.dalsavio.common.core.service.showdoc.analyser.EnumAnalyser;

import java.util.List;

/**
 * 枚举数据字典配置
 *
 */
public class ApiDataDictionary {

    /**
     * 枚举类
     */
    private Class<?> enumClass;
    /**
     * 文档标题
     */
    private String title;
    /**
     * 字典编码字段名
     */
    private String codeField;
    /**
     * 字典描述字段名
     */
    private String descField;

    public static ApiDataDictionary build() {
        return new ApiDataDictionary();
    }

    public ApiDataDictionary setEnumClass(Class<?> enumClass) {
        this.enumClass = enumClass;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public ApiDataDictionary setTitle(String title) {
        this.title = title;
        return this;
    }

    public ApiDataDictionary setCodeField(String codeField) {
        this.codeField = codeField;
        return this;
    }

    public ApiDataDictionary setDescField(String descField) {
        this.descField = descField;
        return this;
    }

    public List<ApiEnumDictionary> getEnumDictionary() {
        // Any of the three settings left unset is passed as null; how that is handled is up to
        // EnumAnalyser.
        return EnumAnalyser.getApiEnum(enumClass, codeField, descField);
    }
}
