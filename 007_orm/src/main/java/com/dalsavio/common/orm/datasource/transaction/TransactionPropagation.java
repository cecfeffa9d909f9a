package com.dalsavio.common.orm.datasource.transaction;

/**
 * 事务传播性常量定义
 */
public interface TransactionPropagation {

	/**
	 * 支持当前事务，没有则新建事务
	 */
	final static int PROPAGATION_REQUIRED = 0;

	/**
	 * 支持当前事务，没有则以非事务方式执行
	 */
	final static int PROPAGATION_SUPPORTS = 1;

	/**
	 * 支持当前事务，没有则抛出异常
	 */
	final static int PROPAGATION_MANDATORY = 2;

	/**
	 * 新建事务，挂起当前事务
	 */
	final static int PROPAGATION_REQUIRES_NEW = 3;

	/**
	 * 以非事务方式执行，挂起当前事务
	 */
	final static int PROPAGATION_NOT_SUPPORTED = 4;

	/**
	 * 以非事务方式执行，存在当前事务则抛出异常
	 */
	final static int PROPAGATION_NEVER = 5;

	/**
	 * 存在当前事务则在嵌套事务内执行，没有则新建事务
	 */
	final static int PROPAGATION_NESTED = 6;
}
