/*
 * Extends the MyBatis-Plus package settings with a value-object sub-package, default vo, which
 * CodeGenerator sets to model.vo.
 */
package com.dalsavio.common.orm.mybatis.generator;

/**
 * package 配置
 */
public class PackageConfig extends com.baomidou.mybatisplus.generator.config.PackageConfig {

    private String valueObject = "vo";

    public String getValueObject() {
        return valueObject;
    }

    public void setValueObject(String valueObject) {
        this.valueObject = valueObject;
    }
}
