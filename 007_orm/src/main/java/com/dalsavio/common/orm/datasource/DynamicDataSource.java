/*
 * Routes each connection request to one of two pooled data sources by a name held per thread. The
 * static setters store that name in a ThreadLocal, and the routing hook reads it back each time a
 * connection is requested. When no name is set, Spring's router falls back to the primary source
 * given as the default.
 */
package com.dalsavio.common.orm.datasource;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;
import org.springframework.stereotype.Component;

/**
 * @Description: 继承AbstractRoutingDataSource类，重写determineCurrentLookupKey
 *               来动态的获取数据源
 */
@Component
public class DynamicDataSource extends AbstractRoutingDataSource {

    /** 存放在当前线程里的数据源名称，用于确定使用哪个数据源。 */
    private static final ThreadLocal<String> contextHolder = new ThreadLocal<>();

    public DynamicDataSource(DataSource dataSourcePrimary, DataSource dataSourceSecondary) {

        Map<Object, Object> targetDataSourceMap = new HashMap<>();
        targetDataSourceMap.put(DataSourceNames.PRIMARY, dataSourcePrimary);
        targetDataSourceMap.put(DataSourceNames.SECONDARY, dataSourceSecondary);
        super.setTargetDataSources(targetDataSourceMap);
        super.setDefaultTargetDataSource(dataSourcePrimary);
        // Resolves the target map into the lookup table the router uses; without this call, the
        // first connection request fails because the router is not initialised.
        super.afterPropertiesSet();
    }

    /*
     * 检查当前线程的数据源
     *
     * @see org.springframework.jdbc.datasource.lookup.
     * AbstractRoutingDataSource#determineCurrentLookupKey()
     */
    @Override
    protected Object determineCurrentLookupKey() {

        // Returns null when nothing is set on this thread, which makes the router use the default,
        // primary source.
        return getDataSource();
    }

    public static void setDataSource(String name) {

        contextHolder.set(name);
    }

    public static String getDataSource() {

        return contextHolder.get();
    }

    public static void clearDataSource() {

        // Removes the entry rather than storing null, so a pooled thread carries no name into its
        // next task.
        contextHolder.remove();
    }
}
