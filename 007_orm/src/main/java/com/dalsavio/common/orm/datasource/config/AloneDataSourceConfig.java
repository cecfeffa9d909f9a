/*
 * Active only when mybatis-plus.mutli-datasource equals "false"; if the property is absent,
 * neither this nor the multi-source configuration loads. It registers one DBCP2 pool bound from
 * spring.datasource.dbcp2.primary and exposes it as the primary bean commonDataSource. The
 * MyBatis-Plus session factory and the JDBC transaction manager are both built on that bean.
 * Mapper interfaces under com.dalsavio.**.mapper are wired to sqlSessionFactory. The bean names
 * match those of the multi-source configuration, so code that asks for them by qualifier works in
 * either mode.
 */
package com.dalsavio.common.orm.datasource.config;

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

/** 单数据源配置 */
@Configuration
@MapperScan(basePackages = "com.dalsavio.**.mapper", sqlSessionFactoryRef = "sqlSessionFactory")
@ConditionalOnProperty(name = "mybatis-plus.mutli-datasource", havingValue = "false")
public class AloneDataSourceConfig {

    /**
     * The placeholder has no default, so startup fails if the property is missing.
     */
    @Value(value = "${mybatis-plus.mapper-locations}")
    private String mapperLocations;

    @Value(value = "${mybatis-plus.config-location}")
    private String configLocation;

    private static final Logger logger = LoggerFactory.getLogger(AloneDataSourceConfig.class);

    /** 数据源初始化 */
    @Bean(name = "dataSourcePrimary")
    @ConfigurationProperties(prefix = "spring.datasource.dbcp2.primary")
    public DataSource dataSourcePrimary() {
        logger.info("数据源初始化完成");
        // Returned empty; the ConfigurationProperties binding then sets the URL, credentials and
        // pool settings on this object from the prefix.
        return new BasicDataSource();
    }

    /** 默认数据源 */
    @Primary
    @Bean(name = "commonDataSource")
    public DataSource dataSource(@Qualifier("dataSourcePrimary") DataSource dataSourcePrimary) {
        // Alias only, so that beans asking for commonDataSource get the same pool in single-source
        // mode.
        return dataSourcePrimary;
    }

    /** 数据源会话工厂初始化 */
    @Bean(name = "sqlSessionFactory")
    public SqlSessionFactory sqlSessionFactory(@Qualifier(value = "commonDataSource") DataSource dataSource)
        throws Exception {
        MybatisSqlSessionFactoryBean mybatisSqlSessionFactoryBean = new MybatisSqlSessionFactoryBean();
        mybatisSqlSessionFactoryBean.setDataSource(dataSource);
        // Resolved as a single resource; for example "classpath:mybatis-config.xml" is looked up
        // on the classpath.
        mybatisSqlSessionFactoryBean.setConfigLocation(new DefaultResourceLoader().getResource(configLocation));
        mybatisSqlSessionFactoryBean.setMapperLocations(new PathMatchingResourcePatternResolver()
            .getResources(mapperLocations));
        logger.info("数据源会话工厂初始化完成");
        return mybatisSqlSessionFactoryBean.getObject();
    }

    /** 事务管理器初始化 */
    @Bean(name = "commonTransactionManager")
    public PlatformTransactionManager
        transactionManager(@Qualifier(value = "commonDataSource") DataSource dataSource) {
        // Bound to the same data source object as the session factory, so MyBatis calls join the
        // transactions this manager opens.
        return new DataSourceTransactionManager(dataSource);
    }
}
