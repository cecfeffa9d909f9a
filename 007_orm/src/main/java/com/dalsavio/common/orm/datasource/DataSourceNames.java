package com.dalsavio.common.orm.datasource;

/**
 * @Description: 定义数据源的名称
 */
public interface DataSourceNames {

    /**
     * 第一数据源
     */
    String PRIMARY = "PRIMARY";

    /**
     * 第2数据源
     */
    String SECONDARY = "SECONDARY";
}
