/*
 * Marks a method for pagination; PaginationAspect matches it at runtime and flags the thread's
 * parameter page before the call.
 */
package com.dalsavio.common.orm.mybatis.pagination.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Identification of pagination methods
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface Pagination {
	String value() default "";
}
