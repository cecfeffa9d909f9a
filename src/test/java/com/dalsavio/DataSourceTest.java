/*
 * Starts a non-web Spring context holding only the multi-data-source configuration, its aspect and
 * two sample services. It checks that @TargetDataSource routes queries to the secondary database,
 * for an annotated method or an annotated class, and that later queries go back to the primary.
 * The test first creates the secondary schema with the same sys_role layout and puts a uniquely
 * named role only there, so a count of 1 or 0 shows which database answered.
 */
package com.dalsavio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.dalsavio.common.account.mapper.SysRoleMapper;
import com.dalsavio.common.account.model.po.SysRole;
import com.dalsavio.common.orm.datasource.DataSourceNames;
import com.dalsavio.common.orm.datasource.DynamicDataSourceAspect;
import com.dalsavio.common.orm.datasource.annotation.TargetDataSource;
import com.dalsavio.common.orm.datasource.config.MutliDataSourceConfig;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.context.annotation.Import;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * The data layer alone, switched to two data sources as application.yml plus
 * mybatis-plus.mutli-datasource=true and a secondary block configure it.
 */
class DataSourceTest {

    /** Services of a program built on the framework: one chooses by method, one by class. */
    public static class RolesByMethod {
        @Autowired
        private SysRoleMapper sysRoleMapper;

        /**
         * Only this method is annotated, so the aspect switches data sources for it, while
         * countOnPrimary on the same bean stays on the default.
         */
        @TargetDataSource(DataSourceNames.SECONDARY)
        public int countOnSecondary(String name) {
            return sysRoleMapper.selectCount(new QueryWrapper<SysRole>().eq("name", name));
        }

        public int countOnPrimary(String name) {
            return sysRoleMapper.selectCount(new QueryWrapper<SysRole>().eq("name", name));
        }
    }

    /**
     * Annotated on the class, so every method of this bean runs against the secondary.
     */
    @TargetDataSource(DataSourceNames.SECONDARY)
    public static class RolesByClass {
        @Autowired
        private SysRoleMapper sysRoleMapper;

        public int count(String name) {
            return sysRoleMapper.selectCount(new QueryWrapper<SysRole>().eq("name", name));
        }
    }

    /**
     * proxyTargetClass makes the aspect proxy these classes by subclassing, since they implement
     * no interface.
     */
    @Configuration
    @EnableAspectJAutoProxy(proxyTargetClass = true)
    @EnableConfigurationProperties
    @Import({MutliDataSourceConfig.class, DynamicDataSourceAspect.class, RolesByMethod.class, RolesByClass.class})
    static class DataLayer {
    }

    @Test
    void targetDataSourceRunsOnTheSecondaryThenFallsBack() {
        String url = "jdbc:mysql://127.0.0.1:3306/";
        JdbcTemplate jdbc = new JdbcTemplate(new DriverManagerDataSource(url + "dalsavio", "root", ""));
        // Prepares the secondary schema through the primary's connection; the if-not-exists
        // clauses let the test run again.
        jdbc.execute("create database if not exists dalsavio_secondary");
        jdbc.execute("create table if not exists dalsavio_secondary.sys_role like dalsavio.sys_role");
        String name = "secondary" + System.nanoTime();
        jdbc.update("insert into dalsavio_secondary.sys_role (name) values (?)", name);

        // The arguments switch on multiple data sources and give the secondary its driver and
        // schema. The try block closes the context afterwards.
        try (ConfigurableApplicationContext context = new SpringApplicationBuilder(DataLayer.class).web(WebApplicationType.NONE)
                .run("--mybatis-plus.mutli-datasource=true",
                        "--spring.datasource.dbcp2.secondary.driver-class-name=com.mysql.cj.jdbc.Driver",
                        "--spring.datasource.dbcp2.secondary.url=" + url + "dalsavio_secondary",
                        "--spring.datasource.dbcp2.secondary.username=root")) {
            RolesByMethod byMethod = context.getBean(RolesByMethod.class);
            assertEquals(1, byMethod.countOnSecondary(name));
            assertEquals(0, byMethod.countOnPrimary(name));
            assertEquals(1, context.getBean(RolesByClass.class).count(name));
            // This last primary count shows that the switch made for the class-level call did not
            // linger on the thread.
            assertEquals(0, byMethod.countOnPrimary(name));
        }
    }
}
