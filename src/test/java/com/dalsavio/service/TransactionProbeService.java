/*
 * Gives the transaction test three methods whose names begin with add, query and run, so the
 * configured pointcut applies transaction rules by name prefix. addThenFail saves a role and then
 * throws, for a rollback check. The other two report what Spring's
 * TransactionSynchronizationManager sees on the current thread: the read-only flag and whether a
 * real transaction is active.
 */
package com.dalsavio.service;

import com.dalsavio.common.account.model.po.SysRole;
import com.dalsavio.common.account.service.SysRoleService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * A service of a program built on the framework, inside mybatis-plus.transaction.pointcut.
 */
@Service
public class TransactionProbeService {

    @Autowired
    private SysRoleService sysRoleService;

    public void addThenFail(String name) {
        SysRole sysRole = new SysRole();
        sysRole.setName(name);
        sysRoleService.save(sysRole);
        throw new IllegalStateException("回滚");
    }

    public boolean queryInReadOnlyTransaction() {
        return TransactionSynchronizationManager.isCurrentTransactionReadOnly();
    }

    public boolean runInTransaction() {
        return TransactionSynchronizationManager.isActualTransactionActive();
    }
}
