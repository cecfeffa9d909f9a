/*
 * Role-resource link view object that adds nothing to SysRoleResource except serialVersionUID.
 */
package com.dalsavio.common.account.model.vo;

import com.dalsavio.common.account.model.po.SysRoleResource;

/**
 * 角色权限表 Vo
 *
 */
public class SysRoleResourceVo extends SysRoleResource {

	private static final long serialVersionUID = 1L;

}
