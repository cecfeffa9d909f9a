/*
 * Role criteria object holding SysRole's fields unchanged; it adds only its own serialization
 * version.
 */
package com.dalsavio.common.account.model.dto;

import com.dalsavio.common.account.model.po.SysRole;

/**
 * 角色表 Dto
 *
 */
public class SysRoleDto extends SysRole {

    private static final long serialVersionUID = -6902705646618701090L;

}
