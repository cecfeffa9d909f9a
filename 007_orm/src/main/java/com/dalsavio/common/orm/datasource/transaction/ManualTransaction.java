/*
 * Starts a Spring-managed transaction when an instance is built and lets the caller commit it,
 * roll it back, mark it rollback-only or work with savepoints on that same transaction. The
 * PlatformTransactionManager is fetched by the bean name "commonTransactionManager" from the
 * Spring context on first use. It is kept in a static field that every instance shares, while each
 * instance keeps its own TransactionStatus. Because the constructor already begins the
 * transaction, the caller must finish it with commit or rollback, and savepoint calls belong
 * between construction and that end.
 */
package com.dalsavio.common.orm.datasource.transaction;

import com.dalsavio.common.util.SpringContextUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * 常用事务操作类
 */

public class ManualTransaction implements TransactionPropagation, TransactionIsolation {

    /**
     * Shared by all instances; the first constructor call fills it and every later instance reuses
     * it without another context lookup.
     */
    private static PlatformTransactionManager commonTransactionManager;

    /**
     * Handle of the transaction begun in the constructor. commit, rollback, createSavepoint,
     * rollbackToSavepoint and setRollbackOnly act on it and skip their work while it is null.
     */
    private TransactionStatus transactionStatus = null;

    private final static Logger logger = LoggerFactory.getLogger(ManualTransaction.class);

    /**
     * 新事务开始并属于当前线程自己的事务，不与其他方法共享
     */
    public ManualTransaction() {
        // Begins a new transaction with read-committed isolation.
        this(PROPAGATION_REQUIRES_NEW, ISOLATION_READ_COMMITTED);
    }

    /**
     * 开启一个事务并可指定隔离级别
     *
     * @param propagation    传播性指定事务如何影响其他事务
     * @param isolationLevel 隔离级别指定事务如何影响其他事务
     */
    public ManualTransaction(int propagation, int isolationLevel) {
        if (SpringContextUtils.isAvailable()) {
            if (commonTransactionManager == null) {
                commonTransactionManager = (PlatformTransactionManager) SpringContextUtils.getContext()
                        .getBean("commonTransactionManager");
            }
            if (commonTransactionManager == null) {
                throw new IllegalStateException("Transaction init failure, TransactionManager is invalid");
            }

            DefaultTransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition();
            // The int values go straight to Spring, so the constants must match Spring's own
            // codes; for example ISOLATION_READ_COMMITTED is 2 and ISOLATION_DEFAULT is -1, as in
            // TransactionDefinition.
            defaultTransactionDefinition.setPropagationBehavior(propagation);
            defaultTransactionDefinition.setIsolationLevel(isolationLevel);
            // Spring begins or joins a transaction depending on the propagation value and binds it
            // to the current thread; the returned status is what commit and rollback later hand
            // back.
            this.transactionStatus = commonTransactionManager.getTransaction(defaultTransactionDefinition);
            if (logger.isDebugEnabled()) {
                logger.debug("Get transaction with propagation behavior[" + propagation + "], isolation level["
                        + isolationLevel + "]");
            }
        } else {
            throw new IllegalStateException("Transaction init failure, Spring context is invalid");
        }
    }

    /**
     * 提交事务
     */
    public void commit() {
        if (commonTransactionManager != null && transactionStatus != null) {
            // Spring ends the transaction here; if setRollbackOnly was called earlier, Spring
            // rolls back instead of committing.
            commonTransactionManager.commit(transactionStatus);
            if (logger.isDebugEnabled()) {
                logger.debug("Commit transaction.");
            }
        }
    }

    /**
     * 事务回滚
     */
    public void rollback() {
        if (commonTransactionManager != null && transactionStatus != null) {
            commonTransactionManager.rollback(transactionStatus);
            if (logger.isDebugEnabled()) {
                logger.debug("Rollback transaction.");
            }
        }
    }

    /**
     * 事务中创建保存点
     */
    public Object createSavepoint() {
        Object savepoint = null;
        if (transactionStatus != null) {
            // The returned object is an opaque token to pass back to rollbackToSavepoint or
            // releaseSavepoint; null is returned when no transaction status exists.
            savepoint = transactionStatus.createSavepoint();
            if (logger.isDebugEnabled()) {
                logger.debug("Create savepoint: " + savepoint.getClass().getName());
            }
        }
        return savepoint;
    }

    /**
     * 事务回滚到保存点
     */
    public void rollbackToSavepoint(Object savepoint) {
        if (transactionStatus != null) {
            // Undoes the work done after the savepoint while keeping the transaction itself open
            // for more work and a later commit.
            transactionStatus.rollbackToSavepoint(savepoint);
            if (logger.isDebugEnabled()) {
                logger.debug("Rollback to savepoint: " + savepoint.getClass().getName());
            }
        }
    }

    /**
     * 释放事务中的保存点
     */
    public void releaseSavepoint(Object savepoint) {
        if (savepoint != null) {
            transactionStatus.releaseSavepoint(savepoint);
            if (logger.isDebugEnabled()) {
                logger.debug("Release savepoint: " + savepoint.getClass().getName());
            }
        }
    }

    /**
     * 设置事务只能回滚
     */
    public void setRollbackOnly() {
        if (transactionStatus != null) {
            // Only marks the status; the transaction stays open until commit or rollback, and a
            // commit then rolls back.
            transactionStatus.setRollbackOnly();
            if (logger.isDebugEnabled()) {
                logger.debug("Set rollback only.");
            }
        }
    }

}
