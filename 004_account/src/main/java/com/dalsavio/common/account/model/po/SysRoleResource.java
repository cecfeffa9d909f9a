/*
 * Join-table entity for sys_role_resource linking one role id to one resource id, so a role's
 * permissions are stored as one row per resource.
 */
package com.dalsavio.common.account.model.po;

import com.baomidou.mybatisplus.annotation.TableName;
import com.dalsavio.common.orm.model.CommonEntity;

/**
 * 角色-资源对应表
 *
 */
@TableName("sys_role_resource")
public class SysRoleResource extends CommonEntity {

    private static final long serialVersionUID = 1L;

    /**
     * 角色ID
     */
    private Long roleId;

    /**
     * 资源ID
     */
    private Long resourceId;

    public SysRoleResource() {
    }

    /**
     * Builds a link row in one step, e.g. new SysRoleResource(2L, 15L). The explicit no-argument
     * constructor above is needed because declaring this one removes the implicit default.
     */
    public SysRoleResource(Long roleId, Long resourceId) {
        this.roleId = roleId;
        this.resourceId = resourceId;
    }

    public Long getRoleId() {
        return roleId;
    }

    public void setRoleId(Long roleId) {
        this.roleId = roleId;
    }

    public Long getResourceId() {
        return resourceId;
    }

    public void setResourceId(Long resourceId) {
        this.resourceId = resourceId;
    }
}
