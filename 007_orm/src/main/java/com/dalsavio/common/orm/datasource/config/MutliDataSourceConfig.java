/*
 * Active only when mybatis-plus.mutli-datasource equals "true". It creates two DBCP2 pools, wraps
 * them in a DynamicDataSource registered as the primary bean commonDataSource, and builds the
 * session factory and transaction manager on that router. Each connection therefore goes to
 * whichever pool the current thread's name selects, and that name is set by
 * DynamicDataSourceAspect. The bean names match the single-source configuration, so dependants use
 * the same qualifiers in both modes.
 */
package com.dalsavio.common.orm.datasource.config;

import com.dalsavio.common.orm.datasource.DynamicDataSource;
import com.baomidou.mybatisplus.extension.spring.MybatisSqlSessionFactoryBean;

import javax.sql.DataSource;

import org.apache.commons.dbcp2.BasicDataSource;
import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.annotation.MapperScan;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.PlatformTransactionManager;

/**
 * @Description: 多数据源配置类
 */
@Configuration
@MapperScan(basePackages = "com.dalsavio.**.mapper", sqlSessionFactoryRef = "sqlSessionFactory")
@ConditionalOnProperty(name = "mybatis-plus.mutli-datasource", havingValue = "true")
public class MutliDataSourceConfig {

    /**
     * Neither placeholder has a default, so both properties are required at startup.
     */
    @Value(value = "${mybatis-plus.config-location}")
    private String configLocation;

    @Value(value = "${mybatis-plus.mapper-locations}")
    private String mapperLocations;

    private static final Logger logger = LoggerFactory.getLogger(MutliDataSourceConfig.class);

    @Bean(name = "dataSourcePrimary")
    @ConfigurationProperties(prefix = "spring.datasource.dbcp2.primary")
    public DataSource dataSourcePrimary() {
        logger.info("数据源[dataSourcePrimary]初始化完成");
        // Connection settings are bound afterwards from spring.datasource.dbcp2.primary.
        return new BasicDataSource();
    }

    @Bean(name = "dataSourceSecondary")
    @ConfigurationProperties(prefix = "spring.datasource.dbcp2.secondary")
    public DataSource dataSourceSecondary() {
        logger.info("数据源[dataSourceSecondary]初始化完成");
        // Bound from spring.datasource.dbcp2.secondary, the pool selected by the name SECONDARY.
        return new BasicDataSource();
    }

    // 注册到容器中使用@Qualifier(value = "commonDataSource") 获取数据源
    @Primary
    @Bean(name = "commonDataSource")
    public DataSource dataSource(@Qualifier(value = "dataSourcePrimary") DataSource dataSourcePrimary,
        @Qualifier(value = "dataSourceSecondary") DataSource dataSourceSecondary) {
        // The constructor registers the two pools under PRIMARY and SECONDARY, sets primary as the
        // default and initialises the router.
        return new DynamicDataSource(dataSourcePrimary, dataSourceSecondary);
    }

    /*
     * 注入sqlSessionFactory，参数使用@Qualifier(value = "commonDataSource")，表明要获取框架封装好的动态DataSource
     *
     */
    @Bean(name = "sqlSessionFactory")
    public SqlSessionFactory sqlSessionFactory(@Qualifier(value = "commonDataSource") DataSource dataSource)
        throws Exception {
        MybatisSqlSessionFactoryBean mybatisSqlSessionFactoryBean = new MybatisSqlSessionFactoryBean();
        // The factory receives the router rather than a single pool, so every mapper call is
        // routed per thread.
        mybatisSqlSessionFactoryBean.setDataSource(dataSource);
        mybatisSqlSessionFactoryBean.setConfigLocation(new DefaultResourceLoader().getResource(configLocation));
        // Wildcard patterns in mapperLocations may match many XML files.
        mybatisSqlSessionFactoryBean.setMapperLocations(new PathMatchingResourcePatternResolver()
            .getResources(mapperLocations));
        logger.info("数据源会话工厂初始化完成");
        return mybatisSqlSessionFactoryBean.getObject();
    }

    @Bean(name = "commonTransactionManager")
    public PlatformTransactionManager
        transactionManager(@Qualifier(value = "commonDataSource") DataSource dataSource) {
        // The manager binds one connection per transaction to the thread and reuses it until
        // commit, so the thread's name must be set before the transaction begins; changing it
        // inside a running transaction does not switch pools.
        return new DataSourceTransactionManager(dataSource);
    }
}
