/*
 * Runtime-retained annotation naming a data source on a method or class, readable through
 * reflection while the program runs.
 */
package com.dalsavio.common.orm.datasource.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 指定数据源注解，值为 DataSourceNames 中的名称
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD, ElementType.TYPE })
public @interface TargetDataSource {

    // Has no default, so every use must name a data source.
    String value();
}
