package com.dalsavio.common.orm.datasource.transaction;

/**
 * 事务隔离级别常量定义
 */
public interface TransactionIsolation {

	/**
	 * 使用数据库默认的事务隔离级别
	 */
	final static int ISOLATION_DEFAULT = -1;

	/**
	 * 最低的隔离级别 ,允许读取尚未提交的数据变更（脏读）
	 */
	final static int ISOLATION_READ_UNCOMMITTED = 1;

	/**
	 * 允许读取并发事务已经提交的数据（可阻止脏读，但是幻影读或不可重复读仍有可能发生）
	 */
	final static int ISOLATION_READ_COMMITTED = 2;

	/**
	 * 对同一字段的多次读取结果都是一致的，除非数据是被本身事务自己所修改（可阻止脏读和不可重复读，但幻影读仍有可能发生）
	 */
	final static int ISOLATION_REPEATABLE_READ = 4;

	/**
	 * 最高的隔离级别，完全服从ACID的隔离级别。确保阻止脏读、不可重复读以及幻影读。
	 */
	final static int ISOLATION_SERIALIZABLE = 8;
}
