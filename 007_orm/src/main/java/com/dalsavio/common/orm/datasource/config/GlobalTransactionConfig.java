/*
 * Builds transaction advice chosen by method-name prefix instead of annotations. Names starting
 * with a configured read-only prefix get a read-only REQUIRED transaction, and names starting with
 * a required prefix get a read-write REQUIRED transaction. The advisor applies this advice to
 * every join point matched by a configured AspectJ expression. The class is not conditional, so it
 * uses commonTransactionManager from whichever data source configuration is active.
 */
package com.dalsavio.common.orm.datasource.config;

import org.aspectj.lang.annotation.Aspect;
import org.springframework.aop.Advisor;
import org.springframework.aop.aspectj.AspectJExpressionPointcut;
import org.springframework.aop.support.DefaultPointcutAdvisor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.interceptor.DefaultTransactionAttribute;
import org.springframework.transaction.interceptor.NameMatchTransactionAttributeSource;
import org.springframework.transaction.interceptor.TransactionInterceptor;

/**
 * 全局事务管理器，统一配置
 */
@Aspect
@Configuration
public class GlobalTransactionConfig {

    /**
     * A comma-separated value is split into the array, so "add,save" becomes two prefixes.
     */
    @Value(value = "${mybatis-plus.transaction.required}")
    private String[] requiredMethods;

    @Value(value = "${mybatis-plus.transaction.readonly}")
    private String[] readOnlyMethods;

    @Value(value = "${mybatis-plus.transaction.pointcut}")
    private String pointcutExpression;

    /**
     * Resolved by type, with the field name matching the bean name commonTransactionManager.
     */
    @Autowired
    private PlatformTransactionManager commonTransactionManager;

    @Bean
    public TransactionInterceptor txAdvice() {

        // 配置一个默认对象，用于设置非查询方法的事务
        DefaultTransactionAttribute txRequired = new DefaultTransactionAttribute();
        // 配置传播行为
        txRequired.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
        // ISOLATION_DEFAULT(-1), 这是PlatformTransactionManager默认的隔离级别, 使用数据库默认的事务隔离级别,
        // 另外四个与JDBC的隔离级别相对应
        // PROPAGATION_REQUIRED(0)：获取当前事务，没有则创建一个新事务
        // 业务方法里面调用的其他方法使用的都是同一个事务，使用的都是同一个数据库连接，并且只在外层方法中提交或者回滚
        txRequired.setIsolationLevel(TransactionDefinition.ISOLATION_DEFAULT);

        // 配置一个默认对象，用于设置查询方法的事务
        DefaultTransactionAttribute txReadonly = new DefaultTransactionAttribute();
        // 配置传播行为
        txReadonly.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
        txRequired.setIsolationLevel(TransactionDefinition.ISOLATION_DEFAULT);
        // 设置为只读事务
        txReadonly.setReadOnly(true);

        // 事务属性源对象
        NameMatchTransactionAttributeSource source = new NameMatchTransactionAttributeSource();
        // 将查询方法以只读事务的方式保存进源对象，与其他方法以读写方式区分开
        for (String method : readOnlyMethods) {
            // A prefix such as "get" becomes the pattern "get*", which matches getUser and
            // getList.
            source.addTransactionalMethod(method.concat("*"), txReadonly);
        }

        // 配置需要使用事务的方法
        for (String method : requiredMethods) {
            // Runs after the read-only loop and writes into the same name-keyed map, so a prefix
            // listed in both properties ends up read-write.
            source.addTransactionalMethod(method.concat("*"), txRequired);
        }

        // 使用源对象、事务管理器，创建事务拦截器
        return new TransactionInterceptor(commonTransactionManager, source);
    }

    @Bean
    public Advisor txAdvisor() {

        // The expression comes entirely from configuration, for example an execution pattern over
        // service packages.
        AspectJExpressionPointcut pointcut = new AspectJExpressionPointcut();
        // 切点表达式
        pointcut.setExpression(pointcutExpression);
        // Inside a Configuration class this call returns the singleton txAdvice bean rather than
        // building a second interceptor.
        return new DefaultPointcutAdvisor(pointcut, txAdvice());
    }
}
