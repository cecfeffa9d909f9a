/*
 * Holds two per-thread pages: the request page that PaginationAspect marks and the interceptor
 * reads, and the result page the interceptor fills for the aspect to attach.
 */
package com.dalsavio.common.orm.mybatis.pagination;

/**
 * ThreadLocal for pagination, used for ${@link PaginationInterceptor PaginationInterceptor}
 * 针对分页执行需要临时使用的数据用ThreadLocal存储而不是全局变量（注意数据及时清理和清除）
 * 
 */
public class PageThreadLocal {
	
	/**
	 * Values stay until removed, so a pooled thread keeps the last page unless the clear methods
	 * run.
	 */
	private static final ThreadLocal<Page> PARAM_PAGE = new ThreadLocal<Page>();
	private static final ThreadLocal<Page> RESULT_PAGE = new ThreadLocal<Page>();

	public static void setParamePage(Page page) {
		PARAM_PAGE.set(page);
	}

	public static void setResultPage(Page page) {
		RESULT_PAGE.set(page);
	}

	public static Page getParamPage() {
		return PARAM_PAGE.get();
	}

	public static Page getResultPage() {
		return RESULT_PAGE.get();
	}

	public static void clearParamPage() {
		PARAM_PAGE.remove();
	}

	public static void clearResultPage() {
		RESULT_PAGE.remove();
	}
}
