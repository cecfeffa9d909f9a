/*
 * Serializable paging information: current page, rows per page, total pages and total rows. All
 * four are primitive longs that default to 0, and none is derived from another here. Whoever fills
 * it must compute pages, e.g. a total of 45 with 10 rows per page gives 5.
 */
package com.dalsavio.common.orm.mybatis.pagination;

import java.io.Serializable;

/**
 * 分页信息
 */
public class Page implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 当前页
	 */
	private long page;
	/**
	 * 每页行数
	 */
	private long rows;
	/**
	 * 总页数
	 */
	private long pages;
	/**
	 * 总行数
	 */
	private long total;

	public long getPage() {
		return page;
	}

	public void setPage(long page) {
		this.page = page;
	}

	public long getRows() {
		return rows;
	}

	public void setRows(long rows) {
		this.rows = rows;
	}

	public long getPages() {
		return pages;
	}

	public void setPages(long pages) {
		this.pages = pages;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}
}
