/*
 * Around advice for methods that carry TargetDataSource, or whose class does. It stores the
 * annotation's name on the current thread through DynamicDataSource before the call and clears it
 * afterwards, so connections opened in between go to that source. Order 1 gives it higher
 * precedence than the name-based transaction advisor, which has the default lowest order, so the
 * name is set before a transaction obtains its connection.
 */
package com.dalsavio.common.orm.datasource;

import com.dalsavio.common.orm.datasource.annotation.TargetDataSource;

import java.lang.reflect.Method;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * @Description: 动态数据源注解原理即为面向切面的编程
 */
@Aspect
@Order(value = 1)
@Component
public class DynamicDataSourceAspect {

    private static final Logger logger = LoggerFactory.getLogger(DynamicDataSourceAspect.class);

    @Pointcut(value = "@annotation(com.dalsavio.common.orm.datasource.annotation.TargetDataSource) || @within(com.dalsavio.common.orm.datasource.annotation.TargetDataSource)")
    public void pointcut() {}

    @Around("pointcut()")
    public Object around(ProceedingJoinPoint point) throws Throwable {
        MethodSignature methodSignature = (MethodSignature) point.getSignature();
        Method targetMethod = methodSignature.getMethod();
        // 方法上的注解优先，其次取类上的注解
        if (targetMethod.isAnnotationPresent(TargetDataSource.class)
            || point.getTarget().getClass().isAnnotationPresent(TargetDataSource.class)) {

            // The method's annotation is read first; the class of the target object is consulted
            // only when the method has none.
            TargetDataSource dataSourceAnnotation = targetMethod.getAnnotation(TargetDataSource.class);
            if (dataSourceAnnotation == null) {
                dataSourceAnnotation = point.getTarget().getClass().getAnnotation(TargetDataSource.class);
            }

            if (dataSourceAnnotation != null) {
                DynamicDataSource.setDataSource(dataSourceAnnotation.value());
                logger.info("切换至数据源[{}]", dataSourceAnnotation.value());
            }
        }

        try {
            return point.proceed();
        } finally {
            // Runs even when the call throws, and even when no annotation was found. After
            // clearing, the lookup key is null and the router falls back to the primary source,
            // which is what the next log line reports.
            DynamicDataSource.clearDataSource();
            logger.info("切回至数据源[{}]", DataSourceNames.PRIMARY);
        }
    }
}
