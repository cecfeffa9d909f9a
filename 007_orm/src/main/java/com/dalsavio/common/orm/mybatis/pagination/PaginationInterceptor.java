/*
 * Rewrites MyBatis select statements into paged SQL when the current thread's parameter page is
 * marked for pagination. It wraps each StatementHandler and runs at prepare. There it reads the
 * mapped statement and bound SQL by reflection, runs a separate count query on the same
 * connection, then swaps in dialect-specific paging SQL and resets the row bounds. Page number,
 * size, page count and total go into PageThreadLocal's result page, which PaginationAspect
 * attaches to ResultVo results.
 */
package com.dalsavio.common.orm.mybatis.pagination;

import com.dalsavio.common.util.StringUtils;
import com.baomidou.mybatisplus.core.toolkit.PluginUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.Select;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.ibatis.executor.parameter.ParameterHandler;
import org.apache.ibatis.executor.statement.StatementHandler;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Plugin;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.reflection.SystemMetaObject;
import org.apache.ibatis.scripting.defaults.DefaultParameterHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ${@link PaginationInterceptor PaginationInterceptor}插件定义的方法拦截，针对查询相关方法做分页拦截
 * 
 */
@Intercepts({ @Signature(method = "prepare", type = StatementHandler.class, args = { Connection.class, Integer.class }) })
public class PaginationInterceptor implements Interceptor {
	
	// Set from the dialect property; for a dialect other than oracle or mysql, buildPagingSql
	// returns an empty string.
	private String dialect = "";
	// Default rows per page, taken from the pageSize property, or 15 when the property is absent
	// or not a number.
	private int pageSize = 0;
	
	// Paging by rownum: page 2 with size 15 keeps rows where rownum is at most 30 and rn is at
	// least 16.
	private final static String ORACLE_PAGING_SQL = "select * from ( select newtable.*, rownum rn from (#sql#) newtable where rownum <= (#page# * #pagesize#)) where rn >= (#page# - 1) * #pagesize# + 1";
	// Offset is (page - 1) * pagesize, so page 3 with size 15 becomes limit 30, 15. The limit goes
	// on the query itself: MariaDB drops the order by of a derived table.
	private final static String MYSQL_PAGING_SQL = "#sql# limit #offset#, #pagesize#";
	
	private final static Logger logger = LoggerFactory.getLogger(PaginationInterceptor.class);
	
	// Only statement handlers are proxied, since prepare on StatementHandler is the only
	// intercepted method.
	public Object plugin(Object target) {
		if (target instanceof StatementHandler) {
			return Plugin.wrap(target, this);
		} else {
			return target;
		}
	}
	
	public void setProperties(Properties properties) {
		dialect = StringUtils.defaultStr(properties.getProperty("dialect"));
		pageSize = NumberUtils.toInt(StringUtils.defaultStr(properties.getProperty("pageSize")), 15);
	}
	
	// The SQL is rewritten before proceeding, so prepare compiles the paged query; invoArgs[0] is
	// the Connection from the intercepted signature.
	public Object intercept(Invocation invocation) throws Throwable {
		Object[] invoArgs = invocation.getArgs();
		analysis(invocation, invoArgs);
		return invocation.proceed();
	}
	
	// Wraps the unpaged SQL as a derived table, so the count keeps the same filters and
	// parameters.
	private String buildCountSql(String sql) {
		return "select count(*) totalrows from (" + sql + ") tb";
	}
	
	// Page and size strings that fail to parse fall back to 1 and the configured size. For
	// example, page 3 with size 15 under mysql gives offset (3 - 1) * 15 = 30.
	private String buildPagingSql(String sql, String page, String pageSize) {
		String pagingSql = "";
		if (dialect.equalsIgnoreCase("oracle")) {
			pagingSql = StringUtils.replaceEach(ORACLE_PAGING_SQL,
					new String[] { "#sql#", "#page#", "#pagesize#" },
					new String[] { sql, String.valueOf(NumberUtils.toInt(page, 1)), String.valueOf(NumberUtils.toInt(pageSize, this.pageSize)) });
		} else if (dialect.equalsIgnoreCase("mysql")) {
			pagingSql = StringUtils.replaceEach(MYSQL_PAGING_SQL,
					new String[] { "#sql#", "#offset#", "#pagesize#" },
					new String[] { sql, String.valueOf((NumberUtils.toInt(page, 1) - 1) * NumberUtils.toInt(pageSize, this.pageSize)), String.valueOf(NumberUtils.toInt(pageSize, this.pageSize)) });
		}
		return pagingSql;
	}
	
	private void analysis(Invocation invocation, Object[] invoArgs) {
		try {
			StatementHandler statementHandler = (StatementHandler) PluginUtils.realTarget(invocation.getTarget());
			MetaObject metaObject = SystemMetaObject.forObject(statementHandler);
			MappedStatement mappedStatement = (MappedStatement) metaObject.getValue("delegate.mappedStatement");
			
			String id = mappedStatement.getId();
			String className = StringUtils.substringAfterLast(id, ".");
			BoundSql boundSql = (BoundSql) metaObject.getValue("delegate.boundSql");
			Object paramObj = boundSql.getParameterObject();
			
			ParameterPage paramPage = (ParameterPage) PageThreadLocal.getParamPage();
			// Runs only when the aspect has marked the thread's page and JSqlParser parses the SQL
			// as a Select; all other statements proceed untouched.
			if (paramPage != null && paramPage.isPagination()) {
				Statement sqlparser = CCJSqlParserUtil.parse(boundSql.getSql());
				if (!(sqlparser instanceof Select)) {
					return;
				}
			} else {
				return;
			}
			
			String page = StringUtils.defaultStr(paramPage.getPage(), "1");
			
			String rows = StringUtils.defaultStr(paramPage.getRows());
			// Empty rows fall back to the configured page size.
			String pageSize = rows.equals("") ? String.valueOf(this.pageSize) : rows;
			
			// The count runs before the SQL is replaced, so it counts rows of the original query.
			long totalrows = queryTotalRows(mappedStatement, boundSql, (Connection) invoArgs[0]);
			// Ceiling division: 31 rows at 15 per page gives 2 + 1 = 3 pages. A size of zero or a
			// non-numeric size throws here and ends in the catch below.
			long pages = totalrows / Integer.parseInt(pageSize) + (totalrows % Integer.parseInt(pageSize) > 0 ? 1 : 0);
			
			String pagingSql = buildPagingSql(boundSql.getSql(), page, pageSize);
			
			metaObject.setValue("delegate.boundSql.sql", pagingSql);
			// Row bounds are reset so MyBatis does not skip or cut rows again after the SQL has
			// already paged them.
			metaObject.setValue("delegate.rowBounds.offset", 0);
			metaObject.setValue("delegate.rowBounds.limit", Integer.MAX_VALUE);
			
			Page resultPage = new Page();
			resultPage.setPage(Long.parseLong(page));
			resultPage.setRows(Long.parseLong(pageSize));
			resultPage.setPages(pages);
			resultPage.setTotal(totalrows);
			// Read after the method returns by PaginationAspect, which also clears it.
			PageThreadLocal.setResultPage(resultPage);
		} catch (Exception ex) {
			// Failures are logged and the statement still proceeds with whatever SQL has been set
			// by then.
			logger.error("analysis failure：{}", ex.getMessage());
		}
	}
	
	// The count SQL reuses the original parameter mappings, which line up because the wrapper adds
	// no placeholders. Returns 0 when the query fails or returns no row.
	private long queryTotalRows(MappedStatement mappedStatement, BoundSql boundSql, Connection connection) {
		long total = 0;
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		
		try {
			String countSql = buildCountSql(boundSql.getSql());
			
			BoundSql countBoundSql = new BoundSql(mappedStatement.getConfiguration(), countSql, boundSql.getParameterMappings(), boundSql.getParameterObject());
			ParameterHandler parameterHandler = new DefaultParameterHandler(mappedStatement, boundSql.getParameterObject(), countBoundSql);
			
			preparedStatement = connection.prepareStatement(countSql);
			parameterHandler.setParameters(preparedStatement);
			resultSet = preparedStatement.executeQuery();
			if (resultSet.next()){
				total = resultSet.getLong(1);
				logger.info("Total rows：{}", total);
			}
		} catch (SQLException sqlex) {
			logger.warn("Get paging info failure: " + sqlex.getLocalizedMessage());
		} finally {
			// The result set is closed before its statement; the connection belongs to MyBatis and
			// is left open.
			try {
				if (resultSet != null) {
					resultSet.close();
				}
				if (preparedStatement != null) {
					preparedStatement.close();
				}
			} catch (SQLException sqlex) {
				logger.warn("close ResultSet and PreparedStatement failure: " + sqlex.getLocalizedMessage());
			}
		}
		
		return total;
	}
	
}
