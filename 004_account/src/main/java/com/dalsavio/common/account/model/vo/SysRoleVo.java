/*
 * Role view object extending SysRole with effectName; it is the row type that
 * SysRoleMapper.queryByPage returns.
 */
package com.dalsavio.common.account.model.vo;

import com.dalsavio.common.account.model.po.SysRole;

/**
 * 角色表 Vo
 *
 */
public class SysRoleVo extends SysRole {

	private static final long serialVersionUID = 1L;
	private String effectName;

	public String getEffectName() {
		return effectName;
	}

	public void setEffectName(String effectName) {
		this.effectName = effectName;
	}

}
