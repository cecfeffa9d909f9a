/*
 * Adds a pagination flag to Page for request parameters; as a primitive it is false unless the
 * request sets it.
 */
package com.dalsavio.common.orm.mybatis.pagination;

/**
 * 请求分页参数，pagination为true时下一次查询分页
 */
public class ParameterPage extends Page {

	private static final long serialVersionUID = 1L;

	private boolean pagination;

	public boolean isPagination() {
		return pagination;
	}

	public void setPagination(boolean pagination) {
		this.pagination = pagination;
	}
}
